/*
 * Represents a projectile driven by a rigid body. collide only decides whether a nearby aircraft,
 * building or gun is hit; it then damages the target and sets exploded. The next advance removes
 * the bullet when it has exploded, when its optional timer has run out or when it is below the
 * ground. On removal it spawns impact smoke and fire sized by the graphic detail setting. While in
 * flight, tracers leave short smoke puffs within a band of camera distances.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.CollidableObject;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Billboard;
import com.jaltalin.fw.physic.RigidBody;
import com.jaltalin.fw.sound.SoundManagerShort;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class BullitObject extends SceneGraphObject implements CollidableObject {
	
	/**
	 * tracer enables the smoke trail. exploded is set by collide and acted on by advance. The
	 * timer fields are filled by startTimer.
	 */
	boolean tracer = false;
	boolean exploded = false;
	boolean timer = false;
	long timerStartTime = 0;
	long timerDuration = 0;
	
	public BullitObject(String name, String team) {
		super(name, team);
	}
	
	@Override
	public void draw(GL10 gl) {
		// The physics position is copied into the graphic before drawing. At low detail the copy
		// still happens but nothing is drawn.
		if (graphic != null && rigidBody != null)
			graphic.getPosition().set(rigidBody.getPosition());
		if (graphic != null && Shared.playerOptions.graphicDetail.getValue() != Shared.GRAPHIC_DETAIL_LOW) {
			graphic.setRotate(false);
			graphic.draw(gl);
		}
	}
	
	@Override
	public void collide(SceneGraphObject sgo) {
		
		// Network proxies never deal damage. Once exploded is set, further calls do nothing, so a
		// bullet damages at most one target.
		if (!exploded && !networkProxy) {
			
			if (sgo instanceof AircraftObject) {
				AircraftObject aircraftObject = (AircraftObject)sgo;
				boolean allowedAircatftObjectCollision = true;
				// A bullet does not hit the aircraft whose name it shares. In team-based play it
				// also does not hit aircraft of its own team.
				if (name.equals(sgo.getName()))
					allowedAircatftObjectCollision = false;
				if (Shared.getCurrentScene().isTeamBasedPlaying() && team.equals(sgo.getTeam()))
					allowedAircatftObjectCollision = false;
				if (allowedAircatftObjectCollision) {
					// Squared distance is compared with a squared radius to avoid a square root.
					// For example, a weapon radius of 3 gives 9, so a target 2.5 away (6.25) is
					// hit.
					float dist = Vector3f.sub(aircraftObject.getRigidBody().getPosition(), rigidBody.getPosition(), null).lengthSquared();
					float hitdist = Shared.playerOptions.weapon*Shared.playerOptions.weapon;
					// AI bullets use the WEAPON_EASY radius whatever the player's weapon setting
					// is.
					if (team == Shared.TEAM_AI)
						hitdist = PlayerOptions.WEAPON_EASY*PlayerOptions.WEAPON_EASY;
					if (dist < hitdist) {
						SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1f);
						exploded = true;
						aircraftObject.setDamaged(true, new DamageItem(getClass().getSimpleName(), team, name, System.currentTimeMillis()));
					}
				}
			} else if (sgo instanceof BuildingObject) {
				BuildingObject object = (BuildingObject)sgo;
				float dist = Vector3f.sub(object.getGraphic().getPosition(), rigidBody.getPosition(), null).lengthSquared();
				float hitdist = Shared.playerOptions.weapon*Shared.playerOptions.weapon;
				if (team == Shared.TEAM_AI)
					hitdist = PlayerOptions.WEAPON_EASY*PlayerOptions.WEAPON_EASY;
				if (dist < hitdist) {
					SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1f);
					exploded = true;
					object.setDamaged(true, new DamageItem(getClass().getSimpleName(), team, name, System.currentTimeMillis()));
				}
			} else if (sgo instanceof AaaObject) {
				AaaObject object = (AaaObject)sgo;
				float dist = Vector3f.sub(object.getGraphic().getPosition(), rigidBody.getPosition(), null).lengthSquared();
				float hitdist = Shared.playerOptions.weapon*Shared.playerOptions.weapon;
				if (team == Shared.TEAM_AI)
					hitdist = PlayerOptions.WEAPON_EASY*PlayerOptions.WEAPON_EASY;
				if (dist < hitdist) {
					SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1f);
					exploded = true;
					object.setDamaged(true, new DamageItem(getClass().getSimpleName(), team, name, System.currentTimeMillis()));
				}
			}
			
		}
		
	}
	
	/**
	 * This returns true only after startTimer has been called and its duration has passed. It
	 * queues the bullet for deletion and returns true so that advance can stop.
	 */
	boolean checkTimeOut() {
		long thisTime = System.currentTimeMillis();
		if (timer && thisTime > timerStartTime+timerDuration) {
			Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			return true;
		}
		return false;
	}
	
	@Override
	public void advance(float dt) {
		
		Vector3f prevPos = new Vector3f(rigidBody.getPosition());
		
		// The physics step runs first, so the timeout, ground and tracer checks below all use the
		// new position.
		super.advance(dt);
		
		if (checkTimeOut())
			return;
		
		float terrainHeight = 0;
		if (Shared.getCurrentScene().getTerrainSystem() != null)
			terrainHeight = Shared.getCurrentScene().getTerrainSystem().height(rigidBody.getPosition()).getPosition().y;
		
		boolean hittingGround = false;
		// Terrain height is used only when it is positive (Float.MIN_VALUE is the smallest
		// positive float). Otherwise the test falls back to y < 0. For example, terrain at 0 means
		// the bullet hits the ground once y < 0.
		if (terrainHeight > Float.MIN_VALUE && getRigidBody().getPosition().y < terrainHeight)
			hittingGround = true;
		else if (getRigidBody().getPosition().y < 0)
			hittingGround = true;
				
		// This uses the graphic position, which is only updated from the rigid body in draw.
		float cameraDist = Vector3f.sub(Shared.getCurrentScene().getCamera().getPosition(), graphic.getPosition(), null).length();
		
		// Tracer puffs are made only between 50 and 350 units from the camera. Their durations are
		// 400, 100 or 10 for high, medium or low detail.
		if (tracer && cameraDist > 50f && cameraDist < 350f) {
			Billboard smoke = new Billboard();
			smoke.setBlendMode(Billboard.BLEND_FIRE);
			smoke.setTextureKey("smoke");
			smoke.setLight(false);
			smoke.setBlend(true);
			smoke.getColor().set(0.8f, 0.8f, 0.8f, 0.8f);
			smoke.getScale().x = 1f;
			smoke.getScale().y = smoke.getScale().x;
			RigidBody rigidBodySmoke = new RigidBody();
			rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
			rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
			rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
			rigidBodySmoke.staticForces.y = 0;
			TimedObject timedObjectSmoke = new TimedObject("", "");
			timedObjectSmoke.setRigidBody(rigidBodySmoke);
			timedObjectSmoke.setGraphic(smoke);
			if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH)
				timedObjectSmoke.setDuration(400);
			else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM)
				timedObjectSmoke.setDuration(100);
			else
				timedObjectSmoke.setDuration(10);
			timedObjectSmoke.setScaleDurationFactor(1f);
			Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);
		}
		
		// A ground hit or an explosion both remove the bullet. High detail adds smoke (duration
		// 2500) and a fire flash (700). Medium detail adds only smoke (1500). Low detail adds no
		// effect.
		if (hittingGround || exploded) {
			Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {
				
				Billboard smoke = new Billboard();
				smoke.setBlendMode(Billboard.BLEND_DEFAULT);
				smoke.setTextureKey("smoke");
				smoke.setLight(false);
				smoke.setBlend(true);
				smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
				// nextFloat lies in [0, 1), so the smoke size is in [2.5, 4.5) and the fire size
				// below is in [1, 3).
				smoke.getScale().x = 2.5f+Shared.randb.nextFloat()*2f;
				smoke.getScale().y = smoke.getScale().x;
				RigidBody rigidBodySmoke = new RigidBody();
				rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
				rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
				rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
				rigidBodySmoke.staticForces.y = 0;
				TimedObject timedObjectSmoke = new TimedObject("", "");
				timedObjectSmoke.setRigidBody(rigidBodySmoke);
				timedObjectSmoke.setGraphic(smoke);
				timedObjectSmoke.setDuration(2500);
				timedObjectSmoke.setScaleDurationFactor(2.0f);
				timedObjectSmoke.setAlphaDurationFactor(-0.4f);
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);
				
				Billboard fire = new Billboard();
				fire.setBlendMode(Billboard.BLEND_FIRE);
				fire.setTextureKey("explosion");
				fire.setLight(false);
				fire.setBlend(true);
				fire.getColor().set(0.9f, 0.9f, 0.9f, 0.8f);
				fire.getScale().x = 1f+Shared.randb.nextFloat()*2f;
				fire.getScale().y = fire.getScale().x;
				RigidBody rigidBodyFire = new RigidBody();
				rigidBodyFire.getPosition().x = rigidBody.getPosition().x;
				rigidBodyFire.getPosition().y = rigidBody.getPosition().y;
				rigidBodyFire.getPosition().z = rigidBody.getPosition().z;
				rigidBodyFire.staticForces.y = 0;
				TimedObject timedObjectFire = new TimedObject("", "");
				timedObjectFire.setRigidBody(rigidBodyFire);
				timedObjectFire.setGraphic(fire);
				timedObjectFire.setDuration(700);
				timedObjectFire.setScaleDurationFactor(-1.5f);
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectFire);
				
			} else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
				
				Billboard smoke = new Billboard();
				smoke.setBlendMode(Billboard.BLEND_DEFAULT);
				smoke.setTextureKey("smoke");
				smoke.setLight(false);
				smoke.setBlend(true);
				smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
				smoke.getScale().x = 2.5f+Shared.randb.nextFloat()*2f;
				smoke.getScale().y = smoke.getScale().x;
				RigidBody rigidBodySmoke = new RigidBody();
				rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
				rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
				rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
				rigidBodySmoke.staticForces.y = 0;
				TimedObject timedObjectSmoke = new TimedObject("", "");
				timedObjectSmoke.setRigidBody(rigidBodySmoke);
				timedObjectSmoke.setGraphic(smoke);
				timedObjectSmoke.setDuration(1500);
				timedObjectSmoke.setScaleDurationFactor(2.0f);
				timedObjectSmoke.setAlphaDurationFactor(-0.4f);
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);
				
			}
		}
		
	}
	
	public boolean isTracer() {
		return tracer;
	}

	public void setTracer(boolean tracer) {
		this.tracer = tracer;
	}

	public boolean isExploded() {
		return exploded;
	}

	public void setExploded(boolean exploded) {
		this.exploded = exploded;
	}

	/**
	 * For example, startTimer(2000) makes the first advance more than 2000 ms later delete the
	 * bullet.
	 */
	public void startTimer(long duration) {
		timer = true;
		timerDuration = duration;
		timerStartTime = System.currentTimeMillis();
	}
	
}
