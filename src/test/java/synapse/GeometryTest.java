/*
 * Checks the geometry helpers under Robocode's convention that y grows northward and angles run
 * clockwise from north. Util is tested on bearings, clamping, nearest-row search, escape angles
 * and driving in reverse. Wave is tested on guess factors, arrival time and ordering in a TreeSet.
 * BotState is tested on predicting one turn of movement. The gun is tested on where its waves
 * start, read from its private waves set by reflection.
 */
package synapse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import robocode.Rules;

/**
 * Util, Wave, BotState and the gun's wave origin: angles clockwise from north.
 */
class GeometryTest {
	private static final Point2D.Double CENTRE = new Point2D.Double(400, 300);

	@Test
	void bearingsAreClockwiseFromNorth() {
		// (400, 400) is straight up from the centre and (500, 300) straight right; (300, 400), up
		// and to the left, gives -45 degrees, so bearings to the left come out negative.
		assertEquals(0, Util.absoluteBearing(CENTRE, new Point2D.Double(400, 400)), 1e-9);
		assertEquals(Math.PI / 2, Util.absoluteBearing(CENTRE, new Point2D.Double(500, 300)), 1e-9);
		assertEquals(-Math.PI / 4, Util.absoluteBearing(400, 300, 300, 400), 1e-9);
	}

	@Test
	void limitsAndFindsTheClosestSegment() {
		assertEquals(3, Util.limit(0, 5, 3));
		assertEquals(0, Util.limit(0, -5, 3));
		assertEquals(2.5, Util.limit(0, 2.5, 3));
		// When the lower bound is above the upper bound, the lower bound is returned: 4.
		assertEquals(4, Util.limit(4, 2, 1));

		double[][] rows = { { 0, 0 }, { 1, 1 }, { 1, 1 }, { 5, 5 } };
		// (1, 1.2) is equally close to rows 1 and 2, and the earlier row wins.
		assertEquals(1, Util.bestSegment(rows, 1, 1.2));
		assertEquals(3, Util.bestSegment(rows, 4, 6));
		// Only the columns that both have count
		assertEquals(1, Util.bestSegment(new double[][] { { 8, 0 }, { 9 } }, 9, 5));
		// An empty table gives 0.
		assertEquals(0, Util.bestSegment(new double[0][], 1));
	}

	@Test
	void escapesAndDrivesBackwardsWhereThatIsShorter() {
		// A power-3 bullet flies 20 - 3 * 3 = 11 a turn, against the robot's top speed of 8.
		assertEquals(Math.asin(8 / 11.), Util.maxEscapeAngle(Rules.getBulletSpeed(3)), 1e-9);
		double[] angles = { Math.toRadians(60), Math.toRadians(120), Math.toRadians(-120), Math.PI / 2 };
		double[] turns = { Math.toRadians(60), Math.toRadians(-60), Math.toRadians(60), Math.PI / 2 };
		int[] aheads = { 1, -1, -1, 1 };
		for (int i = 0; i < angles.length; i++) {
			// Turns past 90 degrees either way become the supplementary turn driven in reverse:
			// 120 becomes -60 backwards and -120 becomes 60 backwards, while exactly 90 still
			// drives ahead.
			assertEquals(turns[i], Util.backAsFrontTurn(angles[i]), 1e-9);
			assertEquals(aheads[i], Util.backAsFrontAhead(angles[i]));
		}
	}

	@Test
	void guessFactorsAreSignedByDirectionAndScaledByEscapeAngle() {
		Point2D.Double target = new Point2D.Double(400, 500);
		Wave w = new Wave(CENTRE, target, 10, 3, 1, 0, null, 0);
		double escape = Util.maxEscapeAngle(w.velocity);
		assertEquals(2 * escape, w.extent, 1e-9);
		// The target is 200 away, so at 11 a turn the wave needs 18 whole turns after being fired
		// at time 10.
		assertEquals(10 + (int) (200 / 11.), w.eta);
		assertEquals(0, Wave.getGuessFactor(w, target.x, target.y), 1e-9);
		double x = 400 + 200 * Math.sin(escape), y = 300 + 200 * Math.cos(escape);
		// For direction 1, a point at the full escape angle clockwise scores 1.
		assertEquals(1, Wave.getGuessFactor(w, x, y), 1e-9);
		// With direction -1 the clockwise side scores negative, and half the escape angle gives
		// -0.5.
		assertEquals(-0.5, Wave.getGuessFactor(new Wave(CENTRE, target, 10, 3, -1, 0, null, 0),
				400 + 200 * Math.sin(escape / 2), 300 + 200 * Math.cos(escape / 2)), 1e-9);
	}

	@Test
	void enemyWavesStartWhereTheShotWasFiredAndQueueByArrival() {
		Enemy e = new Enemy();
		e.oldLocation.setLocation(400, 300);
		e.energyDrop = 2;
		e.ctime = 20;
		Wave shot = new Wave(e, new Point2D.Double(400, 600), 1, 0, null, 0);
		assertEquals(CENTRE, shot.origin);
		// An enemy wave is dated one turn before the scan that showed the energy drop, and it
		// starts from the enemy's previous location.
		assertEquals(19, shot.ctime);
		assertEquals(Rules.getBulletSpeed(2), shot.velocity, 1e-9);

		Wave near = new Wave(CENTRE, new Point2D.Double(400, 400), 19, 2, 1, 0, null, 0);
		TreeSet<Wave> waves = new TreeSet<Wave>();
		waves.add(shot);
		waves.add(near);
		// near is 100 from its origin against 300 for shot, and both travel at the power-2 speed
		// of 14, so near arrives first and heads the set.
		assertEquals(near, waves.first());
		// Waves that arrive at the same moment compare equal, so a TreeSet keeps only one of them.
		assertEquals(0, near.compareTo(new Wave(CENTRE, new Point2D.Double(500, 300), 19, 2, 1, 0, null, 0)));
	}

	@Test
	void predictsOneTurnOfMovement() {
		// Starts at the centre, facing north, at rest, at time 5; each iterate returns a new state
		// one turn later.
		BotState rest = new BotState(CENTRE, 0, 0, 1, 5);
		// Acceleration 1 from rest, straight ahead
		BotState s = rest.iterate(0);
		assertArrayEquals(new double[] { 400, 301 }, new double[] { s.location.x, s.location.y }, 1e-9);
		assertEquals(6, s.time);
		// Top speed 8
		s = new BotState(CENTRE, 0, 8, 1, 5).iterate(0);
		assertEquals(308, s.location.y, 1e-9);
		// Braking 2 when the direction lies behind
		s = new BotState(CENTRE, 0, 8, 1, 5).iterate(Math.PI);
		// Speed 8 braked by 2 leaves 6, still moving forward.
		assertEquals(306, s.location.y, 1e-9);
		// Turning at most 10 degrees a turn
		double max = Rules.MAX_TURN_RATE_RADIANS;
		s = rest.iterate(Math.PI / 2).iterate(Math.PI / 2);
		// Aiming due east twice: the first step heads max at speed 1, the second heads 2 * max at
		// speed 2, and the two steps add up.
		assertEquals(400 + Math.sin(max) + 2 * Math.sin(2 * max), s.location.x, 1e-9);
		assertEquals(300 + Math.cos(max) + 2 * Math.cos(2 * max), s.location.y, 1e-9);
	}

	@Test
	void gunWavesStartFromWhereTheRobotIsNextTurn() throws ReflectiveOperationException {
		BotDouble bot = new BotDouble(400, 300, 0, 8);
		bot.target.location.setLocation(400, 500);
		AutoSegmentedGun gun = new AutoSegmentedGun(bot);
		gun.tick();
		Field waves = AutoSegmentedGun.class.getDeclaredField("waves");
		waves.setAccessible(true);
		Wave w = ((TreeSet<?>) waves.get(gun)).stream().map(Wave.class::cast).findFirst().get();
		// The origin is one turn of travel ahead: 300 + 8 = 308 along the north heading.
		assertEquals(new Point2D.Double(400, 308), w.origin);
	}
}
