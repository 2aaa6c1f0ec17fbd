/*
 * Base robot that keeps two ticks of history for our location and velocity and passes every event
 * it handles to each module in modules, in list order. The history fields change only through
 * updateInternalVars, which shifts them, so it should run once per tick before modules read them.
 * modules is not created here, so a subclass has to assign it before events arrive. Win and death
 * events also print accumulated shot statistics, and a win then calls the subclass's onWin.
 */
package synapse;

import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

public abstract class BaseBot extends AdvancedRobot {

	protected Vector<Module> modules;

	public Hashtable<String, Enemy> targets;

	public Enemy target;

	public Point2D.Double location; // Our location

	public Point2D.Double oldLocation;

	public Point2D.Double oldOldLocation;

	public double velocity;

	public double oldVelocity;

	public double oldOldVelocity = 0;

	public double heading = 0;

	public int deadBots = 0;

	public int numForeignBots = 0;

	public long time = 0;

	/**
	 * Tick of the last velocity sign change or zero, set in updateInternalVars.
	 */
	public long lastStopped = 0;

	public long numTargetScans = 0;

	public long initializedTime;

	public long shotsFired = 0;

	public long shotsHit = 0;

	public double totalPowerFired = 0;

	public double totalPowerHit = 0;

	public long skippedTurns = 0;

	protected void updateInternalVars() {

		oldOldLocation = oldLocation;
		oldLocation = location;
		location = new Point2D.Double(getX(), getY());

		oldOldVelocity = oldVelocity;
		oldVelocity = velocity;
		velocity = getVelocity();

		heading = getHeadingRadians();

		time = getTime();

		// A product at or below zero means velocity changed sign or is zero, e.g. 2 then -1, or 0
		// then 8.
		if (oldVelocity * velocity <= 0) {
			lastStopped = time;
		}
	}

	/**
	 * Ratios print 0 until a shot is fired; power totals are rounded to three decimals and the
	 * average to two.
	 */
	protected final void printStats() {
		out.println("    <<< stats >>>\n    "
				+ shotsHit
				+ " of "
				+ shotsFired
				+ " shots fired hit ("
				+ (shotsFired > 0 ? Math.round(100.D * shotsHit / shotsFired)
						: 0)
				+ "%).\n    "
				+ Math.round(totalPowerHit * 1000.D) / 1000.D
				+ " of "
				+ Math.round(totalPowerFired * 1000.D) / 1000.D
				+ " power fired hit ("
				+ (shotsFired > 0 ? Math.round(totalPowerHit / totalPowerFired * 100.0) : 0)
				+ "%).\n    "
				+ "Average power was "
				+ (shotsFired > 0 ? Math.round(totalPowerFired / shotsFired * 100.D) / 100.D
						: 0));
	}

	protected abstract void onWin();

	/**
	 * Robocode headings are clockwise from north, hence atan2(x, y). tan of the angle turns toward
	 * either the point or its opposite, and cos makes the move reverse when the point is behind;
	 * e.g. a point straight behind gives tan(PI) = 0 turn and an ahead of minus the full distance.
	 * Returns the offset from us, not the absolute point.
	 */
	public Point2D.Double goTo(double x, double y) {
		x -= getX();
		y -= getY();
		double targetAngle = Math.atan2(x, y) - getHeadingRadians();
		setTurnRightRadians(Math.tan(targetAngle));

		setAhead(Math.hypot(x, y) * Math.cos(targetAngle));

		return new Point2D.Double(x, y);
	}

	/**
	 * Each handler hands the event to every module; modules pick the event types they use.
	 */
	public final void onBulletHit(BulletHitEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onBulletHitBullet(BulletHitBulletEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onHitByBullet(HitByBulletEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onHitRobot(HitRobotEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onHitWall(HitWallEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onRobotDeath(RobotDeathEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onScannedRobot(ScannedRobotEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	public final void onSkippedTurn(SkippedTurnEvent e) {

		for (Module m : modules)
			m.useEvent(e);
	}

	/**
	 * Modules see the win before the stats print and the subclass hook runs.
	 */
	public final void onWin(WinEvent e) {

		for (Module m : modules)
			m.useEvent(e);

		printStats();

		onWin();
	}

	public final void onDeath(DeathEvent e) {

		for (Module m : modules)
			m.useEvent(e);

		printStats();
	}
}
