package synapse;

import java.awt.Color;

import robocode.Event;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.util.Utils;

/**
 * SpotLight
 * The radar module: locks onto the target in duels, otherwise keeps all enemies' scans fresh.
 */
public class SpotLight extends Module {
	
	private BaseBot bot;
	
	/**
	 * -1 clockwise (from top view), 1 counter-clockwise
	 */
	private int scanDirection = 1;
	
	private Enemy leastFresh;

	/**
	 * Constructor provides this with a reference to our bot.
	 * @param b our bot
	 */
	public SpotLight(BaseBot b) {
		this.bot = b;
	}

	/** 
	 * Determine the target (lowest distance)
	 */
	public void acquireTarget() {
		// An enemy must be 100 closer to take over, which keeps the target from flickering between
		// similar distances.
		for (Enemy e : bot.targets.values())
			if (!bot.target.live || e.distance + 100 < bot.target.distance)
				bot.target = e;
	}

	/**
	 * Turns the radar for this turn.
	 */
	@Override
	public void tick() {
		if (bot.getOthers() == 1 && bot.target.live) {
			// Only one enemy left: turn the radar straight at the target, taking the shorter way
			// round.
			double angle = Utils.normalRelativeAngle(bot.getRadarHeadingRadians() - Util.absoluteBearing(bot.location, bot.target.location));
			bot.setTurnRadarLeftRadians(angle);
			return;
		}
		
		// Not every living enemy has been seen yet. 7 radians is more than one turn allows, so the
		// radar keeps turning at its full rate.
		if (bot.getOthers() > bot.targets.size() || bot.target == null) {
			// not all enemies known yet: keep spinning
			bot.setTurnRadarLeftRadians(7);
			return;
		}

		/*
		 * Scanning strategy:
		 * 1. Find out which target was scanned the longest time ago
		 * 2. Find the angle difference between the radar and that target
		 * 3. Widen the turn by the distance the target may have moved since
		 */
		boolean justScanned = false;
		if (leastFresh == null)
			leastFresh = bot.target;
		// Pick the live enemy scanned longest ago; on ties the later one in iteration order wins.
		// justScanned marks that the choice changed.
		for (Enemy e : bot.targets.values())
			if (e.live && e.ctime <= leastFresh.ctime && leastFresh != e) {
				justScanned = true;
				leastFresh = e;
			}

		double turnLeft;
		double deltaAngle;

		deltaAngle = Utils.normalRelativeAngle(bot.getRadarHeadingRadians() - Util.absoluteBearing(bot.location, leastFresh.location));
		// Widen by asin(8t / distance), where t is the turns since the scan plus the turns needed
		// to sweep there, and 8 is the top robot speed. Example: t=2 at distance 400 gives about
		// 0.04 rad. min(1, …) keeps asin defined.
		turnLeft = deltaAngle + Math.signum(deltaAngle)
		    * Math.asin(Math.min(1, (bot.time - leastFresh.ctime + Math.abs(deltaAngle) / (Rules.RADAR_TURN_RATE_RADIANS - Rules.GUN_TURN_RATE_RADIANS)) * Rules.MAX_VELOCITY / leastFresh.distance));

		// Same enemy and not seen this turn: keep sweeping at full rate in the last direction.
		if (!justScanned && leastFresh.ctime < bot.time) {
			bot.setTurnRadarLeftRadians(scanDirection * Rules.RADAR_TURN_RATE_RADIANS);
			return;
		}

		// A zero turn keeps the previous direction.
		scanDirection = (int)(Math.signum(turnLeft) == 0 ? scanDirection : Math.signum(turnLeft));
		bot.setTurnRadarLeftRadians(turnLeft);
	}

	/**
	 * Switches to the duel colours once only one enemy is left.
	 */	
	@Override
	public void useEvent(Event evt) {
		// duel mode
		if (evt instanceof RobotDeathEvent && bot.getOthers() == 1)
			setDuelColors();
	}

	@Override
	public final String toString() {
		return "SpotLight 1";
	}

	public void setDuelColors() {
		bot.setScanColor(new Color(0.3f, 0.3f, 0.3f));
	}
}
