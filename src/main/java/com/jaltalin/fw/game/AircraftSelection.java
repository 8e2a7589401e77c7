/*
 * Holds the chosen aircraft name. When none is set, the name falls back to the "name" entry of the
 * "Type" section in the first aircraft ini in Shared.
 */
package com.jaltalin.fw.game;

import com.jaltalin.util.file.MiniIni;

public class AircraftSelection {
	private String aircraft = "";
	
	public AircraftSelection() {
	}
	
	public String getAircraft() {
		// The fallback is not stored when the list is empty or the ini has no name, so each call
		// tries again; setAircraft("") turns the fallback back on.
		if (aircraft.equals("")) {
			if (Shared.aircraftIniList.size() == 0) return "";
			String iniName = Shared.aircraftIniList.get(0);
			MiniIni ini = Shared.iniFileRepository.getResource(iniName);
			if (ini.get("Type", "name") != null) aircraft = ini.get("Type", "name");
		}
		return aircraft;
	}
	
	public void setAircraft(String aircraft) {
		this.aircraft = aircraft;
		
	}
	
}
