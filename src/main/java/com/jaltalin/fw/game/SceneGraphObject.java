/*
 * Holds a scene object that pairs an optional physics body with an optional drawable, along with
 * its name, team and type, its damage record and its network-sync state. Each frame, advance steps
 * the body and refreshes the camera distance, and draw copies the body's position and rotation
 * onto the graphic before drawing it. Damage is recorded by setDamaged on a locally owned object
 * or by setDamagedProxy on a network proxy. getKillEntry later totals the recorded hits by
 * attacker to pick the top damage dealer. Each listener slot holds one listener, and adding a new
 * one replaces the old.
 */
package com.jaltalin.fw.game;

import com.jaltalin.fw.game.object.DamageActionListener;
import com.jaltalin.fw.graphic.Graphic;
import com.jaltalin.fw.physic.RigidBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class SceneGraphObject {
	protected String type = "Type";
	protected String team = "Team";
	protected String name = "Name";
	
	/**
	 * Every recorded damage source in arrival order; getKillEntry groups these entries by attacker
	 * name.
	 */
	protected ArrayList<DamageItem> hitList = new ArrayList<DamageItem>();	
	protected DamageActionListener damageActionListener = null;
	protected RemoveActionListener removeActionListener = null;
	
	protected boolean damaged = false;
	protected long damagedTime = 0;
	protected int damageAmount = 0;
	/**
	 * When true, setDamaged only forwards the event to the listener, and setDamagedProxy is the
	 * method that records damage.
	 */
	protected boolean networkProxy = false;
	protected boolean networkSync = false;
	protected long lastNetworkUpdateTime = 0;
	protected long lastUpdateNumber = 0;
	protected ConcurrentLinkedQueue<Vector3f> positionBlendQueue = new ConcurrentLinkedQueue<Vector3f>();
	protected ConcurrentLinkedQueue<Matrix4f> rotationBlendQueue = new ConcurrentLinkedQueue<Matrix4f>();
	
	protected boolean killed = false;
	protected long killedTime = 0;
	
	/**
	 * Distance from the current scene camera, written by calcCameraDist; it stays 0 until that
	 * first runs.
	 */
	protected float cameraDist = 0;
	public boolean culled = false;
	
	protected RigidBody rigidBody = null;
	protected Graphic graphic = null;
	
	public SceneGraphObject(String name, String team) {
		super();
		
		this.name = name;
		this.team = team;
	}
	
	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void addDamageActionListener(DamageActionListener listener) {
        this.damageActionListener = listener;
    }
	
	protected void onDamageEvent(boolean damage, DamageItem source) {
        if (damageActionListener != null)
        	damageActionListener.setDamageEvent(this, damage, source);
    }
	
	public void addRemoveActionListener(RemoveActionListener listener) {
        this.removeActionListener = listener;
    }
	
	/**
	 * The listener always receives this object; the sgo argument is not passed on.
	 */
	protected void onRemoveEvent(SceneGraphObject sgo) {
        if (removeActionListener != null)
        	removeActionListener.setRemoveEvent(this);
    }

	/**
	 * Takes the position from the rigid body if there is one, else from the graphic; with neither,
	 * cameraDist keeps its previous value.
	 */
	public void calcCameraDist() {
		if (this.rigidBody != null) {
			this.cameraDist = Vector3f.sub(Shared.getCurrentScene().camera.getPosition(), this.rigidBody.getPosition(), null).length();
		} else if (this.graphic != null) {
			this.cameraDist = Vector3f.sub(Shared.getCurrentScene().camera.getPosition(), this.graphic.getPosition(), null).length();
		}
	}
	
	/**
	 * Camera distance is refreshed here only when a rigid body exists, so an object with only a
	 * graphic needs calcCameraDist called separately.
	 */
	public void advance(float dt) {
		if (this.rigidBody != null) {
			this.rigidBody.advance(dt);
			
			this.calcCameraDist();
		}
	}

	public void draw(GL10 gl){		 
		// The body drives the graphic: its position is copied into the graphic's own position
		// vector and its rotation is handed over each frame, before the draw call.
		if (this.graphic != null && this.rigidBody != null) {
			this.graphic.getPosition().set(this.rigidBody.getPosition());
			this.graphic.setRotation(this.rigidBody.rotation);
		}
		
		if (this.graphic != null)
			this.graphic.draw(gl);
	}
	
	public boolean isDamaged() {
		return damaged;
	}

	public void setDamaged(boolean damaged, DamageItem source) {
		// A proxy keeps no local damage state in this path; the event goes to the listener
		// instead.
		if (this.networkProxy) {
			this.onDamageEvent(damaged, source);
		} else {
			this.damaged = damaged;
			this.damagedTime = System.currentTimeMillis();
			// A null source still sets the flag and timestamp but adds nothing to the hit list or
			// the damage total.
			if (source != null) {
				this.hitList.add(source);
				this.damageAmount += source.getAmount();
			}
		}
	}

	/**
	 * Has no effect unless this object is a network proxy; unlike setDamaged, it never adds to
	 * damageAmount.
	 */
	public void setDamagedProxy(boolean damaged, DamageItem source) {
		if (this.networkProxy) {
			this.damaged = damaged;
			this.damagedTime = System.currentTimeMillis();
			if (source != null)
				this.hitList.add(source);
		}
	}

	public KillEntry getKillEntry() {
		KillEntry res = null;
		
		// With no hits the result is null, so callers must check for it.
		if (this.hitList.size() == 0)
			return res;
	
		// Hits sharing a name are summed, and team and type come from that name's first hit; for
		// example, hits A:10, B:15, A:10 give A=25 and B=15, so A is chosen.
		HashMap<String, KillEntry> killerMap = new HashMap<String, KillEntry>();
		for (int i = 0; i < this.hitList.size(); i++) {
			DamageItem hli = this.hitList.get(i);
			
			if (!killerMap.containsKey(hli.getName())) {
				KillEntry ki = new KillEntry();
				ki.killerName = hli.getName();
				ki.killerTeam = hli.getTeam();
				ki.killerType = hli.getType();
				
				ki.inflictedDamage = hli.getAmount();
				killerMap.put(hli.getName(), ki);
			} else {
				killerMap.get(hli.getName()).inflictedDamage += hli.getAmount();
			}
		}
		
		int maxAmount = 0;
		
		// Strict greater-than keeps the first maximum found, so on a tie the winner depends on
		// HashMap iteration order, not on hit order.
		Iterator<Map.Entry<String, KillEntry>> it = killerMap.entrySet().iterator();
		while (it.hasNext()) {
	        Map.Entry<String, KillEntry> pair = it.next();
		    KillEntry tki = pair.getValue();
		    
		    if (res == null) {
		    	res = tki;
		    	maxAmount = tki.inflictedDamage;
		    } else {
			    if (tki.inflictedDamage > maxAmount) {
			    	res = tki;
			    	maxAmount = tki.inflictedDamage;
			    }
		    }
		}

		// The winning entry is stamped with this object's name, team and type as the victim.
		res.victimName = this.name;
		res.victimTeam = this.team;
		res.victimType = this.type;

		return res;
	}
	
	public RigidBody getRigidBody() {
		return rigidBody;
	}

	public void setRigidBody(RigidBody rigidBody) {
		this.rigidBody = rigidBody;
	}
	
	public boolean isKilled() {
		return killed;
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
	}
	
	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}

	public ArrayList<DamageItem> getHitList() {
		return hitList;
	}

	/**
	 * Later damage and getKillEntry work on whichever list is set here.
	 */
	public void setHitList(ArrayList<DamageItem> hitList) {
		this.hitList = hitList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNetworkProxy() {
		return networkProxy;
	}

	public void setNetworkProxy(boolean networkProxy) {
		this.networkProxy = networkProxy;
	}

	public int getDamageAmount() {
		return damageAmount;
	}

	public void setDamageAmount(int damageAmount) {
		this.damageAmount = damageAmount;
	}

	public boolean isNetworkSync() {
		return networkSync;
	}

	public void setNetworkSync(boolean networkSync) {
		this.networkSync = networkSync;
	}

	public ConcurrentLinkedQueue<Vector3f> getPositionBlendQueue() {
		return positionBlendQueue;
	}

	public void setPositionBlendQueue(
			ConcurrentLinkedQueue<Vector3f> positionBlendQueue) {
		this.positionBlendQueue = positionBlendQueue;
	}

	public long getLastNetworkUpdateTime() {
		return lastNetworkUpdateTime;
	}

	public void setLastNetworkUpdateTime(long lastNetworkUpdateTime) {
		this.lastNetworkUpdateTime = lastNetworkUpdateTime;
	}

	public long getLastUpdateNumber() {
		return lastUpdateNumber;
	}

	public void setLastUpdateNumber(long lastUpdateNumber) {
		this.lastUpdateNumber = lastUpdateNumber;
	}

	public ConcurrentLinkedQueue<Matrix4f> getRotationBlendQueue() {
		return rotationBlendQueue;
	}
}
