/*
 * Lets tests run modules on a BaseBot without the engine. The constructor fills BaseBot's own
 * position, heading, speed and target map, and the getters return that state or fixed field, gun
 * and opponent figures. The starting target sits at Integer.MAX_VALUE distance, a placeholder that
 * the scan tests expect the first enemy to replace.
 */
package synapse;

import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
 * A BaseBot outside a battle: it stands where the test puts it, on an 800x600 field, with its gun
 * still cooling.
 */
class BotDouble extends BaseBot {
	/**
	 * Opponent count returned by getOthers; tests may change it.
	 */
	int others = 1;

	BotDouble(double x, double y, double heading, double velocity) {
		location = new Point2D.Double(x, y);
		this.heading = heading;
		this.velocity = velocity;
		targets = new Hashtable<String, Enemy>();
		target = new Enemy();
		target.distance = Integer.MAX_VALUE;
	}

	@Override
	public double getX() {
		return location.x;
	}

	@Override
	public double getY() {
		return location.y;
	}

	@Override
	public double getHeadingRadians() {
		return heading;
	}

	@Override
	public double getVelocity() {
		return velocity;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public int getOthers() {
		return others;
	}

	@Override
	public double getBattleFieldWidth() {
		return 800;
	}

	@Override
	public double getBattleFieldHeight() {
		return 600;
	}

	@Override
	public double getGunHeat() {
		// At a cooling rate of 0.1, heat 0.05 is gone after one more turn.
		return 0.05;
	}

	@Override
	public double getGunCoolingRate() {
		return 0.1;
	}

	@Override
	public double getGunTurnRemaining() {
		return 20;
	}

	@Override
	protected void onWin() {
	}
}
