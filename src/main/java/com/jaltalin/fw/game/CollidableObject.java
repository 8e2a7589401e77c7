/*
 * Single-method contract that receives the SceneGraphObject involved in a collision.
 */
package com.jaltalin.fw.game;

public interface CollidableObject {
	public void collide(SceneGraphObject sgo);
}
