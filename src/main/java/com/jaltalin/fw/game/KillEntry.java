/*
 * One kill: the killer's and victim's name, team and type, plus damage inflicted.
 */
package com.jaltalin.fw.game;

public class KillEntry {
	public String killerName = "";
	public String killerTeam = "";
	public String killerType = "";
	
	public int inflictedDamage = 0;
	
	public String victimName = "";
	public String victimTeam = "";
	public String victimType = "";
	
	public KillEntry() {
	}
}
