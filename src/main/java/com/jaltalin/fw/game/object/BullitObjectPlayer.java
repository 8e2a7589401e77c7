/*
 * Flies a player bullet each tick until its timer runs out, dropping short tracer markers near the
 * camera and ending in an impact effect. advance steps the rigid body, refreshes a cached terrain
 * height when the bullet is low enough, and then tests for ground contact. On contact, or when
 * exploded is set, it queues the bullet for deletion and spawns effects whose number and size
 * depend on the graphics detail setting. The mark and normal flags add a ball model and a blue
 * line along the terrain normal at the impact point.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.fw.graphic.Billboard;
import com.jaltalin.fw.graphic.Line;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.physic.RigidBody;

import org.lwjgl.util.vector.Vector3f;

public class BullitObjectPlayer extends BullitObject {

    /** The terrain height where this bullit is hit. */
    float terrainHeight = 0;
    /**
     * When set, impact leaves a scaled ball model at terrain height.
     */
    boolean mark = false;
    /**
     * When set, impact draws a line along the sampled terrain normal.
     */
    boolean normal = false;

    /**
     * The bullet's timer length depends on graphics detail: 500 ms low, 1000 ms medium, and 1500
     * ms for any other setting.
     */
    public BullitObjectPlayer(String name, String team) {
	super(name, team);
	if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW) {
	    startTimer(500);
	} else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
	    startTimer(1000);
	} else {
	    startTimer(1500);
	}
    }

    public void advance(float dt) {
	if (!checkTimeOut()) {

	    Vector3f pos = new Vector3f(rigidBody.getPosition());

	    if (rigidBody != null) {
		rigidBody.advance(dt);
		calcCameraDist();
	    }

	    
	    // Uses the terrain height cached from an earlier tick. Starting from 0, sampling begins
	    // once y drops below 500; a bullet at y = 800 skips sampling, and one at y = 450 samples.
	    float heightAboveGround = rigidBody.getPosition().y - terrainHeight; // get
										 // the
										 // height
										 // above
										 // ground
										 // level
										 // (AGL).
	    TerrainInfo ti = null;
	    /** get the terrain height. */
	    if (Shared.getCurrentScene().getTerrainSystem() != null && heightAboveGround < 500) {
		// ti stays null when there is no terrain system or the bullet is too high, which later
		// suppresses the normal line.
		ti = Shared.getCurrentScene().getTerrainSystem().height(rigidBody.getPosition());
		terrainHeight = ti.getPosition().y;
	    }
	    // The terrain test applies only when the cached height is strictly positive, since
	    // Float.MIN_VALUE is the smallest positive float; otherwise y = 0 is the floor.
	    boolean hittingGround = false;
	    /** check if the height is above the terrain height. */
	    if (terrainHeight > Float.MIN_VALUE && rigidBody.getPosition().y < terrainHeight) {
		hittingGround = true;
	    } else if (rigidBody.getPosition().y < 0) {
	        hittingGround = true;
	    }

	    float cameraDist = Vector3f.sub(Shared.getCurrentScene().getCamera().getPosition(), graphic
		    .getPosition(), null).length();

	    if (tracer) {
		// Tracer markers are spawned only when the camera is between 25 and 250 units from the
		// bullet's graphic.
		if (cameraDist > 25 && cameraDist < 250) {
		    RigidBody rigidBodySmoke = new RigidBody();
		    rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
		    rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
		    rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
		    rigidBodySmoke.staticForces.y = 0.0f;

		    // The marker has no graphic, so TimedObject's scaling is skipped; it carries only a
		    // position and lives 200, 150 or 10 ms depending on detail.
		    TimedObject timedObjectSmoke = new TimedObject("", "");
		    timedObjectSmoke.setRigidBody(rigidBodySmoke);
		    timedObjectSmoke.setGraphic(null);
		    if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {
			timedObjectSmoke.setDuration(200);
		    } else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
			timedObjectSmoke.setDuration(150);
		    } else {
			timedObjectSmoke.setDuration(10);
		    }

		    timedObjectSmoke.setScaleDurationFactor(+1.0f);
		    Shared.getCurrentScene().getNewSceneGraphPlayerTracer().add(timedObjectSmoke);
		}
	    }

	    // Exploded is inherited state; either condition ends the bullet on this tick.
	    if (hittingGround || exploded) {

		Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
		if (mark) {
		    // The model's duration of 500000000 ms keeps the marker in the scene for the rest of
		    // any normal session.
		    Model model = new Model();
		    model.getPosition().set(rigidBody.getPosition());
		    model.getPosition().y = terrainHeight;
		    model.setLight(false);
		    model.setModelKeyLod1("ball_w_obj");
		    model.getScale().set(10, 10, 10);

		    TimedObject to = new TimedObject("", "");
		    to.setGraphic(model);
		    to.setDuration(500000000);
		    Shared.getCurrentScene().getNewSceneGraphObjects().add(to);
		}

		// Needs ti from this same tick. A normal of (0,1,0) gives a blue line from the impact
		// point 200 units straight up.
		if (normal && ti != null) {
		    Vector3f start = new Vector3f(rigidBody.getPosition());
		    start.y = terrainHeight;
		    Vector3f norm = new Vector3f(ti.getNormal());
		    norm.scale(200);
		    Vector3f stop = new Vector3f();
		    Vector3f.add(start, norm, stop);

		    Line line = new Line(start, stop);
		    line.getColor().set(0.0f, 0.0f, 1.0f, 1.0f);
		    line.getPosition().set(start);

		    SceneGraphObject sgo = new SceneGraphObject("", "");
		    sgo.setGraphic(line);
		    Shared.getCurrentScene().getNewSceneGraphObjects().add(sgo);
		}

		// High detail adds 2500 ms of smoke plus a 700 ms fire flash, medium adds only 1500 ms of
		// smoke, and low adds nothing.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {

		    /* Smoke. */
		    Billboard smoke = new Billboard();
		    smoke.setBlendMode(Billboard.BLEND_DEFAULT);
		    smoke.setTextureKey("smoke");
		    smoke.setLight(false);
		    smoke.setBlend(true);
		    smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
		    smoke.getScale().x = 2.5f + Shared.randb.nextFloat() * 2.0f;
		    smoke.getScale().y = smoke.getScale().x;

		    RigidBody rigidBodySmoke = new RigidBody();
		    rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
		    rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
		    rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
		    rigidBodySmoke.staticForces.y = 0.0f;

		    TimedObject timedObjectSmoke = new TimedObject("", "");
		    timedObjectSmoke.setRigidBody(rigidBodySmoke);
		    timedObjectSmoke.setGraphic(smoke);
		    timedObjectSmoke.setDuration(2500);
		    timedObjectSmoke.setScaleDurationFactor(+2.0f);
		    timedObjectSmoke.setAlphaDurationFactor(-0.4f);
		    Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);

		    /* Fire. */
		    Billboard fire = new Billboard();
		    fire.setBlendMode(Billboard.BLEND_FIRE);
		    fire.setTextureKey("explosion");
		    fire.setLight(false);
		    fire.setBlend(true);
		    fire.getColor().set(0.9f, 0.9f, 0.9f, 0.8f);
		    // Fire side runs from 1 to 3; at -1.5 per unit of dt it shrinks, and TimedObject
		    // clamps it at 0.
		    fire.getScale().x = 1 + Shared.randb.nextFloat() * 2.0f;
		    fire.getScale().y = fire.getScale().x;

		    RigidBody rigidBodyFire = new RigidBody();
		    rigidBodyFire.getPosition().x = rigidBody.getPosition().x;
		    rigidBodyFire.getPosition().y = rigidBody.getPosition().y;
		    rigidBodyFire.getPosition().z = rigidBody.getPosition().z;
		    rigidBodyFire.staticForces.y = 0.0f;

		    TimedObject timedObjectFire = new TimedObject("", "");
		    timedObjectFire.setRigidBody(rigidBodyFire);
		    timedObjectFire.setGraphic(fire);
		    timedObjectFire.setDuration(700);

		    timedObjectFire.setScaleDurationFactor(-1.5f);
		    Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectFire);
		} else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {

		    /* Smoke. */
		    Billboard smoke = new Billboard();
		    smoke.setBlendMode(Billboard.BLEND_DEFAULT);
		    smoke.setTextureKey("smoke");
		    smoke.setLight(false);
		    smoke.setBlend(true);
		    smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
		    smoke.getScale().x = 2.5f + Shared.randb.nextFloat() * 2.0f;
		    smoke.getScale().y = smoke.getScale().x;

		    RigidBody rigidBodySmoke = new RigidBody();
		    rigidBodySmoke.getPosition().x = rigidBody.getPosition().x;
		    rigidBodySmoke.getPosition().y = rigidBody.getPosition().y;
		    rigidBodySmoke.getPosition().z = rigidBody.getPosition().z;
		    rigidBodySmoke.staticForces.y = 0.0f;

		    TimedObject timedObjectSmoke = new TimedObject("", "");
		    timedObjectSmoke.setRigidBody(rigidBodySmoke);
		    timedObjectSmoke.setGraphic(smoke);
		    timedObjectSmoke.setDuration(1500);
		    timedObjectSmoke.setScaleDurationFactor(+2.0f);
		    timedObjectSmoke.setAlphaDurationFactor(-0.4f);
		    Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);
		}
	    }
	}
    }

}
