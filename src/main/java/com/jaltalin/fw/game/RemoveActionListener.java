/*
 * Declares one callback, setRemoveEvent, which receives the scene-graph object that a removal
 * event concerns.
 */
package com.jaltalin.fw.game;

public interface RemoveActionListener {
	
	public void setRemoveEvent( SceneGraphObject gameActorOrHit );
}
