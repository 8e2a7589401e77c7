/*
 * Holds career totals for the player and prints them as a multi-line report. The last line shows
 * totalFlightTime, taken as milliseconds, as h:m:s.
 */
package com.jaltalin.fw.game;

public class FlightLogg {
	public int missions = 0;
	public int kills = 0;
	public int deaths = 0;
	public int landings = 0;
	public int bails = 0;
	public int ditches = 0;
	public long totalFlightTime = 0;
	
	public FlightLogg() {
	}
	
	public String toString() {
		String s = "Flight logg\n\n";
		s += "Player: " + Shared.playerOptions.name + "\n";
		s += "Missions: " + missions + "\n";
		s += "Kills: " + kills + "\n";
		s += "Deaths: " + deaths +"\n";
		s += "Bails: " + bails + "\n";
		s += "Ditches: " + ditches + "\n";
		s += "Landings: " + landings + "\n";
		long time = totalFlightTime/1000;
		String ss = Integer.toString((int) (time%60));
		String mm = Integer.toString((int) ((time%3600)/60));
		String hh = Integer.toString((int) (time/3600));
		// Only a part equal to zero is padded, so 3725000 ms prints as 1:2:5.
		if (ss.equals("0")) ss = "00";
		if (mm.equals("0")) mm = "00";
		if (hh.equals("0")) hh = "00";
		s += "Time: " + hh + ":" + mm + ":" + ss;		
		return s;
	}
	
}
