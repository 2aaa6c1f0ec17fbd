package synapse;

import synapse.segmentation.Axis;

/**
 * Segmentation is a lightweight abstraction of a multivariate context-dependent datacollector by segmenting in multiple dimensions.
 * Axes describe the dimensions used for segmentation. Not only may there be an **arbitrary** number of axes used, but the axes themselves are described abstract to the data collector and need only satisfy the interface Axis, with the constraint that each axes maps a certain
 * context (e.g. the current x position with relation to the enemy location) onto a fixed number of non-negative integers.
 *
 * @see Axis
 */
public class Segmentation {
	/**
	 * The data collected
	 */
	private double[][] data;
	
	/**
	 * The peaks in the data...
	 */
	private double[] peak;
	
	/**
	 * The root-mean-square
	 */
	private double[] rootmeansquare;
	
	/**
	 * The number of data entries
	 */
	private long[] count;
	
	/** 
	 * The number of bullets shot
	 */
	private long[] shots;
	
	/**
	 * The number of hit bullets
	 */
	private long[] hits;

	/**
	 * The axes used to segment the data
	 */
	private Axis[] axes;
		
	/**
	 * The number of wave buckets
	 */
	private final int numWavebuckets;
	
	/**
	 * The depth of the rolling average
	 */
	private final double raDepth;

	/**
	 * A constructor assuming a default value for the rolling average depth of 200
	 * @param t the number of wave buckets
	 * @param as the axes
	 */
	public Segmentation(int t, Axis[] as) {
		this(t, as, 200);
	}
	
	public Segmentation(int t, Axis[] as, double depth) {
		numWavebuckets = t;
		axes = as;
		
		/* as we have to make room for all possible combinations of segments in every axe,
		   we need the product of all axes' segment counts */
		int max = 1;
		for (Axis a : as)
			max *= a.getNumSegments();
		data = new double[max][t];
		peak = new double[max];
		rootmeansquare = new double[max];
		count = new long[max];
		shots = new long[max];
		hits = new long[max];
		
		raDepth = depth;
	}
	
	/**
	 * Get the maximum value of buckets at index i
	 * @param i the index
	 * @return the maximum
	 */
	public double getMaximum(int i) {
		return peak[i];
	}

	public double[] getBuckets(int index) {
		return data[index];
	}

	public int getDepth() {
		return axes.length;
	}
	
	/**
	 * Returns the number of shots at index i
	 * @param i the index
	 * @return the number of shots
	 */
	public long getShots(int i)
	{
		return shots[i];
	}
	
	/**
	 * Returns the Hit ratio at index i
	 * @param i the index
	 * @return the hit ratio
	 */
	public double getHitRatio(int i)
	{
		if (shots[i] == 0)
			return 0f;
		return (double)hits[i] / shots[i];
	}
	
	public void clearHits()
	{
		for (int i = 0; i < data.length; i++)
		{
			// Resets hits and counts only. Shots and bucket data are kept.
			hits[i] = count[i] = 0;
		}
	}

	/**
	 * Get the fitness value of the buckets at index i
	 * @param i the index
	 * @return the fitness value
	 */
	public double getFitness(int i) {
		// Fitness is peak / RMS. A flat row gives 1, and a row with one dominant bucket gives
		// more. An empty row gives 0.
		if (rootmeansquare[i] == 0)
			return 0;
		return peak[i] / rootmeansquare[i];
	}
	
	/**
	 * Returns a textual description about the axes in this Segmentation
	 * @return the textual description
	 */
	@Override
	public final String toString()
	{
		String axestext = "";
		for (Axis a : axes)
		{
			if (!axestext.isEmpty())
				axestext += " / ";
			axestext += a;
		}
		if (axestext.isEmpty())
			return "none";
		else
			return axestext;
	}

	/**
	 * Registers a hit
	 * @param factor the guessfactor of which this went
	 * @param i the index of the segment
	 * @param isShot was this a shot?
	 */
	public void registerHit(double factor, int i, boolean isShot) {
		count[i]++;
		double sqrtotal = 0;
		double weight = isShot ? 2 : 1;
		// Maps guess factor -1..1 onto 0..numWavebuckets. Example: 31 buckets and factor 0 give
		// 15. x is only used as a distance below, never as an array index.
		int x = (int)(numWavebuckets * (factor / 2 + 0.5));
		// The peak is recomputed from scratch because every bucket changes below.
		peak[i] = 0;
	
		if (isShot)
			shots[i]++;

		for (int t = 0; t < numWavebuckets; t++)
		{
			// Weight halves for each bucket away from x. Example: x±1 gets 0.5 and x±2 gets 0.25.
			double weight_height = Math.pow(0.5, Math.abs(x - t));
			// Rolling average in which old data weighs raDepth and new data weighs 2 for shots or
			// 1 otherwise. Example: depth 200 with a shot moves each bucket 2/202 of the way
			// toward its new value.
			data[i][t] = (data[i][t] * raDepth + weight_height * weight) / (raDepth + weight);
			sqrtotal += data[i][t] * data[i][t];
			if (data[i][t] > peak[i])
				peak[i] = data[i][t];
		}
		rootmeansquare[i] = Math.sqrt(sqrtotal / numWavebuckets);
	}
	
	/**
	 * Registering a success
	 * @param i which index ?
	 */
	public void registerSuccess(int i)
	{
		count[i]++;
		hits[i]++;
	}
	
	/**
	 * Get the index from a BaseBot
	 * @param bot the bot
	 * @return the index
	 */
	public int getIndex(BaseBot bot) {
		int[] segments = new int[axes.length];
		for (int i = 0; i < axes.length; i++)
			segments[i] = axes[i].getSegmentationIndex(bot);
		return getIndex(segments);
	}

	/**
	 * Get the index from a enemy
	 * @param e the enemy
	 * @return the index
	 */
	public int getIndex(Enemy e) {
		int[] segments = new int[axes.length];
		for (int i = 0; i < axes.length; i++)
			segments[i] = axes[i].getSegmentationIndex(e);
		return getIndex(segments);		
	}
	
	/**
	 * Get the index from a bunch of segments.
	 * 
	 * @param segments the (possible multidimensional) segments
	 * @return the index
	 */
	private int getIndex(int[] segments) {
		int index = 0;

		for (int i=0; i<segments.length; i++) {
			index *= axes[i].getNumSegments();
			index += segments[i];
		}

		return index;
	}
}
