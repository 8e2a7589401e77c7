/*
 * Records one hit as a type, team and name with an absolute time. toString(startTime) prints that
 * time as hh:mm:ss elapsed since startTime, and amount stays 1 because nothing in the class
 * changes it.
 */
package com.jaltalin.fw.game;

import com.jaltalin.util.math.Util;

public class DamageItem {
	private String type = "Type";
	private String team = "Team";
	private String name = "Name";
	private long time = 0;
	private int amount = 1;
	
	public DamageItem(String type, String team, String name, long time) {
		// An empty name is only reported on the console; the item is still built.
		if (name.equals("")) {
			System.out.println("noname killer");
		}
		
		this.type = type;
		this.team = team;
		this.name = name;
		this.time = time;
	}
	
	public String toString(long startTime) {
		String s = type;
		s += " " + team;
		s += " " + name;
		s += " " + amount;
		s += " " + Util.toTimeHhMmSs(time - startTime);
		return s;
	}

	public String getType() {
		return type;
	}

	public String getTeam() {
		return team;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public int getAmount() {
		return amount;
	}
	
}
