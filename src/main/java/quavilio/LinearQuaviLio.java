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
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class LinearQuaviLio implements GuideStreamControlled
{
	ArrayList<GeneratedPoint> points;
	int nextIndex;
	int type;
	double responsiveness;
	float thickness;
	boolean speedInfluenced;
	
	
	
	public static final int LINEAR_STREAM = 1;
	public static final int QUADRIC_STREAM = 2;
	public static final int CIRCLE_STREAM = 3;
	public static final int LAPLACIAN_STREAM = 4;
	
	Color streamColor;
	
	public static double DISTANCE_THRESHOLD = 0.01;
	
	DoublePoint lastGuidePoint = null;
	
	public static final boolean DRAW_CONNECTING_CURVE = false;
	
	boolean curvaturesCalculated;
	
	public LinearQuaviLio(Color sColor, float thickness, double responsiveness, boolean isSpeedInfluenced)
	{
		this.streamColor = sColor;
		this.thickness = thickness;
		
		this.responsiveness = responsiveness;
		this.speedInfluenced = isSpeedInfluenced;
		
		this.points = new ArrayList<GeneratedPoint>();
		this.nextIndex = 0;
		
		this.type = LINEAR_STREAM;
		this.curvaturesCalculated = false;
	}
	
	public synchronized int size()
	{
		return this.points.size();
	}
	
	
	public int getNextIndex()
	{
		return this.nextIndex;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public synchronized DoublePoint getPoint(int i)
	{
		return this.points.get(i);
	}

	@Override
	public double getResponsiveness() 
	{
		return responsiveness;
	}
	
	
	/**
	 * With speed influence on, the guide point's speed is clamped to [0, 2] and mapped linearly to
	 * a factor of 0.8 at speed 0 and 0.1 at speed 2, so faster guide motion makes smaller steps
	 * toward the guide.
	 */
	protected double getAppropriateResponsiveness(GuidePoint nextGuidePoint)
	{
		if(!this.speedInfluenced)
		{
			return this.responsiveness;
		}
		else
		{
			double nextSpeed = nextGuidePoint.getSpeed();
			
			//Ensure the speed is in the appropriate range
			if(nextSpeed > 2)
			{
				nextSpeed = 2;
			}
			
			if(nextSpeed < 0)
			{
				nextSpeed = 0;
			}
			
			double a, b;
			
			a = -0.35;
			b = 0.8;
		
			double speedResp = (a * nextSpeed + b);
			
			return speedResp;
		}
	}
	
	/**
	 * Of the points whose area contains p, the nearest one wins. Its position in the list is
	 * returned, or -1 when no point contains p.
	 */
	public synchronized int getClickedPoint(DoublePoint p)
	{
		ArrayList<DoublePoint> clickedPoints = new ArrayList<DoublePoint>();
		
		for(GeneratedPoint g : this.points)
		{
			if(g.contains(p))
			{
				clickedPoints.add(g);
			}
		}
		
		if(clickedPoints.isEmpty())
		{
			//There is no intersection with the click point in this stream
			return -1;
		}
		else
		{
			double minDist = Double.MAX_VALUE;
			int minIndex = Integer.MAX_VALUE;
			
			int index = 0;
			for(DoublePoint g : clickedPoints)
			{
				if(g.distanceTo(p) < minDist)
				{
					minDist = g.distanceTo(p);
					minIndex = index;
				}
				
				index++;
			}
			
			return this.points.indexOf(clickedPoints.get(minIndex));
		}
		
		
	}
	public synchronized void incrementNextIndex()
	{
		this.nextIndex++;
	}
	
	protected synchronized void addPoint(GeneratedPoint p)
	{
		this.points.add(p);
	}
	
	public synchronized void clearCurve()
	{
		this.points.clear();
		this.nextIndex = 0;
	}
	
	@Override
	public synchronized void writeCurveAttributes(BufferedWriter w) 
	{
		try {
			// Fields are written space-separated in this order: type, responsiveness, thickness,
			// red, green, blue, alpha, speedInfluenced. No line break follows.
			w.write(this.type + " " + this.responsiveness + " " + this.thickness + " " + 
					this.streamColor.getRed() + " " + this.streamColor.getGreen() + " " + this.streamColor.getBlue() + 
					" " + this.streamColor.getAlpha() + " " + this.speedInfluenced);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public synchronized void writeCurveToMayaFormat(BufferedWriter w)
	{
		try 
		{
			w.write("1 " + (this.size() - 1) + " 0 no 3");
			w.newLine();
			w.write("" + this.size());
		
			for(int i = 0; i < this.size(); i++)
			{
				w.write(" " + i);
			}
			
			w.newLine();
			w.write(""+size());
			w.newLine();
			if(size() != 1)
			{
				for(GeneratedPoint p : this.points)
				{
					w.write(p.getX() + " " + p.getY() + " 0.00000000");
					w.newLine();
				}
			}
			else
			{
				DoublePoint p = this.getPoint(0);
				w.write(p.getX() + " " + p.getY() + " 0.00000000");
				w.newLine();
				w.write(p.getX() + " " + p.getY() + " 0.00000000");
				w.newLine();
			}

			w.newLine();
			w.write(";");
			w.newLine();
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public synchronized void onGuideCurveChanged(GuideStream s) 
	{
		// The points are copied first because clearCurve empties the list and resets nextIndex.
		// Each old point's forced flag and guide index are then replayed. Steps under
		// DISTANCE_THRESHOLD are dropped, so the rebuilt curve can hold fewer points.
		ArrayList<GeneratedPoint> oldPoints = new ArrayList<GeneratedPoint>();
		
		//Start by copying the point list
		for(GeneratedPoint p : this.points)
		{
			oldPoints.add(p);
		}
		
		
		int numPoints = this.size(); //Copy the size of the point array so we can iterate through the old points that will be retained
		
		this.clearCurve(); //Clear out, the points are regenerated from the changed guide stream
				
		for(int i = 0; i < numPoints; i++)
		{
			GeneratedPoint oldPoint = oldPoints.get(i);
			
			//Recalculate the point
			
			this.addPoint(s, true, oldPoint.isContinueToEndPoint(), oldPoint.getGuidePointIndex());
		}
	}

	public synchronized void pollForResults()
	{
		int contPointNum = 0;
		int regPointNum = 0;
		
		//Count the regular points and the continue to end points
		for(GeneratedPoint p : this.points)
		{
			if(p.isContinueToEndPoint())
			{
				contPointNum++;
			}
			else
			{
				regPointNum++;
			}
		}
		
		System.out.println("Regular Points : " + regPointNum);
		System.out.println("Continue To End Points : " + contPointNum);
		
	}

	public synchronized void calculateCurvatures() 
	{
		//Calculate the curvatures, write them to file
		if(this.curvaturesCalculated)
		{
			return;
		}
		
		// The flag is set before the file is opened, so a failed open is not retried. This method
		// runs at most once per instance.
		this.curvaturesCalculated = true;
		
		FileWriter w = null;
		try 
		{
			w = new FileWriter(new File("Curvatures" + (System.currentTimeMillis()) + ".txt"));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return;
		}
		
		BufferedWriter writer = new BufferedWriter(w);
		// The end points are skipped because they have no curvature.
		for(int i = 1; i < size() - 1; i++)
		{
			try 
			{
				writer.write("" + i + " " + this.getCurvature(i));
				writer.newLine();
				
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		try 
		{
			writer.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The value is 2 sin(theta/2) / sqrt(|v1| |v2|), where theta is the turning angle at point i.
	 * A right angle between unit-length segments gives 2 sin(45°) / 1 ≈ 1.414. The end points have
	 * no neighbour on one side and return 0.
	 */
	protected double getCurvature(int i) 
	{
		//Define points p_i-1 to p_i+1, calculate the tangent lines and take dot product. Get angle (this is a discretized aproximation of
		//of the direction of the curve at these two points.
		if(i == 0 || i == size() - 1)
		{
			return 0.0;
		}
		
		DoubleVector v1 = new DoubleVector(getPoint(i - 1), getPoint(i));
		DoubleVector v2 = new DoubleVector(getPoint(i), getPoint(i + 1));
		
		double denom = Math.sqrt(v1.length() * v2.length());
		
		v1.unit();
		v2.unit();
		
		//rounding can take the dot product of the unit vectors just past -1 or 1
		double theta = Math.acos(Math.max(-1.0, Math.min(1.0, v1.dot(v2))));
		double numerat = 2 * Math.sin(theta / 2.0);
		
		return numerat / denom;
	}

	public synchronized boolean addPoint(GuideStream qStream, boolean continueToEnd, boolean forceContinueToEnd, int forceContinueToEndQIndex)
	{
		//Calculate the position of pi+1
		//The overall idea is this...using the params, calculate the new points using the current point, and the qIndex+1
		//ie, interpolate between them and keep adding until the cursor reaches qIndex+1 thickness wise..
		
		if(qStream != null && qStream.size() != 0)
		{
			// Stepping needs at least two guide points and an existing first point. Otherwise the
			// first point is placed on guide point 0.
			if(qStream.size() > 1 && this.size() > 0)
			{
				int index = this.size() - 1;
				int qIndexUsed = -1;
				
				//Marks points generated after the guide points ran out
				boolean isConnectingPoint = false;
				
				DoublePoint pi = this.getPoint(index);
				
				GuidePoint qiPlus1;
				
				//Look for correspondents that have later appearing times
				if(this.getNextIndex() < qStream.size() && !forceContinueToEnd)
				{
					qiPlus1 = qStream.getPoint(this.getNextIndex());
					qIndexUsed = this.getNextIndex();
					
					incrementNextIndex();
					
				}
				else //When there are no more qi guide points to collect, but the curve ends later than the
					 //generated stream ends...
				{
					
					if(continueToEnd)
					{
						if(forceContinueToEnd)
						{
							qiPlus1 = qStream.getPoint(forceContinueToEndQIndex);
							qIndexUsed = forceContinueToEndQIndex;
							
						}
						else
						{
							qiPlus1 = qStream.getPoint(qStream.size() - 1);
							qIndexUsed = qStream.size() - 1;
						}
						
						isConnectingPoint = true;
					}
					else
					{
						// Without continueToEnd no point is added after the guide points run out.
						return false;
					}
					
					
				}
				
				
				
				DoublePoint diff = qiPlus1.subtract(pi);
				// The new point moves the given fraction of the way from the last point to the
				// guide point. For example, last point (0,0), guide (10,0) and responsiveness 0.5
				// give (5,0).
				DoublePoint s = diff.multiply(getAppropriateResponsiveness(qiPlus1));
				
				DoublePoint result = pi.add(s);
				
				
				//Stop if the new point is too close to the old point
				if(result.distanceTo(pi) >= DISTANCE_THRESHOLD)
				{
					
					if(qIndexUsed == -1)
					{
						System.out.println("Bad New Bears...");
					}
					
					
					this.lastGuidePoint = qiPlus1;
					
					// The point's radius is half the stroke thickness.
					this.addPoint( new GeneratedPoint(result, thickness / 2f, qIndexUsed, isConnectingPoint));
					
					return true;
				}
				else
				{
					
					
					return false;
				}
			}
			else if(this.size() < 1)
			{
				this.lastGuidePoint = qStream.getPoint(0);
				
				this.addPoint( new GeneratedPoint(qStream.getPoint(0), thickness / 2f, 0, false) );
				this.incrementNextIndex();
				
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public synchronized void writeToFile(BufferedWriter writer)
	{
		for(DoublePoint p : this.points)
		{
			try 
			{
				writer.write(p.getX() + " " + p.getY());
				writer.newLine();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void render(Graphics2D g2D, boolean drawPoints)
	{
		Color old = g2D.getColor();
		
		Stroke befStroke = g2D.getStroke();
		
		g2D.setColor(this.streamColor);
		
		g2D.setStroke(new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		
		if(points.size() > 1)
		{
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

			for(int i = 0; i < points.size() - 1; i++)
			{
				DoublePoint p1 = points.get(i);
				DoublePoint p2 = points.get(i + 1);
				
				//The y coordinates are negated for drawing
				Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY());
				
				path.append(line, true);
			}
			
			g2D.draw(path);
		}
		else if(points.size() > 0)
		{
			// A single point is drawn as a zero-length line, and the round cap makes it show as a
			// dot.
			DoublePoint p1 = points.get(0);
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p1.getX(), -p1.getY());
			
			g2D.draw(line);
		}
		
		
		if(drawPoints)
		{
			for(GeneratedPoint p : this.points)
			{
				//Render all of the points of the generated curve
				p.render(g2D);
			}
		}
		
		// The caller's stroke and colour are restored, so this method leaves the Graphics2D state
		// unchanged.
		g2D.setStroke(befStroke);
		g2D.setColor(old);
		
	}

}
