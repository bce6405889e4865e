/*
 * Checks the rules the jobs rest on, building each object directly: circle construction and
 * fitting, the linear predictor, pen stroke hints and line intersection. Guide streams are driven
 * with explicit timestamps. The snapping check reads the label of the shared ShoeLaceFrame
 * instance, so it needs the window too.
 */
package main;

import static org.junit.Assert.*;

import geometry.Circle;
import geometry.DoublePoint;
import geometry.DoubleVector;
import geometry.NotACircleException;
import geometry.PenStroke;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import predictor.LinearPredictor;
import quavilio.GuideStream;
import quavilio.LinearQuaviLio;
import quavilio.QuadricCircleQuaviLio;
import quavilio.QuadricQuaviLio;

/**
 * The rules the jobs rest on: the geometry and the stroke predictor, the
 * guide stream's sampling, pause and snapping, the export of a one-point
 * curve and the .elasti reader.
 */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static DoublePoint p(double x, double y) {
		return new DoublePoint(x, y);
	}

	@Test
	public void circlesThroughPointsAndNoneThroughALine() throws Exception {
		// Through (0,0), (2,0) and (0,2): centre (1,1) and radius √2.
		Circle c = new Circle(0, 0, 2, 0, 0, 2);
		assertEquals(p(1, 1), c.getCenter());
		assertEquals(Math.sqrt(2), c.getRadius(), 1e-9);
		// The centre lies on x = 0, square to (1,0) at the origin, and is as far from (2,2) as
		// from the origin. 4 + (2-r)² = r² gives r = 2, centre (0,2).
		Circle t = new Circle(p(0, 0), p(2, 2), new DoubleVector(1, 0));
		assertEquals(0, t.getCenter().distanceTo(p(0, 2)), 1e-9);
		assertEquals(2, t.getRadius(), 1e-9);
		try {
			// Three points on one line have no circle through them.
			new Circle(0, 0, 1, 1, 2, 2);
			fail();
		} catch (NotACircleException e) { }
		try {
			// The direction points straight at the second point, so no circle touches it there.
			new Circle(p(0, 0), p(2, 2), new DoubleVector(1, 1));
			fail();
		} catch (NotACircleException e) { }
	}

	@Test
	public void circleFitRefinesItsGuessUntilItSettles() {
		// Five points on the radius-5 circle about the origin, at angles 0 to 1.6 rad. The guess
		// Circle(-1, 1, 4) starts off both centre and radius.
		double[] xs = new double[5], ys = new double[5];
		for (int i = 0; i < 5; i++) {
			xs[i] = 5 * Math.cos(i * 0.4);
			ys[i] = 5 * Math.sin(i * 0.4);
		}
		Circle c = new Circle(xs, ys, new Circle(-1, 1, 4));
		assertEquals(0, c.getCenter().distanceTo(p(0, 0)), 0.01);
		assertEquals(5, c.getRadius(), 0.01);
	}

	@Test
	public void linearPredictorProjectsOnlyPointsAhead() {
		LinearPredictor line = new LinearPredictor(new DoubleVector(1, 0), new DoubleVector(0, 0));
		DoubleVector ahead = line.getMostLikelyPoint(10, 2);	//y going up in, y going down out
		assertEquals(10, ahead.getX(), 1e-9);
		assertEquals(0, ahead.getY(), 1e-9);
		// A point behind is not projected; it comes back unchanged in x and with the y offset of
		// -2.
		DoubleVector behind = line.getMostLikelyPoint(-10, 2);
		assertEquals(-10, behind.getX(), 1e-9);
		assertEquals(-2, behind.getY(), 1e-9);
	}

	@Test
	public void penStrokeHintRepeatsItsEndAlongTheHeading() {
		// Ten points 2 apart along x, from 0 to 18.
		PenStroke stroke = new PenStroke(0, 0);
		for (int i = 1; i < 10; i++)
			stroke.addPoint(2 * i, 0);
		assertEquals(30, stroke.getCurvatureHint(35).length(), 1e-6);	//too few points for a heading: not turned
		for (int i = 10; i < 60; i++)
			stroke.addPoint(2 * i, 0);
		assertEquals(6, stroke.getCurvatureHint(5).getxPosits().size());	//shorter than the last six points
		PenStroke hint = stroke.getCurvatureHint(35);	//the last six points, 10 long, three times over
		assertEquals(30, hint.length(), 1e-6);
		// The stroke ends at 118. The last six points span 108 to 118, so three repeats of 10 from
		// 108 reach 138.
		assertEquals(Integer.valueOf(138), hint.getxPosits().get(hint.getxPosits().size() - 1));
		assertEquals(Integer.valueOf(0), hint.getyPosits().get(hint.getyPosits().size() - 1));
		stroke.rotateAboutStartPoint(Math.PI / 2);
		assertEquals(stroke.getyPosits(), stroke.getyRenderPosits());
		assertEquals(Integer.valueOf(-118), stroke.getyRenderPosits().get(59));
	}

	@Test
	public void linesIntersectUnlessParallel() throws Exception {
		// The diagonals of the square cross at (1,1); the lines of slope 1 never meet.
		assertEquals(0, MathHelper.lineIntersect(p(0, 0), p(2, 2), p(0, 2), p(2, 0)).distanceTo(p(1, 1)), 1e-9);
		try {
			MathHelper.lineIntersect(p(0, 0), p(2, 2), p(0, 1), p(2, 3));
			fail();
		} catch (NoIntersectionException e) { }
	}

	static GuideStream guide() {
		//30 ms between samples, 30 + 500 ms before a pause, thickness 8
		return new GuideStream(new LinearQuaviLio(Color.BLACK, 8, 0.5, false), 30, 530, 8, Color.RED);
	}

	@Test
	public void guideStreamSamplesAndDetectsPauses() {
		GuideStream s = guide();
		// The first point is always taken.
		assertTrue(s.addPoint(p(0, 0), 1000, 0, 0));
		assertFalse(s.addPoint(p(10, 0), 1020, 10, 0));	//too soon
		// 40 ms after the first sample, past the 30 ms interval.
		assertTrue(s.addPoint(p(10, 0), 1040, 10, 0));
		assertFalse(s.addPoint(p(10, 0), 1500, 10, 0));	//still, but not long enough
		assertFalse(s.isPaused());
		// 560 ms since the last taken sample, past 530, so the stream pauses and marks that
		// sample.
		assertFalse(s.addPoint(p(10, 0), 1600, 10, 0));
		assertTrue(s.isPaused());
		assertTrue(s.getPoint(1).isContinueToEndPoint());
		// Moving again ends the pause and adds the point.
		assertTrue(s.addPoint(p(50, 0), 1700, 50, 0));
		assertFalse(s.isPaused());
		assertEquals(3, s.size());
	}

	@Test
	public void guideStreamSnapsOnlyAfterLeavingTheStart() {
		GuideStream s = guide();
		s.addPoint(p(0, 0), 1000, 0, 0);
		assertTrue(s.addPoint(p(5, 0), 1100, 5, 0));	//near the start, but never left it
		assertEquals(p(5, 0), s.getPoint(1));
		s.addPoint(p(100, 0), 1200, 100, 0);
		s.addPoint(p(100, 100), 1300, 100, 100);
		// The stream has left the start, so (3,3) is replaced by the start point and the curve is
		// closed.
		assertTrue(s.addPoint(p(3, 3), 1400, 3, 3));
		assertEquals(5, s.size());
		assertEquals(s.getPoint(0), s.getPoint(4));
		assertTrue(ShoeLaceFrame.getInstance().streamLabel.getText().contains("snapping zone"));
		s.addPoint(p(2, 2), 1500, 2, 2);	//already closed: no second copy
		assertEquals(5, s.size());
	}

	@Test
	public void onePointCurvesExportAsLinearDoes() throws Exception {
		String linear = null;
		// The two quadric types are LinearQuaviLio subclasses. Each starts from one guide point
		// and must write the same Maya text as the linear type.
		for (LinearQuaviLio curve : new LinearQuaviLio[] { new LinearQuaviLio(Color.BLACK, 8, 0.5, false),
				new QuadricQuaviLio(Color.BLACK, 8, 0.5, false), new QuadricCircleQuaviLio(Color.BLACK, 8, 0.5, false) }) {
			GuideStream s = new GuideStream(curve, 30, 530, 8, Color.RED);
			s.addPoint(p(3, 4), 1000, 3, 4);
			curve.addPoint(s, true, false, -1);
			StringWriter out = new StringWriter();
			BufferedWriter w = new BufferedWriter(out);
			curve.writeCurveToMayaFormat(w);
			w.flush();
			if (linear == null)
				linear = out.toString();
			assertEquals(linear, out.toString());
		}
		assertTrue(linear.contains("3.0 4.0 0.00000000"));
	}

	@Test
	public void elastiReaderTakesBothPointLineForms() throws Exception {
		File file = tmp.newFile("forms.elasti");
		// Point lines in both forms: four fields, and six fields with pixel coordinates.
		Files.write(file.toPath(), Arrays.asList("30 530", "1 0.5 8.0 0 0 0 255",
				"0.0 0.0 1000 false", "10.0 0.0 1100 10 0 true", "---"));
		// A separate StreamMonitor, not the canvas's, so the file's streams stay apart from the
		// window's.
		StreamMonitor streams = new StreamMonitor();
		streams.loadQStreams(file.getPath());
		String out = new File(tmp.getRoot(), "out").getPath();
		streams.saveQStreams(out);
		List<String> lines = Files.readAllLines(new File(out + ".elasti").toPath());
		// On saving, both forms come back as seven-field lines, and the stream line gains a
		// trailing false.
		assertEquals(Arrays.asList("30 530", "1 0.5 8.0 0 0 0 255 false",
				"0.0 0.0 1000 0 0 false 0.0", "10.0 0.0 1100 10 0 false 0.1", "---"), lines);
		//"true": the generated curve was carried on to that point
		assertNotNull(streams.getClickedStream(p(10, 0)));
	}
}
