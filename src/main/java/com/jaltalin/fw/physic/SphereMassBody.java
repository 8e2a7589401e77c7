/*
 * Simulates a sphere as a point mass over terrain: each advance fetches the terrain plane below
 * it, sums gravity, air drag and, when resting, a contact force, integrates, then resolves
 * contact. calculateForces sets the contactForces flag that advance reads afterwards, so they must
 * run in that order.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;

import org.lwjgl.util.vector.Vector3f;

public class SphereMassBody implements PhysicsBody {

    PointMassState state = new PointMassState();
    float gravity = -32.174f;
    float cAirDrag = 0.002f;
    public boolean contactForces = false;
    public float radius = 2f;

    public SphereMassBody()
    {
	
    }
    
    public SphereMassBody(PointMassState initialState) {
	state.set(initialState);
    }

    // n-normal to the plane, np-point on plane, p-point being tested
    // equation of a plane is (x-np).n = 0, where x is all possible pointd on
    // the plane .n is dot
    // (p-np).n / |n| = d
    float signedDistance(Vector3f n, Vector3f np, Vector3f p) {
	// d equals n·(np − p), so the result is (p − np)·n / |n|, positive on the normal's side. With
	// n (0, 2, 0), np at y 0 and p at y 5, d is −10 and the result 5.
	float d = n.x * np.x + n.y * np.y + n.z * np.z
		- n.x * p.x - n.y * p.y - n.z * p.z;
	return -(d / ((float) Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z)));
    }

    @Override
    public void advance(float dt) {
	Vector3f forces = new Vector3f();
	TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem()
		.height(state.getPosition());
	// Normalised in place so the push-out below moves by exactly dist.
	ti.getNormal().normalise();
	calculateForces(state, ti, forces);
	state.integrateEueler(forces, dt);

	// dist is the gap between the sphere's surface and the plane. A resting sphere is moved by
	// −dist along the normal, snapping it onto the plane from either side.
	if (contactForces) {
	    float dist = signedDistance(ti.getNormal(), ti.getPosition(),
		    state.getPosition()) - radius;
	    Vector3f penetrationFixVector = new Vector3f(ti.getNormal());
	    penetrationFixVector.scale(-dist);
	    Vector3f.add(state.position, penetrationFixVector, state.position);
	} else {
	    float dist = signedDistance(ti.getNormal(), ti.getPosition(),
		    state.getPosition()) - radius;
	    if (dist < 0) {
		// Collision Response
		// Calculate Impulse vector
		Vector3f relativeVelocity = new Vector3f(state.getVelocity());
		float relativeNormalVelocity = Vector3f.dot(relativeVelocity,
			ti.getNormal());

		// Only a sphere moving into the surface gets the impulse and push-out.
		if (relativeNormalVelocity < 0) {

		    // Numerator
		    float e = .8f;
		    // J = -(1+e)·vn / (n·n (1/m + 0)), the terrain's inverse mass being 0. With a unit
		    // normal, m=1 and vn=-10, J = 18, so the normal velocity becomes +8.
		    float N = -((1 + e) * relativeNormalVelocity);
		    // Denominator
		    float D = (Vector3f.dot(ti.getNormal(), ti.getNormal())
			    * ((1 / state.mass) + 0));

		    float J = N / D;
		    Vector3f vJ = new Vector3f(ti.getNormal());
		    vJ.scale(J / state.mass);
		    Vector3f.add(state.velocity, vJ, state.velocity);

		    // Fix Penetration
		    Vector3f penetrationFixVector = new Vector3f(
			    ti.getNormal());
		    penetrationFixVector.scale(-dist);
		    Vector3f.add(state.position, penetrationFixVector,
			    state.position);
		}

	    }
	}
    }

    void calculateForces(PointMassState state, TerrainInfo ti, Vector3f forces) {

	Vector3f gravityForce = new Vector3f(0, -1, 0);
	gravityForce.y = gravity * state.getMass();

	Vector3f dragForce = new Vector3f(state.getVelocity());
	float speed = state.getVelocity().length();
	// Drag is speed² × cAirDrag / 2 against the velocity: 0.1 at speed 10.
	if (Physics.greater(speed, 0)) {
	    dragForce.normalise();
	    dragForce.scale(state.getVelocity().lengthSquared() * cAirDrag
		    / 2f * -1);
	}

	Vector3f.add(forces, gravityForce, forces);
	Vector3f.add(forces, dragForce, forces);

	// Test for contact
	contactForces = false;
	float dist = signedDistance(ti.getNormal(), ti.getPosition(),
		state.getPosition()) - radius;
	// Resting contact needs a gap under 0.1, normal speed under 1 and acceleration not pointing
	// away; the force is |acceleration| × mass along the normal, read before this step's
	// integration.
	if (Math.abs(dist) < .1f) {
	    Vector3f relativeNormalVelocity = new Vector3f(
		    ti.getNormal());
	    relativeNormalVelocity.scale(Vector3f.dot(state.getVelocity(),
		    ti.getNormal()));
	    if (relativeNormalVelocity.length() < 1) {
		float relativeAcceleration = Vector3f.dot(ti.getNormal(),
			state.acceleration);
		if (relativeAcceleration <= 0) {
		    contactForces = true;
		    Vector3f contactForce = new Vector3f(ti.getNormal());
		    float contactForceValue = (state.acceleration.length()) * state.getMass();
		    contactForce.scale(contactForceValue);
		    Vector3f.add(forces, contactForce, forces);
		}
	    } 

	}
    }

    public PointMassState getState() {
	return state;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
    
    

}
