/*
 * Extends a plane point with a drawing radius, the index of the guide point it was generated
 * towards and a continue-to-end flag; it tests whether another point lies strictly within that
 * radius and paints itself as a filled circle.
 */
package quavilio;

import geometry.DoublePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class GeneratedPoint extends DoublePoint
{
	private float radius;
	
	//index of the guide point this point was generated towards
	private int guidePointIndex;
	
	//true for points generated after the guide points ran out
	private boolean isContinueToEndPoint;
	
	private final Color GENERATED_POINT_COLOR = Color.BLUE;
	
	public GeneratedPoint(DoublePoint p, float radius, int guidePointIndex, boolean isContinueToEndPoint)
	{
		this(p.getX(), p.getY(), radius, guidePointIndex, isContinueToEndPoint);
	}
	
	public GeneratedPoint(double x, double y, float radius, int guidePointIndex, boolean isContinueToEndPoint)
	{
		super(x, y);
		this.radius = radius;
		this.guidePointIndex = guidePointIndex;
		this.isContinueToEndPoint = isContinueToEndPoint;
	}
	
	public float getRadius() {
		return radius;
	}
	
	public int getGuidePointIndex() {
		return guidePointIndex;
	}
	
	public boolean isContinueToEndPoint()
	{
		return isContinueToEndPoint;
	}
	
	public boolean contains(DoublePoint p)
	{
		// Strict comparison, so with radius 5 a point exactly 5 away is outside.
		if ( distanceTo(p) < radius )
			return true;
		
		return false;
	}
	
	public void render(Graphics2D g2D) {
		Color old = g2D.getColor();
		g2D.setColor(isContinueToEndPoint() ? Color.ORANGE : GENERATED_POINT_COLOR);
		// Y is negated to flip it for screen drawing; a point (10, 20) with radius 3 gets the box
		// (7, -23), 6 by 6.
		Ellipse2D cir = new Ellipse2D.Double(getX() - radius, -getY() - radius, 2 * radius, 2 * radius);
		g2D.fill(cir);
		// Restores the caller's color so later drawing is unaffected.
		g2D.setColor(old);
	}
}
