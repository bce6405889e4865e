package quavilio;

import geometry.DoublePoint;
import geometry.DoubleVector;

import java.awt.Color;

/**
 * Builds one generated point per guide point, in order. Each new point smooths the two points just
 * before it.
 */
public class LaplacianQuaviLio extends LinearQuaviLio {
	
	private final int WINDOW_SIZE = 4;
	
	public LaplacianQuaviLio(Color sColor, float thickness, double responsiveness,
										boolean isSpeedInfluenced)
	{
		super(sColor, thickness, responsiveness, isSpeedInfluenced);
		type = LAPLACIAN_STREAM;
	}
	
	@Override
	public synchronized boolean addPoint(GuideStream qStream, boolean continueToEnd,
										boolean forceContinueToEnd,
										int forceContinueToEndQIndex)
	{
		// Returns false when there is no guide point left to take over.
		if (qStream == null || qStream.size() == 0
						|| qStream.size() == size())
			return false;
		
		//early on, to have some point, just return the exact guide point to start.
		if (points.size() < WINDOW_SIZE - 1)
		{
			if (size() < qStream.size())
			{
				points.add(new GeneratedPoint( qStream.getPoint(size()), thickness / 2.0f, size(), false));
				incrementNextIndex();
			}
			
			return true;
		}
		else //we have a window!  Fill it in...
		{
			if (size() < qStream.size())
			{
				points.add(new GeneratedPoint( qStream.getPoint(size()), thickness / 2.0f, size(), false));
				incrementNextIndex();
			
				//smooth the points of the moving window toward the midpoints of their neighbours
				for (int i = WINDOW_SIZE - 3; i >= 0; i--)
				{
					GeneratedPoint p2 = points.get(size() - (WINDOW_SIZE - i - 2));
					GeneratedPoint p1 = points.get(size() - (WINDOW_SIZE - i - 1));
					GeneratedPoint p0 = points.get(size() - (WINDOW_SIZE - i));
				
					//get the midpoint between p0 and p2
					DoublePoint midPoint = new DoublePoint( (p0.getX() + p2.getX()) / 2,
									(p0.getY() + p2.getY()) / 2 );
				
					double distanceBetween = p1.distanceTo(midPoint);
				
					DoubleVector moveDirection = new DoubleVector(p1, midPoint);
					moveDirection.unit();
				
					//we know the speed of the corresponding guide point...
					//use this to influence the speed.
					
					double pointSpeed = qStream.getPoint(p1.getGuidePointIndex()).getSpeed();
					// A speed of 5 moves p1 exactly onto the midpoint. The cap of 10 limits
					// overshoot to twice the distance. Speed 2 over distance 5 gives a move of 2.
					if (pointSpeed > 10.0)
						pointSpeed = 10.0;
					
					double moveAmount = 0.2 * pointSpeed * distanceBetween;
					
					// Points already within the threshold of the midpoint are left where they are.
					if (distanceBetween < LinearQuaviLio.DISTANCE_THRESHOLD)
						continue;
					
					double newX = p1.getX() + moveAmount * moveDirection.getX();
					double newY = p1.getY() + moveAmount * moveDirection.getY();
					
					GeneratedPoint newPoint = new GeneratedPoint( newX, newY, p1.getRadius(), p1.getGuidePointIndex(),
															p1.isContinueToEndPoint());
					
					// The point is replaced, keeping its radius, guide point index and continue
					// flag.
					points.set(size() - (WINDOW_SIZE - i - 1), newPoint);
				}
			}
		}

		return true;
	}
}
