package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;

public class Util {

	/**
	 * Returns the absolute bearing from one point to another
	 * @param p1 the first point
	 * @param p2 the second point
	 * @return the bearing from p1 to p2
	 */
	public static double absoluteBearing(Point2D.Double p1, Point2D.Double p2) {
		// robocode measures angles clockwise from north, hence x and y are swapped
		return Math.atan2(p2.x - p1.x, p2.y - p1.y);
	}

	public static double absoluteBearing(double x1, double y1, double x2, double y2) {
		return Math.atan2(x2 - x1, y2 - y1);
	}

	/**
	 * Returns the clamped value of the double!
	 * @param min minimum
	 * @param val the value that might be clamped
	 * @param max maximum
	 * @return the clamped value
	 */
	public static double limit(double min, double val, double max) {
		// If min > max, min is returned.
		return Math.max(min, Math.min(val, max));
	}
	
	/**
	 * Find the closest segment
	 * @param buckets the segments to compare against
	 * @param segfactors the segmentation factors
	 * @return the index of the closest segment
	 */
	public static int bestSegment(double[][] buckets, double ... segfactors) {
		// Sum of absolute differences over the columns both arrays have. Ties keep the earlier
		// row, and an empty buckets array gives 0.
		int bestBuckets = 0;
		double closeness = Double.MAX_VALUE;
		
		for (int i = 0; i < buckets.length; i++) {
			double thisclose = 0;
			for (int j = 0; j < segfactors.length; j++) {
				if (j < buckets[i].length)
					thisclose += Math.abs(segfactors[j] - buckets[i][j]);
			}
			if (thisclose < closeness) {
				closeness = thisclose;
				bestBuckets = i;
			}
		}
		return bestBuckets;
	}

	/**
	 * Returns the maximum escape angle at the given velocity
	 * @param velocity the current velocity
	 * @return the maximum escape angle
	 */
	public static double maxEscapeAngle(double velocity) {
		// 8 is the top robot speed and velocity is the bullet speed, so this is below pi/2 for
		// real bullets. Example: power 3 gives speed 11, and asin(8/11) ≈ 0.81 rad.
		return Math.asin(Rules.MAX_VELOCITY / velocity);
	}

	/**
	 * Returns the turn angle when driving backwards counts as driving forwards.
	 * @param turnAngle the relative heading
	 * @return the turn angle in radian
	 */
	public static double backAsFrontTurn(double turnAngle) {
		// Beyond ±90° it is shorter to drive backwards, so the angle is flipped by pi. Example:
		// 120° becomes -60°.
		if (Math.abs(turnAngle) > Math.PI / 2)
			turnAngle += turnAngle < 0 ? Math.PI : -Math.PI;
		return turnAngle;
	}
	
	/**
	 * Must get the same angle as backAsFrontTurn, so that direction and turn agree.
	 */
	public static int backAsFrontAhead(double turnAngle) {
		return Math.abs(turnAngle) > Math.PI / 2 ? -1 : 1;
	}
}
