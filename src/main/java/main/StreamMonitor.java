package main;

import geometry.DoublePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import quavilio.GuideStream;
import quavilio.LaplacianQuaviLio;
import quavilio.LinearQuaviLio;
import quavilio.QuadricCircleQuaviLio;
import quavilio.QuadricQuaviLio;

/**
 * Class used for holding the guide and generated point streams
 * as well as functions for fancy modifications.
 *
 */
public class StreamMonitor {

    /**
     * These are the inactive guide streams. Entry i belongs with entry i of pPointStreams, so
     * every add or remove must touch both lists at the same index.
     */
    private ArrayList<GuideStream> qPointStreams;
    private ArrayList<LinearQuaviLio> pPointStreams;

    /**
     * Same pairing as the inactive lists: entry i of finalizedQStreams is the guide of entry i of
     * finalizedPStreams.
     */
    private ArrayList<GuideStream> finalizedQStreams;
    private ArrayList<LinearQuaviLio> finalizedPStreams;


    // Currently active Guide points and point streams
    private GuideStream qPoints;
    private LinearQuaviLio pPoints;

    /**
     * The active pair starts null, so createStreamPair must be called before points can be added.
     */
    public StreamMonitor() {
        qPointStreams = new ArrayList<GuideStream>();
        pPointStreams = new ArrayList<LinearQuaviLio>();

        finalizedQStreams = new ArrayList<GuideStream>();
        finalizedPStreams = new ArrayList<LinearQuaviLio>();
    }

    /**
     * Used to return a unified array of the generated streams.
     * This includes all three sets of generated streams: active,
     * inactive and finalized.
     * @return an ArrayList containing all the generated streams
     */
    private ArrayList<LinearQuaviLio> getAllGenCurves() {
        ArrayList<LinearQuaviLio> gens = new ArrayList<LinearQuaviLio>();

        if(pPoints != null)
            gens.add(pPoints);

        gens.addAll(pPointStreams);
        gens.addAll(finalizedPStreams);

        return gens;
    }

    /**
     * Used to return a unified array of the guide streams.
     * This includes all three sets of guide streams: active,
     * inactive and finalized.
     * @return an ArrayList containing all the guide streams
     */
    private ArrayList<GuideStream> getAllGuideCurves() {
        ArrayList<GuideStream> guides = new ArrayList<GuideStream>();

        if(qPoints != null)
            guides.add(qPoints);

        guides.addAll(qPointStreams);
        guides.addAll(finalizedQStreams);

        return guides;
    }

    /**
     * Added a new QPoint stream along with its co-ordinated PQuaviLio
     * to the array of streams
     */
    private void doCreateStreamPair() {

        // The active pair is moved to the inactive lists before the new pair is built, so
        // addPPoints keeps advancing it.
        if(qPoints != null) {
            qPointStreams.add(qPoints);
            qPoints = null;
        }
        if(pPoints != null) {
            // getClickedStream and renderPStreams also lock pPointStreams.
            synchronized(pPointStreams) {
                pPointStreams.add(pPoints);
            }
            pPoints = null;
        }

        Color guideColor;
        // Transparent guides are red at 25% alpha.
        if(ShoeLaceFrame.getInstance().transparentGuideCurveCheckBox.isSyncSelected())
            guideColor = new Color(1.0f,0.0f,0.0f,0.25f);
        else
            guideColor = Color.RED;
        Color genColor = ShoeLaceFrame.getInstance().generatedStrokeColorChooser.getColor();
        int deltaTime = ShoeLaceFrame.getInstance().guideCurveSampleSlider.getSyncValue();
        int pauseTime = ShoeLaceFrame.getInstance().guideCurvePauseTimeSlider.getSyncValue();

        Object type = ShoeLaceFrame.getInstance().curveTypeComboBox.getSyncSelectedItem();

        // Slider values are percentages: 75 gives a responsiveness of 0.75.
        double responsiveness = ShoeLaceFrame.getInstance().responsivenessSlider.getSyncValue() / 100.0;
        float thickness = ShoeLaceFrame.getInstance().strokeThicknessSlider.getSyncValue();

        boolean isSpeedInfluenced = false;
        // create Point stream

        if(type.equals("LINEAR")) pPoints = new LinearQuaviLio(genColor,thickness,responsiveness,isSpeedInfluenced);
        if(type.equals("QUADRIC")) pPoints = new QuadricQuaviLio(genColor,thickness,responsiveness,isSpeedInfluenced);
        if(type.equals("LAPLACIAN")) pPoints = new LaplacianQuaviLio(genColor,thickness,responsiveness,isSpeedInfluenced);
        if(type.equals("CIRCLE")) pPoints = new QuadricCircleQuaviLio(genColor,thickness,responsiveness,isSpeedInfluenced);

        // Create guide stream
        qPoints = new GuideStream(pPoints,deltaTime,deltaTime + pauseTime,thickness,guideColor);
    }

    /**
     * Generates a point for the specified position on the guide stream
     * and adds it to the given pPoint stream.
     *
     * @param pStream
     * @param qStream
     * @param continueToEnd
     */
    private boolean addPPoint(LinearQuaviLio pStream,GuideStream qStream,boolean continueToEnd) {

        // Returns whether a point was added, which is how the callers use it.
        return pStream.addPoint(qStream,continueToEnd,false,-1);
    }

    /**
     * Creates a new pair of streams.
     * Method is synchronized as to not clobber the pPoints and qPoints stream
     * if this is called from a separate thread.
     */
    synchronized public void createStreamPair() {
        doCreateStreamPair();
    }

    /**
     * Checks all the generated curves to see if one has been clicked, returning
     * that stream, or null if there is none.
     *
     */
    synchronized public LinearQuaviLio getClickedStream(DoublePoint clickPosition) {
        int clickedPointIndex = -1;

        // The search order is active, then inactive, then finalized, and the first stream with a
        // clicked point wins.
        synchronized(pPointStreams) {
            synchronized(finalizedPStreams) {
                // Iterator through all streams and return stream if one was clicked,
                // otherwise null
                for(LinearQuaviLio stream : getAllGenCurves()) {
                    clickedPointIndex = stream.getClickedPoint(clickPosition);
                    if(clickedPointIndex != -1)
                        return stream;
                }

                return null;
            }
        }
    }

    /**
     * Checks all the guide curves to see if one of their points has been clicked,
     * returning that stream, or null if there is none.
     *
     */
    synchronized public GuideStream getClickedGuideStream(DoublePoint clickPosition) {
        for(GuideStream stream : getAllGuideCurves()) {
            if(stream.getClickedPoint(clickPosition) != -1)
                return stream;
        }

        return null;
    }

    /**
     * Adds a given point to the ongoing guide stream
     *
     * @param p point to add to the stream
     * @param time time required to get to that point
     */
    synchronized public void addQPoint(DoublePoint p,long time,int px,int py) {
        if(qPoints != null)
            qPoints.addPoint(p,time,px,py);
    }

    /**
     * Generates points using the in-progress guide streams.
     */
    synchronized public void addPPoints() {
        // add pPoint based on most recent guide point

        // Add to most recent point stream
        if(qPoints != null && pPoints != null) {
            boolean pointAdded = addPPoint(pPoints,qPoints,qPoints.isPaused());
            // Begin a new point stream if point wasn't added
            // while the guide is paused
            if(!pointAdded && qPoints.isPaused())
                if(qPoints.size() > 1) {
                    doCreateStreamPair();
                }
        }

        // Try Adding a single pPoint to each qQuavilio

        if(qPointStreams.size() != pPointStreams.size())
            return;

        // Guide and generated streams are paired by their position in the lists
        Iterator<GuideStream> guideIter = qPointStreams.iterator();
        // Finished pairs are collected and removed after the loop, because removing from
        // pPointStreams while iterating over it throws ConcurrentModificationException.
        ArrayList<GuideStream> guidesToRemove = new ArrayList<GuideStream>();
        ArrayList<LinearQuaviLio> gensToRemove = new ArrayList<LinearQuaviLio>();

        for (LinearQuaviLio p : pPointStreams) {
            GuideStream curGuide = guideIter.next();
            // A false result means the generated stream gained no point from its guide, so the
            // pair moves to the finalized lists.
            if(addPPoint(p,curGuide,true) == false) {
                // This one is no longer active
                curGuide.finalizeStream();
                finalizedQStreams.add(curGuide);
                finalizedPStreams.add(p);
                guidesToRemove.add(curGuide);
                gensToRemove.add(p);
            }
        }
        // now clean up
        qPointStreams.removeAll(guidesToRemove);
        pPointStreams.removeAll(gensToRemove);
    }

    /**
     * Clears all the streams
     */
    synchronized public void clearStreams() {
        if(pPoints != null) {
            pPoints = null;
        }
        if(qPoints != null) {
           qPoints = null;
        }

        qPointStreams.clear();

        finalizedQStreams.clear();

        pPointStreams.clear();

        finalizedPStreams.clear();

    }

    /**
     * Clears the stream clicked at the given position, along with
     * streams lying near its last point
     *
     * @param position
     */
    synchronized public void clearStream(DoublePoint position) {
        LinearQuaviLio cStream = getClickedStream(position);

        if(cStream != null) {
            // The stream being drawn is first put with the others
            if(cStream == pPoints)
                clearCurrentStreams();
            // Get a point on the stream
            int streamIndex = -1;
            boolean inFinalized = false;
            if(pPointStreams.contains(cStream)) {
                streamIndex = pPointStreams.indexOf(cStream);
                inFinalized = false;
            }
            // This is checked after the inactive list, so a stream present in both is treated as
            // finalized.
            if(finalizedPStreams.contains(cStream)) {
                streamIndex = finalizedPStreams.indexOf(cStream);
                inFinalized = true;
            }

            clearStream(cStream,streamIndex,inFinalized);
        }

    }

    /**
     * Use the end point of this stream to clear any streams overlapping
     * the last point
     *
     * @param stream
     * @param index
     */
    synchronized public void clearStream(LinearQuaviLio stream,int index, boolean inFinalized) {
        // Precondition: the stream holds at least one point.
        DoublePoint lastPoint = stream.getPoint(stream.size() - 1);

        float snappingDistance;
        // Delete the stream
        if(!inFinalized) {
            // The radius is read from the paired guide's first point before anything is removed,
            // because removal shifts the indices.
            snappingDistance = qPointStreams.get(index).getPoint(0).getSnapToRadius();
            qPointStreams.remove(index);
            pPointStreams.remove(index);
        } else {
            snappingDistance = finalizedQStreams.get(index).getPoint(0).getSnapToRadius();
            finalizedQStreams.remove(index);
            finalizedPStreams.remove(index);
        }
            int toRemIndex;

            // now look at all other die-ables

            ArrayList<LinearQuaviLio> pToRemove = new ArrayList<LinearQuaviLio>();
            ArrayList<GuideStream> qToRemove = new ArrayList<GuideStream>();

            // Other pStreams
            for(LinearQuaviLio oStream : pPointStreams) {

                // A stream is removed only when every one of its points lies within
                // snappingDistance of lastPoint. A stream with no points passes, because the loop
                // never runs.
                boolean needsToBeDeleted = true;

                for(int i = 0;i < oStream.size();i++)
                    if(oStream.getPoint(i).distanceTo(lastPoint) > snappingDistance) {
                        // can not delete
                        needsToBeDeleted = false;
                        break;
                    }
                if(needsToBeDeleted) {
                    // getIndex
                    toRemIndex = pPointStreams.indexOf(oStream);

                    pToRemove.add(oStream);
                    qToRemove.add(qPointStreams.get(toRemIndex));
                }
            }

            pPointStreams.removeAll(pToRemove);
            qPointStreams.removeAll(qToRemove);

            // These lists are emptied for reuse in the finalized pass.
            pToRemove.clear();
            qToRemove.clear();

            // Other FinalizedPStreams
            for(LinearQuaviLio oStream : finalizedPStreams) {

                boolean needsToBeDeleted = true;

                for(int i = 0;i < oStream.size();i++)
                    if(oStream.getPoint(i).distanceTo(lastPoint) > snappingDistance) {
                        // can not delete
                        needsToBeDeleted = false;
                        break;
                    }
                if(needsToBeDeleted) {
                    // getIndex
                    toRemIndex = finalizedPStreams.indexOf(oStream);

                    pToRemove.add(oStream);
                    qToRemove.add(finalizedQStreams.get(toRemIndex));
                }
            }

            finalizedPStreams.removeAll(pToRemove);
            finalizedQStreams.removeAll(qToRemove);

    }

    /**
     * Clears the CURRENT creation point streams
     * i.e. ones not finished
     * Adds them into the others making them finalized
     * and ready to work with
     */
    synchronized public void clearCurrentStreams() {
        // No new pair is created here, so addQPoint and the active step of addPPoints do nothing
        // until createStreamPair is called.
        if(pPoints != null) {
            pPointStreams.add(pPoints);
            pPoints = null;
        }
        if(qPoints != null) {
            qPointStreams.add(qPoints);
            qPoints = null;
        }

    }

    /*
     * Loads the nurbs curves of a Maya file as guide streams
     * and generates their point streams.
     */
    synchronized public void loadQStreamsFromMayaCurves(String path) {
        FileReader f = null;
        try {
            f = new FileReader(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error reading the maya file.");
            return;
        }
        BufferedReader reader = new BufferedReader(f);

        String line;
        String[] parts;

        try(reader) {
            while((line = reader.readLine()) != null) {
                // After the nurbsCurve line, one line is skipped and the first token of the next
                // line is the point count. Lines are then skipped until one contains that count as
                // text. If the file ends first, readLine returns null and the exception is
                // reported below.
                if(line.contains("\"nurbsCurve\"")) {
                    reader.readLine();
                    line = reader.readLine();
                    parts = line.trim().split(" ");
                    // This line indicates the number of points
                    int numPoints = Integer.parseInt(parts[0].trim());
                    // go to line with actual point data
                    while(!((line = reader.readLine()).contains(Integer.toString(numPoints)))) {

                    }

                    doCreateStreamPair();
                    // Every curve point must enter the guide as read.
                    qPoints.setForceAcceptAllPoints(true);

                    DoublePoint prevPoint = null;
                    // This tracks the smallest gap between consecutive points. With fewer than two
                    // points it stays Double.MAX_VALUE.
                    double minDistance = Double.MAX_VALUE;
                    for(int i = 0; i < numPoints;i++) {
                        line = reader.readLine();
                        parts = line.trim().split(" ");
                        // Just build up the guide stream

                        DoublePoint curPoint = new DoublePoint(Double.parseDouble(parts[0]),
                                Double.parseDouble(parts[1]));

                        // Change threshold to be smallest space between points
                        // assuming all points must pass
                        if(prevPoint == null)
                            prevPoint = curPoint;
                        else {
                            if(curPoint.distanceTo(prevPoint) < minDistance)
                                minDistance = curPoint.distanceTo(prevPoint);
                            prevPoint = curPoint;
                        }

                        // Points are timed 100 apart, so point 3 gets time 300.
                        qPoints.addPoint(curPoint,i * 100,0,0);
                    }

                    // DISTANCE_THRESHOLD is static, so this changes it for every stream. It is
                    // scaled to this curve's smallest point gap (a gap of 2.0 gives 0.002) and set
                    // back to 0.01 once the stream is generated.
                    LinearQuaviLio.DISTANCE_THRESHOLD = minDistance/1000.0;
                    // now that we have the guide stream
                    while(pPoints.addPoint(qPoints,true,false,-1)) {
                    }

                    LinearQuaviLio.DISTANCE_THRESHOLD = 0.01;
                }
            }

            // This pushes the last loaded pair into the inactive lists and leaves a fresh, empty
            // active pair.
            doCreateStreamPair();
        } catch(Exception e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error reading the maya file.");
        }

    }

    synchronized public void loadQStreams(String path) {
        // saveQStreams appends this extension, so its output passes this check.
        if(!path.endsWith(".elasti")) {
            ShoeLaceFrame.getInstance().showMessage("This file is not a Elasticurve file.  ShoeLace files have the .elasti extension.  Aborting.");
            return;
        }
        FileReader f = null;
        try {
            f = new FileReader(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error reading the Elasticurve file.");
            return;
        }
        BufferedReader reader = new BufferedReader(f);

        String line;
        String[] guideParts;
        String[] parts;

        DoublePoint p;

        GuideStream qStr = null;

        Color guideColor;
        if(ShoeLaceFrame.getInstance().transparentGuideCurveCheckBox.isSyncSelected())
            guideColor = new Color(1.0f,0.0f,0.0f,0.25f);
        else
            guideColor = Color.RED;

        LinearQuaviLio pStr = null;

        Color genColor;

        try(reader) {
            // Load first paramaters
            while((line = reader.readLine()) != null) {
                // Each stream starts with two header lines. The first holds the guide times. The
                // second holds type, responsiveness, thickness, RGBA on a 0 to 255 scale and an
                // optional speed flag.
                guideParts = line.split(" ");
                line = reader.readLine();
                parts = line.split(" ");

                // Channels are scaled from 0-255 to 0-1, so 255 gives 1.0.
                genColor = new Color(Float.parseFloat(parts[3]) / 255.0f,
                        Float.parseFloat(parts[4]) / 255.0f,
                        Float.parseFloat(parts[5]) / 255.0f,
                        Float.parseFloat(parts[6]) / 255.0f);

                boolean isSpeedInfluenced = false;
                if(parts.length > 7)
                    isSpeedInfluenced = Boolean.parseBoolean(parts[7]);

                // stream type: 1 linear, 2 quadric, 3 circle, 4 laplacian
                switch(Integer.parseInt(parts[0])) {

                    case LinearQuaviLio.LINEAR_STREAM : {
                        pStr = new LinearQuaviLio(genColor,
                                Float.parseFloat(parts[2]),
                                Double.parseDouble(parts[1]),
                                isSpeedInfluenced);
                        break;
                    }

                    case LinearQuaviLio.QUADRIC_STREAM : {
                        pStr = new QuadricQuaviLio(genColor,
                                Float.parseFloat(parts[2]),
                                Double.parseDouble(parts[1]),
                                isSpeedInfluenced);
                        break;
                    }

                    case LinearQuaviLio.CIRCLE_STREAM : {
                        pStr = new QuadricCircleQuaviLio(genColor,
                                Float.parseFloat(parts[2]),
                                Double.parseDouble(parts[1]),
                                isSpeedInfluenced);
                        break;
                    }

                    case LinearQuaviLio.LAPLACIAN_STREAM : {
                        pStr = new LaplacianQuaviLio(genColor,
                                Float.parseFloat(parts[2]),
                                Double.parseDouble(parts[1]),
                                isSpeedInfluenced);
                        break;
                    }
                }

                qStr = new GuideStream(pStr,
                        Long.parseLong(guideParts[0]),
                        Long.parseLong(guideParts[1]),
                        Float.parseFloat(parts[2]),
                        guideColor);

                // Load Points
                while(!(line = reader.readLine()).equals("---") ) {

                    parts = line.split(" ");
                    p = new DoublePoint(Double.parseDouble(parts[0]),Double.parseDouble(parts[1]));

                    // A four-field line holds x, y, time and flag; otherwise the line holds x, y,
                    // time, two ints and flag. A true flag adds points until addPoint returns
                    // false, and a false flag adds at most one point.
                    if(parts.length == 4) {
                        qStr.addPoint(p,
                                Long.parseLong(parts[2]),
                                0,0);

                        if(Boolean.parseBoolean(parts[3])) {
                            while(pStr.addPoint(qStr,true,false,-1)) {
                            }
                        } else
                            pStr.addPoint(qStr,true,false,-1);

                    } else {
                        qStr.addPoint(p,
                                Long.parseLong(parts[2]),
                                Integer.parseInt(parts[3]),
                                Integer.parseInt(parts[4]));

                        if(Boolean.parseBoolean(parts[5])) {
                            while(pStr.addPoint(qStr,true,false,-1)) {
                            }
                        } else
                            pStr.addPoint(qStr,true,false,-1);

                    }
                }

                // Loaded pairs join the inactive lists at matching indices, and the active pair is
                // left as it is.
                qPointStreams.add(qStr);
                pPointStreams.add(pStr);
            }
        } catch(RuntimeException | IOException e) {
            // a malformed number, a missing value, a file ending before its "---" or a failed read
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error reading the Elasticurve file.");
        }

    }

    /**
     * Saves the the list of generated streams in a CURVE format understandable by
     * Maya
     * @param path
     */
    synchronized public void savePStreamsAsMayaCurves(String path) {
        FileWriter w = null;
        try {
            // The ".ma" extension is appended to the given path.
            w = new FileWriter(new File(path + ".ma"));
        } catch (IOException e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error writing the maya file.");
            return;
        }
        BufferedWriter writer = new BufferedWriter(w);

        try(writer) {

            writer.write("requires maya \"4.0\";");
            writer.newLine();

            int i = 0;

            for(LinearQuaviLio p : getAllGenCurves()) {
                // Streams with fewer than two points are skipped but still counted, so names can
                // have gaps, e.g. elasticurve0 followed by elasticurve2.
                if(p.size() > 1) {
                    writer.write("createNode nurbsCurve -n elasticurve" + i + ";");
                    writer.newLine();
                    writer.write("setAttr -k off \".v\";");
                    writer.newLine();
                    writer.write("setAttr \".cc\" -type \"nurbsCurve\"");
                    writer.newLine();

                    p.writeCurveToMayaFormat(writer);
                }

                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error writing the maya file.");
        }

    }

    synchronized public void saveQStreams(String path) {
        FileWriter w = null;
        try {
            w = new FileWriter(new File(path + ".elasti"));
        } catch (IOException e) {
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error writing the Elasticurve file.");
            return;
        }
        BufferedWriter writer = new BufferedWriter(w);

        for(GuideStream p : getAllGuideCurves()) {
            p.writeToFile(writer);
            try {
                // "---" closes each guide, matching the terminator that loadQStreams reads for.
                writer.write("---");
                writer.newLine();
            } catch (IOException e) {
               e.printStackTrace();
            }

        }
        try {
            writer.close();
        } catch (IOException e) {
            // a failed write of the streams shows here too, as the writer keeps what it could not write
            e.printStackTrace();
            ShoeLaceFrame.getInstance().showMessage("There was an error writing the Elasticurve file.");
        }

    }

    /**
     * Renders a blue line indicating how far off the generated stream is from
     * The guide stream (connecting the newest qPoint to the newest pPoint)
     * @param g2D
     */
    synchronized public void renderSpringyConnector(Graphics2D g2D,double maxLength) {

        // Draw Connector
        if(pPoints != null && pPoints.size() > 0 &&
           qPoints != null && qPoints.size() > 0) {

            // The guide point used is the one before pPoints.getNextIndex(), which is not
            // necessarily the guide's last point.
            DoublePoint lastQPoint = qPoints.getPoint(pPoints.getNextIndex() - 1);
            DoublePoint lastPPoint = pPoints.getPoint(pPoints.size() - 1);

            // y is negated for drawing, so the stored y axis is flipped on screen.
            Line2D.Double connector = new Line2D.Double(lastPPoint.getX(),-lastPPoint.getY(),lastQPoint.getX(),-lastQPoint.getY());

            double connectorLength = lastQPoint.distanceTo(lastPPoint);
            // Alpha fades with length: a length of 0 is opaque, half of maxLength gives 0.5, and
            // maxLength or more is fully transparent.
            Color renderColor = new Color(0.0f,0.0f,1.0f,Math.max(0.0f,1.0f - (float) (connectorLength / maxLength)));

            // The previous color is restored so that later drawing is unaffected.
            Color oldColor = g2D.getColor();
            g2D.setColor(renderColor);

            g2D.draw(connector);
            g2D.setColor(oldColor);
        }

    }

    /**
     * Renders both guide streams.
     * The drawPoints flag indicates whether to draw the actual DoublePoints
     * or simple line segments
     * @param g2D graphics object from the objsect panel
     * @param drawPoints flag indicating whether the DoublePoints should be drawn
     */
    synchronized public void renderQStreams(Graphics2D g2D,boolean drawPoints) {
        // Render the in-progress ones

        if(qPoints != null)
            qPoints.render(g2D,drawPoints);

        synchronized(qPointStreams) {
            for (GuideStream stream : qPointStreams)
                stream.render(g2D,drawPoints);
        }

        synchronized(finalizedQStreams) {
            for (GuideStream stream : finalizedQStreams)
                stream.render(g2D,drawPoints);
        }
    }

    /**
     * Renders the line segments created from the generated points
     * Each line segment has the same intensity values as the newest
     * points.
     * @param g2D graphics object containing the desired intensity and stroke width
     * @param drawPoints flag indicating whether the points should also be drawn
     */
    synchronized public void renderPStreams(Graphics2D g2D,boolean drawPoints) {
        // Render the in-progress ones

        if(pPoints != null)
            pPoints.render(g2D,drawPoints);

        // pPointStreams is locked here as in doCreateStreamPair and getClickedStream.
        synchronized(pPointStreams) {
            for (LinearQuaviLio stream : pPointStreams)
                stream.render(g2D,drawPoints);
        }

        synchronized(finalizedPStreams) {
            for (LinearQuaviLio stream : finalizedPStreams)
                stream.render(g2D,drawPoints);
        }
    }

}
