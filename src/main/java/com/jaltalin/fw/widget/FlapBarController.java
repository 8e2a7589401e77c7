/*
 * Shows and removes a flap seekbar overlay, running view work through the activity's handler on
 * the UI thread. show stores the caller's listener and start value, then posts a task that
 * inflates the layout and calls initialize. initialize finds the bar and sets its maximum to 100,
 * its progress drawable, its progress and its listener. hide removes the layout and clears init so
 * the next show repeats all of this. match lets a listener shared by several bars tell this one
 * apart, and busy drops show or hide calls while one is pending.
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

public class FlapBarController {
	
	static SeekBar.OnSeekBarChangeListener flapChangeListener;

	static VerticalSeekBar flapSeekBar;
	static boolean init = false;
	public static boolean busy = false;
	
	static int flapInitialValue = 0;

	/**
	 * Compares by reference; returns false until initialize has found the bar.
	 */
	public static boolean match(SeekBar bar) {
		// check if this is flap controller bar
		if (flapSeekBar != null) {
			if (bar == flapSeekBar) {
				return true;
			}
		}
		return false;
	}

	static void setFlapValue(int value) {
		if (flapSeekBar != null) {
			flapSeekBar.setProgressAndThumb(value);
		}
	}

	/**
	 * Returns 0 both when no bar has been found and when the progress is 0.
	 */
	static int getFlapValue() {
		if (flapSeekBar != null) {
			return flapSeekBar.getProgress();
		} else {
			return 0;
		}
	}

	public static void initialize() {
		if (!init) {
			// get and initialize the seekbar							
			flapSeekBar = (VerticalSeekBar) Shared.fighterWingActivityBase.findViewById(R.id.FlapTrimSeekBar);
			flapSeekBar.setMaximum(100);
			
			flapSeekBar.setProgressDrawable(Shared.getContext().getResources().getDrawable(R.drawable.trim_seekbar));
			
			flapSeekBar.setProgressAndThumb(flapInitialValue);
		
			// Attached after the start value is set, so the listener is not yet on the bar when
			// that progress is applied.
			flapSeekBar.setOnSeekBarChangeListener(flapChangeListener);

			init = true;
		}
	}

	public static void show(SeekBar.OnSeekBarChangeListener flapListener, int flapValue) {
		if (!busy) {
			busy = true;
			// Stored before posting because the task reads them only when it later runs on the UI
			// thread.
			flapInitialValue = flapValue;
			flapChangeListener = flapListener;
			// run on the ui thread
			Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {

				
				public void run() {
					LayoutInflater inflater = (LayoutInflater) Shared.fighterWingActivityBase
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.flap_layout, null);
					Shared.fighterWingActivityBase.addContentView(view, new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

					// get and set flap layout visible
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.FlapRelativeLayout);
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
					// get flap layout and hide it
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.FlapRelativeLayout);
					if (rl != null) {
					    rl.setVisibility(View.INVISIBLE);

						// get the parent view
						ViewGroup vg = (ViewGroup) rl.getParent();

						// remove the flap view
						vg.removeView(rl);		
						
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
