package predictor;

import geometry.DoubleVector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Base class for the different predictors.
 * Abstract class that needs to have particular 
 * methods that we need for algorithm purposes
 * to approximate the very next point in our 
 * line.
 */
public abstract class PointPredictor 
{
	
	// 60 degrees in radians
	protected static final double PREDICTION_ANGLE = Math.PI / 3;
	
	/**
	 * return the most likely point that the predictor thinks the
	 * next point might be
	 */
	public abstract DoubleVector getMostLikelyPoint(double x, double y);
	
	public abstract void render(Graphics g, Color c);	
	
	/**
	 * returns the residual from the point that this line touches
	 */
	public abstract double getResidual(double x, double y);
	
	/**
	 * returns the error of this predictor for the given points
	 * using the residual and position in reference to the whole
	 * set
	 */
	public double getError(double[] pointsX, double[] pointsY)
	{
		// Each weight is 1/(1+L*L), where L is the path length walked from the first point. L of
		// 0, 1 and 3 gives 1, 0.5 and 0.1, so early points dominate. pointsY needs at least
		// pointsX.length entries, and empty arrays give 0.
		double length = 0;
		double weight = 0;
		double totError = 0;
		
		for (int i = 0; i < pointsX.length; i++)
		{
			if (i == 0)
			{
				length = 0;
			}
			else
			{
				DoubleVector v2 = new DoubleVector(pointsX[i] - pointsX[i-1], pointsY[i] - pointsY[i-1]);
				length += v2.length();
			}
			
			weight = 1 / ((1 + (length*length)));
			
			double residual = this.getResidual(pointsX[i], pointsY[i]);
			totError += weight*residual * residual;
		}
		
		return totError;
	}
}
