/*
 * Factory methods for short-lived visual effects. Each one builds a blended, unlit Billboard and a
 * RigidBody placed at or near the given position, then wraps both in a TimedObject. That object
 * gets a lifetime and the factors passed to setScaleDurationFactor and setAlphaDurationFactor.
 * Building fire, building smoke and wheel dust return null when Shared.getFps() is below minFps.
 * Muzzle flare and aircraft fire also need medium or high graphic detail. Aircraft smoke is always
 * built and only varies its lifetime. Callers of the other five must handle a null result.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.TimedObject;
import com.jaltalin.fw.graphic.Billboard;
import com.jaltalin.fw.physic.RigidBody;

import org.lwjgl.util.vector.Vector3f;

public class Effects {
	
    //----------------------------------------------------
    //
    // base effects
    //
    //----------------------------------------------------

	public static int minFps = 25;

    /** rising fire effect for a burning building, null if fps is too low */
    public static SceneGraphObject generateBuildingFire(Vector3f position) {
		// The result stays null, and nothing is created, when the frame rate is below minFps.
		TimedObject timedObjectFire = null;

		if (Shared.getFps() >= minFps) {

	        Billboard fire = new Billboard();
	        fire.setBlendMode(Billboard.BLEND_FIRE);
	        fire.setTextureKey("explosion");
	        fire.setLight(false);
	        fire.setBlend(true);
	        fire.getColor().set(0.9f, 0.9f, 0.9f, 0.2f);
	        // The size is 5 plus up to 5 times nextFloat. For example, 0.5 gives a square of 7.5
	        // by 7.5, because y copies x.
	        fire.getScale().x = 5f + Shared.randb.nextFloat() * 5;
	        fire.getScale().y = fire.getScale().x;
	
	        RigidBody rigidBodyFire = new RigidBody();
	        // Each axis is shifted by nextFloat times 2. For example, 0.25 moves that coordinate
	        // by 0.5, so the flames spread around the given point.
	        rigidBodyFire.getPosition().x = position.x + Shared.randb.nextFloat() * 2;
	        rigidBodyFire.getPosition().y = position.y + Shared.randb.nextFloat() * 2;
	        rigidBodyFire.getPosition().z = position.z + Shared.randb.nextFloat() * 2;
	        // The upward speed is 20 plus up to 5 times nextFloat. For example, 0.4 gives 22.
	        rigidBodyFire.velocity.y = 20 + Shared.randb.nextFloat() * 5;
	
	        timedObjectFire = new TimedObject("", "");
	        timedObjectFire.setRigidBody(rigidBodyFire);
	        timedObjectFire.setGraphic(fire);
	        timedObjectFire.setDuration(2500L);
	        // Fire uses a negative scale factor and a positive alpha factor. The building smoke
	        // below uses the opposite signs.
	        timedObjectFire.setScaleDurationFactor(-0.3f);
	        timedObjectFire.setAlphaDurationFactor(0.2f);
        }

		return timedObjectFire;
    }

    /** rising smoke effect for a burning building, null if fps is too low */
    public static SceneGraphObject generateBuildingSmoke(Vector3f position) {
		TimedObject timedObjectSmoke = null;

		if (Shared.getFps() >= minFps) {

	        Billboard smoke = new Billboard();
	        smoke.setBlendMode(Billboard.BLEND_DEFAULT);
	        smoke.setTextureKey("smoke");
	        smoke.setLight(false);
	        smoke.setBlend(true);
	        // This is dark and almost opaque, and much larger than the fire: 20.5 plus up to 10
	        // times nextFloat.
	        smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
	        smoke.getScale().x = 20.5f + Shared.randb.nextFloat() * 10;
	        smoke.getScale().y = smoke.getScale().x;
	
	        RigidBody rigidBodySmoke = new RigidBody();
	        // Unlike the fire, only y is jittered, so x and z stay exactly on the given position.
	        rigidBodySmoke.getPosition().x = position.x;
	        rigidBodySmoke.getPosition().y = position.y + Shared.randb.nextFloat() * 2;
	        rigidBodySmoke.getPosition().z = position.z;
	        rigidBodySmoke.velocity.y = 20 + Shared.randb.nextFloat() * 5;
	
	        timedObjectSmoke = new TimedObject("", "");
	        timedObjectSmoke.setRigidBody(rigidBodySmoke);
	        timedObjectSmoke.setGraphic(smoke);
	        // The smoke lives 4500 ms, longer than the fire's 2500 ms.
	        timedObjectSmoke.setDuration(4500L);
	        timedObjectSmoke.setScaleDurationFactor(2f);
	        timedObjectSmoke.setAlphaDurationFactor(-0.2f);
        }

		return timedObjectSmoke;
    }

    /** gun muzzle flare, only with medium or high graphic detail */
    public static SceneGraphObject generateAircraftMussleFlare(Vector3f position) {
		TimedObject timedObjectFire = null;

		// These are two nested conditions that must both hold. With enough fps but low detail, the
		// result is still null.
		if (Shared.getFps() >= minFps)
		if (	Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH
			||	Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
	
	        Billboard fire = new Billboard();
	        fire.setBlendMode(Billboard.BLEND_FIRE);
	        fire.setTextureKey("explosion");
			fire.setLight(false);
			fire.setBlend(true);
	        fire.getColor().set(0.9f, 0.9f, 0.9f, 0.5f);
	        fire.getScale().x = 0.3f;
	        fire.getScale().y = fire.getScale().x;
	
	        RigidBody rigidBodyFire = new RigidBody();
	        // lwjgl's Vector3f.set copies the components, so later changes to the caller's vector
	        // do not move the flare.
	        rigidBodyFire.getPosition().set(position);

	        timedObjectFire = new TimedObject("", "");
	        timedObjectFire.setRigidBody(rigidBodyFire);
	        timedObjectFire.setGraphic(fire); 
	        // Unlike the other effects, no duration is set. Only setFrameNumberTimed(true) is
	        // applied.
	        timedObjectFire.setFrameNumberTimed(true);
        }

		return timedObjectFire;
    }

    /** dust cloud from the wheels, null if fps is too low */
    public static SceneGraphObject generateAircraftWheelDust(Vector3f position) {
		TimedObject timedObjectSmoke = null;

		if (Shared.getFps() >= minFps) {

	        Billboard smoke = new Billboard();
			smoke.setBlendMode(Billboard.BLEND_DEFAULT);
	        smoke.setTextureKey("smoke");
			smoke.setLight(false);
			smoke.setBlend(true);
	        smoke.getColor().set(0.7f, 0.72f, 0.7f, 0.45f);
	        // The size ranges from 0.1 up to 2.1 depending on nextFloat. For example, 0.5 gives
	        // 1.1.
	        smoke.getScale().x = 0.1f + Shared.randb.nextFloat() * 2;
	        smoke.getScale().y = smoke.getScale().x;
	
	        RigidBody rigidBodySmoke = new RigidBody();
	        rigidBodySmoke.getPosition().set(position);
			// The y component of staticForces is zeroed, which the building effects do not do.
			rigidBodySmoke.staticForces.y = 0f;
	
	        timedObjectSmoke = new TimedObject("", "");
	        timedObjectSmoke.setRigidBody(rigidBodySmoke);
	        timedObjectSmoke.setGraphic(smoke);
	        timedObjectSmoke.setDuration(500L);
	        timedObjectSmoke.setScaleDurationFactor(2f);
	        timedObjectSmoke.setAlphaDurationFactor(-0.4f);
        }

		return timedObjectSmoke;
    }

    /** fire of a burning aircraft, only with medium or high graphic detail */
    public static SceneGraphObject generateAircraftFire(Vector3f position) {
		TimedObject timedObjectFire = null;

		if (Shared.getFps() >= minFps)
		if (	Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH
			||	Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
	
	        Billboard fire = new Billboard();
			fire.setBlendMode(Billboard.BLEND_FIRE);
	        fire.setTextureKey("explosion");
			fire.setLight(false);
			fire.setBlend(true);
	        fire.getColor().set(0.9f, 0.9f, 0.9f, 0.8f);
	        // The size is 1 plus up to 2 times nextFloat. For example, 0.5 gives 2.
	        fire.getScale().x = 1f + Shared.randb.nextFloat() * 2;
	        fire.getScale().y = fire.getScale().x;
	
	        RigidBody rigidBodyFire = new RigidBody();
	        rigidBodyFire.getPosition().set(position);
			rigidBodyFire.staticForces.y = 0f;
	
	        timedObjectFire = new TimedObject("", "");
	        timedObjectFire.setRigidBody(rigidBodyFire);
	        timedObjectFire.setGraphic(fire); 
	        timedObjectFire.setDuration(700L);
	        timedObjectFire.setScaleDurationFactor(-1.5f);
        }

		return timedObjectFire;
    }

    /** smoke trail of a damaged aircraft, lifetime depends on graphic detail */
    public static SceneGraphObject generateAircraftSmoke(Vector3f position) {
        // There is no fps or detail check here, so this method never returns null.
        Billboard smoke = new Billboard();
        smoke.setBlendMode(Billboard.BLEND_DEFAULT);
        smoke.setTextureKey("smoke");
        smoke.setLight(false);
        smoke.setBlend(true);
        smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
        smoke.getScale().x = 2.5f + Shared.randb.nextFloat() * 2;
        smoke.getScale().y = smoke.getScale().x;

        RigidBody rigidBodySmoke = new RigidBody();
        rigidBodySmoke.getPosition().set(position);
		rigidBodySmoke.staticForces.y = 0f;

        TimedObject timedObjectSmoke = new TimedObject("", "");
        timedObjectSmoke.setRigidBody(rigidBodySmoke);
        timedObjectSmoke.setGraphic(smoke);
		// Only the lifetime depends on detail: 2500 ms for high, 1500 ms for medium, and 1000 ms
		// for any other value. The scale factor 2 and alpha factor -0.4 are the same in all three
		// branches.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {
	        timedObjectSmoke.setDuration(2500L);
	        timedObjectSmoke.setScaleDurationFactor(2f);
	        timedObjectSmoke.setAlphaDurationFactor(-0.4f);
		}
		else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
	        timedObjectSmoke.setDuration(1500L);
	        timedObjectSmoke.setScaleDurationFactor(2f);
	        timedObjectSmoke.setAlphaDurationFactor(-0.4f);
		}
		else {
	        timedObjectSmoke.setDuration(1000L);
	        timedObjectSmoke.setScaleDurationFactor(2f);
	        timedObjectSmoke.setAlphaDurationFactor(-0.4f);
		}

		return timedObjectSmoke;
    }
}
