/*
 * Plain record of what is known about one enemy from scans, holding the last three locations,
 * energy drop and liveness that the movement code reads, plus a straight-line extrapolation of its
 * position.
 */
package synapse;

import java.awt.geom.Point2D;

public class Enemy {

	String name;

	public double bearing = 0;

	public double heading = 0;

	public double oldVelocity = 0;

	public double velocity = 0;

	public double distance;

	public double energy;

	/**
	 * A positive value is read by AutoSurfer as the enemy having fired.
	 */
	public double energyDrop;

	public Point2D.Double location ;

	public Point2D.Double oldLocation;

	public Point2D.Double oldOldLocation ;

	public long ctime;

	public long oldCtime;

	public long lastHitMe;

	public long lastStopped;

	public boolean live;

	public Enemy() {
		oldVelocity = 0;
		location = new Point2D.Double(0, 0);
		oldLocation = new Point2D.Double(0, 0);
		oldOldLocation = new Point2D.Double(0, 0);
		distance = 0;
		energy = 100;
		lastHitMe = 0;
		ctime = 0;
		oldCtime = 0;
		// velocity is still 0 here, so lastStopped starts at ctime, 0, when every robot stands
		// still. Intel updates it from each scan.
		if (oldVelocity * velocity <= 0)
			lastStopped = ctime;
	}
	
	/**
	 * Extrapolates from the scan at ctime along the current heading at constant speed, with no
	 * turning or acceleration; e.g. heading 0 and velocity 8 two ticks later moves y up by 16. An
	 * earlier time gives a point behind.
	 */
	public Point2D.Double guessPosition(long time) {

		double dt = time - ctime;

		double y = location.y + Math.cos(heading) * velocity * dt;
		double x = location.x + Math.sin(heading) * velocity * dt;
		
		return new Point2D.Double(x, y);
	}

	@Override
	public final String toString() {
		return name + " at " + location.x + "," + location.y + " @ "
				+ velocity +"ppf";
	}
}
