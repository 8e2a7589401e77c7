/*
 * Rigid body that owns three separate Suspension instances for port, starboard and tail gear.
 */
package com.jaltalin.fw.physic;

public class AircraftBody extends RigidBody {

    Suspension portGearSuspension = new Suspension();
    Suspension starboardGearSuspension = new Suspension();
    Suspension tailGearSuspension = new Suspension();

    public AircraftBody() {
    }
    
}
