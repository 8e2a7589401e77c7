/*
 * Simulates a box-shaped rigid body under gravity and quadratic drag against a terrain plane,
 * which is sampled once per advance at the body's position. advance builds eight corner sensors
 * the first time it runs. It then calls stepSimulation on a copy of the state, halving the step
 * while that returns PENETRATION, and commits the copy only once a step comes back RESOLVED.
 * stepSimulation computes forces, integrates, and clears the accumulators. It then averages every
 * sensor below the plane into one contact point and applies either an impulse or a resting contact
 * force and moment. If no step resolves, position and velocity are left as they were and only the
 * rotation is rebuilt from the terrain normal, keeping yaw.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.util.VectorUtil;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Vector3f;

public class BoxRigidBody implements PhysicsBody {

    RigidBodyState state = new RigidBodyState();
    /**
     * -32.174 is standard gravity in feet per second squared; calculateForces multiplies it by
     * mass to get a force along y.
     */
    float gravity = -32.174f;
    /**
     * Linear drag magnitude is speed squared times this value over two, directed against the
     * velocity.
     */
    float cLinearDrag = 1.1f;
    /**
     * Angular drag on each body axis is that rate squared times this value over two, opposing the
     * rate.
     */
    float cAngularDrag = 100.0f;

    /**
     * Body-space sensor offsets; advance fills the list with the box corners only while it is
     * empty.
     */
    ArrayList<Vector3f> contactSensors = new ArrayList<Vector3f>();

    public BoxRigidBody() {
    }

    /**
     * Starting values come from initialState through RigidBodyState.set into this body's own state
     * object.
     */
    public BoxRigidBody(RigidBodyState initialState) {
        state.set(initialState);
    }

    /**
     * Distance of p from the plane through np with normal n, positive on the side n points to;
     * dividing by the length of n allows an unnormalised n. Example: n=(0,2,0), np at the origin
     * and p=(0,3,0) give d=-6 and a result of 6/2=3.
     */
    float signedDistance(Vector3f n, Vector3f np, Vector3f p) {
        float d = n.x * np.x + n.y * np.y + n.z * np.z - n.x * p.x - n.y * p.y - n.z * p.z;
        return -(d / (float) (Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z)));
    }

    /**
     * Forces added here wait in state until the next advance copies them into the working state;
     * after a resolved step, state takes the working state's accumulator, which was cleared after
     * integration.
     */
    public void addForce(Vector3f force) {
        Vector3f.add(state.getForces(), force, state.getForces());
    }

    /**
     * The moment is pos cross force, with no frame conversion; e.g. force (0,10,0) at pos (2,0,0)
     * adds (0,10,0) to the forces and (0,0,20) to the moments.
     */
    public void addForce(Vector3f force, Vector3f pos) {
        // apply at cg
        Vector3f.add(state.getForces(), force, state.getForces());
        // calculate moment
        Vector3f moment = Vector3f.cross(pos, force, null);
        // apply moment
        Vector3f.add(state.getMoments(), moment, state.getMoments());
    }

    @Override
    public void advance(float dt) {

        // The sensors are built on first advance, so dimensionAxis is read at that point and not
        // at construction. The corners sit at plus or minus each component, so dimensionAxis holds
        // half-extents: (1,0.5,2) spans x from -1 to 1.
        if (contactSensors.size() == 0) {

            // calculate 8 contact sensors
            // - bottom
            float xd = state.dimensionAxis.x;
            float yd = state.dimensionAxis.y;
            float zd = state.dimensionAxis.z;

            contactSensors.add(new Vector3f(-xd, -yd, zd));
            contactSensors.add(new Vector3f(xd, -yd, zd));
            contactSensors.add(new Vector3f(xd, -yd, -zd));
            contactSensors.add(new Vector3f(-xd, -yd, -zd));

            // - top
            contactSensors.add(new Vector3f(-xd, yd, zd));
            contactSensors.add(new Vector3f(xd, yd, zd));
            contactSensors.add(new Vector3f(xd, yd, -zd));
            contactSensors.add(new Vector3f(-xd, yd, -zd));
        }

        // use ground plane for tracking
        TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem().height(state.getPosition());

        // copy state for simulation (each iteration is transactional)
        RigidBodyState currentState = new RigidBodyState(state);

        // adaptive time stepping: halve the step while the body penetrates
        float cdt = dt;
        // idt counts attempts. With the 0.001 floor, dt=0.1 is tried at 0.1, 0.05, 0.025, 0.0125,
        // 0.00625, 0.003125 and 0.0015625 (seven tries) before cdt drops below the floor.
        int idt = 0;
        // Starting at PENETRATION means that for dt of 0.001 or less the loop never runs, and the
        // else branch below re-orients the body instead of stepping it.
        int result = Physics.PENETRATION;

        while (cdt > 0.001) {

            // Caps the retries at ten; the cap only ends the loop before the 0.001 floor does when
            // dt exceeds 1.024.
            if (idt++ >= 10) {
                break;
            }

            // penetrationCheck is true here, so a deep penetration aborts the step instead of
            // being resolved in place.
            result = stepSimulation(cdt, currentState, ti, true);
            if (result == Physics.RESOLVED) {
                break;
            }

            // Halve the step and restore the working copy from the untouched primary state, so
            // each retry starts from the same inputs, including forces added through addForce.
            cdt /= 2;
            currentState.set(state);
        }

        // update primary state
        if (result == Physics.RESOLVED) {
            // Commit the resolved working copy, including its cleared or contact-filled force and
            // moment accumulators.
            state.set(currentState);
        } else {
            // stuck (angled into terrain), re-orient perpendicular to terrain plane, keeping yaw
            Vector3f pa = new Vector3f(0, 0, 1);
            // Yaw is the heading of the body's +z axis in the x-z plane; e.g. pa transformed to
            // (1,0,0) gives atan2(1,0) = π/2.
            VectorUtil.transform(state.rotation, pa);
            float yaw = (float) Math.atan2(pa.x, pa.z);
            // The rotation is rebuilt from the terrain normal and then turned by the saved yaw
            // about y; position and velocity are not touched.
            VectorUtil.rotateNormal(state.rotation, ti.getNormal());
            state.rotation.rotate(yaw, new Vector3f(0f, 1f, 0f));
        }
    }

    /**
     * Advances currentState by dt in place and returns only PENETRATION or RESOLVED; CONTACT and
     * IMPULSE are used only inside to pick the response.
     */
    private int stepSimulation(float dt, RigidBodyState currentState, TerrainInfo ti, boolean penetrationCheck) {

        // calculate forces and moments
        calculateForces(currentState, ti);

        // integrate for state
        currentState.integrateEueler(dt);

        // reset forces and moments
        currentState.forces.set(0, 0, 0);
        // The accumulators are cleared before contact handling, so a resting contact force added
        // below stays in currentState and acts on the next integration.
        currentState.moments.set(0, 0, 0);

        // no contact handling while the center of gravity is well above the terrain
        float h = Physics.signedDistance(ti.getNormal(), ti.getPosition(), currentState.position);
        // When the centre of gravity is more than 5 units above the plane, sensor tests are
        // skipped altogether.
        if (h > 5f) {
            return Physics.RESOLVED;
        }

        // contact sensors below the terrain plane
        ArrayList<Vector3f> activeContactSensors = new ArrayList<Vector3f>();
        // compute penetration
        for (int i = 0; i < contactSensors.size(); i++) {
            // body coord system
            Vector3f contactSensor = new Vector3f(contactSensors.get(i));

            // calculate position of sensor in world
            Vector3f contactSensorWorld = new Vector3f(contactSensors.get(i));
            // Rotate the body offset into world orientation, then add the position to get the
            // sensor's world point.
            VectorUtil.transform(currentState.rotation, contactSensorWorld);
            Vector3f.add(contactSensorWorld, currentState.getPosition(), contactSensorWorld);

            // sensor position plane test
            float penetration = signedDistance(ti.getNormal(), ti.getPosition(), contactSensorWorld);
            // Only sensors strictly below the plane count. The body-space offset is kept, since
            // the impulse maths below works in body coordinates.
            if (penetration < 0f) {
                activeContactSensors.add(contactSensor);
            }
        }

        if (activeContactSensors.size() > 0) {

            // average of the active contact sensors
            Vector3f contactSensor = new Vector3f();
            for (int i = 0; i < activeContactSensors.size(); i++) {
                Vector3f.add(contactSensor, activeContactSensors.get(i), contactSensor);
            }
            // All submerged sensors merge into one contact point. If the four bottom corners of an
            // upright box are below the plane, the average is (0,-yd,0), the centre of the bottom
            // face.
            contactSensor.scale(1f / activeContactSensors.size());

            // calculate position of sensor in world
            Vector3f contactSensorWorld = new Vector3f(contactSensor);
            VectorUtil.transform(currentState.rotation, contactSensorWorld);
            Vector3f.add(contactSensorWorld, currentState.getPosition(), contactSensorWorld);

            // sensor position plane test
            float penetration = signedDistance(ti.getNormal(), ti.getPosition(), contactSensorWorld);

            // calc relative velocity
            Vector3f contactOffset = Vector3f.sub(contactSensorWorld, currentState.position, null);

            // The z rate is negated only for this cross product and restored right after, so the
            // stored angular velocity is unchanged; dA and moment below get the same negation.
            currentState.angularVelocityBody.z *= -1;
            Vector3f contactVelocity = Vector3f.add(currentState.velocity, Vector3f.cross(currentState.angularVelocityBody, contactOffset, null), null);
            currentState.angularVelocityBody.z *= -1;

            // contact velocity
            Vector3f Vr = new Vector3f(contactVelocity);

            // impulse calc (non resting contact)
            float relativeNormalVelocity = Vector3f.dot(Vr, ti.getNormal());
            // Only a contact moving into the plane gets a response; a separating contact keeps the
            // integrated state.
            if (relativeNormalVelocity < 0) {

                // overshot/penetrated the ground, retry with a smaller step
                if (penetration < -0.05f && penetrationCheck) {
                    return Physics.PENETRATION;
                }

                if (penetration > 0.1) {
                    return Physics.RESOLVED;
                }

                int resolve = Physics.IMPULSE;
                // Resting contact is chosen when the approach speed is under 2 and the
                // acceleration does not point away from the plane. For example, -1.5 under gravity
                // gives CONTACT, while -3 gives IMPULSE.
                if (Math.abs(relativeNormalVelocity) < 2f && Vector3f.dot(ti.getNormal(), currentState.acceleration) <= 0f) {
                    resolve = Physics.CONTACT;
                }

                Vector3f normalBody = new Vector3f(ti.getNormal());
                // The inverse rotation brings the normal into body space so that it matches
                // contactSensor and the body inertia tensor.
                VectorUtil.transform(currentState.rotationInverse, normalBody);

                // restitution values (0 == stopped, 1 == not stopped)
                // 0 - moves along surface, 1 - bounces straight up
                // TODO restitution of terrain
                // for example grass (0.1), concrete (0.5), packed ice/icy roads (0.9) etc.
                float e = 0.4f;

                // Impulse magnitude J = -(1+e)·vn / (n·((I⁻¹(r×n))×r) + 1/m). With vn=-5 and
                // e=0.4, N=7; with m=10 and a negligible rotational term, J is about 7/0.1 = 70.
                float N = -(1f + e) * relativeNormalVelocity;
                Vector3f vD = Matrix3f.transform(currentState.inertiaTensorInverseBody, Vector3f.cross(contactSensor, normalBody, null), null);
                Vector3f.cross(vD, contactSensor, vD);

                float D = Vector3f.dot(normalBody, vD) + 1f / currentState.mass;
                float J = N / D;

                // apply impulse (linear/angular)
                if (resolve == Physics.IMPULSE) {
                    Vector3f vJ = new Vector3f(normalBody);
                    // The linear change J/m along the body normal is rotated back into world space
                    // before it is added to the world velocity. In the example above, 70/10 = 7
                    // turns -5 into +2, which is e times the approach speed.
                    vJ.scale(J / currentState.mass);

                    VectorUtil.transform(currentState.rotation, vJ);
                    Vector3f.add(currentState.velocity, vJ, currentState.velocity);

                    Vector3f aJ = new Vector3f(normalBody);
                    aJ.scale(J);

                    // The angular change I⁻¹(r × J·n) stays in body space and gets the same z
                    // negation as the contact velocity.
                    Vector3f dA = Matrix3f.transform(currentState.inertiaTensorInverseBody, Vector3f.cross(contactSensor, aJ, null), null);
                    dA.z *= -1;

                    Vector3f.add(currentState.angularVelocityBody, dA, currentState.angularVelocityBody);
                }

                // resting contact
                if (resolve == Physics.CONTACT) {
                    // Relative acceleration at the contact is the linear acceleration plus the
                    // centripetal term ω×(ω×r) and the tangential term α×r. Only its length is
                    // used, so the push always lies along the terrain normal.
                    Vector3f Ar = Vector3f.add(currentState.acceleration, Vector3f.add(Vector3f.cross(currentState.angularVelocityBody,
                            Vector3f.cross(currentState.angularVelocityBody, contactOffset, null), null), Vector3f.cross(
                            currentState.angularAaccelerationBody, contactOffset, null), null), null);

                    // apply normal contact force
                    Vector3f contactForce = new Vector3f(ti.getNormal());
                    // For example, an acceleration magnitude of 32.174 with mass 2 gives a normal
                    // force of about 64.3.
                    float contactForceValue = Ar.length() * currentState.getMass();
                    contactForce.scale(contactForceValue);
                    Vector3f.add(currentState.getForces(), contactForce, currentState.getForces());

                    // apply corresponding moment
                    Vector3f momentForce = new Vector3f(ti.getNormal());
                    // The moment uses the contact force scaled by the restitution e, not the full
                    // force, and negates z as the impulse path does.
                    momentForce.scale(contactForceValue * e);
                    Vector3f moment = Vector3f.cross(contactSensor, momentForce, null);
                    moment.z *= -1;
                    Vector3f.add(currentState.getMoments(), moment, currentState.getMoments());
                }
            }
        }

        return Physics.RESOLVED;
    }

    /**
     * Adds gravity along world y, quadratic linear drag and per-axis quadratic angular drag into
     * the given state's accumulators; ti is not read.
     */
    void calculateForces(RigidBodyState state, TerrainInfo ti) {

        // gravity force
        Vector3f gravityForce = new Vector3f(0, -1f, 0);
        // With mass 2, gravity becomes (0,-64.348,0); the -1 given in the constructor is
        // overwritten.
        gravityForce.y = gravity * state.getMass();
        // drag force
        Vector3f dragForce = new Vector3f(state.getVelocity());
        float speed = state.getVelocity().length();
        // Speeds within epsilon of zero skip normalising a near-zero vector.
        if (Physics.greater(speed, 0f)) {
            dragForce.normalise();
            // For example, velocity (0,0,10) gives drag 100·1.1/2 = 55 along -z.
            dragForce.scale(state.getVelocity().lengthSquared() * cLinearDrag / 2f);
            dragForce.scale(-1);
        }
        Vector3f.add(state.forces, gravityForce, state.forces);
        Vector3f.add(state.forces, dragForce, state.forces);
        // moment drag to stop on x,y,z axis
        Vector3f angularDrag = new Vector3f();
        // Squaring loses the sign, so positive rates are negated afterwards: a rate of 0.2 gives
        // 0.04·100/2 = 2, applied as -2.
        angularDrag.x = state.angularVelocityBody.x * state.angularVelocityBody.x * cAngularDrag / 2f;
        if (state.angularVelocityBody.x > 0f) {
            angularDrag.x = -angularDrag.x;
        }
        angularDrag.y = state.angularVelocityBody.y * state.angularVelocityBody.y * cAngularDrag / 2f;
        if (state.angularVelocityBody.y > 0f) {
            angularDrag.y = -angularDrag.y;
        }
        angularDrag.z = state.angularVelocityBody.z * state.angularVelocityBody.z * cAngularDrag / 2f;
        if (state.angularVelocityBody.z > 0f) {
            angularDrag.z = -angularDrag.z;
        }
        Vector3f.add(state.moments, angularDrag, state.moments);
    }

    /**
     * Returns the live state object, so a caller's changes take effect on the next advance.
     */
    public RigidBodyState getState() {
        return state;
    }
}
