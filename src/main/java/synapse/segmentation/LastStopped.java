/*
 * Sorts the time since an enemy, or the bot, last stopped, divided by the current distance, into
 * ten segments by default over [0, 1].
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class LastStopped extends Axis {

	private int segments;

	public LastStopped() {
		this(10);
	}

	public LastStopped(int segments) {
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return 1;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	/**
	 * Ratios above 1 all fall into the last segment; e.g. 100 ticks at distance 400 gives 0.25,
	 * which is index 2 of 10.
	 */
	@Override
	public double getAxisValue(Enemy e) {
		return (e.ctime - e.lastStopped) / e.distance;
	}

	@Override
	public double getAxisValue(BaseBot bot) {
		return (bot.time - bot.lastStopped) / bot.target.distance;
	}

	@Override
	public final String toString() {
		return "Last Stopped";
	}
}
