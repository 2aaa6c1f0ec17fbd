/*
 * Feeds Intel made-up scan, hit, collision and death events on a BotDouble at the centre facing
 * north. It then inspects the Enemy records Intel keeps in bot.targets and the target it picks.
 * scan builds each ScannedRobotEvent with heading 0, stamps its time, and returns the enemy stored
 * under that name.
 */
package synapse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

class IntelTest {
	private final BotDouble bot = new BotDouble(400, 300, 0, 0);
	private final Intel intel = new Intel(bot);

	private Enemy scan(String name, long time, double energy, double bearing, double distance, double velocity) {
		Event e = new ScannedRobotEvent(name, energy, bearing, distance, 0, velocity, false);
		e.setTime(time);
		intel.useEvent(e);
		return bot.targets.get(name);
	}

	@Test
	void placesANewEnemyAndTracksItsEnergyDrop() {
		Enemy a = scan("A", 1, 100, Math.PI / 2, 100, 0);
		// Bearing 90 degrees at distance 100 from (400, 300) puts the enemy at (500, 300).
		assertEquals(500, a.location.x, 1e-9);
		assertEquals(300, a.location.y, 1e-9);
		assertSame(a, bot.target);

		scan("A", 2, 98, 0, 100, 0);
		// The fall from 100 to 98 between scans is recorded as the drop, and the previous position
		// and scan time move into the old fields.
		assertEquals(2, a.energyDrop, 1e-9);
		assertEquals(500, a.oldLocation.x, 1e-9);
		assertEquals(400, a.location.y, 1e-9);
		assertEquals(1, a.oldCtime);
		assertEquals(2, a.ctime);
	}

	@Test
	void takesWallDamageOffTheEnergyDrop() {
		scan("A", 1, 100, 0, 200, 8);
		Enemy a = scan("A", 2, 97, 0, 200, 0);
		// Stopping from speed 8 in one turn matches Robocode's wall damage of 8 / 2 - 1 = 3, so
		// the fall of 3 is not counted as a drop.
		assertEquals(0, a.energyDrop, 1e-9);
		// A stop over a gap of two turns is not taken for a wall hit
		scan("A", 3, 97, 0, 200, 8);
		a = scan("A", 5, 94, 0, 200, 0);
		assertEquals(3, a.energyDrop, 1e-9);
	}

	@Test
	void countsBulletsAndCollisionsInTheEnemysEnergy() {
		Enemy a = scan("A", 1, 50, 0, 200, 0);
		// The hit event for our bullet reports the enemy's remaining energy, 40, which replaces
		// the stored value.
		intel.useEvent(new BulletHitEvent("A", 40, new Bullet(0, 400, 400, 2, "me", "A", false, 1)));
		assertEquals(40, a.energy, 1e-9);
		intel.useEvent(new HitByBulletEvent(0, new Bullet(0, 400, 300, 1, "A", "me", false, 2)));
		// A power-1 bullet hitting us gives its shooter 3 energy: 40 + 3.
		assertEquals(43, a.energy, 1e-9);
		intel.useEvent(new HitRobotEvent("A", 0, 43, false));
		// A collision costs the enemy 0.6.
		assertEquals(42.4, a.energy, 1e-9);
	}

	@Test
	void forgetsADeadEnemyAndSwitchesTarget() {
		Enemy a = scan("A", 1, 100, 0, 400, 0);
		// Not under 70% of the target's distance
		scan("B", 1, 100, Math.PI, 300, 0);
		assertSame(a, bot.target);
		// 270 is under 0.7 * 400 = 280, so B takes over.
		Enemy b = scan("B", 2, 100, Math.PI, 270, 0);
		assertSame(b, bot.target);
		// A disabled enemy becomes the target whatever its distance
		Enemy c = scan("C", 3, 0, Math.PI / 2, 500, 0);
		assertSame(c, bot.target);

		// Death removes the record from the map, and the old reference shows it marked dead with
		// its time set to Long.MAX_VALUE.
		intel.useEvent(new RobotDeathEvent("C"));
		assertNull(bot.targets.get("C"));
		assertFalse(c.live);
		assertEquals(Long.MAX_VALUE, c.ctime);
		// The dead target gives way to the next enemy scanned
		scan("A", 4, 100, 0, 400, 0);
		assertSame(a, bot.target);
	}

	@Test
	void marksWhenAnEnemyLastStopped() {
		Enemy a = scan("A", 5, 100, 0, 400, 8);
		// Speeds 8 and then 7 keep the same sign and never reach 0, so nothing is marked.
		assertEquals(0, a.lastStopped);
		scan("A", 6, 100, 0, 400, 7);
		assertEquals(0, a.lastStopped);
		scan("A", 7, 100, 0, 400, -1);
		// Going from 7 to -1 crosses zero, so the reversal at time 7 counts as a stop; -2 keeps
		// the same sign.
		assertEquals(7, a.lastStopped);
		scan("A", 8, 100, 0, 400, -2);
		assertEquals(7, a.lastStopped);
		scan("A", 10, 100, 0, 400, 0);
		// Reaching 0 at time 10 marks it again.
		assertEquals(10, a.lastStopped);
	}
}
