/*
 * Holds one player's settings with their defaults, plus public static constants and switches
 * shared by every instance. The constructor fills the terrain selection and the three
 * graphic-detail selections, adding each value together with its on-screen label so both lists
 * stay index-aligned.
 */
package com.jaltalin.fw.game;

public class PlayerOptions {

	// stick sensibility
	public static float STICK_SENS_EASY		= 0.33f;
	public static float STICK_SENS_NORMAL	= 1.00f;
	public static float STICK_SENS_REAL	 	= 1.33f;
	public static float STICK_SENS_ACE		= 1.66f;
	
	// stick response curve
	public static int STICK_MODE_NORMAL		= 0;
	public static int STICK_MODE_EXPO		= 1;
	
	/**
	 * These are static, so the curve chosen for roll or pitch applies to every PlayerOptions
	 * instance at once; both start on the expo curve.
	 */
	public static int stickModeRoll			= STICK_MODE_EXPO;
	public static int stickModePitch		= STICK_MODE_EXPO;
	
	public static float WEAPON_EASY			= 25f;
	public static float WEAPON_NORMAL		= 10f;
	public static float WEAPON_REAL			=  5f;
	
	/**
	 * Scene.perspective passes the fov field straight to gluPerspective as its vertical angle in
	 * degrees; new instances start with FOV_2, 65.
	 */
	public static float FOV_1				= 35f;
	public static float FOV_2				= 65f;
	public static float FOV_3				= 95f;
	
	/**
	 * Static switches shared by all instances, unlike the per-player fields below.
	 */
	public static boolean combatViewControl 		= true;
	public static boolean bluetoothAirstart = false;
	public static boolean bluetoothAirbase = true;
	public static boolean bluetoothAaa = true;
	
	public AircraftSelection aircraftSelection = new AircraftSelection();
	public String team = Shared.TEAM_ALPHA;
	
	public String name = "";	
	/**
	 * New players start on the lowest sensitivity, 0.33, for both pitch and roll.
	 */
	public float stickSensitivityPitch = STICK_SENS_EASY;	
	public float stickSensitivityRoll = STICK_SENS_EASY;	
	public float weapon		= WEAPON_EASY;
	public float fov		= FOV_2;
	public boolean stickDamping = true;	
	public SelectionInt terrain = new SelectionInt(Shared.TERRAIN_DESERT);
	public SelectionInt graphicDetail = new SelectionInt(Shared.GRAPHIC_DETAIL_MEDIUM);	
	
	public SelectionInt playerGraphicDetail	= new SelectionInt(Shared.GRAPHIC_DETAIL_HIGH);
	public SelectionInt opponentGraphicDetail = new SelectionInt(Shared.GRAPHIC_DETAIL_MEDIUM);

	public PlayerOptions() {	
		
		// Each value is added right before its label, so index i of getValues() pairs with index i
		// of getDescriptions(); adding one without the other would shift every later pairing.
		terrain.getValues().add(Shared.TERRAIN_DESERT);
		terrain.getDescriptions().add("DESERT");
		
		terrain.getValues().add(Shared.TERRAIN_WOODLAND);
		terrain.getDescriptions().add("WOODLAND");
		
		// TERRAIN_FARMLAND is shown to the player under the label PLAIN.
		terrain.getValues().add(Shared.TERRAIN_FARMLAND);
		terrain.getDescriptions().add("PLAIN");
		
		graphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_LOW);
		graphicDetail.getDescriptions().add("LOW");
		
		graphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_MEDIUM);
		graphicDetail.getDescriptions().add("MEDIUM");
		
		graphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_HIGH);
		graphicDetail.getDescriptions().add("HIGH");
		
		playerGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_LOW);
		playerGraphicDetail.getDescriptions().add("LOW");
		
		playerGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_MEDIUM);
		playerGraphicDetail.getDescriptions().add("MEDIUM");
		
		playerGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_HIGH);
		playerGraphicDetail.getDescriptions().add("HIGH");
		
		opponentGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_LOW);
		opponentGraphicDetail.getDescriptions().add("LOW");
		
		opponentGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_MEDIUM);
		opponentGraphicDetail.getDescriptions().add("MEDIUM");
		
		opponentGraphicDetail.getValues().add(Shared.GRAPHIC_DETAIL_HIGH);
		opponentGraphicDetail.getDescriptions().add("HIGH");
	}
}
