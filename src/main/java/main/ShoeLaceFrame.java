/*
 * Builds the application window: a drawing canvas in the centre, a column of controls on the east
 * and a one-line status label at the bottom. The controls are public fields, and the canvas reads
 * their values while it paints and polls. The canvas starts three endless threads. A render loop
 * repaints about 30 times a second. A mouse poller runs about every 2 ms and does one thing per
 * pass: it feeds cursor positions to the StreamMonitor while the left button is held, moves a
 * guide point during a right-button edit, or applies the zoom and pan flags that the buttons set.
 * A point adder calls addPPoints whenever the update-time slider's interval has passed. Screen
 * pixels map to canvas coordinates through getCurrentTransform and its inverse. The inverse flips
 * y so that canvas y grows upward, and the drawing code negates y to match.
 */
package main;

import geometry.Circle;
import geometry.DoublePoint;
import geometry.DoubleVector;
import geometry.NotACircleException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jdesktop.swingx.VerticalLayout;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import quavilio.GuidePoint;
import quavilio.GuideStream;

import ui.JSynchronizedCheckBox;
import ui.JSynchronizedComboBox;
import ui.JSynchronizedSlider;

/**
 * Singleton frame: the constructor is private, so getInstance, called from main, is the only place
 * an instance is created.
 */
public class ShoeLaceFrame extends JFrame {
	DrawingCanvas canvas;
	
	/**
	 * Cap and join are shared by the preview panel's stroke and the canvas stroke, so the preview
	 * matches what is drawn.
	 */
	public static final int STROKE_CAP_TYPE = BasicStroke.CAP_ROUND;
	public static final int STROKE_JOIN_TYPE = BasicStroke.JOIN_BEVEL;
	
	/**
	 * Multiplies getAppropriateMoveDistance: at 1, each poller pass pans the view by the canvas
	 * length of one screen pixel.
	 */
	public static final int PIXELS_TRAVERSED_PER_MOVE = 1;
	
	//Singleton instance of the frame
	private static ShoeLaceFrame instance = null;
	
	//Interface components that need to be accessed for attribute values
	public JLabel streamLabel = new JLabel(" >> ");
	public JSynchronizedSlider responsivenessSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,100,50);
	public JSynchronizedSlider maxSpeedResponsivenessSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,100,10);
	public JSynchronizedSlider minSpeedResponsivenessSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,100,80);
	/**
	 * Read in paintComponent as value/100 for the background image alpha; starting at 100 draws
	 * the image fully opaque.
	 */
	public JSynchronizedSlider bgImageTransparencySlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,100,100);
	public JSynchronizedSlider guideCurveSampleSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,100,30);
	public JSynchronizedSlider guideCurveDistanceSampleSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 10,200,20);
	public JSynchronizedSlider guideCurvePauseTimeSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,1000,500);
	/**
	 * Read by PointAdder as the minimum number of milliseconds between addPPoints calls; at the
	 * initial 0 it fires on almost every 2 ms pass.
	 */
	public JSynchronizedSlider updateTimeSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,3000,0);
	
	/**
	 * Its value is the stroke width for both the canvas and the preview; the preview hears changes
	 * through the listener added in the constructor.
	 */
	public JSynchronizedSlider strokeThicknessSlider = new JSynchronizedSlider(JSlider.HORIZONTAL, 0,20, 8);
	public JSynchronizedComboBox curveTypeComboBox = new JSynchronizedComboBox();
	public JSynchronizedCheckBox drawCurvatureSpeedPointsCheckBox = new JSynchronizedCheckBox ("Draw Curvature Speed Points ? ");
	public JSynchronizedCheckBox drawGuideLinesCheckBox = new JSynchronizedCheckBox ("Draw Guide Lines  ? ");
	public JSynchronizedCheckBox drawResultLinesCheckBox = new JSynchronizedCheckBox ("Draw Resulting Lines  ? ");
	public JSynchronizedCheckBox drawGuidePointsCheckBox = new JSynchronizedCheckBox ("Draw Guide Points ? ");
	public JSynchronizedCheckBox drawResultPointsCheckBox = new JSynchronizedCheckBox ("Draw Resulting Points ? ");
	public JSynchronizedCheckBox transparentGuideCurveCheckBox = new JSynchronizedCheckBox ("Transparent Guide curve ? ");
	public JSynchronizedCheckBox drawBGImageCheckBox = new JSynchronizedCheckBox("Draw Background Image ?");
	public JSynchronizedCheckBox drawLagCheckBox = new JSynchronizedCheckBox("Draw Lag ? ");
	/**
	 * Starts black; the constructor strips its first chooser tab and its preview, and
	 * StrokePreviewPanel shows the chosen colour instead.
	 */
	public JColorChooser generatedStrokeColorChooser = new JColorChooser(Color.BLACK);

	/**
	 * Order matters only for the preview: prevPanel takes the current colour and thickness as
	 * starting values before it is registered as a listener. The buttons touch the canvas field
	 * only inside their handlers, so creating them before the canvas is fine.
	 */
	private ShoeLaceFrame() {
		super("ELASTICURVE");
		Container container = getContentPane();
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,2));
		
		panel.add(streamLabel);
		container.add(panel, BorderLayout.SOUTH);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new VerticalLayout());
		JLabel responsivenessLabel = new JLabel("Responsiveness [0-1] : ");
		responsivenessSlider.setPaintTicks(true);
		responsivenessSlider.setMajorTickSpacing(10);
		panel2.add(responsivenessLabel);
		panel2.add(responsivenessSlider);
		
		JLabel bgLabel = new JLabel("Background Image Transparency [0-1] : ");
		bgImageTransparencySlider.setPaintTicks(true);
		bgImageTransparencySlider.setMajorTickSpacing(10);
		panel2.add(bgLabel);
		panel2.add(bgImageTransparencySlider);
		
		JLabel guideCurveSampleLabel = new JLabel("Time between guide curve samples (ms) [0-100] : ");
		guideCurveSampleSlider.setPaintTicks(true);
		guideCurveSampleSlider.setMajorTickSpacing(10);
		guideCurveSampleSlider.setEnabled(true);
		panel2.add(guideCurveSampleLabel);
		panel2.add(guideCurveSampleSlider);
		
		JLabel guideCurvePauseTimeLabel = new JLabel("Additional Time for Pause to be detected (ms) [0-1000] : ");
		guideCurvePauseTimeSlider.setPaintTicks(true);
		guideCurvePauseTimeSlider.setMajorTickSpacing(100);
		guideCurvePauseTimeSlider.setEnabled(true);
		panel2.add(guideCurvePauseTimeLabel);
		panel2.add(guideCurvePauseTimeSlider);
		
		JLabel updateTimeLabel = new JLabel("Update Time(ms) [0-1000] : ");
		updateTimeSlider.setPaintTicks(true);
		updateTimeSlider.setMajorTickSpacing(100);
		panel2.add(updateTimeLabel);
		panel2.add(updateTimeSlider);
		
		
		JLabel curveTypeLabel = new JLabel("Curve Type : ");
		curveTypeComboBox.addItem("LINEAR");
		curveTypeComboBox.addItem("QUADRIC");
		curveTypeComboBox.addItem("LAPLACIAN");
		curveTypeComboBox.addItem("CIRCLE");
		// Index 3 is the fourth item added, "CIRCLE", which becomes the initial curve type.
		curveTypeComboBox.setSelectedIndex(3);
		panel2.add(curveTypeLabel);
		panel2.add(curveTypeComboBox);
		
		
		drawGuideLinesCheckBox.setSelected(true);
		panel2.add(drawGuideLinesCheckBox);
		drawResultLinesCheckBox.setSelected(true);
		panel2.add(drawResultLinesCheckBox);
		drawGuidePointsCheckBox.setSelected(true);
		panel2.add(drawGuidePointsCheckBox);
		drawResultPointsCheckBox.setSelected(false);
		panel2.add(drawResultPointsCheckBox);
		drawBGImageCheckBox.setSelected(true);
		panel2.add(drawBGImageCheckBox);
		drawLagCheckBox.setSelected(true);
		panel2.add(drawLagCheckBox);
		
		
		transparentGuideCurveCheckBox.setSelected(false);
				
		panel2.add(new ClearButton());
		panel2.add(new LoadBackgroundImageButton());
		panel2.add(new SaveScreenshotButton());
		panel2.add(new SaveScreenshotToSVGButton());
		panel2.add(new SaveQStreamButton());
		panel2.add(new LoadQStreamButton());
		
		panel2.add(new SaveCurvesInMayaFormatButton());
		panel2.add(new LoadCurvesInMayaFormatButton());
		
		GridLayout layout = new GridLayout(2, 3);
		
		JPanel movementPad = new JPanel(layout);
		movementPad.add(new ZoomButton("Zoom In", ZoomButton.ZOOM_IN));
		movementPad.add(new MoveButton("Move Up", MoveButton.MOVE_UP));
		movementPad.add(new ZoomButton("Zoom Out", ZoomButton.ZOOM_OUT));
		movementPad.add(new MoveButton("Move Left", MoveButton.MOVE_LEFT));
		movementPad.add(new MoveButton("Move Down", MoveButton.MOVE_DOWN));
		movementPad.add(new MoveButton("Move Right", MoveButton.MOVE_RIGHT));
		
		panel2.add(movementPad);
		
		// Seeded with the chooser's colour and the slider's value as they stand now; later changes
		// arrive through stateChanged.
		StrokePreviewPanel prevPanel = new StrokePreviewPanel(generatedStrokeColorChooser.getColor(), strokeThicknessSlider.getValue());
		
		JLabel strokeThicknessSliderLabel = new JLabel("Stroke Thickness : ");
		strokeThicknessSlider.setPaintTicks(true);
		strokeThicknessSlider.setMajorTickSpacing(2);
		strokeThicknessSlider.setEnabled(true);
		strokeThicknessSlider.addChangeListener(prevPanel);
		panel2.add(strokeThicknessSliderLabel);
		panel2.add(strokeThicknessSlider);
		
		generatedStrokeColorChooser.removeChooserPanel(generatedStrokeColorChooser.getChooserPanels()[0]);
		generatedStrokeColorChooser.getSelectionModel().addChangeListener(prevPanel);
		// An empty panel replaces the chooser's built-in preview, leaving prevPanel as the only
		// preview.
		generatedStrokeColorChooser.setPreviewPanel(new JPanel());
		panel2.add(generatedStrokeColorChooser);
		
		panel2.add(prevPanel);
		
		container.add(panel2, BorderLayout.EAST);
		// Added without a constraint, so BorderLayout puts the canvas in the centre and it takes
		// the remaining space.
		canvas  = new DrawingCanvas();
		container.add(canvas);
		addWindowListener(new WindowEventHandler());
		
		// pack sizes the window from preferred sizes (the canvas asks for 1152x768) and makes it
		// displayable, which calls the canvas's addNotify and starts its threads.
		pack();
		setVisible(true);
	}
	
	class WindowEventHandler extends WindowAdapter {
		  /**
		   * The canvas threads loop forever, so closing the window ends the whole process rather
		   * than just disposing of the frame.
		   */
		  public void windowClosing(WindowEvent e) {
		    	System.exit(0);
		  }
	}
	
    /**
     * Lazy creation: the first call builds and shows the frame; later calls return the same
     * instance.
     */
    public static ShoeLaceFrame getInstance() {
    	if (instance == null) {
    		instance = new ShoeLaceFrame();
    	}
    	return instance;
    }
    
    /**
     * Each channel becomes two lowercase hex digits, padded with a leading zero when needed; alpha
     * is ignored. Example: Color(255, 8, 0) gives "ff" + "08" + "00" = "ff0800".
     */
    public String getColorHexString(Color c) {
    	String rStr = Integer.toHexString(c.getRed());
    	if (rStr.length() < 2) {
    		rStr = "0" + rStr;
    	}
    	String gStr = Integer.toHexString(c.getGreen());
    	if (gStr.length() < 2) {
    		gStr = "0" + gStr;
    	}
    	String bStr = Integer.toHexString(c.getBlue());
    	if (bStr.length() < 2) {
    		bStr = "0" + bStr;
    	}
    	return rStr + gStr + bStr;
    }
    
    /**
     * Keeps the " >> " prefix that the label starts with.
     */
    public void setConsoleText (String s) {
    	streamLabel.setText(" >> " + s);
    }
    
    public void showMessage (String s) {
    	JOptionPane.showMessageDialog(this, s);
    }
    
	public static void main(String[] args) {
		getInstance();
	}
	
	/***********************************************************************
	 * The panel in which the preview stroke will be shown
	 *************************************************************************/
	class StrokePreviewPanel extends JComponent implements ChangeListener {
		/**
		 * Current colour and width of the sample line; stateChanged updates them and paint draws
		 * with them.
		 */
		Color curColor;
		float thickness;
		
		public StrokePreviewPanel(Color sColor, float sThickness) {
			curColor = sColor;
			thickness = sThickness;
			setPreferredSize(new Dimension(100, 50));
		}
		
		public void paint(Graphics g) {
			Graphics2D g2D = (Graphics2D) g;
			g2D.setColor(curColor);
			g2D.setStroke(new BasicStroke(thickness, ShoeLaceFrame.STROKE_CAP_TYPE, ShoeLaceFrame.STROKE_JOIN_TYPE));
			g2D.drawLine(getWidth()/2 - (getWidth()/2 - 10), getHeight()/2, getWidth()/2 + (getWidth()/2 - 10), getHeight()/2);
		}

		/**
		 * One listener serves two sources, the chooser's selection model and the thickness slider,
		 * so the event source decides which value to refresh.
		 */
		public void stateChanged(ChangeEvent event) {
			if (event.getSource().equals(generatedStrokeColorChooser.getSelectionModel())) {
				curColor = generatedStrokeColorChooser.getColor();
				repaint();			
			}
			if (event.getSource().equals(strokeThicknessSlider)) {
				thickness = strokeThicknessSlider.getSyncValue();
				repaint();
			}	
		}
		
	}
	
	/***********************************************************************
	 *  A button used to move the view area.	
	 *************************************************************************/
	class MoveButton extends JButton implements ChangeListener  {
		/**
		 * One of the MOVE_ constants below; it picks which canvas flag this button drives.
		 */
		private int type;
		
		public static final int MOVE_UP = 0;
		public static final int MOVE_RIGHT = 1;
		public static final int MOVE_DOWN = 2;
		public static final int MOVE_LEFT = 3;
		
		public MoveButton(String s, int type) {
			super(s);
			this.type = type;
			addChangeListener(this);
		}

		/**
		 * The model is armed while the button is pressed with the cursor over it. The matching
		 * flag stays true for that whole time, and MousePoller keeps panning while it is set.
		 * Releasing the button or dragging off it disarms the model and clears the flag.
		 */
		public void stateChanged(ChangeEvent event) {
			ButtonModel myModel = this.getModel();
			if (myModel.isArmed()) {
				switch(type) {
				case MOVE_UP:
					canvas.movingUp = true;
					break;
				case MOVE_RIGHT:
					canvas.movingRight = true;
					break;
				case MOVE_DOWN:
					canvas.movingDown = true;
					break;
				case MOVE_LEFT:
					canvas.movingLeft = true;
					break;
				}
			} else {
				switch(type) {
				case MOVE_UP:
					canvas.movingUp = false;
					break;
				case MOVE_RIGHT:
					canvas.movingRight = false;
					break;
				case MOVE_DOWN:
					canvas.movingDown = false;
					break;
				case MOVE_LEFT:
					canvas.movingLeft = false;
					break;
				}
			}
			
		}
		
	}
	
	/***********************************************************************
	 *  ZoomButton to zoom in and out.	
	 *************************************************************************/
	
	class ZoomButton extends JButton implements ChangeListener {
		/**
		 * ZOOM_IN or ZOOM_OUT; chooses which canvas zoom flag stateChanged toggles.
		 */
		private int type;
		
		public static final int ZOOM_IN = 0;
		public static final int ZOOM_OUT = 1;
		
		public ZoomButton(String s, int type) {
			super(s);
			this.type = type;
			addChangeListener(this);
		}

		/**
		 * Same press-and-hold scheme as MoveButton: the flag is true only while the model is
		 * armed, and MousePoller zooms by 0.01 per pass while it is true.
		 */
		public void stateChanged(ChangeEvent event) {
			ButtonModel myModel = this.getModel();
			if (myModel.isArmed()) {
				switch(type) {
				case ZOOM_IN:
					canvas.zoomingIn = true;		
					break;
				case ZOOM_OUT:
					canvas.zoomingOut = true;
					break;
				}
			} else {
				switch(type) {
				case ZOOM_IN:
					canvas.zoomingIn = false;
					break;
				case ZOOM_OUT:
					canvas.zoomingOut = false;
					break;
				}
			}
		}
		
	}
	
	/***********************************************************************
	 *  Clear button- clears the canvas.	
	 *************************************************************************/
	
	class ClearButton extends JButton implements ActionListener {

		public ClearButton() {
			super("Clear Surface");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// clearCanvas is synchronized on the canvas, so it does not interleave with the other
			// synchronized canvas methods.
			canvas.clearCanvas();
		}	
	}
	
	class SaveScreenshotButton extends JButton implements ActionListener {
		public SaveScreenshotButton() {
			super("Save Screenshot");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// Only sets a flag; the next paintComponent renders into an image and writes the PNG.
			canvas.saveScreenshot();
		}	
	}
	
	class SaveScreenshotToSVGButton extends JButton implements ActionListener {
		public SaveScreenshotToSVGButton() {
			super("Save Screenshot to SVG");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// Batik's SVGGraphics2D records the drawing calls into a DOM document built on the SVG
			// namespace. Calling paintComponent with it replays the same rendering code used on
			// screen.
			DOMImplementation domImpl =
	        	GenericDOMImplementation.getDOMImplementation();

	     // Create an instance of org.w3c.dom.Document.
	     String svgNS = "http://www.w3.org/2000/svg";
	     Document document = domImpl.createDocument(svgNS, "svg", null);

	     // Create an instance of the SVG Generator.
	     SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

	     // Render the canvas into the SVG Graphics2D implementation.
	     canvas.paintComponent(svgGenerator);

		 // Finally, stream out SVG to a time-stamped file.
	     boolean useCSS = true;
	     FileWriter w = null;
		 try {
			// The file is named after the current time in milliseconds and goes into the working
			// directory.
			w = new FileWriter(new File(System.currentTimeMillis() + ".svg"));
			BufferedWriter writer = new BufferedWriter(w);
			// With useCSS true, Batik writes style properties as CSS style attributes rather than
			// separate presentation attributes.
			svgGenerator.stream(writer, useCSS);
			writer.close();
		 } catch (IOException e) {
			e.printStackTrace();
		 } 
	     
		}
	}
	
	class SaveCurvesInMayaFormatButton extends JButton implements ActionListener {
		public SaveCurvesInMayaFormatButton() {
			super("Save Curves In Maya Format");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			JFileChooser fc = new JFileChooser("./");
			// Cancelling or closing the dialog returns something other than APPROVE_OPTION, and
			// nothing is saved.
			int returnVal = fc.showSaveDialog(ShoeLaceFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				canvas.getStreamMonitor().savePStreamsAsMayaCurves(file.getPath());
			}
		}	
	}
	
	class LoadCurvesInMayaFormatButton extends JButton implements ActionListener {
		public LoadCurvesInMayaFormatButton() {
			super("Load Maya Curves");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			JFileChooser fc = new JFileChooser("./");
			// Only an approved choice is loaded; the path goes unchanged to the StreamMonitor.
			int returnVal = fc.showOpenDialog(ShoeLaceFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				canvas.getStreamMonitor().loadQStreamsFromMayaCurves(file.getPath());
			}
		}	
	}
	
	class SaveQStreamButton extends JButton implements ActionListener {
		public SaveQStreamButton() {
			super("Save Canvas");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			JFileChooser fc = new JFileChooser("./");
			// Save Canvas hands the chosen path to saveQStreams; Load Canvas reads it back with
			// loadQStreams.
			int returnVal = fc.showSaveDialog(ShoeLaceFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				canvas.getStreamMonitor().saveQStreams(file.getPath());
			}
		}	
	}
	
	class LoadBackgroundImageButton extends JButton implements ActionListener {
		public LoadBackgroundImageButton() 
		{
			super("Load Background Image");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			JFileChooser fc = new JFileChooser("./");
			// Opens the chooser in the working directory; the selected path goes to
			// loadBackgroundImage, which reports unreadable formats.
			int returnVal = fc.showOpenDialog(ShoeLaceFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				canvas.loadBackgroundImage(file.getPath());
			}
		}	
	}
	
	class LoadQStreamButton extends JButton implements ActionListener {
		public LoadQStreamButton() {
			super("Load Canvas");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			JFileChooser fc = new JFileChooser("./");
			int returnVal = fc.showOpenDialog(ShoeLaceFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				canvas.getStreamMonitor().loadQStreams(file.getPath());
			}
		}	
	}
		
	/**
	 * The canvas owns the StreamMonitor, the view state (scale, origin, pan) and the interaction
	 * flags. The flags are written by listeners on the event thread and consumed by the poller
	 * thread.
	 */
	class DrawingCanvas extends JPanel implements Runnable {
		StreamMonitor streams;
		/**
		 * drawing and editing follow the left and right mouse buttons; the zoom and move flags
		 * follow the buttons. MousePoller acts on the first true one in that order.
		 */
		private boolean drawing;
		private boolean editing;
		private boolean zoomingIn;
		private boolean zoomingOut;
		private boolean movingLeft;
		private boolean movingRight;
		private boolean movingUp;
		private boolean movingDown;
		
		/**
		 * -1 means no guide point is being dragged; it is set at construction and on right-button
		 * release.
		 */
		private int pointEditingIndex;
		private GuideStream streamEditing;
		/**
		 * One-shot request: paintComponent saves a PNG on the next paint and then resets the flag.
		 */
		private boolean saveScreenshot;
		
		private Thread renderThread;
		private Thread mousePollerThread;
		private Thread pointAdderThread;
		
		/**
		 * Uniform zoom factor, starting at 1; zoomOut keeps it at 0.3 or above.
		 */
		private double scaleX;
		private double scaleY;
		
		/**
		 * Pan offset in canvas units, accumulated by move; applied after the origin shift in
		 * getCurrentTransform.
		 */
		private double transX;
		private double transY;
		
		/**
		 * Half the panel's size, recomputed on each resize, so that canvas (0,0) sits at the panel
		 * centre.
		 */
		private double origX;
		private double origY;
		
		//Stores the background image
		private BufferedImage bgImage;
		
		public DrawingCanvas() {
			streams = new StreamMonitor();
			setPointEditingIndex(-1);
			setStreamEditing(null);
			editing = false;
			drawing = false;
			zoomingIn = false;
			zoomingOut = false;
			movingLeft = false;
			movingRight = false;
			movingUp = false;
			movingDown = false;
			
			saveScreenshot = false;
			
			scaleX = 1;
			scaleY = 1;
			
			transX = 0;
			transY = 0;
			
			// Operating-system paint requests are ignored; repaints come from the render thread's
			// repaint calls.
			setIgnoreRepaint(true);
			setPreferredSize(new Dimension(1152, 768));
			setBackground(Color.white);
			MyMouseListener list = new MyMouseListener();
			addMouseListener(list);
			addMouseMotionListener(list);
			
			AbstractAction keyMapper = new KeyMappingAction();
			
			// Binds the "1" key in the when-focused input map; mousePressed requests focus so the
			// binding can fire.
			getInputMap().put(KeyStroke.getKeyStroke("1"), "1 Key");
			getActionMap().put("1 Key", keyMapper);
			
			addComponentListener(new CanvasComponentListener());
		}
		
		class CanvasComponentListener extends ComponentAdapter {
			/**
			 * For a 1152x768 panel the origin becomes (576, 384).
			 */
			public void componentResized(ComponentEvent e) {
				origX = getWidth()/2.0;
				origY = getHeight()/2.0;
			}
		}
		
		/**
		 * The synchronized accessors share the canvas monitor with editCurve and
		 * getTransformedPoint, so the event thread and the poller see the edit target
		 * consistently.
		 */
		public synchronized StreamMonitor getStreamMonitor() {
			return streams;
		}
		
		public synchronized int getPointEditingIndex() {
			return pointEditingIndex;
		}

		public synchronized void setPointEditingIndex(int pointEditingIndex) {
			this.pointEditingIndex = pointEditingIndex;
		}

		public synchronized GuideStream getStreamEditing() {
			return streamEditing;
		}

		public synchronized void setStreamEditing(GuideStream streamEditing) {
			this.streamEditing = streamEditing;
		}
		
		/**
		 * Additive rather than multiplicative: starting from 1, about 100 poller passes (roughly
		 * 0.2 s) at 0.01 each double the scale.
		 */
		public synchronized void zoomIn(double factor) {
			scaleX += factor;
			scaleY += factor;
		}
		
		public synchronized void zoomOut(double factor) {
			scaleX -= factor;
			scaleY -= factor;
			//set lower limit.
			if (scaleX < 0.3) {
				scaleX = 0.3;
			}
			if (scaleY < 0.3) {
				scaleY = 0.3;
			}
		}
		
		/**
		 * Positive dx shifts drawn content right on screen; positive dy shifts it down, because
		 * this is screen space before the y flip.
		 */
		public synchronized void move(double dx, double dy) {
			transX += dx;	//Distance of the canvas point from the center
			transY += dy;
		}
		/**
		 * Scales about the panel centre, then shifts by the origin and the pan. A canvas point p
		 * lands at centre + s*(p + origin + pan - centre); since origin equals the centre, that is
		 * centre + s*(p + pan). Example: 1152 wide, scale 2, transX 10, x = 5 gives 576 + 2*15 =
		 * 606.
		 */
		public synchronized AffineTransform getCurrentTransform() {
			AffineTransform transform = new AffineTransform();
			transform.translate(ShoeLaceFrame.this.canvas.getWidth()/2, ShoeLaceFrame.this.canvas.getHeight()/2);
			transform.scale(scaleX, scaleY);
			transform.translate(-ShoeLaceFrame.this.canvas.getWidth()/2, -ShoeLaceFrame.this.canvas.getHeight()/2);
			transform.translate(origX, origY);
			transform.translate(transX, transY);
			return transform;
		}
		
		/**
		 * Overridden so update goes straight to paint.
		 */
		public void update(Graphics g) {
			paint(g);
		}
		
		/**
		 * Runs when the canvas becomes displayable (during pack), so all three threads start once
		 * the component has a peer and a size.
		 */
		public void addNotify() {
			super.addNotify();
			renderThread = new Thread(this);
			renderThread.start();	//Start the rendering thread
			mousePollerThread = new Thread(new MousePoller());
			mousePollerThread.start();
			pointAdderThread = new Thread(new PointAdder());
			pointAdderThread.start();
		}
		
		/**
		 * Each pass does at most one action, in the order drawing, editing, zoom in, zoom out,
		 * then the four moves. getMousePosition returns null when the cursor is outside the
		 * canvas, so drawing and editing pause there.
		 */
		class MousePoller implements Runnable {
			public void run() {
				while (true) {
					long beforeTime = System.currentTimeMillis();
					Point cLoc = ShoeLaceFrame.this.canvas.getMousePosition();
					if (drawing && cLoc!=null) {
						// Sends the canvas-space point together with the raw screen position and a
						// millisecond timestamp.
						getStreamMonitor().addQPoint(getTransformedPoint(cLoc.x, cLoc.y), System.currentTimeMillis(), cLoc.x, cLoc.y);
					}
					else if (editing && cLoc!=null) {
						editCurve(cLoc.x,cLoc.y);
					} else if (zoomingIn) {
						zoomIn(0.01);
					} else if (zoomingOut) {
						zoomOut(0.01);
					} else if (movingLeft) {
						// Moving left adds to transX, which slides the content right so the view
						// travels left. Moving up adds to transY, which slides the content down on
						// screen.
						move(getAppropriateMoveDistance(), 0);
					} else if (movingRight) {
						move(-getAppropriateMoveDistance(),0);
					} else if (movingUp) {
						move(0,getAppropriateMoveDistance());
					} else if (movingDown) {
						move(0,-getAppropriateMoveDistance());
					}
					// Sleeps only for what remains of the 2 ms period; a pass that took 2 ms or
					// more loops again at once.
					long timeDiff = System.currentTimeMillis() - beforeTime;
					try {
						if (timeDiff < 2) {
							Thread.sleep(2 - timeDiff);
						}
					} catch (Exception e) {	}
				}
			}
			
		}
		
		/**
		 * Throttles result generation: with the slider at 500, addPPoints runs roughly every 500
		 * ms, give or take the 2 ms loop granularity.
		 */
		class PointAdder implements Runnable {
			public void run() {
				long updateTime = System.currentTimeMillis();
				while (true) {
					long beforeTime = System.currentTimeMillis();
					
					if ( (System.currentTimeMillis() - updateTime) > ShoeLaceFrame.this.updateTimeSlider.getSyncValue()) {
						DrawingCanvas.this.getStreamMonitor().addPPoints();
						updateTime = System.currentTimeMillis();
					}
					
					long timeDiff = System.currentTimeMillis() - beforeTime;
					try {
						if (timeDiff < 2) {
							Thread.sleep(2 - timeDiff);
						}
					} catch (Exception e) {	}
				}
			}
			
		}
		
		/**
		 * Aims for about 30 frames a second: 33 ms minus the time repaint took to queue.
		 */
		public void run() {
			while (true) {
				long beforeTime = System.currentTimeMillis();
				repaint();		// This will call the paint() method afterwards
				
				long timeDiff = System.currentTimeMillis() - beforeTime;
				try {
					if (timeDiff <= 33) {
						Thread.sleep(33 - timeDiff);
					}
				} catch (Exception e) {
				}
			}
		}
		
		
		/**
		 * In screenshot mode everything is drawn into an off-screen ARGB image and then copied to
		 * the screen; otherwise it is drawn on a copy of g. Layers go background image, lag
		 * connector, guide streams, result streams, so later layers paint over earlier ones.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			BufferedImage myImage = null;
			Graphics2D g2D = null;
			if (saveScreenshot) {
				myImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
				g2D = (Graphics2D) myImage.getGraphics();
				g2D.setBackground(Color.WHITE);
			} else {
				g2D = (Graphics2D) g.create();
			}
			
			AffineTransform renderTransform = getCurrentTransform();
			// Everything after this point is in canvas coordinates, with y still pointing down;
			// drawing code negates canvas y.
			g2D.transform(renderTransform);
			
			//Turn on anti-aliasing
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			g2D.setStroke(new BasicStroke(strokeThicknessSlider.getSyncValue(), STROKE_CAP_TYPE, STROKE_JOIN_TYPE));
			
			//Clear the current screen
			DoublePoint topLeftCorner = getTransformedPoint(0,0);
			// The visible corners in canvas units. getTransformedPoint flips y, so the rectangle
			// negates y back into the transform's space. The white fill matters in screenshot
			// mode, where the fresh ARGB image is transparent and setBackground alone does not
			// paint it.
			DoublePoint bottomRightCorner = getTransformedPoint(getWidth(), getHeight());
			double screenHeight = Math.abs(bottomRightCorner.getY() - topLeftCorner.getY());
			double screenWidth = Math.abs(bottomRightCorner.getX() - topLeftCorner.getX());
			Rectangle2D.Double clearRect = new Rectangle2D.Double(topLeftCorner.getX(), -topLeftCorner.getY(), screenWidth, screenHeight); //add the positive y value.
			
			g2D.setColor(Color.WHITE);
			g2D.fill(clearRect);
			
			//Draw the background image
			if (drawBGImageCheckBox.isSelected() && bgImage != null) {
				// Redrawn into a new ARGB image every frame. SRC_OUT onto that empty image keeps
				// the source scaled by alpha = slider/100, so 50 gives a half-transparent copy.
				// The copy is centred on canvas (0,0).
				int bgW = bgImage.getWidth(this);
				int bgH = bgImage.getHeight(this);
				if (bgW > 0 && bgH > 0) {
					BufferedImage drawImage = new BufferedImage(bgW, bgH, BufferedImage.TYPE_INT_ARGB);
					Graphics2D imgGraphics = (Graphics2D) drawImage.getGraphics();
					imgGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OUT, (float) bgImageTransparencySlider.getValue()/ 100));
					imgGraphics.drawRenderedImage(bgImage, null);
					g2D.drawImage(drawImage,  -(drawImage.getWidth(this)/2), -(drawImage.getHeight(this)/2), this);
				}
			}
			
			if (drawLagCheckBox.isSyncSelected()) {
				// The diagonal of the visible area in canvas units, handed to the connector
				// renderer as a length bound.
				double maxLength = topLeftCorner.distanceTo(bottomRightCorner);
				getStreamMonitor().renderSpringyConnector(g2D, maxLength);
			}
			
			
			//Render all the streams
			if (drawGuideLinesCheckBox.isSyncSelected()) {
				// The guide-points checkbox only matters while guide lines are drawn; the
				// result-points checkbox works the same way for results.
				getStreamMonitor().renderQStreams(g2D, drawGuidePointsCheckBox.isSyncSelected());
			}
			if (drawResultLinesCheckBox.isSyncSelected()) {
				getStreamMonitor().renderPStreams(g2D, drawResultPointsCheckBox.isSyncSelected());
			}
			
			// Copies the finished image to the screen, then writes screenshot<millis>.png to the
			// working directory and reports a failure in the status label.
			if (saveScreenshot) {
				g2D = (Graphics2D) g.create();
				g2D.drawImage(myImage, 0, 0, null);
				File f = new File("screenshot" + System.currentTimeMillis() + ".png");
				try {
					ImageIO.write(myImage, "png", f);
				} catch (IOException e) {
					e.printStackTrace();
					setConsoleText("The screenshot could not be saved.");
				}
				//saved or not, the screenshot is taken once and not tried again at every repaint
				saveScreenshot = false;
			}
			
			// In screenshot mode this disposes the graphics created for the screen copy.
			g2D.dispose(); // release system resources of the copy made above
		}
		
		/**
		 * Fixed three-point demo. The perpendicular bisector of pi–qiPlus1 meets the normal to
		 * piMinus1–pi at pi. With these numbers the intersection is (-50, 62.5) and the radius is
		 * 62.5, so circle c touches the segment at pi and passes through qiPlus1.
		 */
		private synchronized void drawEqLine(Graphics2D g2D) {
			DoublePoint piMinus1 = new DoublePoint(-200, 0);
			
			DoublePoint pi = new DoublePoint(-50, 0);
			DoublePoint qiPlus1 = new DoublePoint(-100, 100);
			
			
			//Generate the midpoint
			DoublePoint midPoint = new DoublePoint((pi.getX()+qiPlus1.getX())/2, (pi.getY()+qiPlus1.getY())/2);
			// v1 runs from pi to qiPlus1, (-50, 100); its perpendicular through the midpoint (-75,
			// 50) is the bisector.
			DoubleVector v1 = new DoubleVector(pi, qiPlus1);
			DoubleVector dir1 = v1.perp();
			dir1.unit();
			
			DoubleVector v2 = new DoubleVector(piMinus1, pi);
			DoubleVector dir2 = v2.perp();
			dir2.unit();
			
			// Stays at (0,0) if lineIntersect throws.
			DoublePoint circleCenter = new DoublePoint(0,0);
			try {
				circleCenter = MathHelper.lineIntersect(midPoint, dir1, pi, dir2);
			} catch (NoIntersectionException e) {
				e.printStackTrace();
			}
			
			Circle c = new Circle(circleCenter.getX(), circleCenter.getY(), pi.distanceTo(circleCenter));
			Circle c2 = null;
			try {
				// Second circle, built from all three points' coordinates and drawn alongside c
				// for comparison.
				c2 = new Circle(piMinus1.getX(), piMinus1.getY(), pi.getX(), pi.getY(), qiPlus1.getX(), qiPlus1.getY());
			} catch (NotACircleException e) {
				e.printStackTrace();
			}
			
			// The ends of the bisector segment, at -200 and +200 times dir1 from the midpoint.
			double x1 = midPoint.getX() + (-200)*dir1.getX();
			double y1 = midPoint.getY() + (-200)*dir1.getY();
			
			double x2 = midPoint.getX() + (200)*dir1.getX();
			double y2 = midPoint.getY() + (200)*dir1.getY();
			
			DoublePoint p1 = new DoublePoint(x1, y1);
			DoublePoint p2 = new DoublePoint(x2, y2);
			
			c.renderCircle(g2D, Color.red);
			c2.renderCircle(g2D, Color.RED);
			
			g2D.setColor(Color.BLACK);
			Ellipse2D cir = new Ellipse2D.Double(piMinus1.getX()-2, -piMinus1.getY()-2, 4, 4);
			g2D.fill(cir);
			cir = new Ellipse2D.Double(pi.getX()-2, -pi.getY()-2, 4, 4);
			g2D.fill(cir);
			cir = new Ellipse2D.Double(qiPlus1.getX()-2, -qiPlus1.getY()-2, 4, 4);
			g2D.fill(cir);
			
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
			g2D.draw(line);
			
			line = new Line2D.Double(pi.getX(), -pi.getY(),piMinus1.getX(), -piMinus1.getY());
			g2D.draw(line);
		}
		
		/**
		 * Test data: 1000 stream pairs. Pair i holds three guide points at canvas y = i and x = 0,
		 * 100, 200, with timestamps 100, 200, 300 and screen coordinates equal to canvas x and i.
		 */
		public synchronized void generateALotOfCurves() {
			for (int i = 0; i < 1000; i++) {
				getStreamMonitor().createStreamPair();
				DoublePoint p1 = new DoublePoint(0, i);
				DoublePoint p2 = new DoublePoint(100, i);
				DoublePoint p3 = new DoublePoint(200, i);
				getStreamMonitor().addQPoint(p1, 100, 0, i);
				getStreamMonitor().addQPoint(p2, 200, 100, i);
				getStreamMonitor().addQPoint(p3, 300, 200, i);
			}
		}
		
		/**
		 * Builds one stream of 17 guide points with timestamps 1000 ms apart. Points 1–13 climb
		 * from (-400,-400) to (40,-65) with ever smaller steps near the end; points 14–17 take
		 * large steps.
		 */
		public synchronized void generateSpecificCurve() {
			
			getStreamMonitor().createStreamPair();
			DoublePoint p1 = new DoublePoint(-400, -400);
			DoublePoint p2 = new DoublePoint(-350, -200);
			DoublePoint p3 = new DoublePoint(-200, -300);
			DoublePoint p4 = new DoublePoint(-100, -200);
			DoublePoint p5 = new DoublePoint(-50, -150);
			DoublePoint p6 = new DoublePoint(0, -100);
			DoublePoint p7 = new DoublePoint(5, -95);
			DoublePoint p8 = new DoublePoint(10, -90);
			DoublePoint p9 = new DoublePoint(15, -85);
			DoublePoint p10 = new DoublePoint(20, -80);
			DoublePoint p11 = new DoublePoint(25, -75);
			DoublePoint p12 = new DoublePoint(35, -70);
			DoublePoint p13 = new DoublePoint(40, -65);
			
			DoublePoint p14 = new DoublePoint(100, 50);
			DoublePoint p15 = new DoublePoint(200, 100);
			DoublePoint p16 = new DoublePoint(300, 200);
			DoublePoint p17 = new DoublePoint(400, 0);
			
			getStreamMonitor().addQPoint(p1, 1000, 400, 0);
			getStreamMonitor().addQPoint(p2, 2000, 380, 123);
			getStreamMonitor().addQPoint(p3, 3000, 323, 235);
			getStreamMonitor().addQPoint(p4, 4000, 235, 323);
			getStreamMonitor().addQPoint(p5, 5000, 123, 380);
			getStreamMonitor().addQPoint(p6, 6000, 0, 400);
			
			getStreamMonitor().addQPoint(p7, 7000, -123, 380);
			getStreamMonitor().addQPoint(p8, 8000, -235, 323);
			getStreamMonitor().addQPoint(p9, 9000, -323, 235);
			getStreamMonitor().addQPoint(p10, 10000, -380, 123);
			getStreamMonitor().addQPoint(p11, 11000, -380, 123);
			getStreamMonitor().addQPoint(p12, 12000, -380, 123);
			getStreamMonitor().addQPoint(p13, 13000, -380, 123);
			
			
			getStreamMonitor().addQPoint(p14, 14000, -380, 123);
			getStreamMonitor().addQPoint(p15, 15000, -380, 123);
			getStreamMonitor().addQPoint(p16, 16000, -380, 123);
			getStreamMonitor().addQPoint(p17, 17000, -380, 123);
			
		}
		
		/**
		 * Delegates to the StreamMonitor; view state and the background image are left as they
		 * are.
		 */
		public synchronized void clearCanvas() {
			getStreamMonitor().clearStreams();
		}
		
		/**
		 * ImageIO.read returns null when no installed reader accepts the file, which triggers the
		 * format message. An IOException, such as a missing file, silently clears the image
		 * instead.
		 */
		public synchronized void loadBackgroundImage(String path) {
			try {
				bgImage = ImageIO.read(new File(path));
			} catch (IOException e) {
				bgImage = null;
				return;
			}
			if (bgImage == null){
				JOptionPane.showMessageDialog(this, "Only .gif, .jpg, .jpeg and .png formats are supported. No image was loaded.");
			}
		}
		
		public void saveScreenshot () {
			// Consumed by the next paintComponent call, which the render thread brings within
			// about 33 ms.
			saveScreenshot = true;
		}
		
		/**** Edits a point of the guide curve.
		 * @see DrawingCanvas#getTransformedPoint(int, int)
		 *
		 */
		private synchronized void editCurve(int x, int y) {
			GuideStream editStream = getStreamEditing();
			int editPointIndex = getPointEditingIndex();
			// Needs both a target stream and a point index, which are set only by a right-press on
			// a guide stream.
			if (editStream!=null && editPointIndex!=-1) {
				DoublePoint newPosit = getTransformedPoint(x,y);
				editStream.setPoint(editPointIndex, newPosit);
			}
		}
		
		/**
		 * This function takes the original x,y of the mouse cursor and returns the transformed point.
		 * The y coordinate returned takes in account that the origin is at the bottom left for this point.
		 * @param x
		 * @param y
		 * @return Returns the transformed point's x,y in DoublePoint
		 */
		
		public synchronized DoublePoint getTransformedPoint(int x, int y) {
			
			// A fresh transform is inverted in place, so the view state is not changed. Example at
			// 1152x768, scale 1, no pan: screen (586, 374) goes to (10, -10) in transform space
			// and is returned as (10, 10), with y up.
			AffineTransform transform = getCurrentTransform();
			
			Point2D newP = null;
			try {
				transform.invert();
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
			
			newP = transform.transform(new Point2D.Double(x,y), null);
			
			return new DoublePoint(newP.getX(), -newP.getY());
		}
		
		/**
		 * This function returns the canvas distance appropriate for move operations.
		 * It essentially sees how many canvas points amount to a single pixel.
		 * @return getAppropriateMoveDistance
		 */
		public synchronized double getAppropriateMoveDistance() {
			// Measures the canvas distance between pixels (0,0) and (1,0), which is 1/scaleX. At
			// scale 2 that is 0.5, so a pan step always moves one screen pixel whatever the zoom.
			DoublePoint p1 = getTransformedPoint(0,0);
			DoublePoint p2 = getTransformedPoint(1,0);
			
			return (p1.distanceTo(p2)*ShoeLaceFrame.PIXELS_TRAVERSED_PER_MOVE);
		}
		
		/**
		 * Mouse presses only set up state; the actual point sampling and dragging happen in
		 * MousePoller.
		 */
		class MyMouseListener extends MouseAdapter implements MouseMotionListener {
			
			public void mousePressed(MouseEvent e)
			{
				// Focus is needed for the "1" key binding to fire.
				requestFocusInWindow();	//give focus to the canvas
				if (e.getButton() == MouseEvent.BUTTON1)	//left mouse-button
				{
					drawing = true;
					// Every left press opens a fresh stream pair, which the poller then fills
					// while drawing is true.
					getStreamMonitor().createStreamPair();
				}
				else if (e.getButton() == MouseEvent.BUTTON3)	//right mouse-button
				{
					DoublePoint clickPosition = getTransformedPoint(e.getX(), e.getY());
					GuideStream clickedGuide = getStreamMonitor().getClickedGuideStream(clickPosition);
					// Editing starts only when the click misses every stream returned by
					// getClickedStream but hits a guide stream. Otherwise the else branch passes
					// the same canvas position to clearStream.
					if (getStreamMonitor().getClickedStream(clickPosition) == null && clickedGuide != null)
					{
						//start moving the clicked guide point, see editCurve
						setStreamEditing(clickedGuide);
						// The index comes from the guide stream's own hit test; editCurve skips
						// the update while it is -1.
						setPointEditingIndex(clickedGuide.getClickedPoint(clickPosition));
						editing = true;
					}
					else
						getStreamMonitor().clearStream(getTransformedPoint(e.getX(), e.getY()));
				}
			}
			
			public void mouseReleased(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)	//left mouse-button
				{
					drawing = false;
					getStreamMonitor().clearCurrentStreams();		//Lets the stream die when the left mouse button is lifted.
				}
				else if (e.getButton() == MouseEvent.BUTTON3)	//right mouse-button
				{
					// A right release also clears every zoom and move flag, stopping any
					// button-driven zoom or pan.
					setPointEditingIndex(-1);
					setStreamEditing(null);
					editing = false;
					zoomingIn = false;
					zoomingOut= false;
					movingLeft = false;
					movingRight = false;
					movingUp = false;
					movingDown = false;
				}
			}
			
			/**
			 * Left empty because dragging is tracked by polling getMousePosition instead of by
			 * motion events.
			 */
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) { }
		}
		
		
		class KeyMappingAction extends AbstractAction {

			public void actionPerformed(ActionEvent event) {
				// Each press of "1" flips this static flag on GuidePoint.
				GuidePoint.USE_SPEED_MODIFIED_COLOR = !GuidePoint.USE_SPEED_MODIFIED_COLOR;
			}
			
		}
	}

}
