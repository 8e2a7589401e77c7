/*
 * Shows a score-message overlay on top of the activity and keeps its text current, with every view
 * change posted to the activity's handler. show inflates the layout, adds it as a full-screen
 * content view and then calls initialize to bind the text view. hide removes the layout and clears
 * init, so the next show binds again. While an earlier show or hide is still queued, the busy flag
 * drops new calls, and initialText carries the latest text into whichever view is bound.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

public class ScoreMessagesTextViewController 
{
	static FwTextView editText;
	static boolean init = false; // indicates that FwTextView has been found and reference gained. Once found application assumes views can be manipulated.
	public static boolean busy = false;
	static String initialText = "";
	
	//initialize
	public static void initialize()
	{
		if (!init)
		{
			// Finds the view only after show has added the inflated layout to the activity.
			editText = (FwTextView)Shared.fighterWingActivityBase.findViewById(R.id.FlightScoreMessagesTextView);			
			
			editText.setText(initialText);
			init = true;
		}
	}
	
	// set text
	public static void setText(String text)
	{
		// Nothing is posted before the first bind or when the text has not changed.
		if (editText == null || initialText.equals(text)) {return;}
		initialText = text;
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
			
			public void run() 
			{
				// Reads initialText when it runs, so each queued update shows the newest text.
				editText.setText(initialText);
				
				return;
			}
		});
		return;
		
	}
	
	//show.. inflates the layout for score messages and add its to the main
	// fighter wing layout
	public static void show(String text)
	{
		// A call made while an earlier show or hide is still queued is dropped, not retried.
		if (busy) {return;}
		busy = true;
		initialText = text;
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() 
		{
			
			public void run() 
			{
				LayoutInflater inflater = (LayoutInflater)Shared.fighterWingActivityBase.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.flight_score_messages_layout, null);
				
				Shared.fighterWingActivityBase.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.FlightScoreMessagesLayout);
				if (rl != null)
				{
					rl.setVisibility(View.VISIBLE);
					
				}
				
				
				if (!init)
				{
					initialize();
				}
				
				// Cleared only inside the posted task, so busy spans the whole time from posting
				// until the views exist.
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
				RelativeLayout rl = (RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.FlightScoreMessagesLayout);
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
