/*
 * Defines one dimension of a segmentation. Each subclass supplies a value range, a segment count
 * and a raw measurement for an enemy or for the bot. The final index methods map that measurement
 * to a bin through one shared formula.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;
import synapse.Util;

public abstract class Axis {
	public abstract double getMin();
	public abstract double getMax();
	public abstract int getNumSegments();
	public abstract double getAxisValue(Enemy e);
	public abstract double getAxisValue(BaseBot bot);
	public abstract String toString();
	
	public final int getSegmentationIndex(Enemy e) {
		return getSegmentationIndex(getAxisValue(e));
	}
	public final int getSegmentationIndex(BaseBot bot) {
		return getSegmentationIndex(getAxisValue(bot));
	}
	/**
	 * Values beyond either end land in the first or last segment before truncation; e.g. 4
	 * segments over [-2, 1] with -0.5 gives 4*1.5/3 = 2.
	 */
	protected int getSegmentationIndex(double val) {
		// scale the value from [min, max] onto the segments, clamped to a valid index
		return (int)Util.limit(0, getNumSegments() * (val - getMin()) / (getMax() - getMin()), getNumSegments() - 1);
	}
}
