/*
 * Models an anti-aircraft round that damages the first enemy aircraft it gets close enough to,
 * then bursts into a smoke puff. collide sets the exploded flag on a hit. advance also sets it one
 * second after construction or once the round reaches targetAltitude. While the flag is set,
 * advance queues the round for deletion and spawns the smoke. draw copies the rigid body pose onto
 * the graphic first.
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

public class BullitObjectAaa extends SceneGraphObject implements CollidableObject {
    /**
     * Burst height, compared with the world y coordinate in advance; the round bursts here even
     * without a hit.
     */
    float targetAltitude = 1000;
    boolean exploded = false;
    /**
     * Taken at construction, so the one-second fuse counts from creation rather than from the
     * first advance.
     */
    long startTime = System.currentTimeMillis();

    public BullitObjectAaa(String name, String team) {
        super(name, team);
    }

    @Override
    public void draw(GL10 gl) {
        if (this.graphic != null && this.rigidBody != null) {
            this.graphic.getPosition().set(this.rigidBody.getPosition());
            this.graphic.setRotation(this.rigidBody.rotation);
        }
        super.draw(gl);
    }

    /**
     * Once exploded is set, later calls do nothing, so one round damages at most one aircraft;
     * same-team aircraft and non-aircraft are ignored.
     */
    public void collide(SceneGraphObject sgo) {
        if (!exploded && sgo instanceof AircraftObject) {
            AircraftObject aircraftObject = (AircraftObject)sgo;
            if (!aircraftObject.getTeam().equals(this.getTeam())) {
                float dist = Vector3f.sub(aircraftObject.getRigidBody().getPosition(), this.rigidBody.getPosition(), null).length();
                float hitdist = PlayerOptions.WEAPON_EASY;
                // A target is hit only when strictly closer than the fixed option radius.
                if (dist < hitdist) {
                    SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1);
                    exploded = true;
                    // The damage record carries this class name, the firing team and name, and the
                    // hit time.
                    aircraftObject.setDamaged(true, new DamageItem(getClass().getSimpleName(),
                	    team, name, System.currentTimeMillis()));
                }
            }
        }
    }

    public void advance(float dt) {
        super.advance(dt);
        long currentTime = System.currentTimeMillis();
        // A round created at time t is marked exploded on the first advance after t + 1000 ms.
        if ((currentTime - startTime) > 1000) {
            exploded = true;
        }

        if (this.rigidBody.getPosition().y >= targetAltitude) {
            exploded = true;
        }

        if (exploded) {
            Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);

            /* Smoke. */
            Billboard smoke = new Billboard();
            smoke.setBlendMode(Billboard.BLEND_DEFAULT);
            smoke.setTextureKey("smoke");
            smoke.setLight(false);
            smoke.setBlend(true);
            smoke.getColor().set(0.2f, 0.2f, 0.2f, 0.99f);
            // Square billboard with a random side from 2.5 to 4.5; nextFloat 0.5 gives 3.5.
            smoke.getScale().x = 2.5f + Shared.randb.nextFloat() * 2.0f;
            smoke.getScale().y = smoke.getScale().x;

            RigidBody rigidBodySmoke = new RigidBody();
            rigidBodySmoke.getPosition().x = this.rigidBody.getPosition().x;
            rigidBodySmoke.getPosition().y = this.rigidBody.getPosition().y;
            rigidBodySmoke.getPosition().z = this.rigidBody.getPosition().z;
            rigidBodySmoke.staticForces.y = 0.0f;

            TimedObject timedObjectSmoke = new TimedObject("", "");
            timedObjectSmoke.setRigidBody(rigidBodySmoke);
            timedObjectSmoke.setGraphic(smoke);
            // The puff lasts 5000 ms and grows by 2 and fades by 0.1 alpha per unit of dt.
            timedObjectSmoke.setDuration(5000);
            timedObjectSmoke.setScaleDurationFactor(+2.0f);
            timedObjectSmoke.setAlphaDurationFactor(-0.1f);
            Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(timedObjectSmoke);

            SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 0.5f);
        }
    }

    public float getTargetAltitude() {
        return targetAltitude;
    }

    public void setTargetAltitude(float targetAltitude) {
        this.targetAltitude = targetAltitude;
    }
}
