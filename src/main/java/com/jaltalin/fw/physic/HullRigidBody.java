/*
 * Simulates a rigid body with a list of contact points against a terrain plane, using the same
 * gravity, quadratic drag and impulse or resting-contact response as BoxRigidBody. Unlike that
 * class, it handles each submerged sensor separately instead of averaging them. advance seeds
 * eight default sensors if the list is empty, takes one fixed 0.0001 step on a copy of the state
 * and always commits it. Each approaching submerged sensor also pushes the body out along the
 * terrain normal by its depth. A non-empty list given to setContactSensors suppresses the
 * defaults.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.util.VectorUtil;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Vector3f;

public class HullRigidBody implements PhysicsBody {

    RigidBodyState state = new RigidBodyState();
    /**
     * Gravity and drag constants match BoxRigidBody: feet per second squared, with quadratic drag
     * coefficients.
     */
    float gravity = -32.174f;
    float cLinearDrag = 1.1f;
    float cAngularDrag = 100.0f;

    /**
     * Body-space contact points. setContactSensors stores the caller's list object itself, so the
     * caller's later edits change the simulation.
     */
    ArrayList<Vector3f> contactSensors = new ArrayList<Vector3f>();


    public HullRigidBody(){
    }

    public HullRigidBody(RigidBodyState initialState){
        state.set(initialState);
    }
        
    /**
     * Same plane distance formula as Physics.signedDistance: positive on the side the normal
     * points to.
     */
    float signedDistance(Vector3f n, Vector3f np, Vector3f p) {
        float d = n.x * np.x + n.y * np.y + n.z * np.z - n.x * p.x - n.y * p.y - n.z * p.z;
        return -(d / (float) (Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z)));
    }
    
    public void addForce(Vector3f force) {
        Vector3f.add(state.getForces(), force, state.getForces());
    }

    /**
     * The moment is pos cross force; e.g. force (0,10,0) at pos (2,0,0) adds a moment of (0,0,20).
     */
    public void addForce(Vector3f force, Vector3f pos) {
        // apply at cg
        Vector3f.add(state.getForces(), force, state.getForces()); 
        // calculate moment
        Vector3f moment = Vector3f.cross(pos, force, null);
        // apply moment
        Vector3f.add(state.getMoments(), moment, state.getMoments()); 
    }

    /**
     * There is no retry and no result check: each call advances simulated time by 0.0001
     * regardless of dt and always commits the working copy.
     */
    @Override
    public void advance(float dt) {

        // default contact sensors
        if(contactSensors.size() ==  0){
            
            // The defaults are one point toward -z, a ring at y=0, one above and two below.
            // (0,0,3) is listed twice, so that point is processed twice in every step.
            contactSensors.add(new Vector3f(0f, 0f, -2f));
            
            contactSensors.add(new Vector3f(-3f, 0.0f, 0f));
            contactSensors.add(new Vector3f(0f, 0f, 3f));
            contactSensors.add(new Vector3f(0f, 0f, 3f));
            contactSensors.add(new Vector3f(3f, 0f, 0f));
            
            contactSensors.add(new Vector3f(0f, 0.5f, 0f));
            contactSensors.add(new Vector3f(-1f, -1f, -0.5f));
            contactSensors.add(new Vector3f(1f, -1f, -0.5f));
        }
        
        // use ground plane for tracking
        TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem().height(state.getPosition());

        // copy state for simulation (each iteration is transactional)
        RigidBodyState currentState = new RigidBodyState(state);

        // fixed time step, dt is not used
        stepSimulation(0.0001f, currentState, ti);
        
        // update primary state
        state.set(currentState);
    }

    /**
     * Handles sensors one by one in list order. Impulses and the position push change currentState
     * at once, so later sensors see the already corrected velocity and position.
     */
    private void stepSimulation(float dt, RigidBodyState currentState, TerrainInfo ti) {

        // calculate forces and moments
        calculateForces(currentState, ti);

        // integrate for state
        currentState.integrateEueler(dt);

        // reset forces and moments
        currentState.forces.set(0,0,0);
        // The accumulators are cleared before contact handling, so a resting contact force added
        // below acts on the next advance.
        currentState.moments.set(0,0,0);

        // no contact handling while the center of gravity is well above the terrain
        float h = Physics.signedDistance(ti.getNormal(), ti.getPosition(), currentState.position);
        // Skip all contact work while the centre of gravity is more than 5 units above the plane.
        if(h > 5f){
            return;
        }        

        // compute penetration
        for (int i = 0; i < contactSensors.size(); i++) {

            // body coord system
            Vector3f contactSensor = new Vector3f(contactSensors.get(i));
            
            // calculate position of sensor in world
            Vector3f contactSensorWorld = new Vector3f(contactSensor);
            // Rotate the body offset into world orientation and add the position to get the world
            // point.
            VectorUtil.transform(currentState.rotation, contactSensorWorld);
            Vector3f.add(contactSensorWorld, currentState.getPosition(), contactSensorWorld);

            // sensor position plane test
            float penetration = signedDistance(ti.getNormal(), ti.getPosition(), contactSensorWorld);
            
            // sensor above the terrain plane
            if (penetration > 0) {
                // Only sensors strictly above the plane are skipped; a sensor exactly on it
                // (penetration 0) is still processed.
                continue;
            }       

            // calc relative velocity {calculate using offset, based on position, and current rate angle}
            Vector3f contactOffset = Vector3f.sub(contactSensorWorld, currentState.position, null);
            
            // flip z of angular velocity while computing the contact velocity
            currentState.angularVelocityBody.z *= -1;
            // The z rate is negated only for this cross product and restored right after, so the
            // stored angular velocity is unchanged.
            Vector3f contactVelocity = Vector3f.add(currentState.velocity, Vector3f.cross(currentState.angularVelocityBody, contactOffset, null), null);
            currentState.angularVelocityBody.z *= -1;

            // contact velocity
            Vector3f Vr = new Vector3f(contactVelocity);

            // impulse calc (non resting contact)
            float relativeNormalVelocity = Vector3f.dot(Vr, ti.getNormal());
            // Only a sensor moving into the plane gets a response; a separating sensor keeps the
            // integrated state.
            if (relativeNormalVelocity < 0) {

                int resolve = Physics.IMPULSE;
                // Resting contact applies when the approach speed is under 2 and the acceleration
                // does not point away from the plane.
                if(Math.abs(relativeNormalVelocity) < 2f && Vector3f.dot(ti.getNormal(), currentState.acceleration) <= 0f){
                    resolve = Physics.CONTACT;
                }

                Vector3f normalBody = new Vector3f(ti.getNormal());
                // The inverse rotation brings the normal into body space to match the sensor
                // offset and the inertia tensor.
                VectorUtil.transform(currentState.rotationInverse, normalBody);

                // restitution values (0 == stopped, 1 == not stopped)
                // 0 - moves along surface, 1 - bounces straight up
                // TODO restitution of terrain
                // for example grass (0.1), concrete (0.5), packed ice/icy roads (0.9) etc.
                float e = 0.8f;
                
                // With e=0.8 and vn=-5, N=9. For a mass of 10 and a negligible rotational term,
                // J=90 and the point leaves at +4, which is e times the approach speed.
                float N = -(1f + e) * relativeNormalVelocity;
                Vector3f vD = Matrix3f.transform(currentState.inertiaTensorInverseBody, Vector3f.cross(contactSensor, normalBody, null), null);
                Vector3f.cross(vD, contactSensor, vD);

                float D = Vector3f.dot(normalBody, vD) + 1f/currentState.mass;
                float J = N / D;

                // apply impulse (linear/angular)
                if(resolve == Physics.IMPULSE){
                    Vector3f vJ = new Vector3f(normalBody);
                    // J/m along the body normal is rotated back into world space before it is
                    // added to the world velocity.
                    vJ.scale(J / currentState.mass);
                    
                    VectorUtil.transform(currentState.rotation, vJ);
                    Vector3f.add(currentState.velocity, vJ, currentState.velocity);

                    Vector3f aJ = new Vector3f(normalBody);
                    aJ.scale(J);

                    // The angular change stays in body space and has its z negated, matching the
                    // contact velocity.
                    Vector3f dA = Matrix3f.transform(currentState.inertiaTensorInverseBody, Vector3f.cross(contactSensor, aJ, null), null);                
                    dA.z *= -1;
                    
                    Vector3f.add(currentState.angularVelocityBody, dA, currentState.angularVelocityBody);
                }
                
                // resting contact
                if(resolve == Physics.CONTACT) {
                    // Relative acceleration is the linear acceleration plus the centripetal and
                    // tangential terms at the contact; only its length sets the normal force.
                    Vector3f Ar = Vector3f.add(currentState.acceleration, Vector3f.add(Vector3f.cross(currentState.angularVelocityBody,
                            Vector3f.cross(currentState.angularVelocityBody, contactOffset, null), null), Vector3f.cross(
                                    currentState.angularAaccelerationBody, contactOffset, null), null), null);

                    // apply normal contact force
                    Vector3f contactForce = new Vector3f(ti.getNormal());
                    float contactForceValue = Ar.length() * currentState.getMass();
                    contactForce.scale(contactForceValue);
                    Vector3f.add(currentState.getForces(), contactForce, currentState.getForces());

                    // apply corresponding moment
                    Vector3f momentForce = new Vector3f(ti.getNormal());
                    // The moment comes from the contact force scaled by e, with z negated like the
                    // impulse path.
                    momentForce.scale(contactForceValue * e);
                    Vector3f moment = Vector3f.cross(contactSensor, momentForce, null);
                    moment.z *= -1;
                    Vector3f.add(currentState.getMoments(), moment, currentState.getMoments());
                }

                // push the body back out of the terrain
                if(penetration < 0f){
                    float fp = -penetration;
                    
                    Vector3f penetrationFixVector = new Vector3f(ti.getNormal());
                    penetrationFixVector.scale(fp);

                    Vector3f.add(currentState.position, penetrationFixVector, currentState.position);
                }
            }
        }
    }


    /**
     * Accumulates gravity, quadratic linear drag and per-axis quadratic angular drag into the
     * given state; ti is not read.
     */
    void calculateForces(RigidBodyState state, TerrainInfo ti) {

        // gravity force
        Vector3f gravityForce = new Vector3f(0, -1f, 0);
        gravityForce.y = gravity * state.getMass();
        // drag force
        Vector3f dragForce = new Vector3f(state.getVelocity());
        float speed = state.getVelocity().length();
        if (Physics.greater(speed, 0f)) {
            dragForce.normalise();
            // For example, velocity (0,0,10) gives drag 100·1.1/2 = 55 opposing the motion.
            dragForce.scale(state.getVelocity().lengthSquared() * cLinearDrag / 2f);
            dragForce.scale(-1);
        }
        Vector3f.add(state.forces, gravityForce, state.forces);
        Vector3f.add(state.forces, dragForce, state.forces);
        // moment drag to stop on x,y,z axis
        Vector3f angularDrag = new Vector3f();
        // Squaring drops the sign, which is restored by negating positive rates; a rate of 0.2
        // gives -2.
        angularDrag.x = state.angularVelocityBody.x * state.angularVelocityBody.x * cAngularDrag / 2f;
        if(state.angularVelocityBody.x > 0f){
            angularDrag.x = -angularDrag.x;
        }
        angularDrag.y = state.angularVelocityBody.y * state.angularVelocityBody.y * cAngularDrag / 2f;
        if(state.angularVelocityBody.y > 0f){
            angularDrag.y = -angularDrag.y;
        }
        angularDrag.z = state.angularVelocityBody.z * state.angularVelocityBody.z * cAngularDrag / 2f;
        if(state.angularVelocityBody.z > 0f){
            angularDrag.z = -angularDrag.z;
        }
        Vector3f.add(state.moments, angularDrag, state.moments);
    }

    /**
     * Returns the live state object; changes made through it affect the next advance.
     */
    public RigidBodyState getState(){
        return state;
    }    

    /**
     * Returns the live list; adding points before the first advance replaces the defaults.
     */
    public ArrayList<Vector3f> getContactSensors() {
        return contactSensors;
    }

    /**
     * Stores the reference without copying; passing an empty list causes the defaults to be added
     * on the next advance.
     */
    public void setContactSensors(ArrayList<Vector3f> contactSensors) {
        this.contactSensors = contactSensors;
    }    
}
