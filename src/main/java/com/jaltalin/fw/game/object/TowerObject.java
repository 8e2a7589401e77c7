/*
 * Control tower that spawns enemy fighter drones while its damage amount stays below 8 and its
 * team is the AI team. At intervals of 30 to 40 seconds, advance scans the scene graph for the
 * closest AircraftObject. If that aircraft belongs to another team and is within 1000 units, the
 * tower creates a drone through the FlightScene at airportPosition plus spawnPosition. The drone
 * is turned -90 degrees about y, and its autopilot is set to take off and then fight the player.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.scene.FlightScene;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;

import org.lwjgl.util.vector.Vector3f;

public class TowerObject extends BuildingObject {
	/**
	 * The spawn point is this plus spawnPosition: (3294,0.1,-823) + (-237,3,0) = (3057,3.1,-823).
	 */
	Vector3f airportPosition = new Vector3f(3294, 0.1f, -823);

	Vector3f spawnPosition = new Vector3f(-237, 3, 0);

	// Launch time in ms.
	long lastLaunchTime = 0;

	boolean launchFighterDrones = false;

	/**
	 * Holds the most recently launched drone; each launch replaces it.
	 */
	AircraftObject controlledAircraft = null;

	public TowerObject(String name, String team) {
		super(name, team);
	}

	@Override
	public void advance(float dt) {
		super.advance(dt);

		// lastLaunchTime starts at 0, so the interval check passes on the first eligible advance.
		long gt = System.currentTimeMillis();

		if (damageAmount < 8) {
			if (team.equals(Shared.TEAM_AI)) {

				// Precondition: the current scene must be a FlightScene, or this cast throws.
				FlightScene scene = (FlightScene) Shared.getCurrentScene();

				// create drones.

				if ((gt - lastLaunchTime) > (long) (30000 + (Shared.randb.nextFloat() * 10000))) {
					// The threshold is drawn again on every advance, so launches are spaced 30000
					// to 40000 ms apart; the timer resets even when no drone launches.
					lastLaunchTime = gt;

					AircraftObject closestAircraft = null;
					// find closest aircraft
					float lastDist = Float.MAX_VALUE;
					// Every team's aircraft count, including earlier drones, and distance is
					// measured to the tower's graphic position.
					for (int i = 0; i < scene.getSceneGraph().size(); i++) {
						if (scene.getSceneGraph().get(i) instanceof AircraftObject) {
							if (closestAircraft == null) {
								closestAircraft = (AircraftObject) scene.getSceneGraph().get(i);
								lastDist = Vector3f.sub(closestAircraft.getRigidBody().getPosition(),
										this.graphic.getPosition(), null).length();
							} else {
								float dist = Vector3f.sub(
										((AircraftObject) scene.getSceneGraph().get(i)).getRigidBody().getPosition(),
										this.graphic.getPosition(), null).length();
								if (dist < lastDist) {
									lastDist = dist;
									closestAircraft = (AircraftObject) scene.getSceneGraph().get(i);
								}
							}
						}
					}

					// If the nearest aircraft is on the tower's own team, nothing launches this
					// interval, even if an enemy is farther away.
					if (closestAircraft != null && !closestAircraft.getTeam().equals(this.team)) {
						if (lastDist < 1000) {
							controlledAircraft = scene.createEnemyDrone(Shared.NAME_AI, team);
							controlledAircraft.setTeam(team);
							controlledAircraft.getAircraft().getPosition()
									.set(Vector3f.add(airportPosition, spawnPosition, null));
							// Rotation is reset first, so the drone always starts at the same
							// heading, -90 degrees about y.
							controlledAircraft.getAircraft().rotation.setIdentity();
							controlledAircraft.getAircraft().rotation.rotate((float) Math.toRadians(-90),
									new Vector3f(0, 1, 0));
							controlledAircraft.getAircraft().velocity = new Vector3f(0, 0, 0);
							controlledAircraft.getAircraft().setGearDown(true);
							controlledAircraft.getAircraft().setThrottleInput(1);
							controlledAircraft.getAircraft().getAutoPilot().setDesiredSpeed(350);
							// Targets the player's rigid body cast to Aircraft, not the closest
							// aircraft found above.
							controlledAircraft.getAircraft().getAutoPilot().setTarget((Aircraft) scene.getPlayerObject().getRigidBody());
							controlledAircraft.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_TAKEOFF);
							// Once takeoff completes, the autopilot switches to fighting aircraft.
							controlledAircraft.getAircraft().getAutoPilot().MODE_TAKEOFF_DONE = AutoPilot.MODE_FIGHT_AIRCRAFT;
							controlledAircraft.getAircraft().getAutoPilot().setFighterAiMode(Shared.enemyOptions.fighterAiMode);
							controlledAircraft.getAircraft().getAutoPilot().setAimFactor(Shared.enemyOptions.fighterAiLevel);
							controlledAircraft.getAircraft().getAutoPilot().setEngaged(true);
							scene.getSceneGraph().add(controlledAircraft);
						}
					}

					return;
				}
			}
		}
	}

	public Vector3f getAirportPosition() {
		return airportPosition;
	}

	public void setAirportPosition(Vector3f airportPosition) {
		this.airportPosition = airportPosition;
	}

	public Vector3f getSpawnPosition() {
		return spawnPosition;
	}

	public void setSpawnPosition(Vector3f spawnPosition) {
		this.spawnPosition = spawnPosition;
	}

	public boolean isLaunchFighterDrones() {
		return launchFighterDrones;
	}

	public void setLaunchFighterDrones(boolean launchFighterDrones) {
		this.launchFighterDrones = launchFighterDrones;
	}
}
