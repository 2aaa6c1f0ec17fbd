/*
 * Sorts the distance to an enemy, or to the bot's current target, into 20 segments by default
 * across the battlefield's diagonal.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class Distance extends Axis {
	private final double max;
	private int segments;

	public Distance(BaseBot bot) {
		this(bot, 20);
	}

	public Distance(BaseBot bot, int segments) {
		// The diagonal is the longest distance possible inside the field; e.g. 800x600 gives 1000,
		// so 20 segments are 50 units wide and 420 falls in index 8.
		max = Math.sqrt(Math.pow(bot.getBattleFieldHeight(), 2) + Math.pow(bot.getBattleFieldWidth(), 2));
		this.segments = segments;
	}

	@Override
	public double getMin() {
		return 0;
	}

	@Override
	public double getMax() {
		return max;
	}

	@Override
	public int getNumSegments() {
		return segments;
	}

	@Override
	public double getAxisValue(Enemy e) {
		return e.distance;
	}

	/**
	 * Reads the target field, so a target must be set before this is called.
	 */
	@Override
	public double getAxisValue(BaseBot bot) {
		return bot.target.distance;
	}

	@Override
	public final String toString() {
		return "Distance";
	}
}
