/*
 * Sorts the change in speed between scans into four bins by default, over a fixed range of -2 to
 * 1. The bin math comes from Axis.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class Acceleration extends Axis {

	private int segments;

	public Acceleration() {
		this(4);
	}

	public Acceleration(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return -2.0;
	}

	@Override
	public double getMax() {
		return 1.0;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	/**
	 * Old minus new velocity, divided by the ticks elapsed, so slowing down gives a positive
	 * value; e.g. 6 to 7 in one tick gives -1.
	 */
	@Override
	public double getAxisValue(Enemy e) {
		// use the change in speed per tick since the previous scan
		return (e.oldVelocity - e.velocity) / (e.ctime - e.oldCtime);
	}

	/**
	 * Unlike the enemy version, this value is not divided by elapsed time.
	 */
	@Override
	public double getAxisValue(BaseBot bot) {
		return bot.oldVelocity - bot.velocity;
	}

	@Override
	public final String toString() {
		return "Acceleration";
	}
}
