/*
 * Wave-surfing movement module: each time the target's energy drops it records an enemy wave
 * tagged with the best-scoring segmentation, learns from waves that pass or hit, and steers toward
 * the least dangerous spot. On every tick it first updates the shared static segmentations, even
 * while inactive. Then, if active, it simulates driving in both orbit directions one tick at a
 * time with BotState.iterate, scores each predicted position against the nearest one or two waves,
 * and turns toward the lowest-danger direction. The axes and segmentations are static and built
 * only once, so learned profiles outlive a single instance, while waves and predicted positions
 * belong to each instance.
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
import robocode.BulletHitBulletEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;
import synapse.segmentation.WallDistance;

public class AutoSurfer extends Module {

	private BaseBot bot;

	/**
	 * Enemy waves in flight, in Wave's ordering; tick surfs the first one or two, and a wave is
	 * removed once it has passed or a matching bullet is registered.
	 */
	private TreeSet<Wave> waves = new TreeSet<Wave>();

	/**
	 * Predicted states from the last tick: counter-clockwise states at the front, the current
	 * state, then clockwise states at the end; only doPaint reads it.
	 */
	private LinkedList<BotState> positions = new LinkedList<BotState>();

	/**
	 * Preferred enemy distance used by smoothHeading and by the no-wave danger; reset to 400
	 * whenever a wave is surfed, and dropped to 150 when no wave is in flight in a one-on-one
	 * while our energy is between 0.1 and 100.
	 */
	private static double favoriteDistance;

	/**
	 * Orbit direction chosen on the previous tick, +1 or -1.
	 */
	private int clockwise = 1;

	/**
	 * Segment index of every segmentation: row 0 for the latest tick, row 1 for the tick before,
	 * shifted once per tick.
	 */
	private static int[][] indices;

	/**
	 * Battlefield walls, moved 20 px inwards, used for wall smoothing.
	 **/
	private static double N, S, E, W;

	private static LinkedList<Axis> axes;

	/**
	 * One entry per subset of axes, indexed by bitmask: bit d set means axes.get(d) is included.
	 */
	private static Segmentation[] segments;

	public AutoSurfer(BaseBot bot) {
		this.bot = bot;

		// Inner bounds are recomputed for each instance, while the segmentations below are built
		// only once.
		S = 20;
		W = 20;
		N = bot.getBattleFieldHeight() - 20;
		E = bot.getBattleFieldWidth() - 20;
		favoriteDistance = 400.0D;
		if (segments == null) {
			axes = new LinkedList<Axis>();
			axes.add(new Velocity(12));
			axes.add(new Acceleration(2));
			axes.add(new LastStopped(5));
			axes.add(new WallDistance(bot, 5));
			// One segmentation for every subset of the axes
			segments = new Segmentation[1 << axes.size()];
			for (int i = 0; i < segments.length; ++i) {
				LinkedList<Axis> dims = new LinkedList<Axis>();
				// Bit d of i selects axis d, e.g. i = 5 (binary 0101) gives Velocity and
				// LastStopped, and i = 0 gives no axes.
				for (int d = 0; d < axes.size(); ++d)
					if ((i & (1 << d)) > 0) {
						dims.add(axes.get(d));
					}

				// Each segmentation holds 32 guess-factor buckets over its chosen axes, matching
				// the 32-bucket loops in getDanger and doPaint.
				segments[i] = new Segmentation(32, dims.toArray(new Axis[0]), 4);
			}

			// Seeds the axis-free segmentation with a hit at guess factor 0 for index 0 before any
			// real bullet is registered.
			segments[0].registerHit(0, 0, false);
		}
		// Both rows start at index 0 for every segmentation until two ticks have been processed.
		indices = new int[2][segments.length];
	}

	@Override
	public final String toString() {
		return "AutoSurfer 1";
	}

	/**
	 * Order matters: the wave for a detected shot is built from indices[1] before this tick's
	 * indices are shifted in.
	 */
	@Override
	public void tick() {


		/**
		 * An energy drop of the enemy means it has fired: create a Wave object for that bullet.
		 **/
		if (bot.target.energyDrop > 0.0D) {

			// Detect direction
			int direct = bot.oldOldVelocity * Math.sin(bot.heading
					- Util.absoluteBearing(bot.oldOldLocation, bot.target.oldOldLocation)) > 0 ? -1 : 1;

			// Starting at 0 keeps segmentation 0 with index 0 unless some fitness is strictly
			// positive.
			double bestFitness = 0.0D;
			int bestSegmentation = 0;
			int bestIndex = 0;

			// Find the segmentation with the best fitness
			for (int i = 0; i < segments.length; ++i) {
				double fitness;
				// indices[1] still holds the indices from two ticks back here, since the shift
				// happens further down, matching the two-tick-old positions used for the
				// direction.
				if ((fitness = segments[i].getFitness(indices[1][i])) > bestFitness) {
					bestFitness = fitness;
					bestSegmentation = i;
					bestIndex = indices[1][i];
				}
			}

			// Create the wave of the bullet, and add it to the waves set.
			Wave newWave = new Wave(bot.target, bot.oldOldLocation, direct,
					bestSegmentation, indices[1], bestIndex);

			newWave.fired = true;

			waves.add(newWave);

		}
		long time = bot.time;

		// Remove the waves that have passed AutoSurfer.
		for (Iterator<Wave> it = waves.iterator(); it.hasNext();) {
			Wave wave = it.next();
			// A wave counts as passed once its radius exceeds our distance from its origin by 20
			// px; e.g. speed 14 after 30 ticks gives radius 420, so a bot 390 px away drops it.
			if ((time - wave.ctime) * wave.velocity > wave.origin
					.distance(bot.location) + 20.0D) {

				// Reaching here without a matching bullet records a success for the segmentation
				// and segment the wave was tagged with.
				segments[wave.segmentation].registerSuccess(wave.bestSegment);

				it.remove();
			}
		}

		// Segment indices of this tick
		int[] newIndices = new int[segments.length];

		for (int i = 0; i < segments.length; ++i) {
			newIndices[i] = segments[i].getIndex(bot);
		}

		// Rows are swapped by reference and each tick gets a fresh array, so an array handed to a
		// Wave earlier is never overwritten here.
		indices[1] = indices[0];
		indices[0] = newIndices;

		/** Executes the rest *ONLY IF* AutoSurfer is active. **/
		if (!active)
			return;

		// The wave bookkeeping above has already run whether or not the module is active; only
		// steering follows.
		Wave surfWave = null;
		Wave surfWave2 = null;

		// With no wave, surfWave stays null and getDanger and smoothHeading fall back to keeping
		// distance around the target.
		if (waves.isEmpty()) {
			if (bot.getOthers() == 1 && bot.target != null) {
				/**
				 * With a single enemy left: ram it when it is disabled, otherwise keep a closer distance while
				 * damaged.
				 **/
				if (Utils.isNear(bot.target.energy, 0.0D)) {
					// Clearing positions keeps doPaint from marking stale predictions while we
					// drive straight to the target.
					positions.clear();
					bot.goTo(bot.target.location.x, bot.target.location.y);
					return;
				} else {
					if (bot.getEnergy() < 100.0D && bot.getEnergy() > 0.1D) {
						// Stays 150 until a wave appears, since only the wave branch resets it.
						favoriteDistance = 150.0D;
					}
				}
			} else {
				if (bot.getOthers() == 0) {
					// No enemies remain, so movement stops and no prediction is made.
					bot.setAhead(0.0D);
					return;
				}
			}
		} else {
			favoriteDistance = 400.0D;
			// skip the first wave if it is about to pass, and also consider the wave after it
			surfWave = waves.first();
			// A wave within 8 px of reaching us is skipped, the same 8 px margin getDanger uses;
			// surfWave becomes null if it was the last one.
			if (surfWave.velocity * (bot.time - surfWave.ctime) + 8.0D > bot.location.distance(surfWave.origin)) {
				surfWave = waves.higher(surfWave);
			}
			if (surfWave != null) {
				surfWave2 = waves.higher(surfWave);
			}
		}
		BotState now = new BotState(bot);
		// Keeps the previous orbit direction while our speed is dropping and reverses it
		// otherwise; this matters only when neither loop yields a usable state and now stays the
		// best.
		now.clockwise = Math.abs(bot.oldVelocity) > Math.abs(bot.velocity) ? clockwise
				: -clockwise;
		// now is stored but never compared against minDanger, so it is chosen only when both loops
		// stop at their first step.
		now.danger = getDanger(surfWave, now.location, bot.time);
		positions.clear();
		positions.add(now);

		double minDanger = Double.MAX_VALUE;

		BotState state;
		BotState bestState = state = now;

		/**
		 * Predict the positions when surfing clockwise
		 */
		while (true) {
			// Each step simulates one tick along the wall-smoothed clockwise heading; the loop
			// ends at the first state getDanger rejects, which is not stored.
			state = state.iterate(smoothHeading(state.location, surfWave, 1));
			state.clockwise = 1;
			if ((state.danger = getDanger(surfWave, state.location, state.time)) == -1.0D) {
				break;
			}
			double danger;
			// When the second wave also covers this state, both dangers are blended with weights
			// equal to the squared fraction of the distance each wave has covered; e.g. fractions
			// 0.9 and 0.3 give weights 0.81 and 0.09, so the nearer wave supplies 90 percent.
			if ((surfWave2 != null) && (danger = getDanger(surfWave2, state.location, state.time)) != -1.0D) {
				double dist1 = (state.time - surfWave.ctime) * surfWave.velocity
						/ surfWave.origin.distance(state.location);
				double dist2 = (state.time - surfWave2.ctime) * surfWave2.velocity
						/ surfWave2.origin.distance(state.location);

				state.danger = (dist1 * dist1 * state.danger + dist2 * dist2 * danger)
						/ (dist1 * dist1 + dist2 * dist2);
			}
			// Clockwise states are appended, so the list ends at the farthest clockwise
			// prediction.
			positions.addLast(state);
			if (state.danger < minDanger) {
				minDanger = state.danger;
				bestState = state;
			}
		}
		state = now;

		/**
		 * Predict the positions when surfing counter-clockwise
		 */
		while (true) {
			// Mirror of the clockwise loop, with states prepended so positions runs from the
			// counter-clockwise end to the clockwise end.
			state = state.iterate(smoothHeading(state.location, surfWave, -1));
			state.clockwise = -1;
			if ((state.danger = getDanger(surfWave, state.location, state.time)) == -1.0D) {
				break;
			}
			double danger;
			if ((surfWave2 != null) && (danger = getDanger(surfWave2, state.location, state.time)) != -1.0D) {
				double dist1 = (state.time - surfWave.ctime) * surfWave.velocity
						/ surfWave.origin.distance(state.location);
				double dist2 = (state.time - surfWave2.ctime) * surfWave2.velocity
						/ surfWave2.origin.distance(state.location);

				state.danger = (dist1 * dist1 * state.danger + dist2 * dist2 * danger)
						/ (dist1 * dist1 + dist2 * dist2);
			}
			positions.addFirst(state);
			if (state.danger < minDanger) {
				minDanger = state.danger;
				bestState = state;
			}
		}

		// Strict comparison keeps the earlier state on ties, so a clockwise state wins over an
		// equal counter-clockwise one.
		this.clockwise = bestState.clockwise;

		// Only the direction of the best state is used: we steer along the smoothed heading at our
		// actual location, not toward bestState's position.
		double angle = Utils.normalRelativeAngle(smoothHeading(bot.location, surfWave,
				bestState.clockwise) - bot.getHeadingRadians());

		// backAsFrontAhead supplies the sign that picks forward or reverse driving, and the 200 px
		// target is renewed every tick.
		bot.setTurnRightRadians(Util.backAsFrontTurn(angle));
		bot.setAhead(200 * Util.backAsFrontAhead(angle));
	}

	/**
	 * Returns -1 to stop a prediction: within 36 px of the target, once the wave front is within 8
	 * px, or, with no wave, beyond 25 ticks ahead, within 15 px of favoriteDistance, or with the
	 * target dead. Otherwise, with no wave the danger is the distance error from favoriteDistance;
	 * with a wave it is the normalised bucket weight covered by our body's angular span, divided
	 * by that span.
	 */
	private double getDanger(Wave thisWave, Point2D.Double location, long now) {

		double distFromMe, distFromWave;

		// Too close to the enemy
		if ((distFromMe = location.distance(bot.target.location)) < 36.0D) {
			return -1.0D;
		} else if (thisWave == null) {
			if ((now - bot.time > 25L) || (Math.abs(distFromMe - favoriteDistance) < 15.0D) || (!bot.target.live)) {
				return -1.0D;
			}
			return Math.abs(distFromMe - favoriteDistance);
		}
		if ((thisWave.velocity * (now - thisWave.ctime) + 8.0D) < (distFromWave = thisWave.origin
				.distance(location))) {
			// Folds the bearing into an offset from the nearest axis in [0, PI/4]; e.g. a bearing
			// of 100 degrees gives (280 mod 90) = 10 degrees.
			double angle = (Util.absoluteBearing(thisWave.origin, location) + Math.PI) % (Math.PI / 2D);
			if (angle > Math.PI / 4D) {
				angle = Math.PI / 2D - angle;
			}

			// Angular width of our 36 px body at this distance, with the 18 px half-width
			// stretched by 1/cos of that offset; e.g. offset 0 at 400 px gives 2*atan(0.045),
			// about 0.09 rad.
			double angleToEscape = 2D * Math.atan(18D / Math.cos(angle) / distFromWave);

			/** Get guess factor from Wave **/
			double angleFromCenter = Wave.getGuessFactor(thisWave, location.x, location.y)
					* thisWave.extent / 2D + thisWave.heading;

			// The body's span is centred on the angle that this location's guess factor maps to.
			double fleeAngle1 = angleFromCenter - angleToEscape / 2D;
			double fleeAngle2 = angleFromCenter + angleToEscape / 2D;

			double sum = 0;

			// Dividing by the segment's maximum makes each fully covered bucket contribute at most
			// 1.
			double[] buckets = segments[thisWave.segmentation].getBuckets(thisWave.bestSegment);
			double bestf = segments[thisWave.segmentation].getMaximum(thisWave.bestSegment);

			// Bucket i spans extent/32 from heading + extent*(i/32 - 0.5); only buckets
			// overlapping the flee interval count, partly covered ones by the covered fraction,
			// e.g. a bucket whose first quarter lies outside adds 0.75*f.
			for (int i = 0; i < 32; i++) {
				double angle1;
				if ((angle1 = thisWave.heading + thisWave.extent * (i / 32D - 0.5D))
						+ thisWave.extent / 32D > fleeAngle1 && angle1 < fleeAngle2) {
					double f = buckets[i] / bestf;

					if (angle1 < fleeAngle1) {
						// The min also handles a flee interval lying entirely inside this one
						// bucket.
						sum += f * (Math.min(angle1 + thisWave.extent / 32D, fleeAngle2) - fleeAngle1) * 32D / thisWave.extent;
					} else if (angle1 + thisWave.extent / 32D > fleeAngle2) {
						sum += f * (fleeAngle2 - angle1) * 32D / thisWave.extent;
					} else {
						sum += f;
					}
				}
			}
			// Result is covered bucket weight per radian of body width.
			return sum / angleToEscape;
		}
		// The wave has already reached this location, so the prediction stops here.
		return -1D;
	}

	/**
	 * Returns the surfing heading at the given location, smoothed along the walls.
	 * 
	 * @param location
	 * @param thisWave
	 * @param dir
	 * @return
	 */
	private double smoothHeading(Point2D.Double location, Wave thisWave, int dir) {
		if (thisWave != null) {
			// Multiplying by the wave's clockwise makes dir relative to that wave.
			dir *= thisWave.clockwise;
		}
		double distFrom = bot.target.location.distance(location);

		// The base heading points away from the wave origin, or from the target with no wave,
		// turned by 90 degrees times distance/favoriteDistance clamped to 0.5..1.5 while the
		// target lives; e.g. 200 px with favorite 400 gives 45 degrees, leaning away, and 600 px
		// gives 135 degrees, leaning in.
		double angle = Util.absoluteBearing((thisWave != null ? thisWave.origin
				: bot.target.location), location)
				+ 0.5 * Math.PI * dir
				* (bot.target.live ? (Util.limit(0.5D, distFrom / favoriteDistance, 1.5D))
						: 1);

		// Each call rotates the frame so one wall plays the west wall in smoothWest, then rotates
		// back; walls are passed north, east, south, west and back again, so a correction at one
		// wall is rechecked against the others, as in corners.
		angle = smoothWest(N - location.getY(), angle - 0.5D * Math.PI, dir) + 0.5D
				* Math.PI;
		angle = smoothWest(E - location.getX(), angle + Math.PI, dir) - Math.PI;
		angle = smoothWest(location.getY() - S, angle + 0.5D * Math.PI, dir) - 0.5 * Math.PI;
		angle = smoothWest(location.getX() - W, angle, dir);
		angle = smoothWest(location.getY() - S, angle + 0.5D * Math.PI, dir) - 0.5 * Math.PI;
		angle = smoothWest(E - location.getX(), angle + Math.PI, dir) - Math.PI;
		angle = smoothWest(N - location.getY(), angle - 0.5D * Math.PI, dir) + 0.5D
				* Math.PI;

		return angle;
	}

	/**
	 * When 160 times the heading's westward component exceeds the distance smooth to the boundary,
	 * returns the heading whose westward component is exactly smooth/160, rotated per dir; e.g.
	 * smooth 80 with dir 1 gives -30 degrees, and smooth 0 gives a heading parallel to the wall.
	 */
	private static double smoothWest(double smooth, double angle, int dir) {
		if ((smooth < 160.0D) && (smooth < -160.0D * Math.sin(angle))) {
			return Math.acos(smooth * dir / 160.0D) - 0.5D * Math.PI * dir;
		}
		return angle;
	}

	/** Learns from enemy bullets that hit us or one of our bullets **/
	@Override
	public void useEvent(Event e) {

		// Only one-on-one, where any enemy bullet comes from the single opponent; for
		// BulletHitBulletEvent, getHitBullet is the enemy bullet our shot met.
		if (e instanceof HitByBulletEvent && bot.getOthers() == 1) {
			registerHit(((HitByBulletEvent) e).getBullet());
		} else if (e instanceof BulletHitBulletEvent && bot.getOthers() == 1) {
			registerHit(((BulletHitBulletEvent) e).getHitBullet());
		}

	}

	/**
	 * A wave matches when speed and power agree and the bullet lies within 50 px of the wave's
	 * current radius; each segmentation learns the bullet's guess factor at the index the wave
	 * stored for it, in segments order. Only the first match is consumed, and an unmatched bullet
	 * teaches nothing.
	 */
	private void registerHit(Bullet bullet) {

		/**
		 * Finds the wave the bullet belongs to, updates the movement profile of every segmentation with the hit and
		 * removes the wave.
		 **/
		for (Iterator<Wave> it = waves.iterator(); it.hasNext();) {
			Wave wave = it.next();
			if ((Utils.isNear(bullet.getVelocity(), wave.velocity))
					&& (Utils.isNear(bullet.getPower(), wave.power))
					&& (Math.abs(wave.origin.distance(bullet.getX(), bullet.getY())
							- (bot.time - wave.ctime) * wave.velocity) < 50.0D)) {
				int c = 0;
				for (Segmentation s : segments) {
					s.registerHit(Wave.getGuessFactor(wave, bullet.getX(), bullet
							.getY()), wave.indices[(c++)], false);
				}
				it.remove();
				break;
			}
		}
	}

	/**
	 * In one-on-one, each wave's 32 buckets become arc pieces about 4 px outside its front, with
	 * opacity from 45 to 100 percent and thickness growing with normalised danger.
	 */
	@Override
	public void doPaint(Graphics2D g) {

		/** AutoSurfer is only painted if active. **/
		if (!active) {
			return;
		}
		g.setStroke(new BasicStroke(0));

		/**
		 * Paints every wave with its buckets, shaded and thickened by their danger.
		 **/
		if (bot.getOthers() == 1) {

			double now = bot.getTime();

			for (Wave wave : waves) {

				double dist = (now - wave.ctime) * wave.velocity;
				double interval = wave.extent / 32D;

				for (int i = 0; i < 32; i++) {
					// Robocode angles run clockwise from north, so x uses sin and y uses cos.
					double angle1 = wave.heading + wave.clockwise
							* (i * interval - wave.extent / 2D);
					double danger = segments[wave.segmentation].getBuckets(wave.bestSegment)[i]
							/ segments[wave.segmentation].getMaximum(wave.bestSegment);
					g.setColor(new Color(223, 218, 169,(int) (255 * (0.45D + danger * 0.55D))));
					double thickness = danger * 2D;
					g.fillPolygon(new int[] {
							(int) (wave.origin.x + (dist + 4.5D + thickness)
									* Math.sin(angle1)),
							(int) (wave.origin.x + (dist + 3.5D - thickness)
									* Math.sin(angle1)),
							(int) (wave.origin.x + (dist + 3.5D - thickness)
									* Math.sin(angle1 + interval)),
							(int) (wave.origin.x + (dist + 4.5D + thickness)
									* Math.sin(angle1 + interval)) }, new int[] {
							(int) (wave.origin.y + (dist + 4.5D + thickness)
									* Math.cos(angle1)),
							(int) (wave.origin.y + (dist + 3.5D - thickness)
									* Math.cos(angle1)),
							(int) (wave.origin.y + (dist + 3.5D - thickness)
									* Math.cos(angle1 + interval)),
							(int) (wave.origin.y + (dist + 4.5D + thickness)
									* Math.cos(angle1 + interval)) }, 4);
				}

				g.setColor(Color.GRAY);
				// Each " / "-separated part of the segmentation's text is drawn beside the wave's
				// edge, offset 10 px per line along y.
				String[] lines = segments[wave.segmentation].toString().split(
						" / ");
				for (int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], (int) (wave.origin.x + (dist + 2D)
							* Math.sin(wave.heading + wave.extent / 2D)),
							(int) (wave.origin.y + (dist + 2D)
									* Math.cos(wave.heading + wave.extent / 2D))
									- i * 10);
				}
			}

			/** Marks both ends of the predicted positions with a gray oval **/
			if (!positions.isEmpty()) {
				g.setColor(Color.GRAY);
				g.setStroke(new BasicStroke(2));
				g.drawOval((int) positions.getFirst().location.x - 4, (int) positions.getFirst().location.y
						- 4, 8, 8);
				g.drawOval((int) positions.getLast().location.x - 4, (int) positions.getLast().location.y
						- 4, 8, 8);
			}
		}
	}
}
