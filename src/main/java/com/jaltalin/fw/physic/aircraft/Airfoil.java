package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.util.file.MiniIni;

/**
 * 
 * AirFoil parameters.
 * Contain the parameters needed to calculate lift and drag given the angle of attack.
 * no real considering about reynolds number.
 * 
 */
public class Airfoil {
	
	/**
	 * cll pairs with al by index. Both arrays need the same length, and al must increase strictly.
	 */
	float[] cll = {-.8f, -1.12f, -1.144f, -.968f, -.736f, -.4f, 0f, .4f, .736f, .968f, 1.144f, 1.12f, .8f};
	float[] al = {-24, -20, -16, -12, -8, -4, 0, 4, 8, 12, 16, 20, 24};
	/**
	 * cdl pairs with ad by index. It is looked up with the absolute angle, so ad starts at 0.
	 */
	float[] cdl = {.0032f,.0072f, .0104f ,.022f , .06f, .15f, .35f}; 
	float[] ad = {0, 4, 8, 12, 16, 20, 24}; 

	/**
	 * Initialize from an ini config file.
	 *   
	cll=-.8 -1.12 -1.144 -.968 -.736 -.4 0 .4 .736 .968 1.144 1.12 .8
	al=-24 -20 -16 -12 -8 -4 0 4 8 12 16 20 24
	cdl=.0032,.0072, .0104 ,.022 , .06, .15, .35
	ad=0 4 8 12 16 20 24
	 * 
	 * @param ini
	 * @param section
	 */
	public void init(MiniIni ini, String section) {
		// Each key replaces only its own array. Overriding one array of a pair still needs it to
		// match the other's length.
		if (ini.get(section, "al") != null) al = ini.getFloatArray(section, "al");
		if (ini.get(section, "cll") != null) cll = ini.getFloatArray(section, "cll");
		if (ini.get(section, "ad") != null) ad = ini.getFloatArray(section, "ad");
		if (ini.get(section, "cdl") != null) cdl = ini.getFloatArray(section, "cdl");
	}
	
	/**
	 * It calculates the lift coeficent interpolating linearly relative to the
	 * curve mapping angle with lift coefficent.
	 * 
	 * Note: the same angle can have two lift coefficent in the plot (one for postive increase
	 * and one for the negative). So here i use control surface angle and [-1,1] factor to
	 * interpolate them. Sounds strange but is much simpler then dealing with time dependance
	 * of angle of attack.
	 * 
	 * @param angle
	 *            the angle (in degree);
	 * @param flaps the flap factor [-1,1]
	 * @param flapShift
	 *            the positive value to add to the lift coefficient at maximum
	 *            flap position.
	 * @return the lift coefficient, 0 outside the tabulated angle range.
	 */
	public float lift(float angle, float flaps, float flapShift) {
		float clu = 0.0f;
		float cld = 0.0f;
		
		// Outside [al[0], al[last]] the lift is 0. At exactly al[last] no interval matches, so
		// only the flap shift terms remain.
		if (angle < al[0] || angle > al[al.length-1]) return 0.0f;
		
		for (int i = 0; i < al.length-1; i++) {
			if (al[i] <= angle && al[i+1] > angle) {
				// Linear interpolation, e.g. angle 2 between 0 (0) and 4 (0.4) gives 0.2.
				clu = cll[i] - (al[i] - angle) * (cll[i] - cll[i+1]) / (al[i] - al[i+1]);
				cld = cll[i] - (al[i] - angle) * (cll[i] - cll[i+1]) / (al[i] - al[i+1]);
				break;
			}
		}
		
		clu -= flapShift;
		cld += flapShift;
		
		// p maps flaps -1..1 onto 0..1. At flaps 0 the two shifts cancel and the plain table value
		// is returned.
		float p = (flaps + 1) / 2.0f;
		
		return (clu * p) + ((1.0f-p) * cld);
	}
	
	/**
	 * It calculate the drag coefficient interpolating linearly relative to the
	 * curve mapping angle with the drag coefficient.
	 * 
	 * Note: here the drag is always positive with the angle of attack. That
	 * means that going with positive and then negative angle the drag
	 * coefficient is the always the same.
	 * 
	 * @see the comment in the header for lift().
	 * 
	 * @param angle the angle (in degree);
	 * @param flaps the flap factor [-1,1]
	 * @param flapDragGain the gain: the cd added is always a positive value increasing for higher value of the flaps.
	 * @return the drag coefficent for this value of angle of attack.
	 */
	public float drag(float angle, float flaps, float flapDragGain) {
		// Absolute angles at or above ad[last] keep the last coefficient, 0.35 by default.
		float cd = cdl[cdl.length-1];
		
		float aa = Math.abs(angle);
		for (int i = 0; i < ad.length-1; i++) {
			if (ad[i] <= aa && ad[i+1] > aa) {
				// For example |angle| 10 between 8 (.06) and 12 (.15) gives .105.
				cd = cdl[i] - (ad[i] - aa) * (cdl[i] - cdl[i+1]) / (ad[i] - ad[i+1]);
				break;
			}
		}
		
		float f = Math.abs(flaps);
		float cdd = cd + f * flapDragGain;
		
		// The extra drag is |flaps| * gain * (1 - p). It is the full gain at flaps -1, none at 0
		// or +1, and 0.375 * gain at -0.5.
		float p = (1.0f + flaps) / 2.0f;
		
		return (cd * p) + ((1.0f-p) * cdd);
	}
}
