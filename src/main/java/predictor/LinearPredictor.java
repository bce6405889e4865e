package predictor;

import geometry.DoubleVector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A predictor that uses a linear relationship
 * given by a direction and an intercept point
 * and gives predictions based off this line.
 */
public class LinearPredictor 
	extends PointPredictor
{
	double m; //first derivative of linear line equation
	double b; //y-intercept of linear line equation
	
	DoubleVector predictionDirection; //Unit vector showing the direction of the line
	DoubleVector predictionIntercept; //Intercept point of the line
	
	/**
	 * Direction and intercept are stored by reference. A direction that is not unit length only
	 * produces a console warning.
	 */
	public LinearPredictor(DoubleVector headedDir, DoubleVector interceptPoint)
	{
		if (Math.abs(headedDir.length() - 1) > 0.0001)
		{
			System.out.println("Headed dir not unit. Vector : (" + headedDir.getX() + " , " + headedDir.getY() + ") Lenght : " + headedDir.length());
		}
		// The slope is a ratio of the components, so it stays the same when the direction is
		// scaled to unit length below.
		m = headedDir.getY()/headedDir.getX();
		b = interceptPoint.getY() - (m*interceptPoint.getX());
		
		predictionDirection = headedDir;
		predictionIntercept = interceptPoint;
		predictionDirection.unit();
	}
	
	@Override
	/**
	 * Returns a point that lies on the line near the passed in point,
	 * with the y coordinate negated
	 */
	public DoubleVector getMostLikelyPoint(double x, double y)
	{
		// Find the direction of the given point
		DoubleVector toPoint = new DoubleVector(x - predictionIntercept.getX(), y - predictionIntercept.getY());
		double toPointLength = toPoint.length();
		toPoint.unit();
		
		//Angle between the unit direction and the unit vector
		//to the target point we are trying to predict
		double angle = Math.acos(predictionDirection.dot(toPoint));
		
		// acos returns 0 to pi, so only points within 60 degrees of the forward direction are
		// snapped onto the line. Points behind or off to the side keep their own coordinates.
		if (angle < PREDICTION_ANGLE &&
				angle > -PREDICTION_ANGLE)
		{
			//Project the toPoint vector onto the predictionDirection vector,
			//scale the direction by that amount and add it to the
			//prediction intercept to get the final projected point
			
			//Project the toPoint vector, at its full length, onto the predictionDirection vector
			double num = toPointLength * toPoint.dot(predictionDirection);
			double denom = predictionDirection.length(); 
			denom *= denom;  //Should be equal to 1
				
			//Multiply this vector against the predictionDirection vector to get the right
			//orientation and scale the vector to the length of the projection
			double coeff = num/denom;
			// Example: intercept (0,0), direction (1,0) and point (3,1) give num 3, coeff 3 and
			// the point (3,0).
			DoubleVector returnPoint = new DoubleVector(predictionIntercept.getX(), predictionIntercept.getY()); 
			System.out.println("Return Point : " + returnPoint.getX() +"," + returnPoint.getY());
			DoubleVector dirAddition = new DoubleVector(predictionDirection.getX(), predictionDirection.getY());
			System.out.println("Return Point : " + returnPoint.getX() +"," + returnPoint.getY());
			dirAddition.multiply(coeff);
			returnPoint.add(dirAddition);
		
			// y is negated here and in the fallback, matching the flipped y axis used when
			// rendering.
			return new DoubleVector(returnPoint.getX(), -returnPoint.getY());
		}
		else
		{
			//Outside of our suggestable range, just return the
			//point provided to us as is
			return new DoubleVector(x,-y);
		}
		
	}

	@Override
	/**
	 * Returns the distance from the predicted line in the Y direction
	 */
	public double getResidual(double x, double y)
	{
		// Example: with m 2 and b 1, the point (1,5) gives 5 - 3 = 2. Points below the line give
		// negative residuals.
		return y - (m*x + b);
	}

	@Override
	public void render(Graphics g, Color c)
	{
		g.setColor(c);
		
		int curX = (int)Math.round(predictionIntercept.getX());
		int curY = (int)Math.round(predictionIntercept.getY());
		
		// A fixed segment 100 units long is drawn from the intercept along the direction.
		double endDX = predictionIntercept.getX() + 100 * predictionDirection.getX();
		double endDY = predictionIntercept.getY() + 100 * predictionDirection.getY();
		int endX = (int)Math.round(endDX);
		int endY = (int)Math.round(endDY);
		
		
		g.drawLine(curX, -curY, endX, -endY);
	}


}
