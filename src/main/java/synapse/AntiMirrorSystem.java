/*
 * Keeps a running weighted average of the midpoint between the bot and its target, and of how far
 * each new midpoint lies from that average. tick updates both every turn, the spread starts at
 * 200, and isNeeded reports false.
 */
package synapse;

import java.awt.geom.Point2D;

public class AntiMirrorSystem extends Module
{
	private BaseBot bot;
	private Point2D.Double averageMidpoint;
	private double averageError;
	private final double depth, weight;
	
	public AntiMirrorSystem(BaseBot bb)
	{
		this.bot = bb;
		depth = 20;
		weight = 1;
		this.averageError = 200;
		active = false;
	}
	public void tick()
	{
		updateStats();
	}
	
	public void updateStats()
	{
		Point2D.Double midpoint = new Point2D.Double();
		midpoint.x = .5 * (this.bot.location.x + this.bot.target.location.x);
		midpoint.y = .5 * (this.bot.location.y + this.bot.target.location.y);
		
		// On the first call the average is the current midpoint itself, so the first error is 0.
		if(this.averageMidpoint == null)
				this.averageMidpoint = midpoint;
				
		double error = midpoint.distance(this.averageMidpoint);
		
		// With depth 20 and weight 1, each sample counts 1/21: from 200, an error of 0 gives about
		// 190.5.
		this.averageError = (this.averageError * this.depth + error * this.weight)/(this.depth + this.weight);
		
		this.averageMidpoint.x = (this.averageMidpoint.x * this.depth + midpoint.x * this.weight)/(this.depth + this.weight);
		this.averageMidpoint.y = (this.averageMidpoint.y * this.depth + midpoint.y * this.weight)/(this.depth + this.weight);
	}
	
	public boolean isNeeded()
	{
		return false;
	}
	public final String toString()
	{
		return "AntiMirrorSystem 1.0";
	}
}
