/*
 * Shows and removes a gear seekbar overlay, running view work through the activity's handler on
 * the UI thread. show stores the caller's listener and start value, then posts a task that
 * inflates the layout and calls initialize. initialize finds the bar and sets its maximum to 100,
 * its progress and its listener. hide removes the layout and clears init so the next show does
 * this again. match lets a shared listener tell this bar apart. busy is volatile, so the reset
 * made by the UI-thread task is seen by callers on other threads.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

public class GearBarController {
	
	static SeekBar.OnSeekBarChangeListener gearChangeListener;

	static VerticalSeekBar gearSeekBar;
	
	static boolean init = false;
	public static volatile boolean busy = false;
	
	static int gearInitialValue = 0;	

	/**
	 * Compares by reference; returns false until initialize has found the bar.
	 */
	public static boolean match(SeekBar bar) {
		// check if this is gear controller bar
		if (gearSeekBar != null) {
			if (bar == gearSeekBar) {
				return true;
			}
		}
		return false;
	}

	static void setGearValue(int value) {
		if (gearSeekBar != null) {
			gearSeekBar.setProgressAndThumb(value);
		}
	}

	/**
	 * Returns 0 both when no bar has been found and when the progress is 0.
	 */
	static int getGearValue() {
		if (gearSeekBar != null) {
			return gearSeekBar.getProgress();
		} else {
			return 0;
		}
	}

	public static void initialize() {
		if (!init) {
			// get and initialize the seekbar							
			gearSeekBar = (VerticalSeekBar) Shared.fighterWingActivityBase.findViewById(R.id.GearTrimSeekBar);
			// Unlike the flap bar, no progress drawable is set here; only the maximum, the start
			// value and the listener are applied.
			gearSeekBar.setMaximum(100);
			
			gearSeekBar.setProgressAndThumb(gearInitialValue);
		
			// Attached last, so the listener is not yet on the bar when the start value is
			// applied.
			gearSeekBar.setOnSeekBarChangeListener(gearChangeListener);

			init = true;
		}
	}

	public static void show(SeekBar.OnSeekBarChangeListener gearListener, int gearValue) {
		if (!busy) {
			busy = true;
			// Stored before posting because the task reads them only when it later runs on the UI
			// thread.
			gearInitialValue = gearValue;
			gearChangeListener = gearListener;
			// run on the ui thread
			Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {

				
				public void run() {
					LayoutInflater inflater = (LayoutInflater) Shared.fighterWingActivityBase
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.gear_layout, null);
					Shared.fighterWingActivityBase.addContentView(view, new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

					// get and set gear layout visible
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.GearRelativeLayout);
					if (rl != null) {
						rl.setVisibility(View.VISIBLE);
					}

					if (!init) {
						initialize();						
					}
					
					busy = false;
				}
			});
		}

	}

	public static void hide() {
		if (!busy) {
			busy = true;
			// run on the ui thread
			Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
				
				public void run() {
					// get gear layout and hide it
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.GearRelativeLayout);
					if (rl != null) {
					    rl.setVisibility(View.INVISIBLE);

						// get the parent view
						ViewGroup vg = (ViewGroup) rl.getParent();

						// remove the gear view
						vg.removeView(rl);		
						
						// Stays true when the layout was not found, so a later show won't look up
						// the bar again.
						init = false;
					}
					busy = false;
				}
			});
		}
	}
	
	public static boolean isInit() {
		return init;
	}
	public static boolean isBusy() {
		return busy;
	}

}
