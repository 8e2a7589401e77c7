package com.jaltalin.fw.graphic.gui;

import android.view.MotionEvent;

import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

/**
 * describes a touch action (up or down) and the location
 */
public class TouchEvent {

    // locations go from bottom (0) to top (<Shared.height) !
    private float x, y;
    private int action;

    /**
     * y is flipped so that 0 is the bottom edge. Example: a height of 800 turns a screen y of 100
     * into 700.
     */
    public TouchEvent(float ex, float ey, int ea) {
        x = ex;
        y = Shared.height - ey;
        action = ea;
    }

    // my MotionEvent s have flip Y locations
    public static ArrayList<TouchEvent> create(MotionEvent me) {
        // One event per pointer, and an empty list when there are no pointers. All events share
        // the single action of the MotionEvent.
        ArrayList<TouchEvent> eventList = new ArrayList<>();

        // single touch
        if (me.getPointerCount() == 1) {
            eventList.add(new TouchEvent(me.getX(), me.getY(), me.getAction()));
        }
        // multi touch
        if (me.getPointerCount() > 1) {
            for (int i = 0; i < me.getPointerCount(); i++) {
                eventList.add(new TouchEvent(me.getX(i), me.getY(i), me.getAction()));
            }
            return eventList;
        }
        return eventList;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }
}
