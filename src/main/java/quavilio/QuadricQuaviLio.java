package quavilio;

import geometry.DoublePoint;
import geometry.DoubleVector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public class QuadricQuaviLio 
	extends LinearQuaviLio
{
	
	private ArrayList<DoubleVector> pointDerivatives = new ArrayList<DoubleVector>();
	private ArrayList<DoublePoint> controlPoints = new ArrayList<DoublePoint>();
	private ArrayList<DoublePoint> renderPoints = new ArrayList<DoublePoint>();
	private ArrayList<DoublePoint> connectingCurveRenderPoints = new ArrayList<DoublePoint>();
	
	public QuadricQuaviLio(Color streamColor, float thickness, double initialResponsiveness, boolean isSpeedInfluenced)
	{
		super(streamColor, thickness, initialResponsiveness, isSpeedInfluenced);
		
		// Quadric curve type
		this.type = QUADRIC_STREAM;
	}
	
	/**
	 * The accessors lock on the stream like addPoint and render, so reads do not interleave with
	 * updates.
	 */
	public synchronized int controlPointSize()
	{
		return controlPoints.size();
	}
	
	public synchronized int pointDerivativeSize()
	{
		return pointDerivatives.size();
	}
	
	public synchronized DoublePoint getControlPoint(int index)
	{
		return controlPoints.get(index);
	}
	
	public synchronized DoubleVector getPointDerivative(int index)
	{
		return pointDerivatives.get(index);
	}
	
	public synchronized void addPointDerivative(DoubleVector pointDerivative)
	{
		pointDerivatives.add(pointDerivative);
	}
	
	public synchronized void addControlPoint(DoublePoint controlPoint)
	{
		controlPoints.add(controlPoint);
	}
	
	/**
	 * Render points are kept at least one unit apart, and a closer point is dropped. The first
	 * point is always kept.
	 */
	public synchronized void addRenderPoint(DoublePoint renderPoint)
	{
		if (renderPoints.isEmpty())
		{
			renderPoints.add(renderPoint);
		}
		else if (renderPoints.get(renderPoints.size()-1).distanceTo(renderPoint) >= 1)
		{
			renderPoints.add(renderPoint);
		}
	}
	
	/**
	 * Clears all points of the stream, including the render points,
	 * the point derivatives and the control points
	 */
	public synchronized void clearCurve()
	{
		super.clearCurve();
		renderPoints.clear();
		pointDerivatives.clear();
		controlPoints.clear();
	}
	
	/**
	 * Writes a degree-1 curve with one span per gap between render points and knots 0 to n-1. An
	 * IOException is printed and swallowed, so the writer may hold a partial curve.
	 */
	public synchronized void writeCurveToMayaFormat(BufferedWriter out)
	{
		try
		{
			// Write the first line of the curve format
			
			/* 	(d=degree)
			 *	d <number of spans> d curve-type v
			 *  
			 *  Example, writes this file format : "1 3 0 no 3"
			 */
			out.write("1 " + (renderPoints.size() - 1) + " 0 no 3");
			out.newLine();
			
			// Write the knot points second line
			
			/*
			 *	Example : "6 0 1 2 3 4 5" 
			 */
			
			out.write(renderPoints.size() + "");
			for(int i = 0; i < renderPoints.size(); i++)
			{
				out.write(" " + i);
			}
			out.newLine();			
			
			// Write number of control points line
			/*
			 * 		Example "6" 
			 */
			out.write(renderPoints.size() + "");
			out.newLine();
			
			// Write all control points as "x y 0.00000000"
			if (this.size() != 1)
			{
				for(DoublePoint p : renderPoints)
				{
					out.write(p.getX() + " " + p.getY() + " 0.00000000");
					out.newLine();
				}
			}
			else
			{
				// Special case for streams with only one point in them
				DoublePoint p = renderPoints.get(0);
				out.write(p.getX() + " " + p.getY() + " 0.00000000");
				out.newLine();
				out.write(p.getX() + " " + p.getY() + " 0.00000000");
				out.newLine();
			}
			out.newLine();
			
			//Write the terminator ";" for the curve
			
			out.write(";");
			out.newLine();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Generates the appropriate new point and then adds it to 
	 * the stream.  Uses the Guide Stream for inspiration by finding
	 * a point on the guide stream and trying to match the point.
	 * 
	 * Returns whether adding the point was successful or not
	 */
	public synchronized boolean addPoint(GuideStream qStream, boolean continueToEnd, boolean forceContinueToEnd, int forceContinueToEndQIndex)
	{
		
		if (qStream == null || qStream.size() == 0)
		{
			return false;
		}
		
		//if there are more than 2 Qi points then do curve extension
		//otherwise the linear stream adds a line
		if(qStream.size() > 2 && this.size() > 1)
		{
			//find the appropriate point on the guide stream for the current point we are trying to draw
			// Figure out which qi to use
			int index = this.size()-1;
			int qIndexUsed = -1;
			boolean isConnectingPoint = false;
			DoublePoint pi = this.getPoint(index);
			DoublePoint piMinus1 = this.getPoint(index - 1);
			GuidePoint qiPlus1;
			// The guide index advances before the distance check, so a rejected point still uses
			// up its guide point.
			if (this.getNextIndex() < qStream.size() && !forceContinueToEnd)
			{
				qiPlus1 = qStream.getPoint(this.getNextIndex());
				//find the last point of the guide stream that was used as a guide (keep in mind this may be the same point as before)
				qIndexUsed = this.getNextIndex();
			    this.incrementNextIndex();
			}
			else
			{
				// Past the end of the guide stream, or when forced, the target is the given index
				// or the last guide point. The new point is then flagged as connecting.
				if (continueToEnd)
				{
					if (forceContinueToEnd)
					{
						qiPlus1 = qStream.getPoint(forceContinueToEndQIndex);
						qIndexUsed = forceContinueToEndQIndex;
					}
					else
					{
						qiPlus1 = qStream.getPoint(qStream.size()-1);
						//use the last point of the Q stream
						qIndexUsed = qStream.size()-1;
					}
					isConnectingPoint = true;
				}
				else
				{
					return false;
				}
			}

			// Append a new point onto pointstreams
			double neededResponsiveness = getAppropriateResponsiveness(qiPlus1);
			
			// The quadratic step is result = pi + r*(pi - pi-1) + r*r*(q + pi-1 - 2pi). At r = 1
			// it lands exactly on the guide point q. At r = 0.5 it is pi plus half the slope plus
			// a quarter of the acceleration.
			DoublePoint accel = (qiPlus1.add(piMinus1).subtract(pi.multiply(2.0)));
			DoublePoint slope = (pi.subtract(piMinus1));
			DoublePoint base = pi;
			
			DoublePoint part1 = slope.multiply(neededResponsiveness);
			DoublePoint part2 = accel.multiply(neededResponsiveness*neededResponsiveness);
			
			// A result closer than DISTANCE_THRESHOLD to pi is discarded below, and the method
			// returns false.
			DoublePoint result = base.add(part1).add(part2);
			
			// Compute the difference between the need point and pi
			if (result.distanceTo(pi) >= DISTANCE_THRESHOLD)
			{
				if (qIndexUsed == -1)
				{
					System.out.println("Bad New Bears...");
				}
				// At this point we have determined a point to add to the curve, we have also determined if this point is a connecting point or not
				this.lastGuidePoint = qiPlus1;
				this.addPoint(new GeneratedPoint(result, (thickness/2), qIndexUsed, isConnectingPoint));
				// The same curve is sampled in steps of 0.01 for rendering. The loop stops short
				// of r, so the endpoint is added after it.
				for (double j = .01; j < neededResponsiveness; j+= .01)
				{
					accel = (qiPlus1.add(piMinus1).subtract(pi.multiply(2.0)));
					slope = (pi.subtract(piMinus1));
					base = pi;
				    
					part1 = slope.multiply(j);
					part2 = accel.multiply(j*j);
					
					DoublePoint renderP = base.add(part1).add(part2);
					this.addRenderPoint(renderP);
				}
				this.addRenderPoint(result);
				
				return true;
			}
			
			return false;
		}
		else  // Add a line if n-1 or n == 1
		{
			// With two points but only two or fewer guide points, nothing is added.
			if (this.size() < 2)
			{
				boolean added = super.addPoint(qStream, continueToEnd, forceContinueToEnd, forceContinueToEndQIndex);
				if (added)
				{
					//the line points start the rendered and exported curve
					this.addRenderPoint(this.getPoint(this.size() - 1));
					// The first point gets a zero derivative and the second the unit direction
					// from point 0 to point 1, so derivative i belongs to point i for these two.
					if (this.size() == 1)
					{
						this.addPointDerivative(new DoubleVector(0,0));
					}
					if (this.size() == 2)
					{
						DoublePoint pi = this.getPoint(1);
						DoublePoint piMinus1 = this.getPoint(0);
						DoubleVector deriv = new DoubleVector(piMinus1, pi);
						deriv.unit();
						this.addPointDerivative(deriv);
					}
					
				}
				return added;
			}
			else
			{
				return false;
			}
		}
	}

	public synchronized void render(Graphics2D g2D, boolean drawPoints)
	{
		
		Color old = g2D.getColor();
		Stroke befStroke = g2D.getStroke();
		g2D.setColor(this.streamColor);
		g2D.setStroke(new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		// y is negated on every segment. The order is point 0 to 1, point 1 to the first render
		// point, then the chain of render points.
		if (points.size() > 1)
		{
			//First take care of the line connecting p 0 to p 1
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			DoublePoint p1 = points.get(0);
			DoublePoint p2 = points.get(1);
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
			path.append(line, false);
			//Now only render the curvature between pi to qi+1
			//Only  draw the render points not the control points
			if (renderPoints.size() > 1)
			{
				p1 = points.get(1);
				p2 = renderPoints.get(0);
				line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
				path.append(line, false);
				for (int i = 0; i < renderPoints.size()-1; i++)
				{
					p1 = renderPoints.get(i);
					p2 = renderPoints.get(i+1);
					line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
					path.append(line, false);
				}

			}

			g2D.draw(path);
		}
		else if (points.size() > 0)
		{
			// A single point is drawn as a zero-length line, which the round cap shows as a dot.
			DoublePoint p1 = points.get(0);
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p1.getX(), -p1.getY());
			g2D.draw(line);
		}

		if (drawPoints)
		{
			int i = 0;
			for(GeneratedPoint p : points)
			{
				if (i < size())
				{
					p.render(g2D);
				}
				i++;
			}
		}
		// Stroke and color are restored so the caller's Graphics2D is left as it was.
		g2D.setStroke(befStroke);
		g2D.setColor(old);
	}


}
