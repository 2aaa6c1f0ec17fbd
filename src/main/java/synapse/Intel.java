/*
 * Keeps the enemy records in bot.targets current from Robocode events and chooses bot.target. Each
 * scan shifts an enemy's location history, works out its absolute position and records energyDrop,
 * the energy lost between scans. Bullet, collision and hit events correct the stored energy, so
 * the next energyDrop shows only what the enemy spent itself. A death marks the enemy dead and
 * removes it from the map, so the target can be replaced.
 */
package synapse;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

/**
 * Intel
 * 
 * This module gathers the information from scans and whatsnot.
 */

public class Intel extends Module {
	/**
	 * The bot whose targets map and target field are read and rewritten here.
	 */
	private BaseBot bot;
	
	/**
	  * Constructor -- giving our {@code Intel} access to our bot.
	  * @param b our bot
	  */
	public Intel(BaseBot b) {
		bot = b;
	}
	
	/**
	 * This is where the events and intel come from.
	 * We react on basically every event that might occur in our current environment
	 * and keep the enemy data up to date.
	 */
	@Override
	public void useEvent(Event evt) {
		// this event characterizes that we spent too much time on our current work
		if (evt instanceof SkippedTurnEvent) {
			System.out.println("Skipped turn" + evt.getTime());
			return;
		}

		// A dead enemy gets ctime Long.MAX_VALUE and live false before removal, because bot.target
		// may still point at the same object; the live flag lets a later scan replace it.
		if (evt instanceof RobotDeathEvent) {
			String name = ((RobotDeathEvent)evt).getName();
			Enemy enemy;
			if ((enemy = bot.targets.get(name)) != null) {
				enemy.ctime = Long.MAX_VALUE;
				enemy.live = false;
				bot.targets.remove(name);
			}
					
			return;
		}
		
		// This event activates our eyes ...
		if (evt instanceof ScannedRobotEvent) {
			ScannedRobotEvent scan = (ScannedRobotEvent)evt;
			Enemy enemy;

			// For a known enemy the history shifts one step (oldOld from old, old from current)
			// before the new position is written, and energyDrop is the stored energy minus the
			// scanned energy.
			if (bot.targets.containsKey(scan.getName())) {
				enemy = bot.targets.get(scan.getName());
				enemy.oldOldLocation.setLocation(enemy.oldLocation);
				enemy.oldLocation.setLocation(enemy.location);
				enemy.energyDrop = enemy.energy - scan.getEnergy();
				enemy.oldVelocity = enemy.velocity;
			} else {
				// A new enemy gets all three history points set to its first position, so code
				// reading oldLocation or oldOldLocation always finds a real point.
				enemy = new Enemy();
				bot.targets.put(scan.getName(), enemy);
				enemy.name = scan.getName();
				enemy.ctime = scan.getTime();
				enemy.location.x = bot.getX()
				    + Math.sin(bot.getHeadingRadians() + scan.getBearingRadians())
				    * scan.getDistance();
				enemy.location.y = bot.getY()
				    + Math.cos(bot.getHeadingRadians() + scan.getBearingRadians())
				    * scan.getDistance();
				enemy.oldLocation.setLocation(enemy.location);
				enemy.oldOldLocation.setLocation(enemy.oldLocation);
				enemy.oldVelocity = scan.getVelocity();

				System.out.println("new enemy sighted: " + enemy.name);
			}
		
			enemy.bearing = scan.getBearingRadians();
			// Robocode angles run clockwise from north, so sine gives x and cosine gives y: a bot
			// at (200,300) with heading 0, bearing pi/2 and distance 100 puts the enemy at
			// (300,300).
			enemy.location.x = bot.getX()
			    + Math.sin(bot.getHeadingRadians() + enemy.bearing)
			    * scan.getDistance();
			enemy.location.y = bot.getY()
			    + Math.cos(bot.getHeadingRadians() + enemy.bearing)
			    * scan.getDistance();
			
			enemy.energy = scan.getEnergy();
			enemy.distance = scan.getDistance();
			enemy.live = true;
			enemy.velocity = scan.getVelocity();
			enemy.heading = scan.getHeadingRadians();
			// A product at or below zero means the velocity reached zero or changed sign; for
			// example 8 and then -2 gives -16.
			if (enemy.oldVelocity * enemy.velocity <= 0)
				enemy.lastStopped = scan.getTime();

			// When the current target is scanned by name, the object stored in the map replaces
			// bot.target.
			if (scan.getName().equals(bot.target.name)) {
				bot.numTargetScans++;
				bot.target = enemy;
			}
			
			// Switches when this enemy is closer than 70% of the target's distance (target at 500,
			// switch below 350), when the target is dead, or when this enemy is disabled at zero
			// energy.
			if (enemy.distance < bot.target.distance * 0.7 || !bot.target.live  || enemy.energy == 0)
				bot.target = enemy;
			// A stop from above 2 on consecutive ticks is taken as a wall hit, and Robocode's wall
			// damage of |v|/2 - 1 is removed from energyDrop so it is not read as a shot; 8 to 0
			// removes 3. ctime still holds the previous scan time here, so it is updated only
			// afterwards.
			if (enemy.velocity == 0 && Math.abs(enemy.oldVelocity) > 2
			    && scan.getTime() - enemy.ctime == 1)
				enemy.energyDrop -= Math.max(0, Math.abs(enemy.oldVelocity) / 2 - 1);
			enemy.oldCtime = enemy.ctime;
			enemy.ctime = scan.getTime();
		} else if (evt instanceof BulletHitEvent) {
			BulletHitEvent hit = (BulletHitEvent)evt;
			Bullet bullet = hit.getBullet();

			Enemy enemy;
			// Our bullet's damage (10 for power 2) is subtracted now, so the next scan's drop does
			// not count it.
			if ((enemy = bot.targets.get(hit.getName())) != null)
				enemy.energy -= Rules.getBulletDamage(bullet.getPower());
		} else if (evt instanceof HitByBulletEvent) {
			HitByBulletEvent hitBy = (HitByBulletEvent)evt;
			Bullet bullet = hitBy.getBullet();
			Enemy enemy;
			// An enemy gains three times the power of a bullet that hits us (6 for power 2), so
			// this is added back.
			if ((enemy = bot.targets.get(hitBy.getName())) != null)
				enemy.energy += 3 * bullet.getPower();
		} else if (evt instanceof HitRobotEvent) {
			HitRobotEvent collision = (HitRobotEvent)evt;
			Enemy enemy;
			if ((enemy = bot.targets.get(collision.getName())) != null)
				enemy.energy -= Rules.ROBOT_HIT_DAMAGE;
		} else if (evt instanceof HitWallEvent)
			System.out.println("Hit wall" + (bot.oldVelocity > 2 ? " and took damage." : "."));
		else if (evt instanceof SkippedTurnEvent)
			System.out.println("Skipped turn " + bot.getTime());
	}

	@Override
	public final String toString() {
		return "Intel 1.0";
	}
}
