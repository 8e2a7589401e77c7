package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.util.file.MiniIni;

/**
 * PId controller (used for SAS of flight simulator).
 * 
 */
public class PidController {
	
	/**
	 * When inverted is set (ini key i), the output's sign is flipped before clamping.
	 */
	boolean inverted = false;
	float lastTarget = 0.0f;
	float lastError = 0.0f;
	
	float lpf = 0.1f;
	float kP  = 0.01f;
	float kI = 0.01f;
	float I = 0.0f;
	float Idt = 1.0f;
	float kD = 0.0f;
	
	float uMin = -1.0f;
	float uMax = 1.0f;

	
	/**
	 * Initialize from a config file.
	 * Ex:
	 * 
	lpf		= 0.1f		; low pass filter
	kP = 0.01f	; constant part gain.
	kI = 0.01f	; Integration part gain.
	Idt = 1.0f		; multiplicative factor of IntegrationError * deltaT.
	kD	= 0f 		; Derative part gain.

	uMin = -1.0f	; value of minimum output
	uMax =  1.0f	; value of maximum output
	-- ext --
	i		= 1				; the final value is negated.
	 * 
	 * 
	 * 
	 * @param ini
	 * @param section
	 */
	public void init(MiniIni ini, String section) {
		if (ini.get(section, "i") != null) this.inverted = ini.getBoolean(section, "i");
		if (ini.get(section, "lpf") != null) this.lpf = ini.getFloat(section, "lpf");
		if (ini.get(section, "kP") != null) kP = ini.getFloat(section, "kP");
		if (ini.get(section, "kI") != null) kI = ini.getFloat(section, "kI");
		if (ini.get(section, "I") != null) I = ini.getFloat(section, "I");
		if (ini.get(section, "Idt") != null) Idt = ini.getFloat(section, "Idt");
		if (ini.get(section, "kD") != null) kD = ini.getFloat(section, "kD");
		if (ini.get(section, "uMin") != null) uMin = ini.getFloat(section, "uMin");
		if (ini.get(section, "uMax") != null) uMax = ini.getFloat(section, "uMax");
	}
	
	/**
	 * Calculate the output.
	 * 
	 * @param dt time difference, the time delta between the time when the last result was return and the current time.
	 * @param currentControlValue the value of the control at the moment the last result was returned.
	 * @param currentValue the value we want to calibrate to equal targetValue.
	 * @param targetValue the input paramter we want to use to calibrate (ex: angular error).
	 * @return the output value of the PID controller that calibrate the "currentValue" to equal "targetValue".
	 */
	float advance(float dt, float currentControlValue, float currentValue, float targetValue) {
		
		float eP = targetValue - currentValue;
		
		// The integral is cleared whenever targetValue differs from lastTarget.
		if (lastTarget != targetValue) I = 0.0f;
		lastTarget = targetValue;
		I = I + (eP * dt * Idt);
		
		// eD is previous minus current error, which is why it is subtracted below; dt must be
		// non-zero. For example, error going from 2 to 1 over 0.5 gives 2.
		float eD =  (lastError - eP) / dt;
		
		// For example kP 0.01, eP 10, kI 0.01, I 5 gives 0.15.
		float res = kP * eP + kI * I - kD * eD;
		
		lastError = eP;
		
		if (inverted) res *= -1.0f;
		
		// Clamping comes before the filter, so the filter blends a value that is already limited.
		if (res > uMax) res = uMax;
		if (res < uMin) res = uMin;
		
		if (lpf > 0 ) {
			// This blends toward the current control: lpf 0.1, current 0, res 1 gives 0.1. The
			// result stays within uMin..uMax only if currentControlValue does.
			res = ((1.0f - lpf) * currentControlValue) + (lpf * res);
		}
		
		return res;
	}
	
	
	public float getI() { return I; }

}
