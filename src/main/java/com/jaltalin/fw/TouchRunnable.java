/*
 * Defers a touch event, handing it to the game's scene that is current when run executes.
 */
package com.jaltalin.fw;

import android.view.MotionEvent;

import com.jaltalin.fw.game.FwGame;

public class TouchRunnable implements Runnable {
  FwGame game;
  MotionEvent event;

  public TouchRunnable(FwGame g, MotionEvent e) {
    game = g;
    event = e;
  }

  public void run() {
    game.scenes.get(game.getCurrentScene()).onTouchEvent(event);
  }
}
