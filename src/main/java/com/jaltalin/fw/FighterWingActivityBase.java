/*
 * Base for the game's activities: it offers a start-up memory check that stores the available
 * memory in Shared and warns when it falls below Shared.minStartMemory. Subclasses must supply an
 * Android Handler, which InputBoxActivity uses to post toasts.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.jaltalin.fw.game.Shared;

public abstract class FighterWingActivityBase extends Activity {

  protected void memoryCheck() {
    android.app.ActivityManager activityManager = (android.app.ActivityManager) Shared.getContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    // availMem is in bytes; dividing twice by 1024 gives megabytes, truncated by the cast, so
    // 100,000,000 bytes gives 95.
    Shared.startFreeMemory = (int) (memoryInfo.availMem / 1024.0f / 1024.0f);

    if (Shared.startFreeMemory < Shared.minStartMemory) {

      AlertDialog memoryWarning = new AlertDialog.Builder(this).create();
      memoryWarning.setTitle("Low Memory Warning");
      memoryWarning
          .setMessage("You only got " + Shared.startFreeMemory + " M available."
              + "\nFighterWing may not run." + "\nTry freeing up some memory.");
      memoryWarning.setButton("Quit", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ((Activity) Shared.getContext()).finish();
          return;
        }
      });

      // Does nothing beyond the dialog closing, so start-up carries on.
      memoryWarning.setButton2("Run anyway", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          return;
        }
      });

      memoryWarning.show();
    }
  }

  public abstract Handler getAndroidHandler();

}
