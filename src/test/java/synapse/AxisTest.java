/*
 * Checks the segmentation axes against a BotDouble at (400, 100) on the 800x600 field and against
 * hand-built enemies. Each axis turns a robot into a raw value through getAxisValue and into a
 * bucket index through getSegmentationIndex, which clamps values that fall off either end.
 */
package synapse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Distance;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Velocity;
import synapse.segmentation.WallDistance;

class AxisTest {
	private final BotDouble bot = new BotDouble(400, 100, 0, 0);

	private static Enemy enemy(double velocity, double x, double y, double heading) {
		Enemy e = new Enemy();
		e.velocity = velocity;
		e.location.setLocation(x, y);
		e.heading = heading;
		return e;
	}

	@Test
	void scalesValuesOntoSegmentsAndClampsTheEnds() {
		Velocity v = new Velocity(12);
		// Speed 4 lands at index 6 of 12, top speed 8 at the last index 11, and a negative speed
		// at 0.
		assertEquals(6, v.getSegmentationIndex(enemy(4, 0, 0, 0)));
		assertEquals(11, v.getSegmentationIndex(enemy(8, 0, 0, 0)));
		assertEquals(0, v.getSegmentationIndex(enemy(-3, 0, 0, 0)));
	}

	@Test
	void measuresChangeOfSpeedStopsAndDistance() {
		Enemy e = enemy(4, 0, 0, 0);
		e.oldVelocity = 8;
		e.ctime = 110;
		e.oldCtime = 108;
		e.lastStopped = 10;
		e.distance = 400;
		// The enemy's speed falls from 8 to 4 over the 2 turns between scans, giving 2; 100 turns
		// since it stopped, over distance 400, gives 0.25.
		assertEquals(2, new Acceleration().getAxisValue(e), 1e-9);
		assertEquals(0.25, new LastStopped().getAxisValue(e), 1e-9);
		assertEquals(2, new LastStopped().getSegmentationIndex(e));
		Distance d = new Distance(bot);
		// 1000 equals the diagonal of the 800x600 field, sqrt(800 * 800 + 600 * 600).
		assertEquals(1000, d.getMax(), 1e-9);
		assertEquals(8, d.getSegmentationIndex(e));

		bot.oldVelocity = 6;
		bot.velocity = 8;
		bot.time = 50;
		bot.lastStopped = 30;
		bot.target = e;
		// The bot is measured by its own time and its target's distance: speed rising from 6 to 8
		// gives -2, and (50 - 30) / 400 gives 0.05.
		assertEquals(-2, new Acceleration().getAxisValue(bot), 1e-9);
		assertEquals(0.05, new LastStopped().getAxisValue(bot), 1e-9);
	}

	@Test
	void measuresTheWallAlongTheHeadingBothWays() {
		// Each expected value is the nearer wall along the heading line, ahead or behind. Due
		// north from y = 100, the top wall is 500 ahead but the bottom wall only 100 behind.
		WallDistance w = new WallDistance(bot);
		assertEquals(500, w.getMax(), 1e-9);
		// Due north from 100 above the bottom wall
		assertEquals(100, w.getAxisValue(bot), 1e-9);
		// Due east, 100 from the right wall
		assertEquals(100, w.getAxisValue(enemy(0, 700, 300, Math.PI / 2)), 1e-9);
		// North-east from the middle: the top wall, 300 up, is 300 * sqrt(2) along the line
		assertEquals(300 * Math.sqrt(2), w.getAxisValue(enemy(0, 400, 300, Math.PI / 4)), 1e-9);
	}
}
