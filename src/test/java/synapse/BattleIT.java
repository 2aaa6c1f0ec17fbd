/*
 * Runs real battles in the Robocode engine rooted at target/robocode and checks what the robot
 * visibly does. One engine is opened before all tests and closed after them. Each test calls
 * battle, which attaches a fresh Watcher, runs the battle to its end and detaches the Watcher. The
 * Watcher reads every turn's snapshot and collects the robot's console output, the scan colours it
 * shows when alone or in a duel, and whether it drew anything; at the end it records the winner's
 * name.
 */
package synapse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs the built robot in the real Robocode engine, in the home that the build lays out.
 */
class BattleIT {
	/**
	 * Name and version under which the engine's repository finds the built robot, and under which
	 * snapshots and results report it.
	 */
	private static final String ME = "synapse.Geomancy 1.0";

	private static RobocodeEngine engine;

	@BeforeAll
	static void startEngine() {
		engine = new RobocodeEngine(new File("target/robocode"));
	}

	@AfterAll
	static void closeEngine() {
		engine.close();
	}

	/**
	 * Watches one battle: the robot's console, its scan colours and the final ranking.
	 */
	private static class Watcher extends BattleAdaptor {
		final StringBuilder console = new StringBuilder();
		/** Scan colours of the turns in which only the robot was alive, per round */
		final Map<Integer, Set<Integer>> winColors = new HashMap<>();
		/** Scan colours of the turns in which the robot and one opponent were alive */
		final Set<Integer> duelColors = new HashSet<>();
		boolean painted;
		String winner;
		final boolean paint;

		Watcher(boolean paint) {
			this.paint = paint;
		}

		@Override
		public void onTurnEnded(TurnEndedEvent e) {
			// Counts the live robots and finds this robot's snapshot in the same pass.
			IRobotSnapshot me = null;
			int alive = 0;
			for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
				if (r.getState().isAlive())
					alive++;
				if (r.getName().equals(ME))
					me = r;
			}
			// Output is collected even on turns when the robot is dead, because this comes before
			// the early return.
			console.append(me.getOutputStreamSnapshot());
			if (!me.getState().isAlive())
				return;
			// Being the only robot alive means the round is won; more than one colour in a round
			// shows the colour changing after the win.
			if (alive == 1)
				winColors.computeIfAbsent(e.getTurnSnapshot().getRound(), r -> new HashSet<>()).add(me.getScanColor());
			if (alive == 2)
				duelColors.add(me.getScanColor());
			try {
				// Painting is switched on the first turn the snapshot reports it off; the check
				// stops later turns from switching it on again.
				if (paint && !me.isPaintEnabled())
					enablePainting(me);
				// The engine hands on one byte a turn when nothing was drawn
				Object calls = me.getClass().getMethod("getGraphicsCalls").invoke(me);
				painted |= calls instanceof byte[] && ((byte[]) calls).length > 1;
			} catch (ReflectiveOperationException x) {
				// Any reflection failure fails the test instead of silently leaving painted false.
				throw new AssertionError(x);
			}
		}

		/** Does what Robocode's Paint button does, through the engine's own class loader. */
		private static void enablePainting(IRobotSnapshot me) throws ReflectiveOperationException {
			// The snapshot's class comes from the engine's loader, so the engine's internal
			// classes are reached through that loader rather than through the test's.
			ClassLoader engineLoader = me.getClass().getClassLoader();
			Class<?> manager = engineLoader.loadClass("net.sf.robocode.battle.IBattleManager");
			Object battleManager = engineLoader.loadClass("net.sf.robocode.core.Container")
					.getMethod("getComponent", Class.class).invoke(null, manager);
			manager.getMethod("setPaintEnabled", int.class, boolean.class)
					.invoke(battleManager, me.getRobotIndex(), true);
		}

		@Override
		public void onBattleCompleted(BattleCompletedEvent e) {
			// The sorted results put the top-ranked entry first.
			winner = e.getSortedResults()[0].getTeamLeaderName();
		}
	}

	/**
	 * Returns only once the battle is over, because runBattle is told to wait. The listener is
	 * then removed so the shared engine does not feed later battles into it.
	 */
	private static Watcher battle(int rounds, boolean paint, String opponents) {
		Watcher watcher = new Watcher(paint);
		engine.addBattleListener(watcher);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(ME + "," + opponents)), true);
		engine.removeBattleListener(watcher);
		return watcher;
	}

	@Test
	void winsADuelAndDancesAfterwards() {
		Watcher w = battle(3, false, "sample.SpinBot");
		assertEquals(ME, w.winner);
		assertTrue(w.console.toString().contains("new enemy sighted: sample.SpinBot"));
		assertTrue(w.console.toString().contains("<<< stats >>>"));
		// Some round must show more than one scan colour while the robot stands alone.
		assertTrue(w.winColors.values().stream().anyMatch(colors -> colors.size() > 1), "victory dance");
	}

	@Test
	void sightsEveryoneInAMeleeAndTakesDuelColors() {
		String opponents = "sample.SpinBot,sample.Crazy,sample.Walls,sample.Tracker,sample.RamFire";
		Watcher w = battle(3, false, opponents);
		for (String opponent : opponents.split(","))
			assertTrue(w.console.toString().contains("new enemy sighted: " + opponent), opponent);
		// Dark grey is the scan colour expected once the melee is down to two robots.
		assertTrue(w.duelColors.contains(new Color(0.3f, 0.3f, 0.3f).getRGB()), "duel colours");
	}

	@Test
	void paintsWhenPaintingIsOn() {
		// The one-round battle against Walls must have at least one turn with more than one byte
		// of graphics calls.
		assertTrue(battle(1, true, "sample.Walls").painted);
	}
}
