/*
 * Sorts how far a robot's heading line runs before it meets a wall into five segments by default.
 * The enemy and bot versions both pass heading and location to one private helper, which measures
 * to each of the four walls and keeps the smallest.
 */
package synapse.segmentation;

import java.awt.geom.Point2D;

import robocode.util.Utils;

import synapse.BaseBot;
import synapse.Enemy;

public class WallDistance extends Axis {
	private final double width;
	private final double height;
	private final double maximum;
	private int segments;

	public WallDistance(BaseBot b) {
		this(b, 5);
	}

	public WallDistance(BaseBot b, int segments) {
		width = b.getBattleFieldWidth();
		height = b.getBattleFieldHeight();
		// maximum is the distance from the center of the battlefield to a corner
		maximum = Math.sqrt(width * width + height * height) / 2;
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return maximum;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		return getAxisValue(e.heading, e.location);
	}

	@Override
	public double getAxisValue(BaseBot bot) {
		return getAxisValue(bot.heading, bot.location);
	}

	/**
	 * Absolute values let each wall be reached along the heading or its reverse. A wall parallel
	 * to the heading keeps Double.MAX_VALUE and cannot win the minimum.
	 */
	private double getAxisValue(double heading, Point2D.Double location) {
		double lH = Double.MAX_VALUE;
		double lV = Double.MAX_VALUE;
		double uH = Double.MAX_VALUE;
		double uV = Double.MAX_VALUE;
		double sin = Math.sin(heading);
		double cos = Math.cos(heading);

		// With Robocode headings, cosine drives the vertical component and sine the horizontal
		// one. A near-zero component is skipped to avoid dividing by almost nothing.
		if (!Utils.isNear(cos, 0)) {
			// distance to top
			uV = Math.abs((height - location.y) / cos);
			// distance to bottom
			lV = Math.abs(location.y / cos);
		}
		if (!Utils.isNear(sin, 0)) {
			// distance to right
			uH = Math.abs((width - location.x) / sin);
			// distance to left
			lH = Math.abs(location.x / sin);
		}
		// E.g. on an 800x600 field at (100, 300) heading east, only the side walls count, giving
		// min(700, 100) = 100, which is index 1 of 5 over [0, 500].
		return Math.min(Math.min(uV, lV), Math.min(uH, lH));
	}

	@Override
	public final String toString() {
		return "Wall Distance";
	}
}
