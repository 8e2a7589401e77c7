package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;

import org.lwjgl.util.vector.Vector3f;

/**
 * Class that represents a Point Mass Body Object.
 *
 */
public class PointMassBody implements PhysicsBody {

	PointMassState state = new PointMassState();
	/**
	 * Standard gravity in ft/s²; calculateForces multiplies it by mass, so it must stay negative
	 * for a downward pull.
	 */
	float gravity = -32.174f;
	float cAirDrag = 0.002f;
	ContactSensor contactSensor = new ContactSensor();

	public PointMassBody() {
	}

	public PointMassBody(PointMassState initialState) {
		this.state.set(initialState);
	}

	@Override
	/**
	 * Point Mass Body Physics Update
	 */
	public void advance(float dt) {

		// Terrain is sampled once at the starting position and reused by every retry below.
		TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem()
				.height(state.getPosition());

		PointMassState currentState = new PointMassState(state);
		int result = Physics.PENETRATION;

		float cdt = dt;

		int idt = 0;
		// Each retry restarts from the saved state with half the step, at most three tries: dt
		// 0.016 tries 0.016, 0.008, 0.004. The loop also stops once the step falls to 0.001.
		while (cdt > 0.001 && idt++ < 3) {
			currentState = new PointMassState(state);
			result = stepSimulation(cdt, currentState, ti, true);
			if (result == Physics.RESOLVED) {
				break;
			}
			cdt /= 2.0f;
		}

		if (result != Physics.RESOLVED) {
			// With the penetration check off this step cannot return PENETRATION, so the body
			// always moves, again from the saved state.
			currentState = new PointMassState(state);
			stepSimulation(cdt, currentState, ti, false);
		}

		// The body advances by the last step used, which can be shorter than dt.
		state.set(currentState);

	}

	private int stepSimulation(float dt, PointMassState currentState,
			TerrainInfo ti, boolean penetrationCheck) {
		Vector3f forces = new Vector3f();

		calculateForces(currentState, ti, forces);

		// Integrate using Euler Method
		currentState.integrateEueler(forces, dt);

		contactSensor.position.set(currentState.position);
		float dist = Physics.signedDistance(ti.getNormal(), ti.getPosition(),
				contactSensor.position);
		// Contact Check
		if (dist > 1.0f) {
			// Free Fall
			return Physics.RESOLVED;
		} else {
			float relativeNormalVelocity = Vector3f.dot(
					currentState.getVelocity(), ti.getNormal()); // if < 0, is
																	// positive
																	// impact
			if (relativeNormalVelocity < 0) {
				// Object trying to move towards terrain

				// Check for penetration
				if (dist < -0.1f && penetrationCheck) {
					// More than 0.1 below the plane: the caller retries with a smaller step.
					return Physics.PENETRATION;
				} else if (dist > 0.1) {
					return Physics.RESOLVED;
				}

				// Body is penetrating the diference is almost zero, impulse
				int resolve = Physics.IMPULSE;
				// A slow approach whose acceleration does not point away from the terrain is
				// treated as resting contact rather than a bounce. The acceleration test reads the
				// stored state, not the stepped copy.
				if (Math.abs(relativeNormalVelocity) < 1.0f) {
					if (Vector3f.dot(ti.getNormal(), state.acceleration) <= 0) {
						resolve = Physics.CONTACT;
					}

				}

				if (resolve == Physics.IMPULSE) {
					// Calculate Impulse to apply
					float e = 0.8f; // coefficient of restitution

					// J = -(1+e)v_n / (n·n/m). For a unit normal and v_n = -10, the normal
					// velocity becomes +8.
					float N = -(1 + e) * relativeNormalVelocity; //
					float D = (Vector3f.dot(ti.getNormal(), ti.getNormal())) / currentState.mass;
					float J = N / D;

					Vector3f vJ = new Vector3f(ti.getNormal());
					vJ.scale(J / currentState.mass);

					Vector3f.add(currentState.velocity, vJ,
							currentState.velocity);
				}

				if (resolve == Physics.CONTACT) {
					// The step is already integrated, so the contact force acts on this step's
					// velocity directly.
					Vector3f contactForce = new Vector3f(ti.getNormal());
					float contactForceValue = state.acceleration.length()
							* state.getMass();
					contactForce.scale(contactForceValue * dt / currentState.mass);
					Vector3f.add(currentState.velocity, contactForce, currentState.velocity);
				}
				// dist is negative here, so the body is pushed back out along the normal by the
				// penetration depth.
				if (dist < 0.0f) {
					Vector3f penetrationFixVector = new Vector3f(
							ti.getNormal());
					penetrationFixVector.scale(-dist);
					Vector3f.add(currentState.position, penetrationFixVector,
							currentState.position);
				}
			}
		}
		return Physics.RESOLVED;
	}

	/**
	 * Calculates the force
	 * 
	 * @param state
	 * @param ti
	 * @param forces
	 */
	void calculateForces(PointMassState state, TerrainInfo ti, Vector3f forces) {

		// Gravity Force
		Vector3f gravityForce = new Vector3f(0, -1, 0);
		gravityForce.y = gravity * state.getMass(); // In will be negative

		// Drag Force
		Vector3f dragForce = new Vector3f(state.getVelocity());
		float speed = state.getVelocity().length();
		if (Physics.greater(speed, 0f)) {
			dragForce.normalise();
			// Drag is v²·cAirDrag/2 against the velocity, so speed 100 gives 10. Zero speed is
			// skipped because normalising a zero vector would divide by zero.
			dragForce.scale((state.getVelocity().lengthSquared() * cAirDrag)
					/ 2f * -1f);
		}

		// Sum forces
		Vector3f.add(forces, gravityForce, forces);
		Vector3f.add(forces, dragForce, forces);

	}

	public PointMassState getState() {
		return state;
	}

}
