/*
 * A point on a guide stream that also records when it was added, its pixel position, the speed
 * measured when it was added, an intended speed and a flag marking it as a pause point.
 * GuideStream creates these as the cursor moves and rebuilds them whenever a point is moved,
 * carrying those fields across. The drawing radius sets both the click test in contains and a snap
 * zone four times as wide, which GuideStream uses to detect that a curve is being closed.
 */
package quavilio;

import geometry.DoublePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class GuidePoint extends DoublePoint
{
	long additionTime;
	int pixelX;
	int pixelY;
	
	double speed;
	double intendedSpeed;
	
	boolean isContinueToEndPoint;
	
	private float radius = 4.0f;
	
	private float snap_to_radius = 4 * radius;
	
	private final Color GUIDE_POINT_COLOR = new Color(0.0f, 1.0f, 0.0f, 1f);
	
	//alters the transparency of the guide point based on its speed
	//(faster guide points -> more transparent)
	public static boolean USE_SPEED_MODIFIED_COLOR = true;
	
	public GuidePoint(DoublePoint p, float radius, long time, int px, int py, double measuredSpeed)
	{
		super(p.getX(), p.getY());
		additionTime = time;
		pixelX = px;
		pixelY = py;
		speed = measuredSpeed;
		intendedSpeed = 0.0f;
		
		this.radius = radius;
		// The field initializer used the default radius of 4, so without recomputing here the snap
		// zone would stay 16 for every radius.
		snap_to_radius = 4 * radius;
		
		isContinueToEndPoint = false;
	}
	
	public GuidePoint(double x, double y, float radius, long time, int px, int py, double measuredSpeed)
	{
		super(x, y);
		additionTime = time;
		pixelX = px;
		pixelY = py;
		speed = measuredSpeed;
		
		this.radius = radius;
		snap_to_radius = 4 * radius;
		
		isContinueToEndPoint = false;
	}
	
	public void setContinueToEndPoint(boolean b)
	{
		isContinueToEndPoint = b;
	}
	
	public boolean isContinueToEndPoint()
	{
		return isContinueToEndPoint;
	}
	
	public long getAdditionTime() {
		return additionTime;
	}
	
	public int getPixelX() {
		return pixelX;
	}

	public int getPixelY() {
		return pixelY;
	}

	public double getSpeed() {
		return speed;
	}
	
	public float getSnapToRadius() {
		return snap_to_radius;
	}
	
	public float getRadius() {
		return radius;
	}

	//returns the speed stored when this GuidePoint was added
	public double getMeasuredSpeed()
	{
		return speed;
	}
	
	public double getIntendedSpeed()
	{
		return intendedSpeed;
	}
	
	public void setIntendedSpeed(double iSpeed)
	{
		intendedSpeed = iSpeed;
	}
	
	public boolean contains(DoublePoint p)
	{
		// Uses strict less-than, so a point exactly on the rim does not count as inside.
		if ( distanceTo(p) < radius )
			return true;
		
		return false;
	}
	
	public Color getSpeedAlteredColor(Color c)
	{
		double a = -0.35;
		double b = 1.0;
		
		//clamp the speed to ensure that the transparency is valid.
		double speedToUse = speed;
		if (speed > 2.0)
			speedToUse = 2.0;
		if (speed < 0.0)
			speedToUse = 0.0;
		
		// Alpha falls linearly with the clamped speed: speed 0 gives 255, speed 1 gives 0.65 ×
		// 255, cast to 165, and speed 2 or more gives 0.3 × 255, cast to 76.
		double transComponent = a * speedToUse + b;
		
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int)(transComponent * 255));
	}
	
	public void render(Graphics2D g2D) {
		Color old = g2D.getColor();
		if (isContinueToEndPoint())
			g2D.setColor( USE_SPEED_MODIFIED_COLOR ?
								getSpeedAlteredColor(Color.ORANGE)
							: Color.ORANGE);
		else
			g2D.setColor( USE_SPEED_MODIFIED_COLOR ?
								getSpeedAlteredColor(GUIDE_POINT_COLOR)
							: GUIDE_POINT_COLOR );
		// The y coordinate is negated so that positive world y draws upward; the box is centred on
		// the point.
		Ellipse2D cir = new Ellipse2D.Double(getX() - radius, -getY() - radius, 2 * radius, 2 * radius);
		g2D.fill(cir);
		// Restores the caller's colour so that later drawing is not tinted.
		g2D.setColor(old);
	}
}
