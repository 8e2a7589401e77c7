package com.jaltalin.fw.physic.aircraft;

import org.lwjgl.util.vector.Vector3f;

/**
 * Contains gun ballistic parameters.
 */
public class Gun {
	
	/** Position of the gun. */
	Vector3f position = new Vector3f(-2.0f, 0.0f, -1.0f);
	/**
	 * All fields are package-private, so only classes in this package read or change them. Ammo
	 * starts full at 100.
	 */
	Vector3f direction = new Vector3f(0.0f, 0.0f, -1.0f);
	/** The initial velocity of the bullets. */
	float velocity = 600.0f;
	float dispersion = 0.03f;
	float caliber =  50.0f;
	float explosive=  0.0f;
	long reload = 100;
	long lastFireTime = 0;
	int tracer = 10;
	int tracerCount = 0;
	float ammoCurrent = 100;
	float ammoTotal = 100;
	boolean damaged = false;
	
}
