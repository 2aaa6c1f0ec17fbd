package synapse;

import java.awt.Graphics2D;

import robocode.Event;

/**
 * One part of the robot. Geomancy ticks every module once a turn, BaseBot hands each of them
 * every event, and onPaint lets each draw; all three do nothing unless a module overrides them.
 */
public abstract class Module {

	public boolean active = true;

	public void setActive(boolean a) {
		active = a;
	}

	public void tick() {
	}

	public void useEvent(Event evt) {
	}

	public void doPaint(Graphics2D g) {
	}
}
