/*
 * Checks Segmentation, which keeps a row of guess-factor buckets for each index. registerHit rolls
 * a hit into a row, shots and registerSuccess make up the hit ratio, and getIndex combines the
 * segments of all the axes into one row number. Most cases use no axes, so index 0 is the only
 * row.
 */
package synapse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.Velocity;

class SegmentationTest {
	private static final Axis[] NONE = new Axis[0];

	@Test
	void rollsHitsIntoTheBucketsAndKeepsThePeak() {
		// Five buckets, no axes, rolling depth 2.
		Segmentation s = new Segmentation(5, NONE, 2);
		// Guess factor 0 lands in the middle bucket, halving outwards, weighed 1 against depth 2
		s.registerHit(0, 0, false);
		// Starting from zero, each bucket becomes (2 * old + 1 * value) / 3: 1/3 in the middle,
		// then 1/6 and 1/12.
		assertArrayEquals(new double[] { 1 / 12., 1 / 6., 1 / 3., 1 / 6., 1 / 12. }, s.getBuckets(0), 1e-9);
		assertEquals(1 / 3., s.getMaximum(0), 1e-9);
		// A shot at guess factor 1 weighs 2, so each bucket moves halfway to its new value
		s.registerHit(1, 0, true);
		// With weight 2 the update is (2 * old + 2 * value) / 4; the new values run from 1/32 up
		// to 1/2 in the last bucket, at guess factor 1.
		assertArrayEquals(new double[] { (1 / 12. + 1 / 32.) / 2, (1 / 6. + 1 / 16.) / 2, (1 / 3. + 1 / 8.) / 2,
				(1 / 6. + 1 / 4.) / 2, (1 / 12. + 1 / 2.) / 2 }, s.getBuckets(0), 1e-9);
		assertEquals((1 / 12. + 1 / 2.) / 2, s.getMaximum(0), 1e-9);
		// Only the registration flagged true counts as a shot.
		assertEquals(1, s.getShots(0));
	}

	@Test
	void fitnessIsPeakOverRootMeanSquare() {
		Segmentation s = new Segmentation(5, NONE);
		// An empty row has fitness 0.
		assertEquals(0, s.getFitness(0));
		s.registerHit(0, 0, false);
		double[] b = s.getBuckets(0);
		double squares = 0;
		for (double v : b)
			squares += v * v;
		assertEquals(b[2] / Math.sqrt(squares / 5), s.getFitness(0), 1e-9);
		assertTrue(s.getFitness(0) > 1);

		Segmentation flat = new Segmentation(1, NONE);
		flat.registerHit(0.5, 0, true);
		// A single bucket is its own root mean square, so the ratio is 1.
		assertEquals(1, flat.getFitness(0), 1e-9);
	}

	@Test
	void hitRatioCountsSuccessesPerShot() {
		Segmentation s = new Segmentation(5, NONE);
		assertEquals(0, s.getHitRatio(0));
		s.registerHit(0, 0, true);
		s.registerHit(0, 0, false);
		s.registerHit(0, 0, true);
		s.registerSuccess(0);
		// The two registrations flagged true count as shots, and one success over two shots gives
		// 0.5.
		assertEquals(0.5, s.getHitRatio(0));
		s.clearHits();
		assertEquals(0, s.getHitRatio(0));
		// clearHits brings the ratio back to zero but keeps the shot count.
		assertEquals(2, s.getShots(0));
	}

	@Test
	void indexesEveryCombinationOfSegmentsAndNamesItsAxes() {
		Segmentation s = new Segmentation(3, new Axis[] { new Velocity(12), new Acceleration(4) });
		Enemy e = new Enemy();
		e.velocity = 4;
		e.oldVelocity = 4;
		e.ctime = 3;
		e.oldCtime = 2;
		// Velocity 4 is segment 6 of 12; a steady speed is segment 2 of 4 over -2..1
		assertEquals(6 * 4 + 2, s.getIndex(e));
		// Top speed and braking by 2 give the last of all 48 indices
		BotDouble bot = new BotDouble(400, 300, 0, 8);
		bot.oldVelocity = 10;
		// Speed 8 is segment 11. Braking by 2 lies above the top of -2..1 and clamps to segment 3,
		// so the index is 11 * 4 + 3 = 47.
		assertEquals(47, s.getIndex(bot));
		s.registerHit(0, 47, false);
		// The name lists the axes in order, joined by " / "; with no axes it is "none".
		assertEquals("Velocity / Acceleration", s.toString());
		assertEquals("none", new Segmentation(3, NONE).toString());
	}
}
