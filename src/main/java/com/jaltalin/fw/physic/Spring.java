package com.jaltalin.fw.physic;

import org.lwjgl.util.vector.Vector3f;

/**
 * Each calculation overwrites and returns the shared springForce field, so the next call on the
 * same Spring changes a result already returned.
 */
public class Spring {
	// Spring Coefficeint
	public float Ks =2000;
	// Damper Coefficient
	public float Kd =100;
	public float mFs=10000, mDs=10000;
	public Vector3f springForce = new Vector3f();
	public Vector3f damperForce = new Vector3f();
	
	
	Vector3f  calulateForce(RigidBody body1, RigidBody body2)
	{
		
	Vector3f normal	= Vector3f.sub(body2.getPosition(), body1.getPosition(),null);
	float distance  = normal.length(); 
	normal.normalise();
	Vector3f relativeVelocity  = Vector3f.sub(body1.getVelocity(), body2.getVelocity(),null);
	
	Vector3f relativeNormalVelocity = new Vector3f(normal);
	relativeNormalVelocity.scale(Vector3f.dot(relativeVelocity, normal));
	
	// No rest length is used, so the force grows with the whole separation.
	float Fs = distance*Ks;
	float Fd = Vector3f.dot(relativeNormalVelocity, normal)*Kd;
	
	
	// normal points from body1 to body2. The result, Fs - Fd along -normal, pulls body2 toward
	// body1, and Fd is signed so the damping opposes their relative motion.
	normal.scale(-(Fs-Fd));
	
	springForce.set(normal);
	 return springForce;
	}

	/**
	 * Returns null when position equals anchor, so callers must check for null.
	 */
	Vector3f  calulateForce(Vector3f position, Vector3f anchor, Vector3f velocity)
	{
		Vector3f result=null;
		
		Vector3f normal = Vector3f.sub(anchor, position,null);
		float distance = normal.length();
		
		// Dividing by zero causes an error
		if(distance!=0)
		{
		normal.normalise();
		
		damperForce = new Vector3f(normal);
		damperForce.scale(Vector3f.dot(velocity, normal));
		
		// The two negations cancel, giving distance*Ks directed toward the anchor.
		float Fs = -distance*-Ks;
		//Opposite direction of velocity
		float Fd = Kd;
		normal.scale(Fs);
		
		damperForce.scale(-Fd);
		Vector3f.add(normal, damperForce, normal);
		
		
		
		springForce.set(normal);
		 result = springForce;
		}
		return result;
	}
	
	// Spring force and damper force are each capped at mFs and mDs
	
	Vector3f  calulateForcet(Vector3f position, Vector3f anchor, Vector3f velocity)
	{
		Vector3f result=null;
		
		Vector3f normal = Vector3f.sub(anchor, position,null);
		float dist = normal.length();
		float  vel = velocity.length();
		
		// Dividing by zero causes an error
		if(dist!=0)
		{
		normal.normalise();
		
		
		//The force to restore the position is in the opposite direction as the distance z
		float Fs = -dist*-Ks;
		// With Ks 2000, a distance of 6 gives 12000, which is capped to 10000.
		if(Fs>mFs)
			Fs=mFs;
		normal.scale(Fs);
		
		// Skipped at zero speed so a zero vector is never normalised. The damper opposes the whole
		// velocity, not only its component along the spring.
		if(vel!=0)
		{
		damperForce = new Vector3f(velocity);
		damperForce.normalise();
		// Opposite direction of velocity
		damperForce.negate();
		float Fd = (vel)*Kd;
		if(Fd>mDs)
			Fd=mDs;
		
		damperForce.scale(Fd);
		Vector3f.add(normal, damperForce, normal);
		}
		springForce.set(normal);
		 result = springForce;
		}
		
		
		return  result;
	}

}
