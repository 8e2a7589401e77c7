/*
 * Builds a state message for a scene object; only aircraft are handled, and any other object or
 * null gives null, so callers must check.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.object.AircraftObject;

public class NetworkMessageFactory {

	public static NetworkMessage createStateMessage(SceneGraphObject sgo, String deviceId, int licenseVersion){
		if (sgo instanceof AircraftObject) {
			return new AircraftStateMessage((AircraftObject) sgo, deviceId, licenseVersion);
		} else {
			return null;
		}
	}
}
