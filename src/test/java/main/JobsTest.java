/*
 * Drives the one running ShoeLaceFrame through each job and checks what each job leaves behind.
 * Every test shares the static frame, canvas and StreamMonitor, which are set once when the window
 * shows, and runs after a Clear Surface. Strokes are not made with the real mouse. The helpers
 * feed timed points straight into the StreamMonitor, then step the generated curves until they
 * catch up. Results are read back by saving Maya or .elasti files into a temporary folder and
 * parsing them, or by painting the canvas into an image and counting pure colours. Tests that
 * change a setting put its default back in a finally block, because later tests assume the
 * defaults.
 */
package main;

import static org.junit.Assert.*;

import geometry.DoublePoint;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import quavilio.GuidePoint;

/**
 * One test for each job of ../shared/jobs.md, through the frame, its canvas
 * and the canvas's StreamMonitor as ShoeLaceFrame joins them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Static because it is set once in openWindow and shared by all tests. getInstance returns the
	 * same frame that RulesTest reads its label from.
	 */
	static ShoeLaceFrame frame;
	static ShoeLaceFrame.DrawingCanvas canvas;
	static StreamMonitor streams;
	/**
	 * Pixel centre of the canvas, taken once after layout. Every stroke is placed relative to it,
	 * so strokes stay on the canvas whatever the window size.
	 */
	static int cx, cy;

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so saved files never collide
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openWindow() throws Exception {
		frame = ShoeLaceFrame.getInstance();
		canvas = frame.canvas;
		streams = canvas.getStreamMonitor();
		// The window may not be laid out yet when getInstance returns. With a width of 0, cx and
		// cy would be 0 and strokes would fall off the canvas.
		waitFor(() -> canvas.isShowing() && canvas.getWidth() > 0);
		cx = canvas.getWidth() / 2;
		cy = canvas.getHeight() / 2;
	}

	@Before
	public void clearSurface() throws Exception {
		// Removes curves left by an earlier test, so curve counts and hit checks start from an
		// empty canvas.
		onEdt(() -> button("Clear Surface").doClick());
	}

	/*** helpers ***/

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread, so the next line sees its effects. It must
		// not be called from the event thread itself, where invokeAndWait throws.
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms. Once 10 s have passed with the condition still false, the assertion
		// fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first search in component order; returns the first match, or null. A null text matches
	 * any component of the type. A non-null text casts the match to AbstractButton, so callers
	 * pass text only with a button type.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static AbstractButton button(String text) {
		// Labels must match exactly, spaces included, and be unique in the content pane. A null
		// result makes the caller's doClick throw.
		return find(frame.getContentPane(), AbstractButton.class, text);
	}

	static DoublePoint pt(int[] pixel) {
		// Goes through the canvas's current transform, so the same pixel gives a different drawing
		// point after a zoom or move.
		return canvas.getTransformedPoint(pixel[0], pixel[1]);
	}

	/** Presses the left button and moves through the pixels as the mouse poller samples them. */
	static void press(int[]... pixels) {
		// Starts a new guide and generated stream pair. Each pixel is then added as a guide point,
		// just as the mouse poller would add it.
		streams.createStreamPair();
		move(1000, pixels);
	}

	static void move(long start, int[]... pixels) {
		// Sample i is stamped start + 100 ms * i. For example, move(1000, a, b, c) stamps 1000,
		// 1100 and 1200. The drawing point and the raw pixel are both passed.
		for (int i = 0; i < pixels.length; i++)
			streams.addQPoint(pt(pixels[i]), start + 100 * i, pixels[i][0], pixels[i][1]);
	}

	/** Releases the left button and lets the generated curves finish. */
	static void release() {
		// Ends the current streams as a left-button release would. finish then steps the generated
		// curve until it reaches the guide curve's end.
		streams.clearCurrentStreams();
		finish();
	}

	static void finish() {
		// 3000 steps of the generated curves. The tests rely on this being enough for a curve to
		// end within 0.05 of its last guide point.
		for (int i = 0; i < 3000; i++)
			streams.addPPoints();
	}

	static int[][] arc() {
		// Twenty-one pixels along a parabola. x runs from cx-200 to cx+200 in steps of 20, and y =
		// cy-100 + (i-10)^2. Both ends sit at (cx-200, cy) and (cx+200, cy), and the vertex at
		// i=10 sits at (cx, cy-100), highest on screen.
		int[][] pixels = new int[21][];
		for (int i = 0; i <= 20; i++)
			pixels[i] = new int[] { cx - 200 + 20 * i, cy - 100 + (i - 10) * (i - 10) };
		return pixels;
	}

	/** The generated curves, as Save Curves In Maya Format writes them. */
	List<List<DoublePoint>> mayaCurves() throws Exception {
		// nanoTime keeps each save under a new name when a test saves several times.
		// savePStreamsAsMayaCurves appends ".ma" itself.
		String path = new File(tmp.getRoot(), "curves" + System.nanoTime()).getPath();
		streams.savePStreamsAsMayaCurves(path);
		return readMaya(new File(path + ".ma"));
	}

	static List<List<DoublePoint>> readMaya(File f) throws Exception {
		// Each createNode line opens a new curve. Each line of three space-separated fields ending
		// in a zero z becomes an (x, y) point of the newest curve. All other lines are skipped. A
		// point line before any createNode would make curves.get(-1) throw.
		List<List<DoublePoint>> curves = new ArrayList<List<DoublePoint>>();
		for (String line : Files.readAllLines(f.toPath())) {
			String[] parts = line.split(" ");
			if (line.startsWith("createNode"))
				curves.add(new ArrayList<DoublePoint>());
			else if (parts.length == 3 && line.endsWith(" 0.00000000"))
				curves.get(curves.size() - 1).add(new DoublePoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
		}
		return curves;
	}

	/** The lines of the canvas, as Save Canvas writes them. */
	List<String> canvasLines() throws Exception {
		String path = new File(tmp.getRoot(), "canvas" + System.nanoTime()).getPath();
		streams.saveQStreams(path);
		// saveQStreams appends ".elasti" to the path it is given.
		return Files.readAllLines(new File(path + ".elasti").toPath());
	}

	static DoublePoint last(List<DoublePoint> curve) {
		return curve.get(curve.size() - 1);
	}

	/** Runs r on the event thread, as a button does, and closes the message it shows. */
	static String messageShownBy(Runnable r) throws Exception {
		// If r shows a modal dialog, invokeAndWait would not return until that dialog closed.
		// invokeLater lets this thread find the dialog and dispose of it.
		SwingUtilities.invokeLater(r);
		// A one-element array so the lambda, which can capture only effectively final locals, can
		// hand back the dialog it found.
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		// With a null text, find returns the first JOptionPane in the dialog. Its message is read
		// as a String.
		String message = (String) find(dialog[0].getContentPane(), JOptionPane.class, null).getMessage();
		onEdt(() -> dialog[0].dispose());
		return message;
	}

	static BufferedImage paintCanvas() throws Exception {
		// Paints into an image of the canvas's own size instead of reading the screen, so other
		// windows cannot change the result.
		BufferedImage img = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> canvas.paintComponent(img.createGraphics()));
		return img;
	}

	/** Counts the pixels of a colour: r, g, b each given as high (1) or low (0). */
	static int count(BufferedImage img, int r, int g, int b) {
		// A channel is high above 150 and low below 100. Values from 100 to 150 match neither, so
		// mid tones are not counted. For example, Color(0, 128, 255) counts for no pattern because
		// its green is 128.
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				if ((c.getRed() > 150) == (r == 1) && (c.getRed() < 100) == (r == 0)
						&& (c.getGreen() > 150) == (g == 1) && (c.getGreen() < 100) == (g == 0)
						&& (c.getBlue() > 150) == (b == 1) && (c.getBlue() < 100) == (b == 0))
					n++;
			}
		return n;
	}

	static void hold(String text, long millis) throws Exception {
		// Keeps the button armed and pressed for millis, as a held mouse button would. The tests
		// rely on the frame acting for as long as the model stays pressed.
		ButtonModel model = button(text).getModel();
		onEdt(() -> { model.setArmed(true); model.setPressed(true); });
		Thread.sleep(millis);
		onEdt(() -> { model.setPressed(false); model.setArmed(false); });
		// Gives the frame 50 ms after the release before the caller reads the result.
		Thread.sleep(50);
	}

	static Robot mouseAt(int[] pixel) throws Exception {
		// Moves the real pointer, so these tests need a screen; Robot cannot be made in a headless
		// environment. The target is the pixel's offset from the canvas's screen location.
		Robot robot = new Robot();
		Point loc = canvas.getLocationOnScreen();
		robot.mouseMove(loc.x + pixel[0], loc.y + pixel[1]);
		return robot;
	}

	/*** the jobs ***/

	@Test
	public void job01StartOpensTheWindow() {
		// The frame is titled and shown, the East panel holds Save Canvas, the white canvas fills
		// the centre, and the label starts as " >> ".
		assertEquals("ELASTICURVE", frame.getTitle());
		assertTrue(frame.isShowing());
		BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
		assertNotNull(find((Container) layout.getLayoutComponent(BorderLayout.EAST), AbstractButton.class, "Save Canvas"));
		assertSame(canvas, layout.getLayoutComponent(BorderLayout.CENTER));
		assertEquals(Color.white, canvas.getBackground());
		assertTrue(frame.streamLabel.isShowing());
		assertEquals(" >> ", frame.streamLabel.getText());
	}

	@Test
	public void job02StrokeDrawsGuideAndGeneratedCurve() throws Exception {
		int[][] stroke = arc();
		press(stroke);
		release();
		// One stroke gives one generated curve, and that curve ends within 0.05 of the stroke's
		// last point.
		List<List<DoublePoint>> curves = mayaCurves();
		assertEquals(1, curves.size());
		assertEquals(0, last(curves.get(0)).distanceTo(pt(stroke[20])), 0.05);
		BufferedImage img = paintCanvas();
		// Pure red and pure black pixels both appear after the stroke.
		assertTrue(count(img, 1, 0, 0) > 0);
		assertTrue(count(img, 0, 0, 0) > 0);
		//painted through a graphics already moved, as Swing moves it for a canvas away from the window's corner
		BufferedImage moved = new BufferedImage(img.getWidth() + 30, img.getHeight() + 20, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = moved.createGraphics();
			g.translate(30, 20);
			canvas.paintComponent(g);
		});
		// Every pixel must match its counterpart shifted by (30, 20), so painting must follow the
		// translation already on the graphics.
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				assertEquals(img.getRGB(x, y), moved.getRGB(x + 30, y + 20));
	}

	@Test
	public void job03EachCurveTypeDrawsLiveAndFinishes() throws Exception {
		// A throwaway graphics: renderSpringyConnector is run on it while the stroke is live, and
		// nothing is read back.
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		int[][] stroke = arc();
		try {
			for (String type : new String[] { "LINEAR", "QUADRIC", "LAPLACIAN", "CIRCLE" }) {
				// type is a fresh variable in each pass of the enhanced for, so the lambda may
				// capture it.
				onEdt(() -> frame.curveTypeComboBox.setSelectedItem(type));
				streams.createStreamPair();
				for (int i = 0; i < stroke.length; i++) {
					// One guide point, then one generated step, as happens while a stroke is drawn
					// live.
					move(1000 + 100 * i, stroke[i]);
					streams.addPPoints();
					streams.renderSpringyConnector(g, 1000);	//as the canvas does with Draw Lag ticked
				}
				// The generated curve already has more than 10 points before release.
				assertTrue(type, mayaCurves().get(0).size() > 10);
				release();
				// After release, the generated curve starts exactly at the stroke's first point.
				assertEquals(type, pt(stroke[0]), mayaCurves().get(0).get(0));
				assertEquals(type, 0, last(mayaCurves().get(0)).distanceTo(pt(stroke[20])), 1.0);	//render points lie 1 apart
				// Empties the canvas so that get(0) refers to the next type's curve.
				streams.clearStreams();
			}
		} finally {
			// CIRCLE is the default the other tests expect; job08 also restores it.
			onEdt(() -> frame.curveTypeComboBox.setSelectedItem("CIRCLE"));
		}
	}

	@Test
	public void job04SettingsReachTheNextStroke() throws Exception {
		try {
			onEdt(() -> {
				frame.responsivenessSlider.setValue(20);
				frame.guideCurveSampleSlider.setValue(40);
				frame.guideCurvePauseTimeSlider.setValue(600);
				frame.strokeThicknessSlider.setValue(12);
				frame.generatedStrokeColorChooser.setColor(new Color(0, 128, 255));
			});
			press(arc());
			release();
			List<String> lines = canvasLines();
			// Sample time 40, then 40 + 600 = 640, which is the sample time plus the pause time.
			assertEquals("40 640", lines.get(0));
			// 12.0 is the stroke thickness and 0 128 255 255 the colour with full alpha. 0.2
			// follows the responsiveness slider set to 20.
			assertEquals("3 0.2 12.0 0 128 255 255 false", lines.get(1));
		} finally {
			onEdt(() -> {
				frame.responsivenessSlider.setValue(50);
				frame.guideCurveSampleSlider.setValue(30);
				frame.guideCurvePauseTimeSlider.setValue(500);
				frame.strokeThicknessSlider.setValue(8);
				frame.generatedStrokeColorChooser.setColor(Color.BLACK);
			});
		}
	}

	@Test
	public void job05PausingMakesACorner() throws Exception {
		int[] corner = { cx, cy };
		// Five samples heading right along cy, at times 1000 to 1400, ending on the corner.
		press(new int[] { cx - 200, cy }, new int[] { cx - 150, cy }, new int[] { cx - 100, cy }, new int[] { cx - 50, cy }, corner);
		move(1400 + 600, corner);	//the mouse stays still longer than sample + pause time
		finish();
		// The second leg starts from the corner at 2100 and heads straight up.
		move(2100, corner, new int[] { cx, cy - 50 }, new int[] { cx, cy - 100 }, new int[] { cx, cy - 150 });
		release();
		List<List<DoublePoint>> curves = mayaCurves();
		// The pause splits the stroke into two curves: the first ends at the corner, and the
		// second starts exactly on it.
		assertEquals(2, curves.size());
		assertEquals(0, last(curves.get(0)).distanceTo(pt(corner)), 0.05);
		assertEquals(pt(corner), curves.get(1).get(0));
	}

	@Test
	public void job06EndingAtTheStartClosesTheCurve() throws Exception {
		onEdt(() -> frame.responsivenessSlider.setValue(20));
		try {
			streams.createStreamPair();
			for (int i = 0; i < 24; i++) {
				// Centre (cx, cy-100), radius 100, angle steps of π/12.5. Twenty-four points cover
				// 23 × 0.251 ≈ 5.78 rad, short of a full turn. The last point, near (cx-48,
				// cy-13), is about 50 pixels from the start at (cx, cy), so no snapping yet.
				double a = i * Math.PI / 12.5;
				move(1000 + 100 * i, new int[] { cx + (int) (100 * Math.sin(a)), cy - 100 + (int) (100 * Math.cos(a)) });
			}
			assertFalse(frame.streamLabel.getText().contains("snapping"));
			// (cx+3, cy+2) is about 3.6 pixels from the start, inside the snapping zone.
			move(3500, new int[] { cx + 3, cy + 2 });
			assertTrue(frame.streamLabel.getText().contains("You are in a snapping zone"));
			release();
		} finally {
			onEdt(() -> frame.responsivenessSlider.setValue(50));
		}
		List<String> lines = canvasLines();
		String[] first = lines.get(2).split(" "), next = lines.get(3).split(" ");
		String[] beforeLast = lines.get(lines.size() - 3).split(" "), lastLine = lines.get(lines.size() - 2).split(" ");
		// Closing copies the first point's x and y onto the last point.
		assertEquals(Arrays.asList(first).subList(0, 2), Arrays.asList(lastLine).subList(0, 2));
		//the point before the last now lies on the line of the first segment
		double x0 = Double.parseDouble(first[0]), y0 = Double.parseDouble(first[1]);
		double dx1 = Double.parseDouble(next[0]) - x0, dy1 = Double.parseDouble(next[1]) - y0;
		double dxN = Double.parseDouble(beforeLast[0]) - x0, dyN = Double.parseDouble(beforeLast[1]) - y0;
		// The cross product divided by the first segment's length is the perpendicular distance of
		// the point before the last from that segment's line.
		assertEquals(0, (dx1 * dyN - dy1 * dxN) / Math.hypot(dx1, dy1), 1e-6);
		// After release the label shows two spaces after ">>".
		assertEquals(" >>  ", frame.streamLabel.getText());
	}

	@Test
	public void job07RightClickErasesACurveAndTinyOnesAtItsEnd() throws Exception {
		int[][] stroke = arc();
		press(stroke);
		release();
		// A one-point stream at the arc's end, which the right click must remove along with the
		// arc.
		press(stroke[20]);	//a tiny stream at its end
		release();
		int[] elsewhere = { cx, cy + 200 };
		press(elsewhere, new int[] { cx + 100, cy + 200 });
		release();
		// A real right click goes through the event queue, so the result is polled with waitFor.
		Robot robot = mouseAt(stroke[0]);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		waitFor(() -> streams.getClickedStream(pt(stroke[0])) == null);
		assertNull(streams.getClickedStream(pt(stroke[20])));
		assertNull(streams.getClickedGuideStream(pt(stroke[0])));
		// The separate stroke far from the click is kept.
		assertNotNull(streams.getClickedStream(pt(elsewhere)));

		// A stroke still held down, whose generated curve is complete after finish but not
		// released.
		int[][] held = { { cx - 100, cy - 200 }, { cx, cy - 200 }, { cx + 100, cy - 200 } };
		press(held);
		finish();
		streams.clearStream(pt(held[0]));	//right click on the curve still being drawn
		assertNull(streams.getClickedStream(pt(held[0])));
		release();
	}

	@Test
	public void job08RightDragMovesAGuidePoint() throws Exception {
		int[] tip = { cx, cy + 100 };
		int[] moved = { cx, cy + 200 };
		onEdt(() -> frame.curveTypeComboBox.setSelectedItem("LINEAR"));
		try {
			int[][] v = new int[9][];
			// A V shape: x runs from cx-160 in steps of 40, and y = cy+100 - 60|4-i|. This puts
			// the tip, at i=4, on (cx, cy+100) and both ends on cy-140.
			for (int i = 0; i < 9; i++)
				v[i] = new int[] { cx - 160 + 40 * i, cy + 100 - 60 * Math.abs(4 - i) };
			press(v);
			release();
		} finally {
			onEdt(() -> frame.curveTypeComboBox.setSelectedItem("CIRCLE"));
		}
		List<DoublePoint> before = mayaCurves().get(0);
		// The generated curve passes away from the tip, so the right press there can only grab the
		// guide point.
		assertNull(streams.getClickedStream(pt(tip)));
		Robot robot = mouseAt(tip);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		// With the button still down, moving the pointer drags the guide point, which is then
		// found at moved and no longer at tip.
		mouseAt(moved);
		waitFor(() -> streams.getClickedGuideStream(pt(moved)) != null);
		assertNull(streams.getClickedGuideStream(pt(tip)));
		List<DoublePoint> after = mayaCurves().get(0);
		assertEquals(before.size(), after.size());
		// The point count stays the same, and the middle generated point moves toward the dragged
		// guide point.
		assertTrue(after.get(4).distanceTo(pt(moved)) < before.get(4).distanceTo(pt(moved)));
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		waitFor(() -> canvas.getStreamEditing() == null);	//the release is handled before the mouse moves on
		mouseAt(tip);
		Thread.sleep(200);
		// After release, moving the pointer leaves the guide point where it was dropped.
		assertNotNull(streams.getClickedGuideStream(pt(moved)));
	}

	@Test
	public void job09ClearSurfaceRemovesAllCurves() throws Exception {
		int[][] stroke = arc();
		press(stroke);
		release();
		// A second stroke left held down, so Clear Surface must remove finished and in-progress
		// curves alike.
		press(stroke[0], stroke[5]);
		onEdt(() -> button("Clear Surface").doClick());
		assertNull(streams.getClickedStream(pt(stroke[0])));
		assertNull(streams.getClickedGuideStream(pt(stroke[0])));
		assertEquals(0, mayaCurves().size());
	}

	@Test
	public void job10SaveAndLoadCanvas() throws Exception {
		press(arc());
		release();
		List<String> saved = canvasLines();
		File file = tmp.newFile("drawing.elasti");
		Files.write(file.toPath(), saved);
		onEdt(() -> button("Clear Surface").doClick());
		// A name without the .elasti extension is refused with a message, and nothing is loaded.
		assertEquals("This file is not a Elasticurve file.  ShoeLace files have the .elasti extension.  Aborting.",
				messageShownBy(() -> streams.loadQStreams(tmp.getRoot() + "/drawing.txt")));
		// An empty canvas saves an empty file.
		assertEquals(0, canvasLines().size());
		streams.loadQStreams(file.getPath());
		// Loading the saved file and saving again gives the same lines.
		assertEquals(saved, canvasLines());

		assertEquals("There was an error reading the Elasticurve file.",
				messageShownBy(() -> streams.loadQStreams(tmp.getRoot() + "/missing.elasti")));
		assertEquals("There was an error writing the Elasticurve file.",
				messageShownBy(() -> streams.saveQStreams(tmp.getRoot() + "/no folder/drawing")));
	}

	@Test
	public void job11SaveLoadAndSaveAgainMayaCurves() throws Exception {
		press(arc());
		release();
		List<DoublePoint> drawn = mayaCurves().get(0);
		String c1 = new File(tmp.getRoot(), "c1").getPath();
		streams.savePStreamsAsMayaCurves(c1);
		onEdt(() -> button("Clear Surface").doClick());
		// The Maya control points come back as guide points; finish regenerates the generated
		// curve from them.
		streams.loadQStreamsFromMayaCurves(c1 + ".ma");
		assertNotNull(streams.getClickedGuideStream(drawn.get(5)));
		finish();
		List<List<DoublePoint>> again = mayaCurves();
		assertEquals(1, again.size());
		assertEquals(drawn.get(0), again.get(0).get(0));
		assertEquals(0, last(drawn).distanceTo(last(again.get(0))), 0.05);
		// far ends as the largest distance from any regenerated point to its nearest drawn point.
		double far = 0;
		for (DoublePoint p : again.get(0)) {
			double near = Double.MAX_VALUE;
			for (DoublePoint q : drawn)
				near = Math.min(near, p.distanceTo(q));
			far = Math.max(far, near);
		}
		assertTrue(far < 10);	//the generated curve follows the loaded points with its lag

		File broken = tmp.newFile("broken.ma");
		// A nurbsCurve header followed by lines that do not parse as numbers.
		Files.write(broken.toPath(), Arrays.asList("setAttr \".cc\" -type \"nurbsCurve\"", "1 x 0 no 3", "x"));
		assertEquals("There was an error reading the maya file.",
				messageShownBy(() -> streams.loadQStreamsFromMayaCurves(broken.getPath())));
		assertEquals("There was an error reading the maya file.",
				messageShownBy(() -> streams.loadQStreamsFromMayaCurves(tmp.getRoot() + "/missing.ma")));
		assertEquals("There was an error writing the maya file.",
				messageShownBy(() -> streams.savePStreamsAsMayaCurves(tmp.getRoot() + "/no folder/curves")));
	}

	@Test
	public void job12SaveScreenshotWritesAPng() throws Exception {
		File dir = new File(".");
		// The screenshot goes into the working directory, so a new file is recognised by comparing
		// directory listings.
		List<String> before = Arrays.asList(dir.list());
		onEdt(() -> button("Save Screenshot").doClick());
		File[] png = new File[1];
		// Polled because the file may appear after the click returns. The 200 ms sleep then lets
		// its writing finish before it is read.
		waitFor(() -> {
			for (String name : dir.list())
				if (name.startsWith("screenshot") && name.endsWith(".png") && !before.contains(name))
					png[0] = new File(name);
			return png[0] != null;
		});
		try {
			Thread.sleep(200);
			assertEquals(canvas.getWidth(), ImageIO.read(png[0]).getWidth());
		} finally {
			png[0].delete();
		}
	}

	@Test
	public void job13SaveScreenshotToSvgWritesTheCurves() throws Exception {
		press(arc());
		release();
		File dir = new File(".");
		List<String> before = Arrays.asList(dir.list());
		onEdt(() -> button("Save Screenshot to SVG").doClick());
		// Checked right after the click: the first new .svg file must contain a path element.
		for (String name : dir.list())
			if (name.endsWith(".svg") && !before.contains(name)) {
				File svg = new File(name);
				String text = new String(Files.readAllBytes(svg.toPath()));
				svg.delete();
				assertTrue(text.contains("<path"));
				return;
			}
		fail("no .svg written");
	}

	@Test
	public void job14BackgroundImageShowsFadedAndRefusesNonImages() throws Exception {
		File png = tmp.newFile("bg.png");
		BufferedImage blue = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = blue.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 40, 40);
		ImageIO.write(blue, "png", png);
		Point centre = new Point();
		// centre becomes the pixel where the drawing origin lands; a solid blue image is expected
		// to cover it.
		onEdt(() -> canvas.getCurrentTransform().transform(new Point(0, 0), centre));
		onEdt(() -> canvas.loadBackgroundImage(png.getPath()));
		assertEquals(new Color(0, 0, 255), new Color(paintCanvas().getRGB(centre.x, centre.y)));
		onEdt(() -> frame.bgImageTransparencySlider.setValue(50));
		Color faded = new Color(paintCanvas().getRGB(centre.x, centre.y));
		onEdt(() -> frame.bgImageTransparencySlider.setValue(100));
		// At 50 the blue is blended toward the white background: red rises above 100 while blue
		// stays 255.
		assertTrue(faded.getRed() > 100 && faded.getBlue() == 255);
		onEdt(() -> button("Draw Background Image ?").doClick());
		assertEquals(Color.WHITE, new Color(paintCanvas().getRGB(centre.x, centre.y)));
		// The toggle is clicked twice, turning the background image back on.
		onEdt(() -> button("Draw Background Image ?").doClick());

		File text = tmp.newFile("notes.png");
		Files.write(text.toPath(), Arrays.asList("not an image"));
		assertEquals("Only .gif, .jpg, .jpeg and .png formats are supported. No image was loaded.",
				messageShownBy(() -> canvas.loadBackgroundImage(text.getPath())));
		// After the refused load, the centre stays white.
		assertEquals(Color.WHITE, new Color(paintCanvas().getRGB(centre.x, centre.y)));
	}

	@Test
	public void job15ZoomAboutTheCentreAndMove() throws Exception {
		int[] centre = { cx, cy };
		DoublePoint middle = pt(centre);
		// Held long enough to reach the zoom floor. The centre's drawing point does not move, so
		// zooming is about the centre.
		hold("Zoom Out", 600);
		assertEquals(1 / 0.3, canvas.getAppropriateMoveDistance(), 1e-9);	//not below 0.3
		assertEquals(0, pt(centre).distanceTo(middle), 1e-6);
		hold("Zoom In", 300);
		assertTrue(canvas.getAppropriateMoveDistance() < 1 / 0.3);
		// Taps Zoom In until the scale is back to at least 1.0.
		waitForZoomIn(1.0);
		assertEquals(0, pt(centre).distanceTo(middle), 1e-6);

		hold("Move Left", 100);
		assertTrue(pt(centre).getX() < middle.getX());
		hold("Move Down", 100);
		assertTrue(pt(centre).getY() < middle.getY());
		// Taps back in short steps until the centre is within 0.5 of where it began on each axis.
		while (pt(centre).getX() < middle.getX() - 0.5)
			hold("Move Right", 10);
		while (pt(centre).getY() < middle.getY() - 0.5)
			hold("Move Up", 10);
	}

	static void waitForZoomIn(double scale) throws Exception {
		// The scale is the reciprocal of the move distance. The 1e-9 slack stops rounding from
		// adding one more tap.
		while (1 / canvas.getAppropriateMoveDistance() < scale - 1e-9)
			hold("Zoom In", 10);
	}

	@Test
	public void job16DisplayTogglesShowAndHideTheirParts() throws Exception {
		press(arc());	//held: the generated curve lags behind the guide curve
		streams.addPPoints();
		streams.addPPoints();
		//a lag longer than the view's diagonal, as when zoomed in far, is drawn fully faded
		streams.renderSpringyConnector(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), 1);
		// Labels must match the buttons exactly, spaces and question marks included. ticked gives
		// each box's default state.
		String[] boxes = { "Draw Guide Lines  ? ", "Draw Resulting Lines  ? ", "Draw Guide Points ? ", "Draw Resulting Points ? ", "Draw Lag ? " };
		boolean[] ticked = { true, true, true, false, true };
		try {
			for (int i = 0; i < boxes.length; i++)
				if (ticked[i])
					click(boxes[i]);
			BufferedImage img = paintCanvas();
			// With every box off, no pure red, black, green or blue pixel is painted.
			assertEquals(0, count(img, 1, 0, 0) + count(img, 0, 0, 0) + count(img, 0, 1, 0) + count(img, 0, 0, 1));
			click(boxes[4]);
			assertTrue(count(paintCanvas(), 0, 0, 1) > 0);
			click(boxes[4]);
			// Guide lines alone paint red but no green; adding guide points brings green.
			click(boxes[0]);
			img = paintCanvas();
			assertTrue(count(img, 1, 0, 0) > 0);
			assertEquals(0, count(img, 0, 1, 0));
			click(boxes[2]);
			assertTrue(count(paintCanvas(), 0, 1, 0) > 0);
			click(boxes[0]);
			click(boxes[2]);
			// Resulting lines alone paint black with no red or blue; adding resulting points
			// brings blue.
			click(boxes[1]);
			img = paintCanvas();
			assertTrue(count(img, 0, 0, 0) > 0);
			assertEquals(0, count(img, 1, 0, 0) + count(img, 0, 0, 1));
			click(boxes[3]);
			assertTrue(count(paintCanvas(), 0, 0, 1) > 0);
			click(boxes[1]);
			click(boxes[3]);
		} finally {
			// Clicks whichever boxes differ from their defaults, so later tests see the default
			// display.
			for (int i = 0; i < boxes.length; i++)
				if (button(boxes[i]).isSelected() != ticked[i])
					click(boxes[i]);
		}
	}

	static void click(String text) throws Exception {
		onEdt(() -> button(text).doClick());
	}

	@Test
	public void job17KeyOneSwitchesSpeedShading() throws Exception {
		KeyStroke one = KeyStroke.getKeyStroke("1");
		// Looks up the action bound to key "1" on the canvas and runs it through notifyAction,
		// without a real key press.
		Action action = canvas.getActionMap().get(canvas.getInputMap().get(one));
		GuidePoint fast = new GuidePoint(new DoublePoint(5, -5), 4, 0, 0, 0, 2.0);
		int[] red = new int[2];
		for (int i = 0; i < 2; i++) {
			BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 10, 10);
			// A point of speed 2.0 drawn on white. The red at (5, 5) is read before each of the
			// two presses.
			fast.render(g);
			red[i] = new Color(img.getRGB(5, 5)).getRed();
			onEdt(() -> SwingUtilities.notifyAction(action, one, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_1, '1'), canvas, 0));
		}
		assertTrue(red[0] > 150);	//faded by its speed
		assertEquals(0, red[1]);	//plain green
		// Two presses leave the flag as it started, and it is true.
		assertTrue(GuidePoint.USE_SPEED_MODIFIED_COLOR);
	}

	@Test
	public void job18StrokePreviewFollowsThicknessAndColour() throws Exception {
		// Painted into an image. The rows of exact red down the middle column give the drawn
		// thickness, 14 within 1.
		Component preview = find(frame.getContentPane(), ShoeLaceFrame.StrokePreviewPanel.class, null);
		try {
			onEdt(() -> {
				frame.strokeThicknessSlider.setValue(14);
				frame.generatedStrokeColorChooser.setColor(Color.RED);
			});
			BufferedImage img = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
			onEdt(() -> preview.paint(img.createGraphics()));
			int rows = 0;
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(img.getWidth() / 2, y) == Color.RED.getRGB())
					rows++;
			assertEquals(14, rows, 1);
		} finally {
			onEdt(() -> {
				frame.strokeThicknessSlider.setValue(8);
				frame.generatedStrokeColorChooser.setColor(Color.BLACK);
			});
		}
	}
}
