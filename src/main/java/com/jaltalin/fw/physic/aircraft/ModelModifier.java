/*
 * Holds aircraft tuning values: multiplicative factors that default to 1, an additive mass offset
 * that defaults to 0, and a pilot position with a flag for whether it is absolute. loadPreferences
 * and savePreferences move the twelve float values through Android SharedPreferences under keys
 * identical to the field names, so the two methods must keep the same key strings. The getters and
 * setters give direct field access in between.
 */
package com.jaltalin.fw.physic.aircraft;

import android.content.SharedPreferences;

/**
 * Model modifiers encapsulate various parameters that are used to
 * modify the aircraft model usually for debug, educational and gaming purpose.
 * 
 * Parameter values are considered as a factor applied to the standard value.
 * 
 * Class can load/save its state on/from application preferences.
 */
public class ModelModifier {

	/**
	 * Each factor defaults to 1, so a field left untouched keeps the model at its standard value.
	 */
	float wingAreaFactor = 1.0f;
	float aileronFactor = 1.0f;
	float horizontalStabAreaFactor = 1.0f;
	float elevatorFactor = 1.0f;
	float verticalStabAreaFactor = 1.0f;
	float rudderFactor = 1.0f;
	float massFactor = 1.0f;
	/**
	 * Unlike the factors around it, this defaults to 0, the neutral value for an offset.
	 */
	float massOffset = 0.0f;
	float thrustFactor = 1.0f;
	
	/**
	 * Neither loadPreferences nor savePreferences reads or writes this flag; it changes only
	 * through its setter.
	 */
	boolean pilotPositionAbsolute = false;
	float pilotPositionX = 0.0f;
	float pilotPositionY = 0.0f;
	float pilotPositionZ = 0.0f;

	/** Load the class state from android SharedPreferences. */
	public void loadPreferences(SharedPreferences sp) { 
		// Each default passed to getFloat equals the field's initializer, so a missing key resets
		// that field to its standard value instead of keeping the current one. A key stored with a
		// non-float type makes getFloat throw ClassCastException.
		wingAreaFactor = sp.getFloat("wingAreaFactor", 1.0f); 
		aileronFactor  = sp.getFloat("aileronFactor", 1.0f); 
		horizontalStabAreaFactor = sp.getFloat("horizontalStabAreaFactor", 1.0f); 
		elevatorFactor = sp.getFloat("elevatorFactor", 1.0f); 
		verticalStabAreaFactor = sp.getFloat("verticalStabAreaFactor", 1.0f); 
		rudderFactor = sp.getFloat("rudderFactor", 1.0f); 
		massFactor = sp.getFloat("massFactor", 1.0f); 
		massOffset = sp.getFloat("massOffset", 0.0f); 
		thrustFactor = sp.getFloat("thrustFactor", 1.0f);
		
		pilotPositionX = sp.getFloat("pilotPositionX", 0.0f); 
		pilotPositionY = sp.getFloat("pilotPositionY", 0.0f); 
		pilotPositionZ = sp.getFloat("pilotPositionZ", 0.0f); 
		
	}
	
	/**
	 *  Save the class state to an android editor.
	 */
	public void savePreferences(SharedPreferences.Editor ed) {
		// putFloat only stages values in the editor. Nothing is persisted until the caller calls
		// commit or apply on it.
		ed.putFloat("wingAreaFactor", wingAreaFactor); 
		ed.putFloat("aileronFactor", aileronFactor); 
		ed.putFloat("horizontalStabAreaFactor", horizontalStabAreaFactor); 
		ed.putFloat("elevatorFactor", elevatorFactor); 
		ed.putFloat("verticalStabAreaFactor", verticalStabAreaFactor); 
		ed.putFloat("rudderFactor", rudderFactor); 
		ed.putFloat("massFactor", massFactor); 
		ed.putFloat("massOffset", massOffset); 
		ed.putFloat("thrustFactor", thrustFactor);
		
		ed.putFloat("pilotPositionX", pilotPositionX); 
		ed.putFloat("pilotPositionY", pilotPositionY); 
		ed.putFloat("pilotPositionZ", pilotPositionZ); 
	}
	
	
	public float getWingAreaFactor() {
		return wingAreaFactor;
	}

	/**
	 * Setters store the value as given, with no range check, so zero or negative factors are
	 * accepted.
	 */
	public void setWingAreaFactor(float wingAreaFactor) {
		this.wingAreaFactor = wingAreaFactor;
	}

	public float getAileronFactor() {
		return aileronFactor;
	}

	public void setAileronFactor(float aileronFactor) {
		this.aileronFactor = aileronFactor;
	}

	public float getHorizontalStabAreaFactor() {
		return horizontalStabAreaFactor;
	}

	public void setHorizontalStabAreaFactor(float horizontalStabAreaFactor) {
		this.horizontalStabAreaFactor = horizontalStabAreaFactor;
	}

	public float getElevatorFactor() {
		return elevatorFactor;
	}

	public void setElevatorFactor(float elevatorFactor) {
		this.elevatorFactor = elevatorFactor;
	}

	public float getVerticalStabAreaFactor() {
		return verticalStabAreaFactor;
	}

	public void setVerticalStabAreaFactor(float verticalStabAreaFactor) {
		this.verticalStabAreaFactor = verticalStabAreaFactor;
	}

	public float getRudderFactor() {
		return rudderFactor;
	}

	public void setRudderFactor(float rudderFactor) {
		this.rudderFactor = rudderFactor;
	}

	public float getMassFactor() {
		return massFactor;
	}

	public void setMassFactor(float massFactor) {
		this.massFactor = massFactor;
	}

	public float getMassOffset() {
		return massOffset;
	}


	public void setMassOffset(float massOffset) {
		this.massOffset = massOffset;
	}


	public float getThrustFactor() {
		return thrustFactor;
	}
	
	public void setThrustFactor(float thrustFactor) {
		this.thrustFactor = thrustFactor;
	}


	public float getPilotPositionX() {
		return pilotPositionX;
	}

	public void setPilotPositionX(float pilotPositionX) {
		this.pilotPositionX = pilotPositionX;
	}


	public float getPilotPositionY() {
		return pilotPositionY;
	}

	public void setPilotPositionY(float pilotPositionY) {
		this.pilotPositionY = pilotPositionY;
	}


	public float getPilotPositionZ() {
		return pilotPositionZ;
	}

	public void setPilotPositionZ(float pilotPositionZ) {
		this.pilotPositionZ = pilotPositionZ;
	}
	
	public boolean isPilotPositionAbsolute() {
		return pilotPositionAbsolute;
	}


	/**
	 * The saved keys do not include this flag, so a value set here is not restored when a new
	 * instance loads from preferences; the new instance starts with false.
	 */
	public void setPilotPositionAbsolute(boolean pilotPositionAbsolute) {
		this.pilotPositionAbsolute = pilotPositionAbsolute;
	}

}
