/*
 * Extends the linear stream so that each point after the second is placed on a circular arc. Each
 * arc passes through the last point and the next guide point, tangent to the previous arc or
 * segment. The fields points and pointCircles run in parallel: circle k describes the arc from
 * point k+1 to point k+2, so once two points exist there are always two fewer circles than points.
 * When no circle can be built, the superclass's straight step is used and a zero-radius circle is
 * stored in its place. Curvature, radius dumping, Maya text export and drawing all walk these two
 * lists and treat radius 0 as a straight segment.
 */
package quavilio;

import geometry.Circle;
import geometry.DoublePoint;
import geometry.DoubleVector;
import geometry.NotACircleException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class QuadricCircleQuaviLio extends LinearQuaviLio {
	
	/**
	 * Indexed one behind the generated points it joins: entry i-1 is the arc from points.get(i) to
	 * points.get(i+1); a radius of 0.0 marks a straight segment.
	 */
	private ArrayList<Circle> pointCircles; 
	
	private ArrayList<DoublePoint> renderPoints;
	
	private final boolean DRAW_RENDERING_CIRCLES = false; 
	
	/**
	 * When true, the tangent for a new circle comes from the previous circle; when false, it
	 * always comes from the last drawn segment.
	 */
	private final boolean USE_TANGENT_CIRCLE = true; 
	
	
	public QuadricCircleQuaviLio(Color c, float thickness, double responsiveness, boolean isSpeedInfluenced) {
		super(c, thickness, responsiveness, isSpeedInfluenced);
		pointCircles = new ArrayList<Circle>(); 
		renderPoints = new ArrayList<DoublePoint>(); 
		// Tags the stream kind using a constant inherited from the superclass.
		type = CIRCLE_STREAM;
	}
	
	/**
	 * Appends c only while circles lag behind points (isValid false), so one straight fallback
	 * step adds at most one circle and indices stay aligned.
	 */
	private synchronized void addCircle(Circle c) { 
		
		if (!isValid()) { 
			pointCircles.add(c);
		}
	}
	
	/**
	 * Adds a point and its arc together so the two lists never drift apart.
	 */
	private synchronized void addPoint(GeneratedPoint p, Circle c) { 
		points.add(p); 
		pointCircles.add(c); 
	}
	
	/**
	 * Writes one "index radius" line per circle to Radius.txt in the working directory, replacing
	 * any previous file; a failed line is printed and the loop moves on to the next circle.
	 */
	public synchronized void saveRadiuses() { 
		
		FileWriter w = null; 
		
		try { 
			w = new FileWriter(new File("Radius.txt")); 
		}
		
		catch (IOException e) { 
			e.printStackTrace(); 
			return; 
		}
		
		BufferedWriter writer = new BufferedWriter(w); 
		
		
		int i = 0; 
		for (Circle c : pointCircles) { 
			try {
				writer.write(i + " " + c.getRadius()); 
				writer.newLine();
			} 
			
			catch (IOException e) {
				e.printStackTrace();
			} 
			
			i++; 
		}
		
		
		try {
			writer.close();
		} 
		
		catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * True when there are fewer than two points or at least points-2 circles, i.e. every arc
	 * already has its circle; with 5 points and 3 circles this returns true.
	 */
	private synchronized boolean isValid() { 
		if (points.size() < 2) { 
			return true; 
		}
		
		if (pointCircles.size() >= points.size() - 2) { 
			return true; 
		}
		
		return false; 
	}
	
	/**
	 * Curvature is the reciprocal of the radius of the adjacent arcs; a zero radius (straight)
	 * yields 0 instead of dividing by zero.
	 */
	protected double getCurvature(int i) {
		
		if (i == 0 || i == size() - 1) { 
			return 0.0; // all edge generated points have no curvature
		}
		
		// Point 1 and the second-to-last point only use circle i-1 rather than the average of the
		// arcs on both sides.
		if (i == 1 || i == size() - 2) {
			if (pointCircles.get(i - 1).getRadius() == 0.0) { 
				return 0.0; 
			}
			
			else { 
				return 1.0 / pointCircles.get(i - 1).getRadius(); 
			}
		}
		
		// Interior points average the entering arc (i-2) and the leaving arc (i-1); radii 4 and 6
		// give an average of 5 and a curvature of 0.2.
		double radius1 = pointCircles.get(i - 2).getRadius(); 
		double radius2 = pointCircles.get(i - 1).getRadius(); 
		
		double avg = (radius1 + radius2) / 2; 
		
		if (avg == 0.0) { 
			return 0.0; 
		}
		
		else { 
			return 1.0 / avg;
		}
	}
	
	/**
	 * Clears the circles as well so a new curve starts with both lists empty and aligned.
	 */
	synchronized public void clearCurve() { 
		super.clearCurve(); 
		pointCircles.clear(); 
	}
	
	/**
	 * Writes the sampled render points as text: a header, the count with indices 0..N-1, the count
	 * again, then one "x y 0" line per point, closed by a blank line and ";".
	 */
	synchronized public void writeCurveToMayaFormat(BufferedWriter w) { 
		try {
			ArrayList<DoublePoint> renderPoints = createRenderPoints(); 
			
			w.write("1 " + (renderPoints.size() - 1) + " 0 no 3");
			w.newLine(); 
			w.write(renderPoints.size() + ""); 
			
			for (int i = 0; i < renderPoints.size(); i++) { 
				w.write(" " + i); 
			}		
			
			w.newLine(); 
			w.write(renderPoints.size() + ""); 
			w.newLine(); 
			
			if (size() != 1) { 
				for (DoublePoint p : renderPoints) { 
					w.write(p.getX() + " " + p.getY() + " 0.00000000"); 
					w.newLine(); 
				}
			}
			
			else { 
				DoublePoint p = renderPoints.get(0); 
				w.write(p.getX() + " " + p.getY() + " 0.00000000"); 
				w.newLine(); 
				w.write(p.getX() + " " + p.getY() + " 0.00000000"); 
				w.newLine(); 
			}
			
			
			w.newLine(); 
			w.write(";"); 
			w.newLine();
		}
		
		catch (IOException e) { 
			e.printStackTrace(); 
		}
	}
	
	
	/**
	 * Builds a polyline approximating the curve: the first segment is kept straight, and each arc
	 * is sampled every 0.05 degrees strictly between its endpoints, then the arc's end point is
	 * appended.
	 */
	private ArrayList<DoublePoint> createRenderPoints() { 
		ArrayList<DoublePoint> renderPoints = new ArrayList<DoublePoint>(); 
		
		if (size() > 0) renderPoints.add(points.get(0)); 
		if (size() > 1) renderPoints.add(points.get(1));
		
		for (int i = 1; i < size() - 1; i++) { 
			DoublePoint p1 = points.get(i); 
			DoublePoint p2 = points.get(i + 1); 
			Circle circle = pointCircles.get(i-1); 
			
			double cr = circle.getRadius(); 
			
			if (cr == 0.0) { 
				renderPoints.add(p2); 
			}
			
			else { 
				// anglePosition values are treated as degrees between -180 and 180; each branch
				// below walks the shorter way around, and when signs are equal the direct span is
				// at most 180 and so is always the shorter one.
				double p1Angle = circle.anglePosition(p1.getX(), p1.getY()); 
				double p2Angle = circle.anglePosition(p2.getX(), p2.getY()); 
				
				final double ANGLE_SAMPLE = 0.05; 
				
				if (p1Angle >= 0 && p2Angle >= 0) { 
					if (p1Angle > p2Angle) {
						double curAngle = p1Angle; 
						while (curAngle > p2Angle) { 
							curAngle -= ANGLE_SAMPLE; 
							if (curAngle > p2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
					
					else { 
						double curAngle = p1Angle; 
						while (curAngle < p2Angle) { 
							curAngle += ANGLE_SAMPLE; 
							if (curAngle < p2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
				}
				
				else if (p1Angle <= 0 && p2Angle <= 0) {
					
					// Adding 360 moves both angles into 180..360 without changing their
					// difference, so sampling steps the same way as in the positive case.
					double r1Angle = 360.0 + p1Angle; 
					double r2Angle = 360.0 + p2Angle; 
					
					if (r1Angle > r2Angle) {
						double curAngle = r1Angle; 
						while (curAngle > r2Angle) { 
							curAngle -= ANGLE_SAMPLE; 
							if (curAngle > r2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
					
					else { 
						double curAngle = r1Angle; 
						while (curAngle < r2Angle) { 
							curAngle += ANGLE_SAMPLE; 
							if (curAngle < r2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
				}
				
				else if (p1Angle >= 0) {
					
					// Mixed signs: distanceDir1 is the span through 0 degrees, distanceDir2 the
					// span through 180; for p1=10 and p2=-20 these are 30 and 330, so sampling
					// descends from 370 to 340, passing 360 (that is, 0 degrees).
					double r2Angle = 360.0 + p2Angle; 
					
					// compare the distance going each way around the circle
					double distanceDir1 = p1Angle + Math.abs(p2Angle); 
					double distanceDir2 = 180.0 - p1Angle + (180.0 + p2Angle); 
				
					if (distanceDir1 <= distanceDir2) {
						double r1Angle = 360.0 + p1Angle; 
						double curAngle = r1Angle; 
						while (curAngle > r2Angle) { 
							curAngle -= ANGLE_SAMPLE; 
							if (curAngle > r2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
					
					else { 
						double curAngle = p1Angle ; 
						while (curAngle < r2Angle) { 
							curAngle += ANGLE_SAMPLE; 
							if (curAngle < r2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
				}
				
				else { 
					// p1 negative and p2 positive: going through 0 ascends from 360+p1 to 360+p2,
					// while going through 180 descends from 360+p1 to p2.
					double r1Angle = 360.0 + p1Angle; 
					double distanceDir1 = (p2Angle + Math.abs(p1Angle)); 
					double distanceDir2 = (180 - p2Angle + (180 + p1Angle)); 
					
					if (distanceDir1 <= distanceDir2) {
						double r2Angle = 360.0 + p2Angle; 
						double curAngle = r1Angle; 
						while (curAngle < r2Angle) { 
							curAngle += ANGLE_SAMPLE; 
							if (curAngle < r2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}
					}
					
					else { 
						double curAngle = r1Angle; 
						while (curAngle > p2Angle) { 
							curAngle -= ANGLE_SAMPLE; 
							if (curAngle > p2Angle) { 
								renderPoints.add(circle.pointPosition(curAngle)); 
							}
						}	
					}
				}
			
				renderPoints.add(p2);
			}
		}
		
		return renderPoints; 
	}
	
	/**
	 * Generates the next point. The first two points and very short guide streams go to the
	 * superclass; after that the next point is moved along a circle toward the next guide point.
	 * Returns false when nothing is added.
	 */
	synchronized public boolean addPoint(GuideStream qStream, boolean continueToEnd, boolean forceContinueToEnd, int forceContinueToEndQIndex) { 
		
		if (qStream == null || qStream.size() == 0) { 
			return false; 
		}
		
		// Once this stream has two points, a guide stream of two or fewer points adds nothing
		// more.
		if (qStream.size() <= 2 || size() <= 1) { 
			
			if (size() < 2) {
				boolean added = super.addPoint(qStream, continueToEnd, forceContinueToEnd, forceContinueToEndQIndex); 
				if (added) {
					renderPoints.add(points.get(points.size() - 1)); 
					return true; 
				}
			} 
			
			return false; 
		}
			
		int index = size() - 1;  
		
		int qIndexUsed = -1; 
		boolean isConnectingPoint = false; 
		
		DoublePoint pi = getPoint(index);
		DoublePoint piMinus1 = getPoint(index - 1);
		
		GuidePoint qiPlus1; 
		// Normally consumes the guide point at the next index and advances it, even if the point
		// is later rejected by the distance check; past the end, only continueToEnd allows a
		// target, which is the forced index or the guide's last point, and that point is flagged
		// as connecting.
		if (getNextIndex() < qStream.size() && !forceContinueToEnd) { 
			qiPlus1 = qStream.getPoint(getNextIndex()); 
			qIndexUsed = getNextIndex();
			incrementNextIndex();
		}
		
		else { 
			if (!continueToEnd) { 
				return false; 
			}
			
			if (forceContinueToEnd) { 
				qiPlus1 = qStream.getPoint(forceContinueToEndQIndex); 
				qIndexUsed = forceContinueToEndQIndex; 
			}
			
			else { 	
				qiPlus1 = qStream.getPoint(qStream.size() - 1); 
				qIndexUsed = qStream.size() - 1; 
			}
			
			isConnectingPoint = true;
		}
		
		DoubleVector tangentVector; 
		
		Circle Pri; 
		
		try { 	
			// The first circle, or one after a straight step, takes its tangent from the last
			// segment; otherwise the tangent is perpendicular to the previous circle's radius at
			// pi, so consecutive arcs meet without a kink.
			if (!USE_TANGENT_CIRCLE || pointCircles.size() == 0) { // use user drawn segment tangent direction
				tangentVector = new DoubleVector(piMinus1, pi);
			}
			
			
			// use previous circle tangent direction
			else { 
				Circle lastCircle = pointCircles.get(pointCircles.size() - 1); 
				
				if (lastCircle.getRadius() == 0.0) { 
					tangentVector = new DoubleVector(piMinus1, pi); 
				}
				
				else { 
					// compute tangent vector at pi position perpindicular to circle center
					DoubleVector perpVector = new DoubleVector(new DoublePoint(lastCircle.getCenterX(), lastCircle.getCenterY()), pi);  
					tangentVector = perpVector.perp(); 
				}
			}
			
				
			// Circle through pi with the given tangent there that also passes through qiPlus1.
			Pri = new Circle(pi, qiPlus1, tangentVector);
		}
		
		catch (NotACircleException e) { 
			
			// If exception is thrown, then we completely ignore the q at this position 
			// and generate a straight line at this interval using the LinearQuaviLio
			// addPoint method. We add a new circle position of 0
			// in the circle list of this stream at this point to indicate
			// that its origins ARE NOT PART OF A CIRCLE. This will be used during rendering
			/// and in writing for Maya.
				
			boolean added = super.addPoint(qStream, continueToEnd, forceContinueToEnd, forceContinueToEndQIndex); 
			if (added) {
				addCircle(new Circle(0.0, 0.0, 0.0)); // zero radius means no circle to draw
				renderPoints.add(points.get(points.size() - 1)); 
				return true; 
			}
			
			else { 
				return false; 
			}
			
		}
		
		double piAngle = Pri.anglePosition(pi.getX(), pi.getY());
		double qiPlus1Angle = Pri.anglePosition(qiPlus1.getX(), qiPlus1.getY());
		
		DoubleVector piV = new DoubleVector(pi.getX() - Pri.getCenterX(), pi.getY()- Pri.getCenterY());
		piV.unit();  
		
		DoubleVector qiV = new DoubleVector(qiPlus1.getX() - Pri.getCenterX(), qiPlus1.getY()- Pri.getCenterY());
		qiV.unit();  
		
		// Central angle between pi and the guide point from the dot product of unit radius
		// vectors, converted to degrees; acos limits it to 0..180, the shorter arc.
		double angleDelta = Math.acos(piV.dot(qiV));	
		angleDelta = (angleDelta * 360.0) / (2*Math.PI);
		
		
		// look to see if we should go clockwise or counter clockwise about circle
		
		// If they're both 0 degrees or greater, then going from p1 to p2 is just a matter 
		// of if they're getting bigger or smaller
		
		double factor = 1.0; // 1 means positively, -1 means negatively 
		
		if (piAngle >= 0 && qiPlus1Angle >= 0) { 
			if (piAngle > qiPlus1Angle) {
				factor = -1.0; 
			}
			
			else {
				factor = 1.0; 
			}
		}
		
		// If they're both 0 or less, just check to see if p1 is bigger than p2
		else if (piAngle <= 0 && qiPlus1Angle <= 0) { 
			if (piAngle > qiPlus1Angle) {
				factor = -1.0; 
			}
			
			else { 
				factor = 1.0;
			}
		}
		
		else if (piAngle >= 0) { 
		
			// compare the distance going each way around the circle
			double distanceDir1 = (piAngle  + Math.abs(qiPlus1Angle)); 
			double distanceDir2 = (180.0 - piAngle + (180 + qiPlus1Angle)); 
		
			if (distanceDir1 <= distanceDir2) {
				factor = -1.0;
			}
			
			else { 
				factor = 1.0;
			}
		}
	
		else { // triggers when piAngle is < 0 and qiPlus1Angle > 0
		
			double distanceDir1 = (Math.abs(piAngle) + qiPlus1Angle); 
			double distanceDir2 = (180 + piAngle + (180 - qiPlus1Angle)); 
			
			if (distanceDir1 <= distanceDir2) {
				factor = 1.0;
			}
			
			else { 
				factor = -1.0;
			}
		}

		double resultAngle;
		// Moves only a fraction of angleDelta toward the guide point; with responsiveness 0.5,
		// pi=10 and delta 30 give 10-15=-5, wrapped below to 355 degrees.
		double neededResponsiveness = getAppropriateResponsiveness(qiPlus1); 

		// Negative angles are first shifted by 360 so the sum starts in the 0..360 range before
		// wrapping.
		if (piAngle >= 0) {		
			resultAngle =  piAngle + factor * (neededResponsiveness) * angleDelta; 
		}
		
		else {
			resultAngle =  360.0 + piAngle +  factor * (neededResponsiveness) * angleDelta; 
		}		
		
		
		if (resultAngle < 0) { // wrap negative angles back into range
			resultAngle += 360.0;
		}
		
		

		if (resultAngle > 360.0) {
			resultAngle -= 360.0;
		}
		
		// Converts degrees to radians for cos and sin, which place the result on circle Pri.
		resultAngle = resultAngle * 2.0 * Math.PI / 360.0; 
		
		double resultX = Pri.getCenterX() + Pri.getRadius() * Math.cos(resultAngle); 
		double resultY = Pri.getCenterY() + Pri.getRadius() * Math.sin(resultAngle);
		DoublePoint result = new DoublePoint(resultX,resultY);  
			
		// Steps shorter than DISTANCE_THRESHOLD are dropped without storing anything, and
		// lastGuidePoint keeps its old value.
		if (result.distanceTo(pi) >=  DISTANCE_THRESHOLD) {
			if (qIndexUsed == -1) { 
				System.out.println("Bad New Bears..."); 		
			}
			lastGuidePoint = qiPlus1; 
			addPoint(new GeneratedPoint(result, thickness / 2.0f, qIndexUsed, isConnectingPoint), Pri); 
			
			return true; 
		}
		
		else { 
			return false; 
		}
	}
	
	
	synchronized public void render(Graphics2D g2D, boolean drawPoints) { 
		renderNoBlending(g2D, drawPoints); 
	}
	
	/**
	 * Draws the curve as one path in screen space. Y is negated, and each Arc2D box is placed at
	 * (cx-cr, -(cy+cr)), so Arc2D's counterclockwise angles match the model's angles. The graphics
	 * color and stroke are restored at the end.
	 */
	synchronized public void renderNoBlending(Graphics2D g2D, boolean drawPoints) { 
		Color old = g2D.getColor(); 
		Stroke befStroke = g2D.getStroke(); 
		
		g2D.setColor(streamColor);
		g2D.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL)); 
		
		boolean connectToPath = false; 
	
		if (points.size() > 1) { 
	
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD); 
			
			
			DoublePoint p1 = points.get(0); 
			DoublePoint p2 = points.get(1);	
			
			// The first segment is always a straight line, matching createRenderPoints.
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY()); 
			path.append(line, connectToPath); 
		
			// Each arc is drawn from its lower angle with a positive extent; arcs crossing 0 or
			// 180 degrees are split in two. Pieces are appended as separate subpaths
			// (connectToPath false), and the round caps hide the joins.
			for (int i = 1; i < size() - 1; i++) { 
				p1 = points.get(i); 
				p2 = points.get(i + 1); 
				Circle circle = pointCircles.get(i-1); 
				double cx = circle.getCenterX(); 
				double cy = circle.getCenterY(); 
				double cr = circle.getRadius(); 
				
				if (cr == 0.0) { 
					line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY()); 
					path.append(line, connectToPath); 
				}
				
				else { 
					double p1Angle = circle.anglePosition(p1.getX(), p1.getY()); 
					double p2Angle = circle.anglePosition(p2.getX(), p2.getY()); 
					
					Shape s; 
					
					if (p1Angle >= 0 && p2Angle >= 0) { 
						if (p1Angle > p2Angle) {
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p2Angle, p1Angle - p2Angle, Arc2D.OPEN); 
						}
						
						else { 
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p1Angle, p2Angle - p1Angle, Arc2D.OPEN); 
						}
						
						path.append(s, connectToPath); 
					}
					
					else if (p1Angle <= 0 && p2Angle <= 0) {
						
						double r1Angle = 360.0 + p1Angle; 
						double r2Angle = 360.0 + p2Angle; 
						
						if (p1Angle > p2Angle) {
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r2Angle, r1Angle - r2Angle, Arc2D.OPEN); 
						}
						
						else { 
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r1Angle, r2Angle - r1Angle, Arc2D.OPEN); 
						}
						
						path.append(s, connectToPath); 
					}
					
					else if (p1Angle >= 0) {
						double r2Angle = 360.0 + p2Angle;
						
						
						// compare the distance going each way around the circle
						double distanceDir1 = (p1Angle  + Math.abs(p2Angle)); 
						double distanceDir2 = (180.0 - p1Angle + (180 + p2Angle)); 
					
						if (distanceDir1 <= distanceDir2) {
							// For p1=10 and p2=-20, this draws 340..360 and then 0..10.
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r2Angle, 360.0 - r2Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
							
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 0.0, p1Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
						}
						
						else { 
							// Going through 180: for p1=100 and p2=-100, this draws 180..260 and
							// then 100..180.
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 180, r2Angle - 180, Arc2D.OPEN); 
							path.append(s, connectToPath); 
							
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p1Angle, 180 - p1Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
						}
					}
					
					else { 
						double r1Angle = 360.0 + p1Angle; 
						double distanceDir1 = (p2Angle + Math.abs(p1Angle)); 
						double distanceDir2 = (180 - p2Angle + (180 + p1Angle)); 
						
						if (distanceDir1 <= distanceDir2) {
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r1Angle, 360 - r1Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
							
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 0, p2Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
						}
						
						else { 
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 180, r1Angle - 180, Arc2D.OPEN); 
							path.append(s, connectToPath); 
							
							s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p2Angle, 180 - p2Angle, Arc2D.OPEN); 
							path.append(s, connectToPath); 
						}
							
					
					}					
				}			
			}
			
			g2D.draw(path); 
		}
		
		
		else { 
			
			if (points.size() > 0) { 
				DoublePoint p1 = points.get(0); 
				// A single point is drawn as a zero-length line, so the round cap shows a dot of
				// the stroke thickness.
				Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p1.getX(), -p1.getY());
				
				g2D.draw(line); 
			}
		}
		
		if (drawPoints) { 
			for (GeneratedPoint p : points) { 
				p.render(g2D);
			}
		}
		
		g2D.setStroke(befStroke); 
		g2D.setColor(old); 
	}
	
	
	/**
	 * Draws one arc of the given circle between p1 and p2, using the same branch rules and y flip
	 * as renderNoBlending, with the caller's color and stroke. Both settings are restored
	 * afterwards, including on the zero-radius early return, which draws a straight line.
	 */
	public synchronized void drawArcBetween(Graphics2D g2D, Circle circle, DoublePoint p1, DoublePoint p2, Color c, Stroke stroke) {
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD); 
		Color oldC = g2D.getColor(); 
		Stroke oldS = g2D.getStroke(); 
		
		double cx = circle.getCenterX(); 
		double cy = circle.getCenterY(); 
		double cr = circle.getRadius(); 
		
		if (cr == 0.0) { 
			Line2D.Double line = new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY()); 
			
			g2D.setColor(c); 
			g2D.setStroke(stroke); 
			g2D.draw(line); 
			
			g2D.setColor(oldC); 
			g2D.setStroke(oldS); 
			return; 
		}
		
		double p1Angle = circle.anglePosition(p1.getX(), p1.getY()); 
		double p2Angle = circle.anglePosition(p2.getX(), p2.getY()); 
			
		Shape s; 
		
		if (p1Angle >= 0 && p2Angle >= 0) { 
			if (p1Angle > p2Angle) {
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p2Angle, p1Angle - p2Angle, Arc2D.OPEN); 
			}
			
			else { 
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p1Angle, p2Angle - p1Angle, Arc2D.OPEN); 
			}
			
			path.append(s, false); 
		}
		
		else if (p1Angle <= 0 && p2Angle <= 0) {
			
			double r1Angle = 360.0 + p1Angle; 
			double r2Angle = 360.0 + p2Angle; 
			
			if (p1Angle > p2Angle) {
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r2Angle, r1Angle - r2Angle, Arc2D.OPEN); 
			}
			
			else { 
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r1Angle, r2Angle - r1Angle, Arc2D.OPEN); 
			}
			
			path.append(s, false); 
		}
		
		else if (p1Angle >= 0) {
			double r2Angle = 360.0 + p2Angle;
			
			
			// compare the distance going each way around the circle
			double distanceDir1 = (p1Angle  + Math.abs(p2Angle)); 
			double distanceDir2 = (180.0 - p1Angle + (180 + p2Angle)); 
		
			if (distanceDir1 <= distanceDir2) {
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r2Angle, 360.0 - r2Angle, Arc2D.OPEN); 
				path.append(s, false); 
				
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 0.0, p1Angle, Arc2D.OPEN); 
				path.append(s, false); 
			}
			
			else { 
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 180, r2Angle - 180, Arc2D.OPEN); 
				path.append(s, false); 
				
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p1Angle, 180 - p1Angle, Arc2D.OPEN); 
				path.append(s, false); 
			}
		}
		
		else { 
			double r1Angle = 360.0 + p1Angle; 
			double distanceDir1 = (p2Angle + Math.abs(p1Angle)); 
			double distanceDir2 = (180 - p2Angle + (180 + p1Angle)); 
			
			if (distanceDir1 <= distanceDir2) {
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, r1Angle, 360 - r1Angle, Arc2D.OPEN); 
				path.append(s, false); 
				
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 0, p2Angle, Arc2D.OPEN); 
				path.append(s, false); 
			}
			
			else { 
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, 180, r1Angle - 180, Arc2D.OPEN); 
				path.append(s, false); 
				
				s = new Arc2D.Double(cx - cr, -(cy + cr), 2.0 * cr, 2.0 * cr, p2Angle, 180 - p2Angle, Arc2D.OPEN); 
				path.append(s, false); 		
			}
		
		}
		
		
		g2D.setColor(c); 
		g2D.setStroke(stroke); 
		g2D.draw(path); 
		
		g2D.setColor(oldC); 
		g2D.setStroke(oldS); 
	}	


}
