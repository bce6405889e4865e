package quavilio;

import geometry.Circle;
import geometry.DoublePoint;
import geometry.DoubleVector;
import geometry.NotACircleException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

import main.ShoeLaceFrame;

/**
 * An ordered list of guide points sampled from the cursor. Changes to point positions are reported
 * to the controlled curve.
 */
public class GuideStream
{
	Color streamColor;
	Color pointColor;
	
	private ArrayList<GuidePoint> points;
	private long timeBetweenPoints;
	//time the cursor may stay still before the stream counts as paused
	private long pauseTime;
	
	private boolean isPaused;
	
	private boolean isFinalized;
	private boolean exitedSnappingZone;
	
	//when set, every added point is accepted without timing or pause checks
	private boolean forceAcceptAllPoints;
	
	GuideStreamControlled controlledCurve;
	
	private float thickness;
	
	public static final boolean USE_CURVE_SNAPPING = true;
	
	public static final boolean USE_TIMING_FOR_GUIDE_CURVE = true;
	public static final boolean USE_DISTANCE_FOR_GUIDE_CURVE = false;
	
	public static final boolean USE_CURVATURE_SPEED = false;
	
	public GuideStream(GuideStreamControlled controlledCurve,
			long timeBetweenPoints, long pauseTime, float thickness,
			Color c)
	{
		streamColor = c;
		this.controlledCurve = controlledCurve;
		this.timeBetweenPoints = timeBetweenPoints;
		this.pauseTime = pauseTime;
		isPaused = false;
		isFinalized = false;
		exitedSnappingZone = false;
		forceAcceptAllPoints = false;
		this.thickness = thickness;
		points = new ArrayList<GuidePoint>();
	}

	public synchronized int size()
	{
		return points.size();
	}
	
	public boolean isPaused() {
		return isPaused;
	}

	public boolean isFinalized()
	{
		return isFinalized;
	}

	public boolean isForceAcceptAllPoints() {
		return forceAcceptAllPoints;
	}

	public void setForceAcceptAllPoints(boolean forceAcceptAllPoints) {
		this.forceAcceptAllPoints = forceAcceptAllPoints;
	}

	//store the time between found datapoints,
	//the pause time (amount of time allowed for cursor to be still),
	//the attributes of the controlled curve
	//and then every guide point
	public synchronized void writeToFile(BufferedWriter writer)
	{
		try {
			// File layout: one line with the timing values, then the controlled curve's
			// attributes, then one line per point. A failed write is printed and the remaining
			// lines are still attempted.
			writer.write(timeBetweenPoints + " " + pauseTime);
			writer.newLine();
			
			controlledCurve.writeCurveAttributes(writer);
			writer.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		for (GuidePoint p : points)
		{
			try {
				writer.write(p.getX() + " " + p.getY() + " " 
						+ p.getAdditionTime() + " " + p.getPixelX() + " " + p.getPixelY() + " "
						+ p.isContinueToEndPoint() + " " + p.getSpeed() );
				writer.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	//returns index of the point closest to the given point that's within clicking radius, or -1
	public synchronized int getClickedPoint(DoublePoint p)
	{
		ArrayList<DoublePoint> clickedPoints = new ArrayList<DoublePoint>();
		for (GuidePoint g : points)
		{
			if (g.contains(p))
				clickedPoints.add(g);
		}
		
		if (clickedPoints.isEmpty())
			return -1;
		
		double minDist = Double.MAX_VALUE;
		// The list is non-empty here, so minIndex is always replaced. With equal distances, the
		// earlier point wins because the comparison is strict.
		int minIndex = Integer.MAX_VALUE;
		int index = 0;
		for (DoublePoint g : clickedPoints)
		{
			if (g.distanceTo(p) < minDist)
			{
				minDist = g.distanceTo(p);
				minIndex = index;
			}
			index++;
		}
		
		// indexOf returns the first element equal to the chosen point, so the lowest matching
		// index is returned.
		return points.indexOf(clickedPoints.get(minIndex));
	}
	
	//gets the clicked point and changes its position, thus shifting the guide curve
	public synchronized void setPoint(DoublePoint origP, DoublePoint newP)
	{
		// If origP is not in the list, indexOf gives -1, which the overload below ignores.
		setPoint(points.indexOf(origP), newP);
	}
	
	public synchronized void setPoint(int i, DoublePoint p)
	{
		if (i < 0 || i >= points.size())
			return;
		
		long time = points.get(i).getAdditionTime();
		int pixelX = points.get(i).getPixelX();
		int pixelY = points.get(i).getPixelY();
		double speed = points.get(i).getSpeed();
		float radius = points.get(i).getRadius();
		boolean isContinueToEndPoint = points.get(i).isContinueToEndPoint();
		
		// The point is replaced, not moved. Its time, pixel position, speed, radius and continue
		// flag are carried over.
		points.set(i, new GuidePoint(p, radius, time, pixelX, pixelY, speed));
		points.get(i).setContinueToEndPoint(isContinueToEndPoint);
	
		//let the controlled curve react to the change
		controlledCurve.onGuideCurveChanged(this);
	}
	
	public synchronized GuidePoint getPoint(int i)
	{
		return points.get(i);
	}
	
	//marks the stream as finished and, for closed curves, aligns the end
	//of the curve with the direction of its start
	public synchronized void finalizeStream()
	{
		// Only the first call has any effect.
		if (isFinalized)
			return;
		
		isFinalized = true;
		
		ShoeLaceFrame.getInstance().setConsoleText(" ");
		
		//
		//look to snap the curve to a loop
		//
		
		if (points.size() > 2 &&
				points.get(0).equals(points.get(points.size() - 1)) && /* if last and first overlapping - ready for snapping*/
						 controlledCurve.getResponsiveness() < 0.3 /*needs to be somewhat intense curve for snapping to work*/)
		{
			/* If the last segment is nearly parallel to the first one,
			 * shift the end of the curve to align with it.
			 */
			
			////
			//First, find the vectors for the first and last lines
			///
			GuidePoint p0 = points.get(0);
			DoublePoint p1 = points.get(1);
			
			// The last point equals the first, so the second-to-last point is the real end of the
			// curve.
			DoublePoint pN = points.get(size() - 2);
			
			DoubleVector v1 = new DoubleVector(p0, p1);
			v1.unit();

			DoubleVector v2 = new DoubleVector(p0, pN);
			
			double distanceToLastPoint = v2.length();
			
			v2.unit();
			
			////
			//Now try to match with the same or the opposite direction
			///
			
			double newX = 0;
			double newY = 0;
			boolean haveNewPosition = false;
			
			//should be 1 if in same direction...
			
			double angleTolerance = 0.25;
			
			// For unit vectors the dot product is the cosine of the angle between them. Here it
			// must be above 0.75, for example 0.8 gives a difference of 0.2. Below -0.75 counts as
			// the opposite direction, and both tests cannot pass at once.
			if (Math.abs(v1.dot(v2) - 1) < angleTolerance)
			{
				newX = p0.getX() + distanceToLastPoint * v1.getX();
				newY = p0.getY() + distanceToLastPoint * v1.getY();
				haveNewPosition = true;
			}
			
			if (Math.abs(v1.dot(v2) + 1) < angleTolerance)
			{
				newX = p0.getX() - distanceToLastPoint * v1.getX();
				newY = p0.getY() - distanceToLastPoint * v1.getY();
				haveNewPosition = true;
			}
			
			//move the preceding points accordingly with a decaying falloff, except the first point...
			//the last point is the first point and stays in place
			
			if (!haveNewPosition)
				return;
			
			double moveX = newX - pN.getX();
			double moveY = newY - pN.getY();
			double factor = 1.0;
			
			// The loop walks back from the second-to-last point with weights 1, 0.75, 0.5625 and
			// so on. It stops before the weight drops to 0.05 or below, so at most 11 points are
			// shifted. Index 0 is never moved.
			for (int index = points.size() - 2; factor > 0.05 && index > 0; index--, factor *= 0.75)
			{
				GuidePoint curPoint = points.get(index);
				newX = curPoint.getX() + factor * moveX;
				newY = curPoint.getY() + factor * moveY;
				DoublePoint newPosition = new DoublePoint(newX, newY);
				
				points.set(index, new GuidePoint(newPosition, curPoint.getRadius(), 
						curPoint.getAdditionTime() ,
						curPoint.getPixelX() ,
						curPoint.getPixelY() , 
						curPoint.getSpeed() ));
				points.get(index).setContinueToEndPoint(curPoint.isContinueToEndPoint());
			}
			
			controlledCurve.onGuideCurveChanged(this);
		}
	}
	
	//based on newX, newY, newPX, newPY, newAddTime and the last stored points,
	//this finds a speed reduced by the local curvature of the stream.
	private synchronized double findCurvatureSpeed(double newX, double newY, int newPX, int newPY, long newAddTime)
	{
		double radius;
		
		/* with fewer than three points no curvature can be found */
		if (size() > 2)
		{
			 /* points count */
			int numPoints;

			numPoints = points.size();

			double max_radius = 800;
			
			try 
			{
				/* with enough points, fit a circle through the new point and the last four */
				if (size() >= 4)
				{
					Circle initCircle = new Circle(points.get(numPoints - 1).getX(), points.get(numPoints - 1).getY(),
														points.get(numPoints - 2).getX(), points.get(numPoints - 2).getY(),
														points.get(numPoints - 3).getX(), points.get(numPoints - 3).getY());
					
					double[] pointsX = new double[5];
					double[] pointsY = new double[5];
					
					pointsX[0] = newX;
					pointsY[0] = newY;
					
					for (int i = 0; i < 4; i++)
					{
						pointsX[i + 1] = getPoint(size() - 1 - i).getX();
						pointsY[i + 1] = getPoint(size() - 1 - i).getY();
					}
					
					Circle c;
					c = new Circle(pointsX, pointsY, initCircle);
					radius = c.getRadius();
					
					if (radius > max_radius)
						radius = max_radius;
				}
				else
				{
					Circle c = new Circle(points.get(numPoints - 1).getX(), points.get(numPoints - 1).getY(),
							points.get(numPoints - 2).getX(), points.get(numPoints - 2).getY(),
							points.get(numPoints - 3).getX(), points.get(numPoints - 3).getY());
					radius = c.getRadius();
						
					if (radius > max_radius)
						radius = max_radius;
					}
				} 
			catch (NotACircleException e)
			{
					radius = max_radius;
			}
			
			//convert radius to units of curvature
			double curvature = 1.0 / radius;
		
			//convert curvature to a speed
			double curvatureSpeed = 0.2 / Math.pow(curvature, 1.0 / 3.0);
			
			double measuredSpeed = findSpeed(newPX, newPY, newAddTime);
		
			//then decrease the measured speed based on curvature
			double intendedSpeed = measuredSpeed - curvatureSpeed;
			
			return intendedSpeed;
		}
		else
			return 0;
	}
	
	//finds the speed from the last point in the guide stream to
	//the new point
	private synchronized double findSpeed(int newPX, int newPY, long newAddTime)
	{
	// Speed is pixel distance divided by elapsed time: 30 pixels over 15 time units gives 2.0.
	// With no earlier point the speed is 0.
	double speed = 0.0;
	
	if (size() > 0)
		{
			GuidePoint lastPoint = points.get(size() - 1);
			
			double lengthTravelled = new DoubleVector(newPX - lastPoint.getPixelX(),
					newPY - lastPoint.getPixelY()).length(); 
		
			double timeTaken = newAddTime - lastPoint.getAdditionTime();
		
			speed = lengthTravelled / timeTaken;
		}
	
		// Movement over zero elapsed time gives infinity, which is replaced by 9999.
		if (Double.isInfinite(speed))
			return 9999;
		else
			return speed;
	}
	
	//if the time between clicks is sufficiently high
	//and if the cursor hasn't wandered too much
	//add a GuidePoint to the set
	public synchronized boolean addPoint(DoublePoint p,
			long time,
			int px, int py)
	{
		
		//when all points are forced to be accepted, add the point without any checks
		if (isForceAcceptAllPoints())
		{
			double speed = findSpeed(px, py, time);
			
			points.add(new GuidePoint(p, thickness / 2.0f, time, px, py, speed));
			return true;
		}
		
		if (points.isEmpty())
		{
			double speed = 0; /* find speed does not do computations if no points, so just set it to zero */
			
			points.add(new GuidePoint(p, thickness / 2.0f, time, px, py, speed));
			isPaused = false;
			return true;
		}
		//determine if it's a pause or not
		long timingDelta = time - points.get(size() - 1).getAdditionTime();
		
		
		// The cursor has not moved. Once it has stayed still longer than pauseTime, the stream
		// counts as paused and the last point is flagged. No duplicate point is ever added.
		if (points.get(size() - 1).equals(p))
		{
				if (timingDelta > pauseTime)
				{
					isPaused = true;
					points.get(size() - 1).setContinueToEndPoint(true);
				}

			return false;
		}
		
		//only add a point once enough time has passed since the last one
		if (timingDelta > timeBetweenPoints)
		{
			//if this is on the first point, and exitedSnappingZone has been enabled,
			//create a copy of the first point and add that at the end instead...
			//informing the user that it's making it a closed curve... 
			
			//just see if it's within the snapping to radius
			if (points.size() > 0 && p.distanceTo(points.get(0)) < points.get(0).getSnapToRadius() && exitedSnappingZone)
			{
				ShoeLaceFrame.getInstance().setConsoleText("You are in a snapping zone. " +
						"Releasing the cursor will create a closed curve.");
				
				// add last point, only if the first and last (same) point aren't already together
				if (!points.get(0).equals(points.get(points.size() - 1)))
				{
					double speed = findSpeed(px, py, time);
					
					// The new point takes the first point's coordinates, so first and last are
					// equal, which is what finalizeStream tests for. The time and pixel values are
					// the current ones.
					points.add(new GuidePoint(points.get(0), thickness / 2.0f, time, px, py, speed));
				}
			}
			else //this is the normal case
			{
				ShoeLaceFrame.getInstance().setConsoleText(" ");
				
				if (p.distanceTo(points.get(0)) > points.get(0).getSnapToRadius())
					exitedSnappingZone = true;
				
				double speed = findSpeed(px, py, time);
			
				points.add(new GuidePoint(p, thickness / 2.0f, time, px, py, speed));
			}
		
			isPaused = false;
			return true;
		}
		
		return false;
	}
	
	public synchronized void render(Graphics2D g2D, boolean drawPoints)
	{
		Color old = g2D.getColor();
		
		g2D.setColor(streamColor);
		
		g2D.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		
		
		//lines between points
		if (points.size() > 1)
		{
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			
			for (int i = 0; i < points.size() - 1; i++)
			{
				DoublePoint p1 = points.get(i);
				DoublePoint p2 = points.get(i + 1);
						
				Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
				path.append(line, false);
			}
			
			g2D.draw(path);
		}
		else if (points.size() > 0)//draw a point
		{
			DoublePoint p1 = points.get(0);
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p1.getX(), -p1.getY());
			g2D.draw(line);
		}
		
		if (drawPoints)
		{
			for (GuidePoint p : points)
			{
				p.render(g2D);
			}
		}
		
		g2D.setColor(old);
	}
}
