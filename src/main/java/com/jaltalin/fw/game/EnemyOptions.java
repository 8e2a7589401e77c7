/*
 * Settings for an AI opponent: aircraft, number, autopilot and fighter AI modes and level,
 * starting advantages and a model scale choice.
 */
package com.jaltalin.fw.game;

import com.jaltalin.fw.physic.aircraft.AutoPilot;

public class EnemyOptions {
	public AircraftSelection aircraftSelection = new AircraftSelection();
	public String number = Shared.NUMBER_ONE;
	public int autoPilotMode = AutoPilot.MODE_FIGHT_AIRCRAFT;
	public int fighterAiMode = AutoPilot.MODE_ENERGY_FIGHT;
	public int fighterAiLevel = 1;
	public String advantageAltitude = Shared.ADV_RND;
	public String advantagePosition = Shared.ADV_RND;
	public SelectionInt modelScale = new SelectionInt(Shared.SCALE_LARGE);
	
	public EnemyOptions() {
		// Values and descriptions are added in step, so index i of each list refers to the same
		// option; LARGE is the default given in the field.
		modelScale.getValues().add(Shared.SCALE_NORMAL);
		modelScale.getDescriptions().add("NORMAL");

		modelScale.getValues().add(Shared.SCALE_LARGE);
		modelScale.getDescriptions().add("LARGE");

		modelScale.getValues().add(Shared.SCALE_HUGE);
		modelScale.getDescriptions().add("HUGE");
	}
}
