/*
 * Sorts velocity into 12 segments by default, between zero and Robocode's maximum speed.
 */
package synapse.segmentation;

import robocode.Rules;

import synapse.BaseBot;
import synapse.Enemy;

public class Velocity extends Axis {

	private int segments;

	public Velocity() {
		this(12);
	}

	public Velocity(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return Rules.MAX_VELOCITY;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	/**
	 * A negative velocity is clamped to index 0; e.g. 5 with 12 segments over [0, 8] gives 7.5,
	 * truncated to 7.
	 */
	@Override
	public double getAxisValue(Enemy e) {
		return e.velocity;
	}

	@Override
	public double getAxisValue(BaseBot bot) {
		return bot.getVelocity();
	}

	@Override
	public final String toString() {
		return "Velocity";
	}
}
