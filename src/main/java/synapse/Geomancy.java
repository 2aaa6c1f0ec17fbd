package synapse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.Rules;

/**
 * Geomancy
 * 
 * This class comprises the main robot functionality, which means it executes
 * the module system.
 */

public class Geomancy extends BaseBot {
	private Module movement;
	private Module gun;
	private AntiMirrorSystem ams;

	/**
	 * The real constructor...
	 */	
	public void run() {
		location = new Point2D.Double(0, 0);
		oldLocation = new Point2D.Double(0, 0);
		oldOldLocation = new Point2D.Double(0, 0);
		
		// instantiate modules
		this.movement = new AutoSurfer(this);
		this.gun = new AutoSegmentedGun(this);
		ams = new AntiMirrorSystem(this);
		
		// Modules tick in the order added, once per turn. Intel and SpotLight come before movement
		// and gun; anti-mirroring is added last.
		modules = new Vector<Module>(4);
		modules.add(new Intel(this));
		modules.add(new SpotLight(this));
		modules.add(movement);
		modules.add(gun);
		modules.add(ams);
		
		setColors(new Color(0x0, 0x0, 0x0), new Color(0xFF, 0x4d, 0x00),
		          new Color(0xDF, 0xDA, 0xA9), new Color(0xFF, 0xFF, 0xFF),
		          new Color(0xDF, 0xDA, 0xA9));

		targets = new Hashtable<String, Enemy>();

		target = new Enemy();
		// Because the starting distance is huge, the first scanned enemy passes the "closer by
		// 30%" test in Intel and becomes the target.
		target.distance = Integer.MAX_VALUE;
		
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		
		// main battle loop
		while (true) {
			super.updateInternalVars();
			
			// anti-mirror!
			if (ams.isNeeded() != ams.active) {
				out.println("Anti-mirroring is "
				    + (ams.active ? "off." : "on."));
				movement.setActive(ams.active);
				gun.setActive(ams.active);
				ams.setActive(!ams.active);
			}
			
			// for each other module
			for (Module m : modules)
				m.tick();				

			execute();
        }
	}

	/**
	 * We won, so let's enjoy the victory cry:
	 * spin body, gun and radar while cycling the scan colour.
	 */
	@Override
	public void onWin() {
		// Gun and radar follow the body again, so the three turns add up into a single spin.
		setAdjustGunForRobotTurn(false);
		setAdjustRadarForGunTurn(false);
		while (true) {
			super.updateInternalVars();
			setScanColor(Color.getHSBColor((float)Math.random(), 1, 1));
			setTurnRightRadians(Rules.MAX_TURN_RATE_RADIANS);
			setTurnGunRightRadians(Rules.GUN_TURN_RATE_RADIANS);
			setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
			
			// Only movement keeps ticking after a win.
			movement.tick();
			
			execute();
		}
	}

	public void onPaint(Graphics2D g) {
		for (Module m : modules)
			m.doPaint(g);
	}
}
