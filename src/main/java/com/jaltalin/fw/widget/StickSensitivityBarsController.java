/*
 * Shows a pair of stick-sensitivity seek bars as an overlay on the activity: a vertical bar for
 * pitch and a horizontal bar for roll. show records the start values and the listener, then posts
 * a task that inflates the layout, adds it full-screen and calls initialize to bind both bars.
 * hide posts a task that removes the layout and clears init. busy is set before posting and
 * cleared inside the posted task, so calls made in between are ignored. matchPitch and matchRoll
 * let one shared listener tell which bar moved.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Shared;

public class StickSensitivityBarsController 
{
	static VerticalSeekBar stickSensPitchSeekBar;
	static SeekBar stickSensRollSeekBar;
	/**
	 * Attached to both bars, so the listener has to use matchPitch or matchRoll to tell them
	 * apart.
	 */
	static SeekBar.OnSeekBarChangeListener stickChangeListener;
	
	static boolean init = false; // indicates that seek bars have been found and reference gained. Once found application assumes views can be manipulated.
	public static boolean busy = false;
	
	static int stickSensPitchInitialValue = 0;
	static int stickSensRollInitialValue = 0;
	
	public static boolean matchPitch(SeekBar bar)
	{
		// Returns false until initialize has bound the bars; after that it compares by identity.
		if (stickSensPitchSeekBar == null) {return false;}
		return (bar == stickSensPitchSeekBar);
	}
	
	public static boolean matchRoll(SeekBar bar)
	{
		if (stickSensRollSeekBar == null) {return false;}
		return (bar == stickSensRollSeekBar);
	}
	
	//initialize
	public static void initialize()
	{
		if (!init)
		{
			stickSensPitchSeekBar = (VerticalSeekBar)Shared.fighterWingActivityBase.findViewById(R.id.stickSensPitchSeekBar);
			// Steps are hundredths of the span between the easy and ace sensitivities; for
			// example, a span of 1.5 gives a maximum of 150.
			stickSensPitchSeekBar.setMaximum((int)((PlayerOptions.STICK_SENS_ACE - PlayerOptions.STICK_SENS_EASY)*100.0f));
			// The value passed to show is applied only here, when the bars are first bound after
			// show.
			stickSensPitchSeekBar.setProgressAndThumb(stickSensPitchInitialValue);
			stickSensPitchSeekBar.setOnSeekBarChangeListener(stickChangeListener);
			
			stickSensRollSeekBar = (SeekBar)Shared.fighterWingActivityBase.findViewById(R.id.stickSensRollSeekBar);
			stickSensRollSeekBar.setMax((int)((PlayerOptions.STICK_SENS_ACE - PlayerOptions.STICK_SENS_EASY)*100.0f));
			stickSensRollSeekBar.setProgress(stickSensRollInitialValue);
			stickSensRollSeekBar.setOnSeekBarChangeListener(stickChangeListener);

			init = true;
		}
	}
	
	//show.. inflates the layout for the stick sensitivity seek bars and adds 
	//it to the main fighter wing layout
	public static void show(SeekBar.OnSeekBarChangeListener stickListener, int stickSensPitch, int stickSensRoll )
	{
		if (busy) {return;}
		busy = true;
		// Stored rather than applied, because the bars do not exist until the posted task has run.
		stickSensPitchInitialValue = stickSensPitch;
		stickSensRollInitialValue = stickSensRoll;
		stickChangeListener = stickListener;
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() 
		{
			
			public void run() 
			{
				LayoutInflater inflater = (LayoutInflater)Shared.fighterWingActivityBase.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.stick_layout, null);
				
				Shared.fighterWingActivityBase.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.StickRelativeLayout);
				if (rl != null)
				{
					rl.setVisibility(View.VISIBLE);
					
				}
				
				// initialize does nothing while init is still set, so these stored values reach
				// the bars only after a hide has cleared init.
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
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.StickRelativeLayout);
				if (rl != null)
				{
					rl.setVisibility(View.INVISIBLE);

					ViewGroup vg = (ViewGroup)rl.getParent();
					vg.removeView(rl);	
					// Cleared so that the next show binds the newly inflated bars instead of the
					// removed ones.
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
