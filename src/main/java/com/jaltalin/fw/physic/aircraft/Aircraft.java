/*
 * Simulates a propeller aircraft as a RigidBody built from separate aerodynamic elements. init
 * reads an ini configuration into the elements, landing gear, sensors, engine and guns, then
 * scales them with a ModelModifier. From the element masses it computes the centre of gravity and
 * inertia tensor and sets up the suspensions. Each advance(dt) turns the stored control inputs
 * into control-surface deflections and moves the engine, flaps and gear toward their targets. It
 * then sums element aerodynamics, thrust, gravity, ground contact and extra drag into forces and
 * moments before the superclass integrates them. init must run before advance, and terrainInfo
 * must be set before advance unless networkProxy is true.
 */
package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.BullitRigidBody;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.fw.physic.RigidBody;
import com.jaltalin.fw.physic.Suspension;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.file.MiniIni;
import com.jaltalin.util.math.Util;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Setters store pilot or autopilot inputs in fields, and advance reads those fields on the next
 * step. The inputs therefore take effect at the step rate, not when they are set.
 */
public class Aircraft extends RigidBody
{
	ModelModifier mm;
	// control params
	AutoPilot autoPilot = new AutoPilot();
	TerrainInfo terrainInfo = null;

	/**
	 * Centre of gravity in design coordinates, recomputed by calcMass as the mass-weighted mean of
	 * the element design positions. Each element's gcPos is its offset from this point.
	 */
	Vector3f CG = new Vector3f();
	
	/**
	 * Sum of the four wing elements and both horizontal stabilisers. It is taken before the
	 * ModelModifier area factors are applied in init.
	 */
	float wingArea = 0f;
	boolean engineStarted = true;
	float propDrag = 3f;
	float maxThrustForce = 500.0f;

	/**
	 * When this is zero or below, a vertical load factor under -3 makes advance lower the engine
	 * RPM at twice the normal rate instead of following the throttle.
	 */
	float injection = 1.0f;
	
	boolean useTourqueFactor = true;
	/**
	 * Added straight to angularVelocity.z on every advance, not scaled by dt. For example, 500
	 * thrust × 0.0001 gives 0.05 per step.
	 */
	public float tourqueFactor = 0.0001f;

	public float thrustForce = 0.0f;
	/**
	 * Normalised 0..1 and clamped each step. It chases throttleInput at engineResponse per second,
	 * so going from 0 to full at 0.3 takes about 3.3 s.
	 */
	float engineRpm=0f;
	
	float engineResponse=0.3f;
	float engineTemp = 65f;
	float engineTemperatureFactor = 1f;
	
	/**
	 * Body-frame point where thrust acts. The direction vector below is scaled by thrustForce
	 * without being normalised, so its length also scales the thrust.
	 */
	Vector3f thrustPosition = new Vector3f(0f, 0.5f, -1.7f);
	Vector3f thrustDirection = new Vector3f(0, -0.01f, -1.0f);

	/**
	 * Attitude in degrees, recomputed from the rotation matrix at the end of every advance.
	 */
	public float roll = 0f;
	public float pitch = 0f;
	public float yaw = 0f;

	/**
	 * Smoothed mean attack angle of the two outboard wing elements, in degrees. aos is the
	 * vertical stabiliser's raw attack angle from the latest calcElementLoads.
	 */
	public float aoa = 0f;
	public float aos = 0f;
	boolean fluttering=true;
	
	public float groundElevation = 0;
	
	public boolean damaged = false;
	
	Airfoil airFoil = new Airfoil();
	
	/**
	 * init puts these eight elements into the elements list in this order. calcMass and
	 * calcElementLoads only see elements that are in that list.
	 */
	public Element wingOutboardPort = new Element();
	public Element wingInboardPort = new Element();
	public Element wingInboardStarboard = new Element();
	public Element wingOutboardStarboard = new Element();
	public Element horizontalStabPort = new Element();
	public Element horizontalStabStarboard = new Element();
	public Element verticalStab = new Element();
	public Element fuselage = new Element();
	ArrayList<Element> elements = new ArrayList<Element>();

	ArrayList<Gun> guns = new ArrayList<Gun>();
	
	/**
	 * Body-frame contact probes. init copies them into the four probe suspensions below, which get
	 * spring constants but no wheel friction.
	 */
	Vector3f portWingtipPosition=new Vector3f(-3,0,0);
	Vector3f starboardWingtipPosition=new Vector3f(+3,0,0);
	Vector3f nosePosition=new Vector3f(0, 0,-2);
	Vector3f topPosition=new Vector3f(0, 2,0);
	public Suspension portWingtipSuspension=new Suspension();
	public Suspension starboardWingtipSuspension=new Suspension();
	public Suspension noseSuspension=new Suspension();
	public Suspension topSuspension=new Suspension();

	Vector3f noseGearPosition=new Vector3f();
	Vector3f portGearPosition=new Vector3f(-2.0f, -1.5f, -0.8f);
	Vector3f starboardGearPosition=new Vector3f(2.0f, -1.5f, -0.8f);
	Vector3f tailGearPosition=new Vector3f(0f, -0.2f, 3f);

	public Suspension portGearSuspension=new Suspension();
	public Suspension starboardGearSuspension=new Suspension();
	public Suspension tailGearSuspension=new Suspension();
	
	/**
	 * Copied into the three gear suspensions by init. momentDamping is read by advance while a
	 * main gear is touching the ground.
	 */
	float rollFriction=0.3f;
	float sideFriction=20.0f;
	float steerFriction=50f;
	float momentDamping = 11f;

	/**
	 * World position frontCollisionSensorDistance ahead of the aircraft along frontVector, updated
	 * at the end of every advance.
	 */
	public Vector3f frontCollisionSensor=new Vector3f();
	public float frontCollisionSensorDistance=600.0f;
	
	float dgr = (float) (180.0f / Math.PI);

	String userName="";
	String model="";
	String texture="";

	Vector3f pilotPosition = new Vector3f(0.0f, 0.0f, 0.0f);
	
	/**
	 * When true, each setter for roll, pitch and yaw input blends 10% of the new value into 90% of
	 * the old one. Example: holding 1 from 0 gives 0.1, then 0.19, then 0.271.
	 */
	boolean stickDamping = false;
	float pitchInput = 0.0f;
	/**
	 * Trim values are added to the stick inputs in advance before they reach the control surfaces.
	 */
	float pitchInputTrim = 0.0f;
	float rollInput = 0.0f;
	float rollInputTrim = 0.0f;
	float yawInput = 0.0f;

	/**
	 * flapInput is stored in radians because setFlapInput maps 0..1 onto
	 * flapMinAngle..flapMaxAngle. flapPosition moves toward it at flapSpeed radians per second.
	 */
	float flapInput = 0.0f;
	float flapSpeed = 0.2f;
	float flapMinAngle=0f;
	float flapMaxAngle=(float) Math.toRadians(45);
	float flapPosition = 0.0f;
	boolean flapMoving = false;

	/**
	 * A value above 0 makes setGearInput aim both main gears at their down angles. Zero or below
	 * aims them at their up angles.
	 */
	int gearInput = 1;
	
	float gearMaxAirSpeed = 250;
	float gearMaxMovementSpeed = 200;
	float gearMaxRollingSpeed = 150;

	/**
	 * Gear angles are in radians and speeds in radians per second. The locked flags are set only
	 * when advance finds an angle within 0.001 of its up or down angle. The initial values here
	 * are overwritten by the setGearDown(false) call at the end of init.
	 */
	float portGearSpeed = 0.16f;
	float portGearUpAngle=(float) Math.toRadians(80);
	float portGearDownAngle=(float) Math.toRadians(0.0);
	float portGearDesiredAngle=portGearDownAngle;
	float portGearCurrentAngle=portGearUpAngle;
	boolean portGearMoving = false;
	boolean portGearLockedDown = false;
	boolean portGearLockedUp = true;

	float starboardGearSpeed = 0.20f;
	float starboardGearUpAngle=(float) Math.toRadians(-80);
	float starboardGearDownAngle=(float) Math.toRadians(0.0);
	float starboardGearDesiredAngle=starboardGearDownAngle;
	float starboardGearCurrentAngle=starboardGearDownAngle;
	boolean starboardGearMoving = false;
	boolean starboardGearLockedDown = false;
	boolean starboardGearLockedUp = true;

	float tailGearSpeed = 0.3f;
	float tailGearUpAngle=(float) Math.toRadians(90);
	float tailGearDownAngle=(float) Math.toRadians(0.0);
	float tailGearDesiredAngle=portGearDownAngle;
	float tailGearCurrentAngle=portGearUpAngle;
	boolean tailGearMoving = false;
	boolean tailGearLockedDown = true;
	boolean tailGearLockedUp = true;

	float throttleInput = 0.4f;

	boolean trigger = false;
	
	boolean wheelBrakesOn = false;

	float terrainHeight=6.5f;
	
	Vector3f screenPos=new Vector3f();
	
	MiniIni ini=null;
	
	long lastFireTime=0;
	
	/**
	 * Gives the autopilot a back-reference so it can act on this aircraft.
	 */
	public Aircraft()
	{
		lastFireTime=System.currentTimeMillis();
		autoPilot.aircraft = this;
	}
	
	/**
	 * Plain average of the four wing elements' design positions, not weighted by area or mass. The
	 * result is in design coordinates, not relative to CG.
	 */
	public Vector3f getWingLiftPosition()
	{
		float x = (wingOutboardPort.designPos.x + wingInboardPort.designPos.x + wingInboardStarboard.designPos.x + wingOutboardStarboard.designPos.x) / 4f;
		float y = (wingOutboardPort.designPos.y + wingInboardPort.designPos.y + wingInboardStarboard.designPos.y + wingOutboardStarboard.designPos.y) / 4f;
		float z = (wingOutboardPort.designPos.z + wingInboardPort.designPos.z + wingInboardStarboard.designPos.z + wingOutboardStarboard.designPos.z) / 4f;
		return new Vector3f(x, y, z);
	}

	/**
	 * Configuration keys are optional; a field keeps its default unless its key is present. All
	 * scaling by the ModelModifier happens before calcMass, so mass, CG and inertia reflect the
	 * scaled masses and the fuselage offset. If modelModifier is null, a default ModelModifier is
	 * used.
	 */
	public void init(MiniIni mi,ModelModifier modelModifier)
	{
		ini = mi;
		if (modelModifier==null)
		{
			mm=new ModelModifier();
		}
		else
		{
		mm=modelModifier;	
		}
		
		// The list is rebuilt here, so calcMass and calcElementLoads only work after init.
		elements.clear();
		elements.add(wingOutboardPort);
		elements.add(wingInboardPort);
		elements.add(wingInboardStarboard);
		elements.add(wingOutboardStarboard);
		elements.add(horizontalStabPort);
		elements.add(horizontalStabStarboard);
		elements.add(verticalStab);
		elements.add(fuselage);
		// Each element reads its own ini section, named after the field.
		wingOutboardPort.init(ini, "wingOutboardPort");
		wingInboardPort.init(ini, "wingInboardPort");
		wingInboardStarboard.init(ini, "wingInboardStarboard");
		wingOutboardStarboard.init(ini, "wingOutboardStarboard");
		horizontalStabPort.init(ini, "horizontalStabPort");
		horizontalStabStarboard.init(ini, "horizontalStabStarboard");
		verticalStab.init(ini, "verticalStab");
		fuselage.init(ini, "fuselage");
		wingArea= wingOutboardPort.area+wingInboardPort.area;
		wingArea+=wingInboardStarboard.area+wingOutboardStarboard.area;
		wingArea+=horizontalStabPort.area+horizontalStabStarboard.area;
		
		// Each remaining block overrides a default only when the key exists. Angles are given in
		// degrees in the ini file and stored in radians.
		if(ini.get("gear", "noseGearPosition")!=null)
		{
			noseGearPosition=ini.getVector3f("gear", "noseGearPosition");
		}

		if(ini.get("gear", "portGearPosition")!=null)
		{
			portGearPosition=ini.getVector3f("gear", "portGearPosition");
		}

		if(ini.get("gear", "starboardGearPosition")!=null)
		{
			starboardGearPosition=ini.getVector3f("gear", "starboardGearPosition");
		}

		if(ini.get("gear", "tailGearPosition")!=null)
		{
			tailGearPosition=ini.getVector3f("gear", "tailGearPosition");
		}

		if(ini.get("gear", "maxRollingSpeed")!=null)
		{
			gearMaxRollingSpeed= ini.getFloat("gear", "maxRollingSpeed");
		}

		if(ini.get("gear", "maxAirSpeed")!=null)
		{
			gearMaxAirSpeed= ini.getFloat("gear", "maxAirSpeed");
		}

		if(ini.get("gear", "maxMovementSpeed")!=null)
		{
			gearMaxMovementSpeed= ini.getFloat("gear", "maxMovementSpeed");
		}

		if(ini.get("gear", "rollFriction")!=null)
		{
			rollFriction= ini.getFloat("gear", "rollFriction");
		}

		if(ini.get("gear", "sideFriction")!=null)
		{
			sideFriction= ini.getFloat("gear", "sideFriction");
		}

		if(ini.get("gear", "steerFriction")!=null)
		{
			steerFriction= ini.getFloat("gear", "steerFriction");
		}

		if(ini.get("gear", "momentDamping")!=null)
		{
			momentDamping= ini.getFloat("gear", "momentDamping");
		}

		//port gear
		if(ini.get("pgear", "upAngle")!=null)
		{
			portGearUpAngle = (float) Math.toRadians(ini.getFloat("pgear", "upAngle"));
		}
		
		if(ini.get("pgear", "downAngle")!=null)
		{
			portGearDownAngle = (float) Math.toRadians(ini.getFloat("pgear", "downAngle"));
		}
		
		if(ini.get("pgear", "speed")!=null)
		{
			portGearSpeed = ini.getFloat("pgear", "speed");
		}

		//starboard gear
		if(ini.get("sgear", "upAngle")!=null)
		{
			starboardGearUpAngle = (float) Math.toRadians(ini.getFloat("sgear", "upAngle"));
		}
		
		if(ini.get("sgear", "downAngle")!=null)
		{
			starboardGearDownAngle = (float) Math.toRadians(ini.getFloat("sgear", "downAngle"));
		}
		
		if(ini.get("sgear", "speed")!=null)
		{
			starboardGearSpeed = ini.getFloat("sgear", "speed");
		}
	
		//tail gear
		if(ini.get("tgear", "upAngle")!=null)
		{
			tailGearUpAngle = (float) Math.toRadians(ini.getFloat("tgear", "upAngle"));
		}
		
		if(ini.get("tgear", "downAngle")!=null)
		{
			tailGearDownAngle = (float) Math.toRadians(ini.getFloat("tgear", "downAngle"));
		}
		
		if(ini.get("tgear", "speed")!=null)
		{
			tailGearSpeed = ini.getFloat("tgear", "speed");
		}
		
		//flaps
		if(ini.get("flaps", "speed")!=null)
		{
			flapSpeed = ini.getFloat("flaps", "speed");
		}
		
		if(ini.get("flaps", "minAngle")!=null)
		{
			flapMinAngle =(float) Math.toRadians( ini.getFloat("flaps", "minAngle"));
		}
		
		if(ini.get("flaps", "maxAngle")!=null)
		{
			flapMaxAngle = (float) Math.toRadians(ini.getFloat("flaps", "maxAngle"));
		}

		//sensors
		if(ini.get("sensors", "portWingtipPosition")!=null)
		{
			portWingtipPosition= ini.getVector3f("sensors", "portWingtipPosition");
		}
		
		if(ini.get("sensors", "starboardWingtipPosition")!=null)
		{
			starboardWingtipPosition= ini.getVector3f("sensors", "starboardWingtipPosition");
		}
		
		if(ini.get("sensors", "nosePosition")!=null)
		{
			nosePosition= ini.getVector3f("sensors", "nosePosition");
		}
		
		if(ini.get("sensors", "topPosition")!=null)
		{
			topPosition= ini.getVector3f("sensors", "topPosition");
		}
		
		//pilot
		if(ini.get("pilot", "position")!=null)
		{
			pilotPosition= ini.getVector3f("pilot", "position");
		}
		
		//engine
		if(ini.get("engine", "maxThrustForce")!=null)
		{
			maxThrustForce= ini.getFloat("engine", "maxThrustForce");
		}
		
		if(ini.get("engine", "tourqueFactor")!=null)
		{
			tourqueFactor= ini.getFloat("engine", "tourqueFactor");
		}
		
		if(ini.get("engine", "thrustPosition")!=null)
		{
			thrustPosition= ini.getVector3f("engine", "thrustPosition");
		}
		
		if(ini.get("engine", "thrustDirection")!=null)
		{
			thrustDirection= ini.getVector3f("engine", "thrustDirection");
		}
		
		if(ini.get("engine", "propDrag")!=null)
		{
			propDrag= ini.getFloat("engine", "propDrag");
		}

		if(ini.get("engine", "injection")!=null)
		{
			injection = ini.getFloat("engine", "injection");
		}
		
		//guns
		int numberOfGuns=0;
		if(ini.get("guns", "number")!=null)
		{
			numberOfGuns=ini.getInteger("guns", "number");
		}
		for(int i=0;i<numberOfGuns;i++)
		{
			Gun gun=new Gun();
			String gn="gun"+i;
			if(ini.get(gn, "position")!=null)gun.position=ini.getVector3f(gn, "position");
			if(ini.get(gn, "direction")!=null)gun.direction=ini.getVector3f(gn, "direction");
			if(ini.get(gn, "velocity")!=null)gun.velocity=ini.getFloat(gn, "velocity");
			if(ini.get(gn, "dispersion")!=null)gun.dispersion=ini.getFloat(gn, "dispersion");
			if(ini.get(gn, "tracer")!=null)gun.tracer=ini.getInteger(gn, "tracer");
			if(ini.get(gn, "caliber")!=null)gun.caliber=ini.getFloat(gn, "caliber");
			if(ini.get(gn, "explosive")!=null)gun.explosive=ini.getFloat(gn, "explosive");
			if(ini.get(gn, "reload")!=null)gun.reload=ini.getLong(gn, "reload");
			if(ini.get(gn, "ammo")!=null){gun.ammoTotal=ini.getFloat(gn, "ammo");gun.ammoCurrent=gun.ammoTotal;}
			guns.add(gun);
		}

		// Only the outboard wings get the aileron factor, the stabilisers the elevator factor and
		// the vertical stabiliser the rudder factor. The inboard wings, which carry the flaps,
		// keep their flapLiftShift.
		wingOutboardPort.area*=mm.wingAreaFactor;
		wingOutboardPort.mass *=mm.massFactor;
		wingOutboardPort.flapLiftShift *=mm.aileronFactor;
			
		wingInboardPort.area*=mm.wingAreaFactor;
		wingInboardPort.mass *=mm.massFactor;
			
		wingInboardStarboard.area*=mm.wingAreaFactor;
		wingInboardStarboard.mass *=mm.massFactor;
			
		wingOutboardStarboard.area*=mm.wingAreaFactor;
		wingOutboardStarboard.mass *=mm.massFactor;
		wingOutboardStarboard.flapLiftShift *=mm.aileronFactor;
			
		horizontalStabPort.area*=mm.horizontalStabAreaFactor;
		horizontalStabPort.mass *=mm.massFactor;
		horizontalStabPort.flapLiftShift *=mm.elevatorFactor;
			
		horizontalStabStarboard.area*=mm.horizontalStabAreaFactor;
		horizontalStabStarboard.mass *=mm.massFactor;
		horizontalStabStarboard.flapLiftShift *=mm.elevatorFactor;
			
		verticalStab.area*=mm.verticalStabAreaFactor;
		verticalStab.mass *=mm.massFactor;
		verticalStab.flapLiftShift *=mm.rudderFactor;
			
		fuselage.mass *=mm.massFactor;
		// Moving the fuselage's design position shifts the CG computed by calcMass just below.
		fuselage.designPos.z+=mm.massOffset;
	
		maxThrustForce *=mm.thrustFactor;
			
		// The ModelModifier pilot position either replaces the configured one or is added to it as
		// an offset.
		if (mm.isPilotPositionAbsolute()){
			pilotPosition.x=mm.pilotPositionX;
			pilotPosition.y=mm.pilotPositionY;
			pilotPosition.z=mm.pilotPositionZ;
		}else{
			pilotPosition.x+=mm.pilotPositionX;
			pilotPosition.y+=mm.pilotPositionY;
			pilotPosition.z+=mm.pilotPositionZ;
		}
		
		// Must follow the scaling above and precede setInitialState, which does not touch mass or
		// inertia.
		calcMass();

		setInitialState();

		autoPilot.init(ini);
		
		// CAd is the angular drag coefficient applied in advance. All seven suspensions share the
		// same spring stiffness Ks and damping Kd.
		CAd = 250.0f;
		float Ks = 12000;
		float Kd = 300;
		
		portGearSuspension.suspensionPositionExtendedBody.set(portGearPosition);
		portGearSuspension.spring.Ks=Ks;
		portGearSuspension.spring.Kd=Kd;
		portGearSuspension.rollFriction=rollFriction;
		portGearSuspension.sideFriction=sideFriction;
		portGearSuspension.steerFriction=steerFriction;
		
		starboardGearSuspension.suspensionPositionExtendedBody.set(starboardGearPosition);
		starboardGearSuspension.spring.Ks=Ks;
		starboardGearSuspension.spring.Kd=Kd;
		starboardGearSuspension.rollFriction=rollFriction;
		starboardGearSuspension.sideFriction=sideFriction;
		starboardGearSuspension.steerFriction=steerFriction;
		
		tailGearSuspension.suspensionPositionExtendedBody.set(tailGearPosition);
		tailGearSuspension.spring.Ks=Ks;
		tailGearSuspension.spring.Kd=Kd;
		tailGearSuspension.rollFriction=rollFriction;
		tailGearSuspension.sideFriction=sideFriction;
		tailGearSuspension.steerFriction=steerFriction;
		
		portWingtipSuspension.suspensionPositionExtendedBody.set(portWingtipPosition);
		portWingtipSuspension.spring.Ks=Ks;
		portWingtipSuspension.spring.Kd=Kd;
		
		starboardWingtipSuspension.suspensionPositionExtendedBody.set(starboardWingtipPosition);
		starboardWingtipSuspension.spring.Ks=Ks;
		starboardWingtipSuspension.spring.Kd=Kd;
		
		noseSuspension.suspensionPositionExtendedBody.set(nosePosition);
		noseSuspension.spring.Ks=Ks;
		noseSuspension.spring.Kd=Kd;
		
		// The top probe's direction is set to body +y.
		topSuspension.suspensionPositionExtendedBody.set(topPosition);
		topSuspension.suspensionDirectionBody.set(0,1,0);
		topSuspension.spring.Ks=Ks;
		topSuspension.spring.Kd=Kd;
		
		// The aircraft starts with both main gears snapped to their up angles and locked up.
		setGearDown(false);
	}

	/**
	 * One simulation step. Inputs are applied first, then engine, flaps and gear. Loads, ground
	 * contact, prop drag, extra drag and angular drag are all accumulated before integration, and
	 * the attitude values are read back afterwards. The order matters, because integration
	 * consumes the forces and moments gathered in this call.
	 */
	@Override
	public void advance(float dt)
	{

		// A long frame is clamped to 50 ms, so the simulation runs slower than real time instead
		// of taking an unstable step.
		if (dt > 0.05f)
			dt = 0.05f; // 50ms = 20fps min
		
		// Both elevator halves deflect the same way, the ailerons deflect in opposite directions,
		// the inboard wings carry the flaps, and the rudder takes the negated yaw input.
		horizontalStabPort.flap = pitchInput + pitchInputTrim;
		horizontalStabStarboard.flap = pitchInput + pitchInputTrim;
		wingOutboardPort.flap = rollInput + rollInputTrim;
		wingOutboardStarboard.flap = -rollInput - rollInputTrim;

		wingInboardPort.flap = flapPosition;
		wingInboardStarboard.flap = flapPosition;

		verticalStab.flap = -yawInput;

		if(engineStarted)
		{
			// RPM moves toward the throttle by engineResponse·dt per step; 0.3 at dt 0.05 is
			// 0.015. In the negative-G branch it falls by 0.03 per step instead.
			if(injection<=0)
			{
				if(gload.y<-3)//negative Gs decrease RPM
				{
					engineRpm-=engineResponse*2*dt;
				}
				else
				{
					if (throttleInput > engineRpm)
					{
						engineRpm += engineResponse * dt;
					}
					if (throttleInput < engineRpm)
					{
						engineRpm -= engineResponse * dt;
					}					
				}
			}
			else
			{
				if (throttleInput > engineRpm)
				{
					engineRpm += engineResponse * dt;
				}
				if (throttleInput < engineRpm)
				{
					engineRpm -= engineResponse * dt;
				}
			}
			
			engineRpm = Util.clampValue(engineRpm, 0, 1);
		
			// Below 0.8 RPM the temperature drifts toward 70 at engineResponse per second. Above
			// that it rises at a rate from Util.mapClamp with RPM anchors 0.8 and 0.9.
			if(engineRpm<0.8f)
			{
				if (engineTemp > 70f)
				{
					engineTemp-=engineResponse*dt;	
				}
				else
				{
					engineTemp+=engineResponse*dt;
				}
			}
			else
			{
				float tempChange = Util.mapClamp(0.8f, 0f, 0.9f, engineResponse, engineRpm, 0f, engineResponse);
				engineTemp+=tempChange*dt;	
			}
			// The temperature factor comes from Util.mapClamp with temperature anchors 80 and 100.
			// Thrust is the product of RPM, maximum thrust, this factor and the air density at the
			// current altitude.
			engineTemperatureFactor= Util.mapClamp(80f,1f,100f,0f,engineTemp,0,1);
			thrustForce = engineRpm * maxThrustForce*engineTemperatureFactor*Atmosphere.density(position.y);
		}
		else
		{
			thrustForce = 0f;
		}

		// The 0.001 dead band stops the flaps. Example: flapSpeed 0.2 moves them from 0 to 45°
		// (0.785 rad) in about 3.9 s. flapMoving is false only inside the band.
		flapMoving = true;

		if (flapInput - flapPosition > 0.001f)
		{
			flapPosition += flapSpeed * dt;
		}
		else
		if (flapInput - flapPosition < -0.001f)
		{
			flapPosition -= flapSpeed * dt;
		}
		else
		{
			flapMoving = false;
		}

		// A main gear moves only while it has no ground contact and the aircraft is below
		// gearMaxMovementSpeed. Otherwise its angle freezes and its lock flags stay as they are.
		// While it is moving both lock flags are cleared, and it locks again only when it stops
		// within 0.001 of an end angle.
		if(!portGearSuspension.contact && getSpeed()<gearMaxMovementSpeed)
		{
			portGearMoving = true;
			if (portGearDesiredAngle - portGearCurrentAngle > 0.001f)
			{
				portGearCurrentAngle += portGearSpeed * dt;
			}
			else
			if (portGearDesiredAngle - portGearCurrentAngle < -0.001f)
			{
				portGearCurrentAngle -= portGearSpeed * dt;
			}
			else
			{
				portGearMoving = false;
			}
		
			if (portGearMoving == true)
			{
				portGearLockedUp = false;
				portGearLockedDown = false;
			}
			else
			{
				if (portGearLockedUp == false && Math.abs(portGearCurrentAngle-portGearUpAngle)<0.001)portGearLockedUp=true;
				if (portGearLockedDown == false && Math.abs(portGearCurrentAngle-portGearDownAngle)<0.001)portGearLockedDown=true;			
			}
		}
		else
		{
			portGearMoving = false;
		}

		if(!starboardGearSuspension.contact && getSpeed()<gearMaxMovementSpeed)
		{
			starboardGearMoving = true;
			if (starboardGearDesiredAngle - starboardGearCurrentAngle > 0.001f)
			{
				starboardGearCurrentAngle += starboardGearSpeed * dt;
			}
			else
			if (starboardGearDesiredAngle - starboardGearCurrentAngle < -0.001f)
			{
				starboardGearCurrentAngle -= starboardGearSpeed * dt;
			}
			else
			{
				starboardGearMoving = false;

			}
		
			if (starboardGearMoving == true)
			{
				starboardGearLockedUp = false;
				starboardGearLockedDown = false;
			}
			else
			{
				if (starboardGearLockedUp == false && Math.abs(starboardGearCurrentAngle-starboardGearUpAngle)<0.001)starboardGearLockedUp=true;
				if (starboardGearLockedDown == false && Math.abs(starboardGearCurrentAngle-starboardGearDownAngle)<0.001)starboardGearLockedDown=true;			
			}
		}
		else
		{
			starboardGearMoving = false;
		}
		
		//calculate aerodynamic and gravitational forces
		calcElementLoads();

		// Ground probes run only for a locally simulated aircraft within 10 units above
		// terrainInfo's position. Each gear suspension runs only while that gear is locked down,
		// and the tail gear receives yawInput for steering.
		if (!networkProxy && position.y - terrainInfo.getPosition().y<10)
		{
			portWingtipSuspension.calculateSensor(this,terrainInfo,true);
			starboardWingtipSuspension.calculateSensor(this,terrainInfo,true);
			noseSuspension.calculateSensor(this,terrainInfo,true);
			topSuspension.calculateSensor(this,terrainInfo,true);
			if (portGearLockedDown)portGearSuspension.calculate(this,terrainInfo,true,0f);
			if (starboardGearLockedDown)starboardGearSuspension.calculate(this,terrainInfo,true,0f);
			if (tailGearLockedDown)tailGearSuspension.calculate(this,terrainInfo,true,yawInput);
		}

		//if rolling on ground damp angular velocities around y and z
		if (portGearSuspension.contact || starboardGearSuspension.contact)
		{
			float dtp = dt * momentDamping;
			if (dtp > 0.999)dtp = 0.999f;
			float dp=1.0f-dtp;
			angularVelocity.y *= dp;
			angularVelocity.z *= dp;
		}

		// Prop drag acts along body -z in proportion to forward body speed. Its factor comes from
		// Util.map with throttle anchors 0 and 0.5, clamped to 0..propDrag, and it is rotated into
		// world space before being added.
		Vector3f vb = VectorUtil.transformCopy(rotationInverse,velocity);				
		float propDragFactor = Util.map(0.0f, propDrag, 0.5f, 0.0f, throttleInput);
		propDragFactor = Util.clampValue(propDragFactor, 0.0f, propDrag);
		if(propDragFactor > 0.0f)
		{
			float propDragValue = vb.z * propDragFactor;
			Vector3f dragProp = new Vector3f(0.0f, 0.0f, -propDragValue);
			VectorUtil.transform(rotation, dragProp);
			Vector3f.add(forces,dragProp,forces);
		}


		// Extra linear drag applies when the main gear is not fully locked up above speed 150, and
		// a stronger one at low throttle with any gear or probe contact.
		if (!isGearUp() && getSpeed()>150.0f)
		{
			calculateGeneralLinearDrag(2.5f);
		}
	
		if (throttleInput<0.3f && (isPortGearContact() ||
								  isStarboardGearContact() ||
								  isTailGearContact() ||
								  isPortWingtipContact() ||
								  isStarboardWingtipContact() ||
								  isNoseContact() ||
								  isTopContact()
								  ))
		{
			calculateGeneralLinearDrag(15);
		}

		// Angular drag opposes rotation in proportion to angular velocity with coefficient CAd.
		Vector3f angularDrag = new Vector3f(angularVelocity);
		angularDrag.scale(-CAd);
		Vector3f.add(moments, angularDrag, moments);
		
		// integrate object forces
		super.integratePosition(dt);
		super.integrateRotation(dt, new Vector3f(0,0,-1));

		// Roll is the elevation of the body x axis above the horizontal. Example: ra.y 0.5 with a
		// horizontal length of 0.866 gives 30°.
		Vector3f ra = new Vector3f(1, 0, 0);
		Vector3f rac = new Vector3f(1, 0, 0);
		VectorUtil.transform(rotation, ra);
		VectorUtil.transform(rotation, rac);
		rac.y = 0;
		roll = (float) Math.toDegrees(Math.atan2(ra.y, rac.length()));

		// Pitch uses the body z axis and is negated because the nose points along -z. Yaw is the
		// heading of that same axis from atan2(x, z).
		Vector3f pa = new Vector3f(0, 0, 1);
		Vector3f pac = new Vector3f(0, 0, 1);
		VectorUtil.transform(rotation, pa);
		VectorUtil.transform(rotation, pac);
		pac.y = 0;
		pitch = (float) -Math.toDegrees(Math.atan2(pa.y, pac.length()));
		yaw = (float) Math.toDegrees(Math.atan2(pa.x, pa.z));
		
		frontVector.set(0,0,-1);
		VectorUtil.transform(rotation,frontVector);
		upVector.set(0,1,0);
		VectorUtil.transform(rotation,upVector);
		
		//hacks
		if (useTourqueFactor)
		{
			angularVelocity.z += thrustForce * tourqueFactor;
		}

		//update sensors
		Vector3f bp = new Vector3f(frontVector);
		bp.normalise();
		bp.scale(frontCollisionSensorDistance);
		frontCollisionSensor.set(Vector3f.add(position, bp, null));
	}

	/**
	 * Each undamaged gun with ammo fires at most one bullet per call, and only after more than
	 * reload milliseconds since its last shot. The bullet starts one direction length beyond the
	 * rotated gun position. Its velocity is the rotated direction plus one random offset added to
	 * all three components, times the gun's velocity, without the aircraft's own velocity. Returns
	 * an empty list when nothing fires.
	 */
	public ArrayList<BullitRigidBody> fire()
	{
		ArrayList<BullitRigidBody> bullits=new ArrayList<BullitRigidBody>();
		
		long gt=System.currentTimeMillis();
		
		for(int ng=0;ng<guns.size();ng++)
		{
			Gun currentGun=guns.get(ng);
			if (currentGun.damaged || currentGun.ammoCurrent<=0)continue;
			if (gt-currentGun.lastFireTime > currentGun.reload)
			{
				currentGun.lastFireTime=gt;
				Vector3f acPos=new Vector3f(position);
				Vector3f gunPos=new Vector3f(currentGun.position);
				Vector3f gunDir=new Vector3f(currentGun.direction);
				VectorUtil.transform(getRotation(), gunPos);
				VectorUtil.transform(getRotation(), gunDir);
				//add randomnes to bullit direction
				float disp=(Shared.randb.nextFloat()-0.5f)*currentGun.dispersion;
				
				BullitRigidBody bullitr=new BullitRigidBody();
				bullitr.getPosition().x=acPos.x+gunPos.x+gunDir.x;
				bullitr.getPosition().y=acPos.y+gunPos.y+gunDir.y;
				bullitr.getPosition().z=acPos.z+gunPos.z+gunDir.z;
				bullitr.getVelocity().x=(gunDir.x+disp)*currentGun.velocity;
				bullitr.getVelocity().y=(gunDir.y+disp)*currentGun.velocity;
				bullitr.getVelocity().z=(gunDir.z+disp)*currentGun.velocity;
				// Starting from a count of zero, every (tracer+1)th round is a tracer. Example:
				// tracer 4 marks the fifth shot, then the count restarts.
				if (currentGun.tracerCount++>=currentGun.tracer)
				{
					currentGun.tracerCount=0;
					bullitr.setTracer(true);
				}
				bullitr.setCaliber(currentGun.caliber);
				bullitr.setExplosive(currentGun.explosive);
				bullits.add(bullitr);
				currentGun.ammoCurrent--;
			}
		}
		
		return bullits;
	}

	/**
	 * Puts the body at (0, 1000, 0) with identity rotation and no motion, zeroes roll, pitch and
	 * throttle input, and clears damage on all eight elements. Yaw input, trims, flaps, gear and
	 * engine state are left as they are.
	 */
	public void setInitialState()
	{
		forces = new Vector3f();
		moments = new Vector3f();
		angularAcceleration = new Vector3f(0.0f, 0.0f, 0.0f);
		angularVelocity = new Vector3f(0.0f, 0.0f, 0.0f);
		rotation.setIdentity();
		position = new Vector3f(0.0f, 1000.0f, 0.0f);
		velocity = new Vector3f(0.0f, 0.0f, 0.0f);
		acceleration = new Vector3f(0.0f, 0.0f, 0.0f);
	
		rollInput = 0.0f;
		pitchInput = 0.0f;
		throttleInput = 0.0f;

		wingOutboardPort.damage=0;
		wingInboardPort.damage=0;
		wingInboardStarboard.damage=0;
		wingOutboardStarboard.damage=0;
		horizontalStabPort.damage=0;
		horizontalStabStarboard.damage=0;
		verticalStab.damage=0;
		fuselage.damage=0;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public String getTexture()
	{
		return texture;
	}

	public void setTexture(String texture)
	{
		this.texture = texture;
	}

	public float getAoa()
	{
		return aoa;
	}
	
	public float getAos()
	{
		return aos;
	}

	public boolean isEngineStarted()
	{
		return engineStarted;
	}

	public void setEngineStarted(boolean engineStarted)
	{
		this.engineStarted = engineStarted;
	}

	public float getThrottleInput()
	{
		return throttleInput;
	}

	public void setThrottleInput(float ti)
	{
		throttleInput = ti;
	}


	public float getYawInput()
	{
		return yawInput;
	}

	/**
	 * @param i
	 *            -1..1
	 */
	public void setYawInput(float i)
	{
		// Input range is -1..1. See stickDamping for how a new value is blended with the old one.
		yawInput = stickDamping ? 0.1f * i + yawInput * 0.9f : i;
	}

	public float getPitchInput()
	{
		return pitchInput;
	}
	
	/**
	 * @param i
	 *            -1..1
	 */
	public void setPitchInput(float i)
	{
		pitchInput = stickDamping ? 0.1f * i + pitchInput * 0.9f : i;
	}

	public float getRollInput()
	{
		return rollInput;
	}

	/**
	 * @param i
	 *            -1..1
	 */
	public void setRollInput(float i)
	{
		rollInput = stickDamping ? 0.1f * i + rollInput * 0.9f : i;
	}

	public float getPitchInputTrim()
	{
		return pitchInputTrim;
	}

	public void setPitchInputTrim(float pitchInputTrim)
	{
		this.pitchInputTrim = pitchInputTrim;
	}

	public float getRollInputTrim()
	{
		return rollInputTrim;
	}

	public void setRollInputTrim(float rollInputTrim)
	{
		this.rollInputTrim = rollInputTrim;
	}

	public boolean isWheelBrakesOn()
	{
		return wheelBrakesOn;
	}

	public void setWheelBrakesOn(boolean wheelBrakesOn)
	{
		this.wheelBrakesOn = wheelBrakesOn;
	}

	@Override
	public Vector3f getVelocity()
	{
		return velocity;
	}

	@Override
	public void setVelocity(Vector3f velocity)
	{
		this.velocity = velocity;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public Vector3f getScreenPos()
	{
		return screenPos;
	}
	
	public void setScreenPos(Vector3f screenPos)
	{
		this.screenPos = screenPos;
	}

	public Vector3f getPilotPosition()
	{
		return pilotPosition;
	}
	
	public void setPilotPosition(Vector3f pilotPosition)
	{
		this.pilotPosition = pilotPosition;
	}

	/**
	 * Sets each element's normal from its incidence and dihedral, skipping the fuselage. It then
	 * sums the element masses, computes CG and each element's gcPos, and builds the inertia tensor
	 * with the parallel-axis rule. A total element mass of zero divides by zero in the CG step.
	 */
	void calcMass()
	{
		int i;
		for (i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			if (element != fuselage)
			{
				calcNormal(element);
			}
		}
		mass = 0;
		for (i = 0; i < elements.size(); i++)
		{
			mass += elements.get(i).mass;
		}

		// calculate center of gravity
		Vector3f moment = new Vector3f();
		for (i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			moment.x += element.mass * element.designPos.x;
			moment.y += element.mass * element.designPos.y;
			moment.z += element.mass * element.designPos.z;
		}
		CG.x = moment.x / mass;
		CG.y = moment.y / mass;
		CG.z = moment.z / mass;
		// The body mass becomes 75% of the element total after CG is found. CG is unaffected, and
		// the inertia sums below still use the full element masses.
		mass *= 0.75f;
		for (i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			element.gcPos.x = element.designPos.x - CG.x;
			element.gcPos.y = element.designPos.y - CG.y;
			element.gcPos.z = element.designPos.z - CG.z;
		}

		// compute moments of inertia
		float Ixx = 0;
		float Iyy = 0;
		float Izz = 0;
		float Ixy = 0;
		float Ixz = 0;
		float Iyz = 0;

		for (i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			Ixx += element.inertia.x
					+ element.mass
					* (element.gcPos.y * element.gcPos.y + element.gcPos.z
							* element.gcPos.z);
			Iyy += element.inertia.y
					+ element.mass
					* (element.gcPos.z * element.gcPos.z + element.gcPos.x
							* element.gcPos.x);
			Izz += element.inertia.z
					+ element.mass
					* (element.gcPos.x * element.gcPos.x + element.gcPos.y
							* element.gcPos.y);
			Ixy += element.mass * (element.gcPos.x * element.gcPos.y);
			Ixz += element.mass * (element.gcPos.x * element.gcPos.z
					);
			Iyz += element.mass * (element.gcPos.y * element.gcPos.z);
		}

		// Products of inertia enter the off-diagonal entries negated, giving the symmetric tensor
		// that is then copied and inverted for the integrator.
		inertiaTensorBody.m00 = Ixx;
		inertiaTensorBody.m01 = -Ixy;
		inertiaTensorBody.m02 = -Ixz;
		inertiaTensorBody.m10 = -Ixy;
		inertiaTensorBody.m11 = Iyy;
		inertiaTensorBody.m12 = -Iyz;
		inertiaTensorBody.m20 = -Ixz;
		inertiaTensorBody.m21 = -Iyz;
		inertiaTensorBody.m22 = Izz;
		
		// copy the inertia tensor and invert it
		inertiaTensorInverseBody.m00 = inertiaTensorBody.m00;
		inertiaTensorInverseBody.m01 = inertiaTensorBody.m01;
		inertiaTensorInverseBody.m02 = inertiaTensorBody.m02;
		
		inertiaTensorInverseBody.m10 = inertiaTensorBody.m10;
		inertiaTensorInverseBody.m11 = inertiaTensorBody.m11;
		inertiaTensorInverseBody.m12 = inertiaTensorBody.m12;
		
		inertiaTensorInverseBody.m20 = inertiaTensorBody.m20;
		inertiaTensorInverseBody.m21 = inertiaTensorBody.m21;
		inertiaTensorInverseBody.m22 = inertiaTensorBody.m22;
		inertiaTensorInverseBody.invert();
	}

	/**
	 * Rotates e.normal in place by incidence about body x and dihedral about body -z, both
	 * converted from degrees. Because it starts from the existing normal, calling it again rotates
	 * the result further.
	 */
	public void calcNormal(Element e)
	{
		Vector3f front = new Vector3f(0, 0, -1);
		Vector3f right = new Vector3f(1, 0, 0);

		Matrix4f mIncidence = new Matrix4f();
		mIncidence.setIdentity();
		mIncidence.rotate((float) Math.toRadians(e.incidence), right);
		Matrix4f mDihedral = new Matrix4f();
		mDihedral.setIdentity();
		mDihedral.rotate((float) Math.toRadians(e.dihedral), front);
		Matrix4f mr = new Matrix4f();
		Matrix4f.mul(mIncidence, mDihedral, mr);
		VectorUtil.transform(mr, e.normal);
		e.normal.normalise();
	}

	/**
	 * For every element, computes lift and drag in the body frame and adds them to local sums of
	 * force and moment about CG. Thrust is added to the same sums. Forces are rotated to world
	 * space, and moments are added in the body frame.
	 */
	void calcElementLoads()
	{
		Vector3f vLocalVelocity = new Vector3f();
		Vector3f vtmp = new Vector3f();

		Vector3f vLiftVector = new Vector3f();
		Vector3f vLiftTmp = new Vector3f();
		
		Vector3f modelVelocity=new Vector3f(velocity.x, velocity.y, velocity.z);
		VectorUtil.transform(rotationInverse, modelVelocity);

		float naoa=0;
		aos=0;
		Vector3f Fb=new Vector3f();
		Vector3f Mb=new Vector3f();
		
		Vector3f vDragVector=new Vector3f();
 		Vector3f vResultant=new Vector3f();
 		
 		fluttering=false;
 		float density = Atmosphere.density(position.y);
		for (int i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			
			// Elements with damage 3 produce no load at all.
			if(element.damage==3)continue;
		
			// add in velocity due to angular velocity
			vtmp.x = angularVelocity.y * element.gcPos.z
					- angularVelocity.z * element.gcPos.y;
			vtmp.y = element.gcPos.x * angularVelocity.z
					- element.gcPos.z * angularVelocity.x;
			vtmp.z = angularVelocity.x * element.gcPos.y
					- angularVelocity.y * element.gcPos.x;	
			Vector3f.add(modelVelocity, vtmp, vLocalVelocity);	
			float fLocalSpeed = vLocalVelocity.length();
			// Skips the element when its airspeed is zero, because the drag direction could not be
			// normalised.
			if (fLocalSpeed == 0) continue;		
			
			vDragVector.set(vLocalVelocity);
			vDragVector.scale(-1);
			vDragVector.normalise();				
			
			// (drag × normal) × drag equals the normal minus its component along the drag
			// direction. Lift is therefore perpendicular to the airflow, and the element is
			// skipped if the airflow runs along the normal.
			vLiftTmp.x = vDragVector.y * element.normal.z - vDragVector.z * element.normal.y;	
			vLiftTmp.y = element.normal.x * vDragVector.z - element.normal.z * vDragVector.x;	
			vLiftTmp.z = vDragVector.x * element.normal.y - vDragVector.y * element.normal.x;	

			vLiftVector.x = vLiftTmp.y * vDragVector.z - vLiftTmp.z * vDragVector.y;	
			vLiftVector.y = vDragVector.x * vLiftTmp.z - vDragVector.z * vLiftTmp.x;	
			vLiftVector.z = vLiftTmp.x * vDragVector.y - vLiftTmp.y * vDragVector.x;
			if(vLiftVector.lengthSquared()<=0)continue;
			vLiftVector.normalise();			
			
			// Attack angle is asin of drag·normal in degrees, clamped against rounding. Example:
			// 0.0872 gives 5°.
			float tmp = Vector3f.dot(vDragVector, element.normal);			
			if(tmp >1.0)tmp=1.0f;if (tmp<-1.0)tmp=-1.0f;						
			float fAttackAngle = (float) Math.toDegrees(Math.asin(tmp));
			if (element == wingOutboardPort || element == wingOutboardStarboard)
			{
				naoa += fAttackAngle;
			}
			if(element==verticalStab)aos=fAttackAngle;
			
			// tmp becomes dynamic pressure times area. Example: density 1, speed 100 and area 10
			// give 0.5 × 0.00237 × 10000 × 10 = 118.5.
			float rho = 0.00237f * density;
			tmp = 0.5f * rho * fLocalSpeed * fLocalSpeed * element.area;

			// Elements without an airfoil only produce drag, scaled by their drag coefficient.
			if(element.airFoil==null)
			{
				vDragVector.scale(element.drag*tmp);
				vResultant.set(vDragVector);
			}
			else
			{
				float flapAngle = element.flap;
				if(element.damage==1)flapAngle=0;
			
				// surfFactor scales the control-surface deflection between flapCompressionStart
				// and flapCompressionEnd (anchors 1 and 0). Random flutter lift applies over the
				// last third of that range. Example: start 100 and end 160 give a flutter start of
				// 160 - 60 × 0.33 = 140.2.
				float surfFactor=Util.mapClamp(element.flapCompressionStart, 1f, element.flapCompressionEnd, 0f, fLocalSpeed, 0f, 1f);
				
				float compStart=element.flapCompressionEnd-(element.flapCompressionEnd-element.flapCompressionStart)*0.33f;
				float compEnd=element.flapCompressionEnd;
				float compFactor=Util.mapClamp(compStart, 0f, compEnd, 1f, fLocalSpeed, 0f, 1f);
				if (compFactor>0)
				{
					compFactor=compFactor*(Shared.randb.nextFloat()-0.5f);
					compFactor*=element.flutteringFactor;
					fluttering=true;
				}
							
				float lift = element.airFoil.lift(fAttackAngle,flapAngle*surfFactor,element.flapLiftShift)+compFactor;
				float drag = element.airFoil.drag(fAttackAngle,flapAngle*surfFactor,element.flapDragShift);
				// Damage 2 halves lift and drag; damage 1 only locks the control surface at zero.
				if(element.damage>1)
				{
					lift*=0.5f;
					drag*=0.5f;					
				}
				vLiftVector.scale(lift);
				vDragVector.scale(drag);
				vResultant = Vector3f.add(vLiftVector,vDragVector, null);
				vResultant.scale(tmp);
			}
			
			Fb.x+= vResultant.x;
			Fb.y+= vResultant.y;
			Fb.z+= vResultant.z;
			
			Vector3f.cross(element.gcPos, vResultant, vtmp);
			Mb.x+=vtmp.x;
			Mb.y+=vtmp.y;
			Mb.z+=vtmp.z;		
		}
		// Only when VectorUtil.isValid accepts both sums does this step add aerodynamic, thrust
		// and gravity loads and update aoa. Otherwise all of them are left out for this step.
		if (VectorUtil.isValid(Fb) && VectorUtil.isValid(Mb))
		{
			// aoa is a low-pass average that moves 1% toward the outboard-wing mean each step.
			naoa/=2;
			aoa = aoa * 0.99f + 0.01f * naoa;
			
			//add thrust forces and moments
			thrust.set(thrustDirection);
				thrust.scale(thrustForce);
						
			Fb.x+=thrust.x;
			Fb.y+=thrust.y;
			Fb.z+=thrust.z;
			// Thrust moment is position × thrust with the z component negated, added straight to
			// the body-frame moments.
			Vector3f thrustMoment=Vector3f.cross(thrustPosition, thrust, null);
			thrustMoment.z*=-1.0f;
			Vector3f.add(moments, thrustMoment, moments);
					
			VectorUtil.transform(rotation, Fb);			
			Vector3f.add(forces, Fb, forces);
			forces.y+=gravity*mass;
			
			moments.x+=Mb.x;moments.y+=Mb.y;moments.z+=Mb.z;
		}
	}

	/**
	 * Builds the skew-symmetric matrix for u, so multiplying it by v gives u × v.
	 */
	Matrix3f MakeAngularVelocityMatrix(Vector3f u)
	{
		Matrix3f m = new Matrix3f();
		m.m00 = 0; m.m01 = -u.z;m.m02 = u.y;
		m.m10 = u.z; m.m11 = 0;	m.m12 = -u.x;
		m.m20 = -u.y;m.m21 = u.x; m.m22 = 0;
		return m;
	}

	@Override
	public Vector3f getAngularVelocity()
	{
		return angularVelocity;
	}

	@Override
	public void setAngularVelocity(Vector3f angularVelocity)
	{
		this.angularVelocity = angularVelocity;
	}

	/**
	 * Converts the stored radian target back to 0..1, reversing setFlapInput.
	 */
	public float getFlapInput()
	{
		return Util.map(flapMinAngle, 0f, flapMaxAngle, 1f, flapInput);
	}

	/**
	 * @param fi
	 *            0..1
	 */
	public void setFlapInput(float fi)
	{
		flapInput=Util.map(0f, flapMinAngle, 1f, flapMaxAngle, fi);
	}

	@Override
	public Matrix4f getRotation()
	{
		return rotation;
	}

	@Override
	public void setRotation(Matrix4f rotation)
	{
		this.rotation = rotation;
	}

	public float getRoll()
	{
		return roll;
	}

	public float getPitch()
	{
		return pitch;
	}

	public float getYaw()
	{
		return yaw;
	}

	public AutoPilot getAutoPilot()
	{
		return autoPilot;
	}

	public void setAutoPilot(AutoPilot autoPilot)
	{
		this.autoPilot = autoPilot;
	}

	public boolean isTrigger()
	{
		return trigger;
	}

	public void setTrigger(boolean trigger)
	{
		this.trigger = trigger;
	}

	public boolean isStickDamping()
	{
		return stickDamping;
	}

	public void setStickDamping(boolean stickDamping)
	{
		this.stickDamping = stickDamping;
	}

	public boolean isUseTourqueFactor()
	{
		return useTourqueFactor;
	}

	public void setUseTourqueFactor(boolean useTourqueFactor)
	{
		this.useTourqueFactor = useTourqueFactor;
	}

	public float getGload()
	{
		return gload.y;
	}

	public boolean isPortGearContact()
	{
		return portGearSuspension.contact;
	}
	public Vector3f getPortGearPosition()
	{
		return portGearPosition;
	}
	public boolean isStarboardGearContact()
	{
		return starboardGearSuspension.contact;
	}
	public Vector3f getStarboardGearPosition()
	{
		return starboardGearPosition;
	}
	public boolean isTailGearContact()
	{
		return tailGearSuspension.contact;
	}
	
	public boolean isPortWingtipContact()
	{
		return portWingtipSuspension.contact;
	}
	
	public boolean isStarboardWingtipContact()
	{
		return starboardWingtipSuspension.contact;
	}
	
	public boolean isNoseContact()
	{
		return noseSuspension.contact;
	}

	public boolean isTopContact()
	{
		return topSuspension.contact;
	}
	
	public Vector3f getTailGearPosition()
	{
		return tailGearPosition;
	}
	public void setTerrainInfo(TerrainInfo terrainInfo)
	{
		this.terrainInfo = terrainInfo;
	}

	public float getEngineRpm()
	{
		return engineRpm;
	}

	/**
	 * Sums current ammo over all guns. Each addition is narrowed to int by the compound
	 * assignment.
	 */
	public int getCurrentAmmo()
	{
		int ammo=0;
		for(int ng=0;ng<guns.size();ng++)
		{
			Gun currentGun=guns.get(ng);
			ammo+=currentGun.ammoCurrent;
		}
		return ammo;
	}

	public int getTotalAmmo()
	{
		int ammo=0;
		for(int ng=0;ng<guns.size();ng++)
		{
			Gun currentGun=guns.get(ng);
			ammo+=currentGun.ammoTotal;
		}
		return ammo;
	}

	public void reload()
	{
		for(int ng=0;ng<guns.size();ng++)
		{
			Gun currentGun=guns.get(ng);
			currentGun.ammoCurrent=currentGun.ammoTotal;
		}
	}
	
	/**
	 * Sets both the total and the current ammo of every gun to the given count.
	 */
	public void reload(int ammo)
	{
		for(int ng=0;ng<guns.size();ng++)
		{
			Gun currentGun=guns.get(ng);
			currentGun.ammoCurrent=currentGun.ammoTotal=ammo;
		}
	}

	public TerrainInfo getTerrainInfo()
	{
		return terrainInfo;
	}

	public float getFlapPosition()
	{
		return flapPosition;
	}

	public void setFlapPosition(float fp)
	{
		flapPosition=fp;
	}

	public boolean isFlapMoving()
	{
		return flapMoving;
	}

	/**
	 * Snaps both main gears to their end angles at once, with no animation, and sets the matching
	 * lock flags. The tail gear is not changed.
	 */
	public void setGearDown(boolean b)
	{
		if (b)
		{
			setGearInput(1);
		
			portGearCurrentAngle = portGearDownAngle;
			portGearDesiredAngle = portGearDownAngle;
			portGearLockedDown = true;
			portGearLockedUp = false;
			portGearMoving = false;
					
			starboardGearCurrentAngle = starboardGearDownAngle;
			starboardGearDesiredAngle = starboardGearDownAngle;
			starboardGearLockedDown = true;
			starboardGearLockedUp = false;
			starboardGearMoving = false;
		}
		else
		{
			setGearInput(0);
		
			portGearCurrentAngle = portGearUpAngle;
			portGearDesiredAngle = portGearUpAngle;
			portGearLockedDown = false;
			portGearLockedUp = true;
			portGearMoving = false;
					
			starboardGearCurrentAngle = starboardGearUpAngle;
			starboardGearDesiredAngle = starboardGearUpAngle;
			starboardGearLockedDown = false;
			starboardGearLockedUp = true;
			starboardGearMoving = false;
		}
	}

	/**
	 * Counts as up only when both main gears are locked up; the tail gear is ignored.
	 */
	public boolean isGearUp()
	{
		return portGearLockedUp && starboardGearLockedUp;
	}

	public boolean isGearMoving() {
		return portGearMoving||starboardGearMoving;
	}

	public int getGearInput() {
		return gearInput;
	}

	/**
	 * Only sets the target angles. advance then moves the gears toward them when contact and speed
	 * allow.
	 */
	public void setGearInput(int i) {
		gearInput = i;
		if (gearInput>0)
		{
			portGearDesiredAngle = portGearDownAngle;
			starboardGearDesiredAngle = starboardGearDownAngle;
		}
		else
		{
			portGearDesiredAngle = portGearUpAngle;
			starboardGearDesiredAngle = starboardGearUpAngle;
		}
	}

	public float getPortGearCurrentAngle()
	{
		return portGearCurrentAngle;
	}

	public float getStarboardGearCurrentAngle()
	{
		return starboardGearCurrentAngle;
	}

	public boolean isPortGearLockedUp()
	{
		return portGearLockedUp;
	}

	public boolean isStarboardGearLockedUp()
	{
		return starboardGearLockedUp;
	}

	public float getGearMaxAirSpeed()
	{
		return gearMaxAirSpeed;
	}

	public void setGearMaxAirSpeed(float gearMaxAirSpeed)
	{
		this.gearMaxAirSpeed = gearMaxAirSpeed;
	}

	public float getGearMaxMovementSpeed()
	{
		return gearMaxMovementSpeed;
	}

	public void setGearMaxMovementSpeed(float gearMaxMovementSpeed)
	{
		this.gearMaxMovementSpeed = gearMaxMovementSpeed;
	}

	public float getGearMaxRollingSpeed()
	{
		return gearMaxRollingSpeed;
	}

	public void setGearMaxRollingSpeed(float gearMaxRollingSpeed)
	{
		this.gearMaxRollingSpeed = gearMaxRollingSpeed;
	}

	public float getMaxThrustForce()
	{
		return maxThrustForce;
	}
	
	public float getWingArea()
	{
		return wingArea;
	}
	
	public Vector3f getCG()
	{
		return CG;
	}

	public float getEngineTemperatureFactor()
	{
		return engineTemperatureFactor;
	}

	public float getEngineTemp()
	{
		return engineTemp;
	}

	public boolean isFluttering()
	{
		return fluttering;
	}
	
}
