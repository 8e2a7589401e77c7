/*
 * Collects one mission's results: timing, exit status, kills grouped by killer name and a list of
 * hits. It renders them as a text report for the current player.
 */
package com.jaltalin.fw.game;

import com.jaltalin.util.math.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionLogg {
	public String missionName = "";
	public String playerName = "";
	public String playerTeam = "";
	public long startTime = 0;
	public long stopTime = 0;
	
	public String exitStatus = "";

	/**
	 * Keyed by killer name; each list holds that killer's kills, so its size is the kill count.
	 */
	public HashMap<String, ArrayList<KillEntry>> killsMap = new HashMap<String, ArrayList<KillEntry>>();
	
	public ArrayList<DamageItem> hitList = new ArrayList<DamageItem>();
	
	
	public MissionLogg() {
	}

	public int getKills(String player) {
		int kills = 0;
		// A name with no entry counts as 0 kills.
		if (killsMap.containsKey(player)) {
			kills = killsMap.get(player).size();
		}		
		return kills;
	}
	
	public String toString(boolean verbose) {
		String s = "Mission Logg\n\n";
		s += "Player: " + Shared.playerOptions.name + "\n";		
		s += "Team: " + Shared.playerOptions.team + "\n";
		s += "Mission: " + missionName + "\n";		
		s += "Time: " + Util.toTimeHhMmSs(stopTime - startTime)+ "\n";
		s += "Kills: " + getKills(Shared.playerOptions.name) + "\n";
		s += "Exit: " + exitStatus + "\n\n";

		if (killsMap.containsKey(Shared.playerOptions.name)) {
			s += "Kill list:\n";
			for (int i=0; i<killsMap.get(Shared.playerOptions.name).size(); i++) {
				KillEntry ke = killsMap.get(Shared.playerOptions.name).get(i);
				// An empty victim name marks a kill of an object rather than a player, which is
				// listed by type only.
				if (ke.victimName.length() > 0) s += "Player " + ke.victimName + " in " + ke.victimType + "\n";				
				else s += "Object " + ke.victimType + "\n";				
			}
		}
		
		// Hit lines show their time relative to startTime.
		if (verbose == true) {
			s += "\nHit list:\n";
			for (int i=0; i<hitList.size(); i++) {
				s += hitList.get(i).toString(startTime) + "\n";
			}	
		}
		
		
		return s;
	}
	
}
