/*
 * Snapshot of one robot's position, heading, velocity and tick, stepped forward one tick at a time
 * by iterate to predict movement; danger and clockwise are filled in by the surfing prediction.
 */
package synapse;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

public class BotState implements Cloneable {
	Point2D.Double location;
	private double heading;
	private double velocity;
	double danger;
	long time;
	int clockwise;

	/**
	 * Clones l so later changes to the caller's point do not move this state.
	 */
	public BotState(Point2D.Double l, double h, double v, int c, long t) {
		location = (Point2D.Double) l.clone();
		heading = h;
		velocity = v;
		clockwise = c;
		time = t;
	}

	public BotState(AdvancedRobot r) {
		location = new Point2D.Double(r.getX(), r.getY());
		heading = r.getHeadingRadians();
		velocity = r.getVelocity();
		clockwise = 1;
		time = r.getTime();
	}

	/**
	 * Simulates one tick toward direction: turn is capped at the maximum rate, speed grows by
	 * ACCELERATION when the wanted drive sense matches the current one and drops by DECELERATION
	 * otherwise, clamped to MAX_VELOCITY, and the move uses the new heading. Zero velocity counts
	 * as forward; e.g. velocity -3 wanting forward gives -3 + (-1)(-2) = -1.
	 */
	public BotState iterate(double direction) {
		int sign = velocity < 0.0 ? -1 : 1;
		double front = Utils.normalRelativeAngle(direction - heading);
		double turn = Util.backAsFrontTurn(front);
		turn = Util.limit(-Rules.MAX_TURN_RATE_RADIANS, turn,
				Rules.MAX_TURN_RATE_RADIANS);
		double acc = Util.backAsFrontAhead(front) == sign ? Rules.ACCELERATION : -Rules.DECELERATION;
		double v = Util.limit(-Rules.MAX_VELOCITY, velocity + sign * acc, Rules.MAX_VELOCITY);
		Point2D.Double l = new Point2D.Double(location.x + v
				* Math.sin(heading + turn), location.y + v
				* Math.cos(heading + turn));
		return new BotState(l, heading + turn, v, clockwise, time + 1);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public final String toString() {
		return "" + (int) location.x + "/" + (int) location.y;
	}
}
