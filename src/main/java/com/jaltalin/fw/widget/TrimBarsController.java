/*
 * Shows pitch and roll trim seek bars as an overlay on the activity. Both bars run from 0 to 100
 * and share one listener. show stores the start values and the listener, then posts a task that
 * inflates the layout, adds it full-screen and calls initialize to bind the bars. hide posts a
 * task that removes the layout and clears init. The package-level getters and setters act on
 * whichever bars are bound. Before binding, the setters do nothing and the getters return 0. busy
 * drops show and hide calls made while an earlier one is still queued.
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

public class TrimBarsController 
{
	static VerticalSeekBar pitchTrimSeekBar;
	static SeekBar rollTrimSeekBar;
	static SeekBar.OnSeekBarChangeListener trimChangeListener;
	
	static boolean init = false; // indicates that seek bars have been found and reference gained. Once found application assumes views can be manipulated.
	public static boolean busy = false;
	
	static int pitchTrimInitialValue = 0;
	static int rollTrimInitialValue = 0;
	
	static void setPitchTrimValue(int value)
	{
		// The value is not stored for a later bind; it is simply lost if no bar is bound yet.
		if (pitchTrimSeekBar == null) {return ;}
		pitchTrimSeekBar.setProgressAndThumb(value);
	}
	
	static int getPitchTrimValue()
	{
		// Returns 0 when no bar is bound, which cannot be told apart from a bar at its lowest
		// setting.
		if (pitchTrimSeekBar == null) {return 0;}
		return pitchTrimSeekBar.getProgress();
	}
	
	static void setRollTrimValue(int value)
	{
		if (rollTrimSeekBar == null) {return ;}
		rollTrimSeekBar.setProgress(value);
	}
	
	static int getRollTrimValue()
	{
		if (rollTrimSeekBar == null) {return 0;}
		return rollTrimSeekBar.getProgress();
	}
	
	//initialize
	public static void initialize()
	{
		if (!init)
		{
			pitchTrimSeekBar = (VerticalSeekBar)Shared.fighterWingActivityBase.findViewById(R.id.pitchTrimSeekBar);
			pitchTrimSeekBar.setMaximum(100);
			// Replaces the progress drawable from the layout with the trim drawable, for both
			// bars.
			pitchTrimSeekBar.setProgressDrawable(Shared.getContext().getResources().getDrawable(R.drawable.trim_seekbar));
			pitchTrimSeekBar.setProgressAndThumb(pitchTrimInitialValue);
			pitchTrimSeekBar.setOnSeekBarChangeListener(trimChangeListener);
			
			rollTrimSeekBar = (SeekBar)Shared.fighterWingActivityBase.findViewById(R.id.rollTrimSeekBar);
			rollTrimSeekBar.setMax(100);
			rollTrimSeekBar.setProgressDrawable(Shared.getContext().getResources().getDrawable(R.drawable.trim_seekbar));
			rollTrimSeekBar.setProgress(rollTrimInitialValue);
			rollTrimSeekBar.setOnSeekBarChangeListener(trimChangeListener);			
			init = true;
		}
	}
	
	//show.. inflates the layout for the trim seek bars and adds it to the 
	//main fighter wing layout
	public static void show(SeekBar.OnSeekBarChangeListener trimListener, int pitchTrim, int rollTrim )
	{
		if (busy) {return;}
		busy = true;
		pitchTrimInitialValue = pitchTrim;
		rollTrimInitialValue = rollTrim;
		trimChangeListener = trimListener;
		// Runs later on the activity's handler, so show returns before the bars exist and before
		// the start values are applied.
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() 
		{
			
			public void run() 
			{
				LayoutInflater inflater = (LayoutInflater)Shared.fighterWingActivityBase.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.trim_layout, null);
				
				Shared.fighterWingActivityBase.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.TrimRelativeLayout);
				if (rl != null)
				{
					rl.setVisibility(View.VISIBLE);
					
				}
				
				if (!init)
				{
					initialize();
				}
				
				busy = false;
				return;
			}
		});
		return;
	}

	public static void hide()
	{
		if (busy) {return ;}
		busy =true;
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
			
			public void run() 
			{
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.TrimRelativeLayout);
				// If the layout is not found, init stays set and only busy is cleared.
				if (rl != null)
				{
					rl.setVisibility(View.INVISIBLE);

					ViewGroup vg = (ViewGroup)rl.getParent();
					vg.removeView(rl);	
					init = false;
				}
				busy = false;
				return;
				
				}
		});
		return;
	}
	
	public static boolean isInit()
	{
		return init;
	}
	
	public static boolean isBusy()
	{
		return busy;
	}
}
