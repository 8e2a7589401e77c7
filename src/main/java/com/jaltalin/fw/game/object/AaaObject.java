/*
 * A ground anti-aircraft emplacement, advanced once per frame. Each frame it may snap onto the
 * terrain, then periodically looks for the nearest aircraft of another team and fires a shell at
 * it. While damaged, it sheds one damage point every ten seconds, emits smoke and fire by damage
 * level, and queues itself for deletion once damage passes 10. Shells, effects and deletions go
 * into the current scene's pending lists rather than the scene graph directly. setDamaged raises
 * damageAmount, which advance reads for all of these thresholds.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.CollidableObject;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.scene.FlightScene;
import com.jaltalin.fw.graphic.Billboard;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.physic.RigidBody;
import com.jaltalin.fw.sound.SoundManagerShort;

import org.lwjgl.util.vector.Vector3f;

public class AaaObject extends SceneGraphObject implements CollidableObject {
	/**
	 * Only gates firing; damage decay, effects and removal still run when disabled.
	 */
	boolean enabled = true;
	
	/**
	 * The time fields hold System.currentTimeMillis values. A zero means the event never happened,
	 * so the first check passes at once.
	 */
	long smokeTime = 0;
	long smokeTimeDelay = 700;
	
	long fireTime = 0;
	long fireTimeDelay = 300;
	
	long burnoutTime = 0;
	long burnoutTimeDelay = 10000;

	long lastFireTime = 0;

	public AaaObject(String name, String team) {
		super(name, team);
	}

	@Override
	public void collide(SceneGraphObject sgo) {
	}

	/**
	 * Spawns a shell 10 units above the emplacement with the given velocity and target altitude,
	 * plays a sound, and adds a short-lived grey puff of muzzle smoke at the base.
	 */
	public void fire(Vector3f velocity, float altitude) {
		BullitRigidBody bullitr = new BullitRigidBody();
		bullitr.getPosition().set(graphic.getPosition());
		bullitr.getPosition().y += 10;
		bullitr.velocity.set(velocity);
		bullitr.setTracer(false);

		Model bullitModel = new Model();
		bullitModel.getPosition().set(bullitr.getPosition());
		bullitModel.setLight(false);
		bullitModel.setModelKeyLod1("ball_w_obj");
		bullitModel.getScale().set(2, 2, 2);

		BullitObjectAaa sgo = new BullitObjectAaa(name, team);
		sgo.setRigidBody(bullitr);
		sgo.setGraphic(bullitModel);
		sgo.setTargetAltitude(altitude);
		sgo.setTeam(team);
		sgo.setName(name);

		Shared.getCurrentScene().getNewSceneGraphObjects().add(sgo);

		SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 0.3f);

		Billboard smoke = new Billboard();
		smoke.setBlendMode(Billboard.BLEND_DEFAULT);
		smoke.setTextureKey("smoke");
		smoke.setLight(false);
		smoke.setBlend(true);
		smoke.getColor().set(0.7f, 0.7f, 0.7f, 0.4f);
		// Puff size falls in [10.5, 15.5).
		smoke.getScale().x = 10.5f + (Shared.randb.nextFloat() * 5);
		smoke.getScale().y = smoke.getScale().x;

		RigidBody rigidBodySmoke = new RigidBody();
		rigidBodySmoke.getPosition().x = graphic.getPosition().x;
		rigidBodySmoke.getPosition().y = graphic.getPosition().y + (Shared.randb.nextFloat() * 2);
		rigidBodySmoke.getPosition().z = graphic.getPosition().z;
		rigidBodySmoke.staticForces.x = -5f;
		rigidBodySmoke.staticForces.y = 15f + (Shared.randb.nextFloat() * 5f);

		TimedObject timedObjectSmoke = new TimedObject("", "");
		timedObjectSmoke.setRigidBody(rigidBodySmoke);
		timedObjectSmoke.setGraphic(smoke);
		timedObjectSmoke.setDuration(100);
		timedObjectSmoke.setScaleDurationFactor(2);
		timedObjectSmoke.setAlphaDurationFactor(-0.2f);

		Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);

	}
	
	@Override
	public void advance(float dt) {
		// Follow the terrain contour...
		long thisTime = System.currentTimeMillis();

		// The terrain lookup runs only while y is negative, so an emplacement placed below zero
		// takes the terrain height at its position.
		if(graphic.getPosition().y < 0 && Shared.getCurrentScene().getTerrainSystem() != null) {
			graphic.getPosition().y = Shared.getCurrentScene().getTerrainSystem().height(graphic.getPosition()).getPosition().y;
		}
		
		// Firing stops once two damage points have accumulated.
		if(enabled && damageAmount < 2) {
			long gt = System.currentTimeMillis();
			
			// The threshold is redrawn every frame between 4000 and 12000 ms. Any gap over 12 s
			// always fires. lastFireTime starts at 0, so the first frame passes.
			if(gt - lastFireTime > (long) (4000 + (Shared.randb.nextFloat() * 8000))) {
				lastFireTime = gt;
				
				// The cast requires the current scene to be a FlightScene.
				FlightScene scene = (FlightScene) Shared.getCurrentScene();
				
				AircraftObject closestAircraft = null; 
				float lastDist = Float.MAX_VALUE;
				// Linear scan of the scene graph for the closest AircraftObject whose team
				// differs, measured from its rigid body position.
				for(int i=0; i<scene.getSceneGraph().size(); i++) {
					if(scene.getSceneGraph().get(i) instanceof AircraftObject) {
						if(!scene.getSceneGraph().get(i).getTeam().equals(team)) {
							if(closestAircraft == null) {
								closestAircraft = (AircraftObject) scene.getSceneGraph().get(i);
								lastDist = Vector3f.sub(closestAircraft.getRigidBody().getPosition(), graphic.getPosition(), null).length();
							} else {
								AircraftObject candidate = (AircraftObject) scene.getSceneGraph().get(i);
								float dist = Vector3f.sub(candidate.getRigidBody().getPosition(), graphic.getPosition(), null).length();
								if(dist < lastDist) {
									lastDist = dist;
									closestAircraft = candidate;
								}
							}
						}
					}
				}
				
				// Shoots only at targets within 1500 units and above 75 units altitude.
				if(closestAircraft != null && lastDist < 1500 && closestAircraft.getRigidBody().getPosition().y > 75) {
					Vector3f fireVector  = Vector3f.sub(closestAircraft.getRigidBody().getPosition(), graphic.getPosition(), null);
					fireVector.normalise();
					
					// Add spread
					fireVector.x += ((Shared.randb.nextFloat() * 0.5f) - .25f);
					// The spread is added after normalising, so the vector is no longer unit
					// length. For example, (1,0,0) plus (0.25,-0.1,0) becomes (1.25,-0.1,0), which
					// scales to (750,-60,0).
					fireVector.y += ((Shared.randb.nextFloat() * 0.5f) - .25f);
					fireVector.z += ((Shared.randb.nextFloat() * 0.5f) - .25f);

					fireVector.scale(600);
					
					// The shell's target altitude is the aircraft's height plus a random offset in
					// [-200, 200).
					fire(fireVector, closestAircraft.getRigidBody().getPosition().y + ((Shared.randb.nextFloat() * 400) - 200) );
				}
			}
		}

		if(isDamaged()) {
			// While damaged, one point is removed at most every 10 s. The first pass is immediate
			// because burnoutTime starts at 0.
			if (burnoutTime == 0 || (burnoutTime + burnoutTimeDelay < thisTime)) {
				burnoutTime = thisTime;
				damageAmount --;
				
				// Below zero, the amount is clamped and the damaged flag is cleared. With damaged
				// false, setDamaged records the DamageItem but does not add damage.
				if(damageAmount < 0) {
					damageAmount = 0;
					setDamaged(false, new DamageItem(this.getClass().getSimpleName(), this.getTeam(), this.getName(), System.currentTimeMillis()));
				}
			}
		}

		// The thresholds stack. At damage 7 both smoke (every 700 ms) and fire (every 300 ms) are
		// emitted. Above 10, the object is also queued for deletion.
		if(isDamaged()) {

			// smoke
			if (damageAmount > 2) {
				if (smokeTime == 0 || (smokeTime + smokeTimeDelay < thisTime)) {
					smokeTime = thisTime;

					Billboard smoke = new Billboard();
					smoke.setBlendMode(Billboard.BLEND_DEFAULT);
					smoke.setTextureKey("smoke");
					smoke.setLight(false);
					smoke.setBlend(true);
					// Dark, nearly opaque smoke that lasts far longer than the muzzle puff in
					// fire.
					smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
					smoke.getScale().x = 20.5f + (Shared.randb.nextFloat() * 10);
					smoke.getScale().y = smoke.getScale().x;

					RigidBody rigidBodySmoke = new RigidBody();
					rigidBodySmoke.getPosition().x = graphic.getPosition().x;
					rigidBodySmoke.getPosition().y = graphic.getPosition().y + (Shared.randb.nextFloat() * 2);
					rigidBodySmoke.getPosition().z = graphic.getPosition().z;
					rigidBodySmoke.staticForces.x = -5f;
					rigidBodySmoke.staticForces.y = 15f + (Shared.randb.nextFloat() * 5f);

					TimedObject timedObjectSmoke = new TimedObject("", "");
					timedObjectSmoke.setRigidBody(rigidBodySmoke);
					timedObjectSmoke.setGraphic(smoke);
					timedObjectSmoke.setDuration(4500);
					timedObjectSmoke.setScaleDurationFactor(2);
					timedObjectSmoke.setAlphaDurationFactor(-0.2f);

					Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);
				}
			}

			// fire
			if (damageAmount > 5) {
				if (fireTime == 0 || (fireTime + fireTimeDelay < thisTime)) {
					fireTime = thisTime;

					Billboard fire = new Billboard();
					// Fire uses the fire blend and the explosion texture. Its scale shrinks while
					// alpha rises over its duration, the reverse of the smoke.
					fire.setBlendMode(Billboard.BLEND_FIRE);
					fire.setTextureKey("explosion");
					fire.setLight(false);
					fire.setBlend(true);
					fire.getColor().set(0.9f, 0.9f, 0.9f, 0.2f);
					fire.getScale().x = 5.0f + (Shared.randb.nextFloat() * 5);
					fire.getScale().y = fire.getScale().x;

					RigidBody rigidBodyFire = new RigidBody();
					rigidBodyFire.getPosition().x = graphic.getPosition().x + (Shared.randb.nextFloat() * 2);
					rigidBodyFire.getPosition().y = graphic.getPosition().y + (Shared.randb.nextFloat() * 2);
					rigidBodyFire.getPosition().z = graphic.getPosition().z + (Shared.randb.nextFloat() * 2);
					rigidBodyFire.staticForces.y = 5f;

					TimedObject timedObjectFire = new TimedObject("", "");
					timedObjectFire.setRigidBody(rigidBodyFire);
					timedObjectFire.setGraphic(fire);
					timedObjectFire.setDuration(2500);
					timedObjectFire.setScaleDurationFactor(-0.3f);
					timedObjectFire.setAlphaDurationFactor(0.2f);

					Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectFire);
				}

			}

			// destroyed: remove from the scene
			if (damageAmount > 10) {
				// Network-synced objects announce their removal before being queued for deletion.
				if(networkSync) {
					onRemoveEvent(this);
				}
				Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			}

		}
		
	}

	@Override
	public void setDamaged(boolean damaged, DamageItem source) {
		// On a proxy the damage is forwarded as an event and no local state changes.
		if(networkProxy) {
			onDamageEvent(damaged, source);
			return;
		}
		
		this.damaged = damaged;
		damagedTime = System.currentTimeMillis();
		
		if(source != null) {
			hitList.add(source);
		}

		if(damaged) {
			// Each damaging hit adds one point. Three hits start smoke and six start fire, minus
			// any points decayed in between.
			damageAmount++;
		}

	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
