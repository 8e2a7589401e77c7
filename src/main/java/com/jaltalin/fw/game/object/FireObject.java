/*
 * Adds nothing beyond SceneGraphObject except a distinct type.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.SceneGraphObject;

public class FireObject extends SceneGraphObject {

    public FireObject(String name, String team) {
	super(name, team);
    }
}
