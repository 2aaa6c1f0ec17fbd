/*
 * Aims and fires a guess-factor gun that draws on every combination of three segmentation axes and
 * picks, for each shot, the segmentation and segment with the highest fitness. Each active tick
 * aims, may fire, and records a Wave holding every segmentation's current segment index. Once a
 * wave has travelled past the target, manageWaves feeds the target's guess factor to every
 * segmentation. BulletHitEvents are matched back to fired waves to credit the segment that chose
 * the shot. The segmentations are static and shared by every instance, and are cleared when a
 * later instance is built.
 */
package synapse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.Rules;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;

public class AutoSegmentedGun extends Module
{
	// Static declarations
	private static Segmentation[] segments;
	/**
	 * Bit j of a segments index says whether axis j is used, so index 0 uses no axis and index 7
	 * uses all three.
	 */
	private static LinkedList<Axis> axes;
	
	// Local gun-specific environment declarations
	private BaseBot bot;
	private double power;
	/**
	 * Set by doAiming and copied into each wave so that later hits are credited to them; they keep
	 * their last values on ticks without a fine aim.
	 */
	private int firingSegmentation, firingSegment;
	/**
	 * Waves still travelling; manageWaves removes each once it has passed the target.
	 */
	private TreeSet<Wave> waves = new TreeSet<Wave>();
	private Point2D.Double locationNextTurn;
	
	public AutoSegmentedGun(BaseBot bb)
	{
		this.bot          = bb;
		
		if(segments == null)
		{
			axes = new LinkedList<Axis>();
			axes.add(new Velocity());
			axes.add(new Acceleration());
			axes.add(new LastStopped());

			// Three axes give 1 << 3 = 8 segmentations.
			segments = new Segmentation[1 << axes.size()];
			for(int i = 0; i < segments.length; i++)
			{
				LinkedList<Axis> myAxes = new LinkedList<Axis>();
				for(int j = 0; j < axes.size(); j++)
					if((i & (1 << j)) > 0) myAxes.add(axes.get(j));
				// 64 buckets, the same count doPaint assumes when it draws them.
				segments[i] = new Segmentation(64, myAxes.toArray(new Axis[0]), 50);
			}
	
			// Give the nonsegment (zero axes) an initial hit to form a foundation for the data
			segments[0].registerHit(0.0, 0, true);
		}
		else
		{
			// Wipe out any spurious data from a previous game
			for(Segmentation s : segments)
				s.clearHits();
		}
	}
	public final String toString()
	{
		return "AutoSegmentedGun 1.0";
	}
	private void doAiming(boolean good)
	{
		// While the gun is too hot to fire soon, it only points straight at the target.
		if(!good)
		{
			bot.setTurnGunRightRadians(														//
				Utils.normalRelativeAngle(													//
				Util.absoluteBearing(bot.location, bot.target.location) - bot.getGunHeadingRadians()));
		}
		else
		{
			// Determine the best pair of (segmentation, segment) from all the segmentations available to us
			double bestFitness = 0;
			this.firingSegmentation = 0;
			this.firingSegment = 0;
			// The comparison is strict and starts from 0, so segmentation 0, segment 0 is kept
			// when no fitness is positive, and ties keep the lower index.
			for(int i = 0; i < segments.length; i++)
			{
				int seg = segments[i].getIndex(bot.target);
				double fit = segments[i].getFitness(seg);
				if(fit > bestFitness)
				{
					firingSegmentation = i;
					firingSegment = seg;
					bestFitness = fit;
				}
			}
			
			// Get the index of the "best bucket"
			double[] buckets = segments[firingSegmentation].getBuckets(firingSegment);
			// Defaults to the middle bucket (head-on) when every bucket is 0; ties keep the first
			// maximum.
			int bestBucket = buckets.length/2;
			double maxBucketValue = 0;
			for(int i = 0; i < buckets.length; i++)
			{
				if(buckets[i] > maxBucketValue) 
				{
					maxBucketValue = buckets[i];
					bestBucket = i;
				}
			}
			
			// Decide a firepower value based on how long we've been shooting and how much energy we have 
			double shots = segments[firingSegmentation].getShots(firingSegment);
			double hitRatio = segments[firingSegmentation].getHitRatio(firingSegment);
			// Below 25 energy the power is scaled down, e.g. energy 10 gives 0.4.
			double powerOptimizeMultiplier = bot.getEnergy() < 25 ? bot.getEnergy()/25 : 1;
			// After more than 8 shots at over 25% hits, hit ratio 0.3 gives 2.35; otherwise power
			// falls with distance, e.g. 4 - 400/200 = 2.0.
			double powerModifier =  //
				shots > 8 && hitRatio > 0.25 ? //
				Math.min(hitRatio * 2.0 + 1.75, Rules.MAX_BULLET_POWER) : //
				Util.limit(Rules.MIN_BULLET_POWER, 4.0 - bot.target.distance / 200.0, Rules.MAX_BULLET_POWER);
			
			// Never more than the target's energy, and never below the rule minimum.
			power = Math.max(Rules.MIN_BULLET_POWER, Math.min(bot.target.energy, powerOptimizeMultiplier * powerModifier));
			
			// Offset of the best bucket from the center, in [-1, 1];
			// 1 maps to the maximum escape angle on one side, -1 to the other
			double offset = (2.0*(bestBucket + 0.5) / buckets.length) - 1.0;
			// At power 2 the bullet speed is 20 - 3*2 = 14, so the angle is asin(8/14), about
			// 0.608 radians.
			double maxEscapeAngle = Math.abs(Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(power)));
			// The sign of the target's lateral velocity, taken against the line to the bot, flips
			// the offset so that it follows the target's direction of travel.
			int orientation =
				(bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, bot.location)) > 0.0)
				? -1
				: 1;

			double t = (orientation * (offset * maxEscapeAngle));
			

			// Turn the gun to the offset from the target's bearing in the bucket of the segmentation
			double base = bot.target.bearing + bot.heading;
			this.bot.setTurnGunRightRadians(Utils.normalRelativeAngle(base+t - bot.getGunHeadingRadians()));
		}
	}
	public void tick()
	{
		if(this.active)
		{
			// Position one turn ahead from the current velocity and heading, used as the wave
			// origin; a heading of 0 points along +y, hence sin for x and cos for y.
			locationNextTurn = new Point2D.Double();
			locationNextTurn.setLocation(bot.location);
			locationNextTurn.x += bot.getVelocity() * Math.sin(bot.getHeadingRadians());
			locationNextTurn.y += bot.getVelocity() * Math.cos(bot.getHeadingRadians());
			
			// Aim the gun
			if(bot.getGunHeat() > bot.getGunCoolingRate())
				doAiming(false);
			else if( bot.getGunHeat() > 0.0 && bot.getGunTurnRemaining() < 20)
				doAiming(true);
		
			// Log a wave including enemy movement
			int orientationInWave =
				(bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, bot.location)) > 0.0)
				? -1
				: 1;
		    
			// Indices are recorded for every segmentation on every tick, fired or not, so that all
			// of them learn from each wave.
			int[] indices = new int[segments.length];
			for(int i = 0; i < segments.length; i++)
				indices[i] = segments[i].getIndex(bot.target);
			
			Wave w = new Wave(
					locationNextTurn, bot.target.location, bot.time, this.power, orientationInWave,
					this.firingSegmentation, indices, this.firingSegment
			);
			
			// Actually pull the trigger!
			w.fired = (
				bot.getGunHeat() == 0.0 && //
				Utils.isNear(bot.getGunTurnRemaining(), 0.0) && //
				this.power > 0 && //
				bot.getEnergy() > power && //
				bot.target != null && !Utils.isNear(bot.target.energy, 0) &&//
				bot.target.name != null && !bot.target.name.contains("WaveSurfingChallengeBot")//
			);
			
			if(w.fired)
			{
				bot.setFire(this.power);
				bot.totalPowerFired += this.power;
				bot.shotsFired++;
			}
			
			// Record the wave
			waves.add(w);
		}
		
		// Manage all the waves...
		this.manageWaves();
	}

	private void manageWaves()
	{
		long currentTime = bot.time;
		Iterator<Wave> iter = waves.iterator();
		
		while(iter.hasNext())
		{
			Wave wave = iter.next();
			// Remove waves that have experienced collision from the list
			if(((currentTime - wave.ctime) * wave.velocity) > wave.origin.distance(bot.target.location))
			{
				int i = 0;
			  
				for (Segmentation segmentation : segments)
				{
					// Each segmentation logs the guess factor at its own recorded index; the flag
					// is true only for the segmentation that chose a fired shot.
					segmentation.registerHit(
						Wave.getGuessFactor(wave, bot.target.location.x, bot.target.location.y),
						wave.indices[i],
						wave.fired && i == wave.segmentation
					);
					i++;
				}
				
				// Destroy the wave lest it continue to accumulate and produce false data
				iter.remove();
			}
		}
	}

	public void useEvent(Event e)
	{
		if(e instanceof BulletHitEvent)
		{
			Bullet b = ((BulletHitEvent)e).getBullet();
			this.bot.totalPowerHit += b.getPower();
			this.bot.shotsHit++;
			
			// Find the wave that developed this bullet
			for(Wave w : waves)
			{
				// Matches on bullet speed and power, and on the bullet lying within 20 of the
				// wave's radius; more than one wave can match and be credited.
				if(//
					// Velocity matches
					Utils.isNear(b.getVelocity(), w.velocity) &&
					Utils.isNear(b.getPower(), w.power) &&
					Math.abs(
						w.origin.distance(b.getX(), b.getY())
						-
						(this.bot.time - w.ctime) * w.velocity
					) < 20 &&
					w.fired
				)
				{
					// Log it as a "best segmentation" choice
					this.segments[w.segmentation].registerSuccess(w.bestSegment);
				}
			}
		}
	}
	public void doPaint(Graphics2D g)
	{
		if(!active) return;
		
		g.setStroke(new BasicStroke(0));
		// Waves are drawn only when a single opponent remains.
		if(bot.getOthers() == 1)
		{
			double now = bot.getTime();

			for(Wave wave : waves)
			{
				if(wave.fired)
				{
					double sz = ((now - wave.ctime) * wave.velocity);
					// Each of the 64 buckets spans extent/64 radians, laid from -extent/2 onward
					// in the direction set by clockwise.
					double factorSize = wave.extent / 64.0;
					double peak = 5.0;
					double inner = 3.0;
					double laneWidth = 2.0;
					
					double[] buckets = this.segments[wave.segmentation].getBuckets(wave.bestSegment);
					double max = this.segments[wave.segmentation].getMaximum(wave.bestSegment);
					final int numBuckets = 64;
					
					for(int i = 0; i < numBuckets; i++)
					{
						double theta = wave.heading + wave.clockwise * (factorSize * i - wave.extent/2);
	
						// Normalised against the segment's maximum, so the peak bucket is 1 and is
						// drawn with full alpha, down to about 114 alpha at 0.
						double prob = (buckets[i]) / (max);
						
						Color c = new Color(255, 77, 0, (int)(255 * (0.45 + prob * 0.55)));
						g.setColor(c);
						
						// Each bucket is a quad from radius sz+inner-2*prob out to sz+peak+2*prob,
						// so stronger buckets are drawn thicker.
						int[] xs = new int[] {
							(int)(wave.origin.x + (sz + peak + laneWidth * prob) * Math.sin(theta)),
							(int)(wave.origin.x + (sz + inner - laneWidth * prob) * Math.sin(theta)),
							(int)(wave.origin.x + (sz + inner - laneWidth * prob) * Math.sin(theta + factorSize)),
							(int)(wave.origin.x + (sz + peak + laneWidth * prob) * Math.sin(theta + factorSize)),
						};
						
						int[] ys = new int[] {
							(int)(wave.origin.y + (sz + peak + laneWidth * prob) * Math.cos(theta)),
							(int)(wave.origin.y + (sz + inner - laneWidth * prob) * Math.cos(theta)),
							(int)(wave.origin.y + (sz + inner - laneWidth * prob) * Math.cos(theta + factorSize)),
							(int)(wave.origin.y + (sz + peak + laneWidth * prob) * Math.cos(theta + factorSize)),
						};
						g.fillPolygon(xs, ys, 4);
					}
					g.setColor(Color.GRAY);
					// Each " / " piece of the segmentation's text is drawn at the wave's edge,
					// stacked 10 units apart.
					String[] str = this.segments[wave.segmentation].toString().split(" / ");
					for(int i = 0; i < str.length; i++)
					{
						g.drawString(str[i], 
						(int)(wave.origin.x + (sz + 2) * Math.sin(wave.heading + wave.extent/2)),
						(int)(wave.origin.y + (sz + 2) * Math.cos(wave.heading + wave.extent/2))
						- i * 10
					);
					}
				}
			}
		}
	}
}
