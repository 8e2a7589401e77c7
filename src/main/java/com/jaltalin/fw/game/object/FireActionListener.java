/*
 * Callback given the aircraft that fired.
 */
package com.jaltalin.fw.game.object;

public interface FireActionListener {
    public void setFireEvent(AircraftObject sourceObject);
}
