package main;

import static org.junit.Assert.*;

import geometry.Circle;
import geometry.DoublePoint;
import geometry.DoubleVector;
import geometry.NotACircleException;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quavilio.GuideStream;
import quavilio.LinearQuaviLio;

/**
 * The rules the jobs rest on: the geometry, the guide stream's sampling,
 * pause and snapping, and the .elasti reader.
 */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static DoublePoint p(double x, double y) {
		return new DoublePoint(x, y);
	}

	@Test
	public void circlesThroughPointsAndNoneThroughALine() throws Exception {
		Circle c = new Circle(0, 0, 2, 0, 0, 2);
		assertEquals(p(1, 1), c.getCenter());
		assertEquals(Math.sqrt(2), c.getRadius(), 1e-9);
		Circle t = new Circle(p(0, 0), p(2, 2), new DoubleVector(1, 0));
		assertEquals(0, t.getCenter().distanceTo(p(0, 2)), 1e-9);
		assertEquals(2, t.getRadius(), 1e-9);
		try {
			new Circle(0, 0, 1, 1, 2, 2);
			fail();
		} catch (NotACircleException e) { }
		try {
			new Circle(p(0, 0), p(2, 2), new DoubleVector(1, 1));
			fail();
		} catch (NotACircleException e) { }
	}

	@Test
	public void linesIntersectUnlessParallel() throws Exception {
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
		assertTrue(s.addPoint(p(0, 0), 1000, 0, 0));
		assertFalse(s.addPoint(p(10, 0), 1020, 10, 0));	//too soon
		assertTrue(s.addPoint(p(10, 0), 1040, 10, 0));
		assertFalse(s.addPoint(p(10, 0), 1500, 10, 0));	//still, but not long enough
		assertFalse(s.isPaused());
		assertFalse(s.addPoint(p(10, 0), 1600, 10, 0));
		assertTrue(s.isPaused());
		assertTrue(s.getPoint(1).isContinueToEndPoint());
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
		assertTrue(s.addPoint(p(3, 3), 1400, 3, 3));
		assertEquals(5, s.size());
		assertEquals(s.getPoint(0), s.getPoint(4));
		assertTrue(ShoeLaceFrame.getInstance().streamLabel.getText().contains("snapping zone"));
		s.addPoint(p(2, 2), 1500, 2, 2);	//already closed: no second copy
		assertEquals(5, s.size());
	}

	@Test
	public void elastiReaderTakesBothPointLineForms() throws Exception {
		File file = tmp.newFile("forms.elasti");
		Files.write(file.toPath(), Arrays.asList("30 530", "1 0.5 8.0 0 0 0 255",
				"0.0 0.0 1000 false", "10.0 0.0 1100 10 0 true", "---"));
		StreamMonitor streams = new StreamMonitor();
		streams.loadQStreams(file.getPath());
		String out = new File(tmp.getRoot(), "out").getPath();
		streams.saveQStreams(out);
		List<String> lines = Files.readAllLines(new File(out + ".elasti").toPath());
		assertEquals(Arrays.asList("30 530", "1 0.5 8.0 0 0 0 255 false",
				"0.0 0.0 1000 0 0 false 0.0", "10.0 0.0 1100 10 0 false 0.1", "---"), lines);
		//"true": the generated curve was carried on to that point
		assertNotNull(streams.getClickedStream(p(10, 0)));
	}
}
