/*
 * Runs one aircraft in a flight scene, both for simulation and for drawing. Each frame, advance
 * runs the autopilot and any damage-driven control inputs, then steps the Aircraft rigid body
 * (fully, or more cheaply for distant network proxies). From the resulting gear, contact and speed
 * state it decides ground damage and death, spawns bullets and effects, and poses the model's
 * sub-parts. draw then places one of several graphics at the rigid body's pose and scales it by
 * camera view and distance. Both methods rely on rigidBody being an Aircraft and graphic being a
 * Model, since each casts them without checking.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.CollidableObject;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.scene.Effects;
import com.jaltalin.fw.game.scene.FlightScene;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.graphic.Graphic;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.ModelSubPart;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.sound.SoundManagerShort;
import com.jaltalin.util.VectorUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class AircraftObject extends SceneGraphObject implements CollidableObject
{
	/**
	 * Keys looked up in the Model's sub-part map. A model that lacks a key simply skips that part
	 * in moveControlSurfaces or turnPropeller.
	 */
	public static String SUB_PART_PROP = "prop";
	public static String SUB_PART_DISC = "disc";
	public static String SUB_PART_GUNSIGHT = "sight";
	public static String SUB_PART_ELEVATOR = "elevator";
	public static String SUB_PART_RUDDER = "rudder";
	public static String SUB_PART_PAILERON = "paileron";
	public static String SUB_PART_SAILERON = "saileron";
	public static String SUB_PART_PFLAP = "pflap";
	public static String SUB_PART_SFLAP = "sflap";
	public static String SUB_PART_PGEAR = "pgear";
	public static String SUB_PART_SGEAR = "sgear";
	public static String SUB_PART_TGEAR = "tgear";
	
	Graphic graphicCanopyGlass = null;
	Graphic graphicGear = null;
	Graphic graphicFlaps = null;
	Graphic graphicInternal = null;
	
	boolean visualDamage = false;
	boolean touchingGround = false;
	
	long lastCheckForEnemyTime = 0;
	/**
	 * Random interval between enemy searches in fight mode, from 10000 up to but not including
	 * 15000 ms, so aircraft created together do not all search on the same frame.
	 */
	long lastCheckForEnemyDelayTime = (long)(10000 + Shared.randb.nextFloat() * 5000);
	
	long smokeTime = 0;
	/**
	 * Minimum spacing in ms between smoke/fire puffs while damaged. The constructor raises it on
	 * lower graphic detail.
	 */
	long smokeTimeDelay = 100;
	
	long dustTimePort = 0;
	long dustTimeStarboard = 0;
	/**
	 * Per-wheel throttle in ms for dust puffs. Port and starboard keep separate timestamps so that
	 * each wheel is limited on its own.
	 */
	long dustTimeDelay = 100;
	
	long engineSmokeTime = 0;
	long engineSmokeTimeDelay = 100;
	
	/**
	 * World height of the ground under the aircraft, refreshed in advance after the autopilot has
	 * already used it. The autopilot therefore always sees the previous frame's value.
	 */
	float terrainHeight = 0;
	
	/**
	 * Random value in [0, 1) that fixes how a damaged aircraft drifts. It is set once per object,
	 * so each wreck falls in its own consistent way.
	 */
	float damageFactor = Shared.randb.nextFloat();
	
	/**
	 * Delay of 1000 to 2000 ms after damagedTime before the damage drift inputs take over the
	 * controls.
	 */
	long timeDamageEffect = 1000 + (long)(Shared.randb.nextFloat() * 1000);
	
	public AircraftObject(String name, String team)
	{
		super(name, team);
		// Fewer puffs on lower detail: low gives 200 ms, medium 150 ms, and any other setting
		// keeps 100 ms.
		if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW)
			smokeTimeDelay = 200;
		if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM)
			smokeTimeDelay = 150;
	}

	protected FireActionListener fireActionListener = null;
	/**
	 * Holds a single listener; a second call replaces the first rather than adding to it.
	 */
	public void addFireActionListener(FireActionListener listener) {
		fireActionListener = listener;
	}

	protected void onFireAction(AircraftObject aircraftObject) {
		if(fireActionListener != null)
			fireActionListener.setFireEvent(aircraftObject);
	}
	
	@Override
	public void collide(SceneGraphObject sgo)
	{
		// Only aircraft-to-aircraft contact counts here. Both sides are damaged when their centres
		// are closer than PlayerOptions.WEAPON_REAL.
		if(sgo instanceof AircraftObject)
		{
			float dist = Vector3f.sub(rigidBody.getPosition(), sgo.getRigidBody().getPosition(), null).length();
			
			float hitdist = PlayerOptions.WEAPON_REAL;
			
			if(dist < hitdist)
			{
				boolean playCollisionSound = false;
				// A network proxy's damage is left to the machine that owns it. Each side is
				// marked only if it is local, and the explosion sounds only when at least one
				// local side was hit.
				if(!isNetworkProxy())
				{
					setDamaged(true, new DamageItem(getClass().getSimpleName(), sgo.getTeam(), sgo.getName(), System.currentTimeMillis()));
					playCollisionSound = true;
				}
				
				if(!sgo.isNetworkProxy())
				{
					sgo.setDamaged(true, new DamageItem(getClass().getSimpleName(), team, name, System.currentTimeMillis()));
					playCollisionSound = true;
				}
				
				if(playCollisionSound)
				{
					SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1.0f);
				}
			}
		}
	}
	
	/**
	 * Empties only the position queue; rotationBlendQueue is left as it is.
	 */
	public void clearBlendQueues()
	{
		positionBlendQueue.clear();
	}	
	
	@Override
	public void advance(float dt)
	{
		long thisTime = System.currentTimeMillis();
		Aircraft aircraft = getAircraft();
		
		// Target search runs only when the interval has passed and the autopilot is engaged in
		// fight-aircraft mode. In padlock view the player's camera also locks onto the new target.
		if(thisTime - lastCheckForEnemyTime > lastCheckForEnemyDelayTime && aircraft.getAutoPilot().isEngaged() && aircraft.getAutoPilot().getMode() == AutoPilot.MODE_FIGHT_AIRCRAFT)
		{
			AircraftObject ea = ((FlightScene)Shared.getCurrentScene()).findCloseEnemyAircraft(this);
			if(ea != null)
			{
				aircraft.getAutoPilot().setTarget(ea.getAircraft());
				if(((FlightScene)Shared.getCurrentScene()).getPlayerObject() == this && Shared.getCurrentScene().getCamera().getCurrentView() == Camera.VIEW_PADLOCK)
					Shared.getCurrentScene().setCameraTargetObject(ea);
			}
		}
		
		aircraft.getAutoPilot().advance(dt, terrainHeight);
		
		// Once damaged and past timeDamageEffect, the controls are overridden every frame. For
		// example, damageFactor 0.3 gives pitch 0.3 and roll 0.6, while 0.8 gives pitch 0.8 and
		// roll -1.6, so the roll direction flips at 0.5.
		if(isDamaged() && System.currentTimeMillis() - damagedTime > timeDamageEffect)
		{
			getAircraft().setPitchInput(damageFactor);
			if(damageFactor < 0.5f)
				getAircraft().setRollInput(2.0f * damageFactor);
			else
				getAircraft().setRollInput(-2.0f * damageFactor);
		}
		
		// Updates cameraDist, which the proxy detail levels below and draw both use this frame.
		calcCameraDist();
		
		// With no terrain system, the aircraft is given an empty TerrainInfo and terrainHeight
		// keeps its last value.
		TerrainInfo ti = new TerrainInfo();
		if(Shared.getCurrentScene().getTerrainSystem() != null)
		{
			ti = Shared.getCurrentScene().getTerrainSystem().height(rigidBody.getPosition());
			terrainHeight = ti.getPosition().y;
		}
		
		if(isNetworkProxy())
		{
			// Each frame applies one queued position delta, plus any beyond 500 all at once. For
			// example, 503 entries become 500 in the loop, then 499 after the final poll, which
			// caps how far a proxy can lag behind.
			if(!positionBlendQueue.isEmpty())
			{
				while(positionBlendQueue.size() > 500)
				{
					Vector3f bp = positionBlendQueue.poll();
					Vector3f.add(rigidBody.getPosition(), bp, rigidBody.getPosition());
				}
				Vector3f bp = positionBlendQueue.poll();
				Vector3f.add(rigidBody.getPosition(), bp, rigidBody.getPosition());
			}
			
			if(!rotationBlendQueue.isEmpty())
			{
	 
				while(rotationBlendQueue.size() > 500)
				{
					Matrix4f br = rotationBlendQueue.poll();
					VectorUtil.addRotation(rigidBody.getRotation(), br);
				}
				Matrix4f br = rotationBlendQueue.poll();
				VectorUtil.addRotation(rigidBody.getRotation(), br);
				// Damps the proxy's spin a little each frame that a rotation correction arrives,
				// so integrated rotation does not fight the corrections.
				rigidBody.angularVelocity.scale(0.99f);
			}
			
			// Detail level for remote aircraft by camera distance: beyond 700 only position is
			// integrated, between 400 and 700 rotation is integrated too, and at 400 or less the
			// full physics with terrain runs as for local aircraft.
			if(cameraDist > 700)
				aircraft.integratePosition(dt);
			else if(cameraDist > 400)
			{
				aircraft.integratePosition(dt);
				aircraft.integrateRotation(dt, new Vector3f(0,0,-1));
			}
			else
			{
				aircraft.setTerrainInfo(ti);
				aircraft.advance(dt);
			}
		}
		else
		{
			aircraft.setTerrainInfo(ti);
			aircraft.advance(dt);
		}
		
		turnPropeller(aircraft);
		moveControlSurfaces(aircraft);
		
		// Any of the seven contact points counts as ground contact. The same flag also blocks
		// firing below and is exposed through isTouchingGround.
		touchingGround = aircraft.isPortGearContact()
						|| aircraft.isStarboardGearContact()
						|| aircraft.isTailGearContact()
						|| aircraft.isPortWingtipContact()
						|| aircraft.isStarboardWingtipContact()
						|| aircraft.isNoseContact()
						|| aircraft.isTopContact()
						;
		
		if(touchingGround)
		{
			boolean addDamage = false;
			
			// Nose or canopy contact is treated as a crash and also stops the engine.
			if(aircraft.isNoseContact() || aircraft.isTopContact())
			{
				addDamage = true;
				aircraft.setEngineStarted(false);
			}
			if(aircraft.getSpeed() > aircraft.getGearMaxRollingSpeed())
				addDamage = true;
			
			// A touchdown sinking faster than 5 plays a soft thud, while one faster than 15 counts
			// as damage.
			if(aircraft.getVelocity().y < -5)
			{
				SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 0.3f);
			}
			if(aircraft.getVelocity().y < -15)
				addDamage = true;
			// Ground damage applies only above speed 40, so slow scrapes do no harm. damagedTime
			// and the loud explosion are set only on the first such hit.
			if(addDamage && aircraft.getSpeed() > 40)
			{
				setDamaged(true, new DamageItem(TerrainSystem.class.getSimpleName(), "", Shared.SYSTEM, System.currentTimeMillis()));
				if(damagedTime == 0)
				{
					SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1.0f);
					damagedTime = thisTime;
				}
			}
			
			// Ground contact above speed 200, or while sinking faster than 25, kills at once.
			// killedTime keeps the first moment of death.
			if(getAircraft().getSpeed() > 200)
			{
				killed = true;
				if(killedTime == 0)
					killedTime = thisTime;
			}
			
			if(rigidBody.velocity.y < -25)
			{
				killed = true;
				if(killedTime == 0)
					killedTime = thisTime;
			}
			
		}
		
		// A damaged aircraft is killed 16000 ms after damagedTime even if it never hits the
		// ground.
		if(isDamaged() && System.currentTimeMillis() - damagedTime > 16000)
		{
			killed = true;
			if(killedTime == 0)
				killedTime = thisTime;
		}
		
		if(getAircraft().isTrigger() && !touchingGround)
		{
			// Each returned bullet updates the largest caliber fired by the player or by enemies,
			// depending on whether this object is the player's.
			ArrayList<BullitRigidBody> bullits = getAircraft().fire();
			if(bullits.size() > 0)
			{
				for(int i=0;i<bullits.size();i++)
				{
					if(this == ((FlightScene)Shared.getCurrentScene()).getPlayerObject() && bullits.get(i).getCaliber() > ((FlightScene)Shared.getCurrentScene()).getPlayerFireCaliber())
						((FlightScene)Shared.getCurrentScene()).setPlayerFireCaliber(bullits.get(i).getCaliber());
					if(this != ((FlightScene)Shared.getCurrentScene()).getPlayerObject() && bullits.get(i).getCaliber() > ((FlightScene)Shared.getCurrentScene()).getEnemyFireCaliber())
						((FlightScene)Shared.getCurrentScene()).setEnemyFireCaliber(bullits.get(i).getCaliber());
					
					BullitObject sgo;
					
					if(this == ((FlightScene)Shared.getCurrentScene()).getPlayerObject())
						sgo = new BullitObjectPlayer(name, team);
					else
						sgo = new BullitObject(name, team);
					sgo.setRigidBody(bullits.get(i));
					sgo.setGraphic(((FlightScene)Shared.getCurrentScene()).bullitModel);
					sgo.setTracer(bullits.get(i).isTracer());
					sgo.setTeam(team);
					sgo.setName(name);
					
					//Only tracer bullits are added to the scene.
					if(sgo.isTracer())
						Shared.getCurrentScene().getNewSceneGraphObjects().add(sgo);
					
					SceneGraphObject mussleFlare = Effects.generateAircraftMussleFlare(bullits.get(i).getPosition());
					if(mussleFlare != null)
						Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(mussleFlare);
				}
				// The listener fires once per volley, not once per bullet.
				onFireAction(this);
			}
		}
		
		// Dust appears only above speed 15 and at most once per dustTimeDelay per wheel. A
		// timestamp of 0 means no puff yet, so the first one is immediate.
		if(aircraft.isPortGearContact() && aircraft.getSpeed() > 15 && (dustTimePort == 0 || dustTimePort + dustTimeDelay < thisTime))
		{
			dustTimePort = thisTime;
			Vector3f wheelPos = new Vector3f(aircraft.getPortGearPosition());
			// The gear offset is in the aircraft's local frame; rotating it and adding the
			// position gives the wheel's world location.
			VectorUtil.transform(aircraft.rotation, wheelPos);
			SceneGraphObject dust = Effects.generateAircraftWheelDust(Vector3f.add(aircraft.getPosition(), wheelPos, null));
			if(dust != null)
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(dust);
		}
		
		if(aircraft.isStarboardGearContact() && aircraft.getSpeed() > 15 && (dustTimeStarboard == 0 || dustTimeStarboard + dustTimeDelay < thisTime))
		{
			dustTimeStarboard = thisTime;
			Vector3f wheelPos = new Vector3f(aircraft.getStarboardGearPosition());
			VectorUtil.transform(aircraft.rotation, wheelPos);
			SceneGraphObject dust = Effects.generateAircraftWheelDust(Vector3f.add(aircraft.getPosition(), wheelPos, null));
			
			if(dust != null)
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(dust);
		}
		
		// Below 0.7 engine temperature factor, a puff is emitted at the aircraft centre on its own
		// timer.
		if(aircraft.getEngineTemperatureFactor() < 0.7f && (engineSmokeTime == 0 || engineSmokeTime + engineSmokeTimeDelay < thisTime))
		{
			engineSmokeTime = thisTime;
			Vector3f wheelPos = new Vector3f(aircraft.getStarboardGearPosition());
			VectorUtil.transform(aircraft.rotation, wheelPos);
			SceneGraphObject engineSmoke = Effects.generateAircraftWheelDust(aircraft.getPosition());
			if(engineSmoke != null)
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(engineSmoke);
		}
		
		// While damaged, smoke and fire puffs are spawned together at the smokeTimeDelay rate.
		if(isDamaged() && (smokeTime == 0 || smokeTime + smokeTimeDelay < thisTime))
		{
			smokeTime = thisTime;
			SceneGraphObject smoke = Effects.generateAircraftSmoke(rigidBody.getPosition());
			if(smoke != null)
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(smoke);
			SceneGraphObject fire = Effects.generateAircraftFire(rigidBody.getPosition());
			if(fire != null)
				Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(fire);
		}
		
	}
	
	/**
	 * Each present sub-part is made visible and turned from the current inputs at half scale. For
	 * example, roll input 0.4 turns the port aileron to 0.2 and the starboard to -0.2.
	 */
	private void moveControlSurfaces(Aircraft aircraft)
	{
		Model model = (Model)graphic;
		ModelSubPart elevatorPart = model.getSubParts().get(SUB_PART_ELEVATOR);
		if(elevatorPart != null)
		{
			elevatorPart.setVisible(true);
			elevatorPart.setRotationAngle(-aircraft.getPitchInput() * 0.5f);
		}
		ModelSubPart rudderPart = model.getSubParts().get(SUB_PART_RUDDER);
		if(rudderPart != null)
		{
			rudderPart.setVisible(true);
			rudderPart.setRotationAngle(-aircraft.getYawInput() * 0.5f);
		}		
		ModelSubPart paileronPart = model.getSubParts().get(SUB_PART_PAILERON);
		if(paileronPart != null)
		{
			paileronPart.setVisible(true);
			paileronPart.setRotationAngle(aircraft.getRollInput() * 0.5f);
		}
		ModelSubPart saileronPart = model.getSubParts().get(SUB_PART_SAILERON);
		if(saileronPart != null)
		{
			saileronPart.setVisible(true);
			saileronPart.setRotationAngle(-aircraft.getRollInput() * 0.5f);
		}
		ModelSubPart pflapPart = model.getSubParts().get(SUB_PART_PFLAP);
		if(pflapPart != null)
		{
			pflapPart.setVisible(true);
			pflapPart.setRotationAngle(-aircraft.getFlapPosition());
		}
		ModelSubPart sflapPart = model.getSubParts().get(SUB_PART_SFLAP);
		if(sflapPart != null)
		{
			sflapPart.setVisible(true);
			sflapPart.setRotationAngle(-aircraft.getFlapPosition());
		}
		
		// Gear legs follow the simulated retraction angle and are hidden once locked up.
		ModelSubPart gearPart = model.getSubParts().get(SUB_PART_PGEAR);
		if(gearPart != null)
		{
			gearPart.setRotationAngle(aircraft.getPortGearCurrentAngle());
			if(aircraft.isPortGearLockedUp())
				gearPart.setVisible(false);
			else
				gearPart.setVisible(true);
		}
		gearPart = model.getSubParts().get(SUB_PART_SGEAR);
		if(gearPart != null)
		{
			gearPart.setRotationAngle(aircraft.getStarboardGearCurrentAngle());
			if(aircraft.isStarboardGearLockedUp())
				gearPart.setVisible(false);
			else
				gearPart.setVisible(true);
		}
		gearPart = model.getSubParts().get(SUB_PART_TGEAR);
		if(gearPart != null)
		{
			gearPart.setRotationAngle(aircraft.getStarboardGearCurrentAngle());
			if(aircraft.isStarboardGearLockedUp())
				gearPart.setVisible(false);
			else
				gearPart.setVisible(true);
		}		
	}
	
	private void turnPropeller(Aircraft aircraft)
	{
		// With the engine off, nothing here runs, so the blades keep their last angle and
		// visibility.
		if(aircraft.isEngineStarted())
		{
			
			Model model = (Model)graphic;
			if(model.getSubParts().containsKey(SUB_PART_PROP))
			{
				ModelSubPart prop = model.getSubParts().get(SUB_PART_PROP);
				// Below 0.5 rpm the solid blades show; above 0.5 with throttle under 0.75 the
				// blurred disc shows instead. Each shown part gains 0.2 + 1.2 × throttle per
				// frame, for example 0.8 at half throttle.
				if(aircraft.getEngineRpm() < 0.5f)
				{
					prop.setVisible(true);
					prop.setRotationAngle(prop.getRotationAngle() + 0.2f + aircraft.getThrottleInput() * 1.2f);
					// Returning to 0 past 1000000 keeps the growing angle from reaching float
					// magnitudes where the small step would be lost.
					if(prop.getRotationAngle() > 1000000)
						prop.setRotationAngle(0);
				}
				else
					prop.setVisible(false);
			}
			if(model.getSubParts().containsKey(SUB_PART_DISC))
			{
				ModelSubPart disc = model.getSubParts().get(SUB_PART_DISC);
				if(aircraft.getEngineRpm() > 0.5f && aircraft.getThrottleInput() < 0.75f)
				{
					disc.setVisible(true);
					disc.setRotationAngle(disc.getRotationAngle() + 0.2f + aircraft.getThrottleInput() * 1.2f);
					if(disc.getRotationAngle() > 1000000)
						disc.setRotationAngle(0);
				}
				else
					disc.setVisible(false);
			}			
		}
	}
	
	private void automaticLandingGear(Aircraft aircraft, TerrainInfo ti)
	{
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// Killed aircraft are not drawn at all.
		if(isKilled())
			return;
		
		Scene currentScene = Shared.getCurrentScene();
		int currentView = currentScene.getCamera().getCurrentView();
		
		// Scales are reset to 1 every frame because tower view enlarges them to 3 below and that
		// would otherwise persist.
		graphic.getScale().set(1,1,1);
		if(graphicCanopyGlass != null)
			graphicCanopyGlass.getScale().set(1,1,1);
		if(graphicGear != null)
			graphicGear.getScale().set(1,1,1);
		if(graphicFlaps != null)
			graphicFlaps.getScale().set(1,1,1);
		
		if(currentScene.getCameraTrackObject() != null && currentScene.getCameraTrackObject() == this)
		{
			// From inside (cockpit, or padlock with a target), only the interior model is drawn.
			if(currentView == Camera.VIEW_COCKPIT || (currentView == Camera.VIEW_PADLOCK && currentScene.getCameraTargetObject() != null))
			{
				if(graphicInternal != null && rigidBody != null)
				{
					graphicInternal.getPosition().set(rigidBody.getPosition());
					graphicInternal.setRotation(rigidBody.getRotation());
					graphicInternal.draw(gl);
					if(graphicCanopyGlass != null)
					{
						graphicCanopyGlass.getPosition().set(rigidBody.getPosition());
						graphicCanopyGlass.setRotation(rigidBody.getRotation());
					}
				}
			}
			else if(graphic != null && rigidBody != null)
			{
				graphic.getPosition().set(rigidBody.getPosition());
				graphic.setRotation(rigidBody.getRotation());
				if(graphicCanopyGlass != null)
				{
					graphicCanopyGlass.getPosition().set(rigidBody.getPosition());
					graphicCanopyGlass.setRotation(rigidBody.getRotation());
				}
				if(graphicGear != null)
				{
					graphicGear.getPosition().set(rigidBody.getPosition());
					graphicGear.setRotation(rigidBody.getRotation());
				}
				if(graphicFlaps != null)
				{
					graphicFlaps.getPosition().set(rigidBody.getPosition());
					graphicFlaps.setRotation(rigidBody.getRotation());
				}

				if(currentView == Camera.VIEW_TOWER)
				{
					graphic.getScale().set(3,3,3);
					if(graphicCanopyGlass != null)
						graphicCanopyGlass.getScale().set(3,3,3);
					if(graphicGear != null)
						graphicGear.getScale().set(3,3,3);
					if(graphicFlaps != null)
						graphicFlaps.getScale().set(3,3,3);
				}

				if(cameraDist <= 2000)
				{
					graphic.draw(gl);
					// Gear is drawn only while not up, and flaps only when extended past -0.1.
					if(graphicGear != null && !getAircraft().isGearUp())
						graphicGear.draw(gl);
					if(graphicFlaps != null && getAircraft().getFlapPosition() < -0.1f)
						graphicFlaps.draw(gl);
					if(graphicCanopyGlass != null)
						graphicCanopyGlass.draw(gl);
				}
			}
		}
		else
		{
			if(graphic != null && rigidBody != null)
			{
				graphic.getPosition().set(rigidBody.getPosition());
				graphic.setRotation(rigidBody.getRotation());
				
				// Other aircraft grow linearly with distance, from modelScale at 0 to four times
				// it at 2000. For example, at 1000 the scale is 2.5 × modelScale; beyond 2000
				// nothing is drawn.
				float es0 = Shared.enemyOptions.modelScale.getValue();
				float es4 = Shared.enemyOptions.modelScale.getValue() * 4;

				float maxDist = 2000;
				float k = (es4 - es0) / maxDist;
				float es = (cameraDist * k) + es0;
				graphic.getScale().set(es,es,es);				
				
				
				
				if(cameraDist <= 2000)
					graphic.draw(gl);
			}
		}
		
	}
	
	/**
	 * Precondition: the rigid body assigned to this object must be an Aircraft.
	 */
	public Aircraft getAircraft()
	{
		return (Aircraft)rigidBody;
	}
	
	/**
	 * Also flags the Aircraft itself, unlike the two-argument setDamaged used in collide and
	 * advance.
	 */
	public void setDamaged(DamageItem source)
	{
		super.setDamaged(true, source);
		getAircraft().damaged = true;
	}
	
	/**
	 * damagedTime returns to 0, so the next ground hit again sets it and plays the explosion.
	 */
	public void clearDamage()
	{
		damaged = false;
		damagedTime = 0;
		hitList.clear();
	}

	public Graphic getGraphicInternal() {
		return graphicInternal;
	}

	public void setGraphicInternal(Graphic graphicInternal) {
		this.graphicInternal = graphicInternal;
	}
	
	public boolean isTouchingGround() {
		return touchingGround;
	}
	
	public Graphic getGraphicCanopyGlass() {
		return graphicCanopyGlass;
	}
	
	public void setGraphicCanopyGlass(Graphic graphicCanopyGlass) {
		this.graphicCanopyGlass = graphicCanopyGlass;
	}
	
	public Graphic getGraphicGear() {
		return graphicGear;
	}
	
	public void setGraphicGear(Graphic graphicGear) {
		this.graphicGear = graphicGear;
	}
	
	public Graphic getGraphicFlaps() {
		return graphicFlaps;
	}
	
	public void setGraphicFlaps(Graphic graphicFlaps) {
		this.graphicFlaps = graphicFlaps;
	}	
	
	public float getTerrainHeight()
	{
		return terrainHeight;
	}
}
