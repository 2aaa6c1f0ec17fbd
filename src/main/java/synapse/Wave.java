/*
 * Models a bullet as an expanding circle, with its origin, fire tick, speed derived from power,
 * the bearing it was aimed along and an estimated arrival tick. Waves sort by that arrival tick.
 * getGuessFactor turns a point's angular offset from the aimed bearing into a factor, scaled by
 * the maximum escape angle and signed by clockwise.
 */
package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class Wave implements Comparable<Wave> {
	public final long ctime;
	public final long eta;
	public final Point2D.Double origin;
	public final double power;
	public final double velocity;
	public final double extent;
	public final double heading; // bearing from origin to target
	public final int clockwise;
	public final int segmentation;
	public final int bestSegment;
	public final int[] indices;

	/**
	 * Whether this wave was actually fired
	 */
	public boolean fired = true;
	
	public boolean hit = false;

	public Wave(Enemy target, Point2D.Double startPoint, int clockwise, int segmentation, int[] indices, int bestSegment) {
		// Origin is the enemy's previous position and power is its last energy drop; ctime is one
		// tick before the scan that saw the drop. Power 2 gives speed 14, so a distance of 420
		// adds 30 ticks to eta.
		origin = new Point2D.Double(target.oldLocation.x, target.oldLocation.y);
		power = target.energyDrop;
		velocity = Rules.getBulletSpeed(power);
		extent = 2 * Util.maxEscapeAngle(velocity);
		heading = Util.absoluteBearing(target.oldOldLocation, startPoint);
		ctime = target.ctime - 1;
		eta = (int)(ctime + origin.distance(startPoint) / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
	}

	/**
	 * Creates a wave from an explicit origin towards a target point.
	 */
	public Wave(Point2D.Double origin, Point2D.Double target, long ctime, double power, int clockwise, int segmentation, int[] indices, int bestSegment) {
		// The origin is copied, so later changes to the caller's point do not move the wave.
		this.origin = new Point2D.Double(origin.x, origin.y);
		this.power = power;
		velocity = Rules.getBulletSpeed(power);
		extent = 2 * Util.maxEscapeAngle(velocity);
		heading = Util.absoluteBearing(origin, target);
		this.ctime = ctime;
		eta = (int)(ctime + origin.distance(target) / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
	}

	/**
	 * Orders waves by their estimated time of arrival.
	 */
	@Override
	public int compareTo(Wave w) {
		// An earlier eta sorts first; equal eta compares as 0.
		if (w.eta < eta)
			return 1;
		if (w.eta == eta)
			return 0;
		return -1;
	}

	public static double getGuessFactor(Wave w, double fx, double fy) {
		// At speed 14 the maximum escape angle is asin(8/14), about 0.608, so an offset of 0.304
		// gives plus or minus 0.5, depending on clockwise.
		double offsetAngle = Util.absoluteBearing(w.origin.x, w.origin.y, fx, fy) - w.heading;
		return w.clockwise * Utils.normalRelativeAngle(offsetAngle)
		    / Util.maxEscapeAngle(w.velocity);
	}

	@Override
	public final String toString() {
		return "Wave from (" + origin + ") at heading "
		    + (int)Math.toDegrees(heading) + "deg with power " + power
		    + " in segment " + segmentation + ".";
	}
}
