/*
 * Shows, updates and removes a flight message overlay through tasks posted to the activity's
 * handler, so view work runs on the UI thread. show inflates the layout, makes it visible and
 * calls initialize, which finds the text view and fills it with the stored text. setText posts
 * later changes, and hide removes the layout and clears init.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

public class FlightMessagesTextViewController {
	
	static FwTextView editText;

	static boolean init = false;
	/**
	 * Volatile so that the false written by the UI-thread task is seen by the threads that call
	 * show and hide.
	 */
	public static volatile boolean busy = false;
	
	/**
	 * Latest requested text. The posted task reads it when it runs, so only the newest value
	 * appears if several setText calls land before that.
	 */
	static String initialText = "";
	
	public static void initialize() {
		if (!init) {
			editText = (FwTextView) Shared.fighterWingActivityBase.findViewById(R.id.FlightTextMessagesTextView);
			editText.setText(initialText);
			init = true;
		}
	}
	
	public static void setText(String text) {
		if (editText != null) {
			// Text equal to the last request posts nothing.
			if (!initialText.equals(text)) {
				initialText = text;
				Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {

					@Override
					public void run() {
						editText.setText(initialText);						
					}					
				});
			}
		}
	}
	
	/**
	 * Ignored while busy or shown, text included.
	 */
	public static void show(String text) {
		if (!busy && !init) {
			busy = true;
			initialText = text;
			// run on the ui thread
			Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
				
				public void run() {				
					LayoutInflater inflater = (LayoutInflater) Shared.fighterWingActivityBase
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.flight_text_messages_layout, null);
					Shared.fighterWingActivityBase.addContentView(view, new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));	
					
					

					// get and set flight messages layout visible
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.FlightTextMessagesLayout);
					if (rl != null) {
						rl.setVisibility(View.VISIBLE);
					}

					if (!init) {
						FlightMessagesTextViewController.initialize();						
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

					// get flight messages layout and hide it
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.FlightTextMessagesLayout);
					if (rl != null) {
					    rl.setVisibility(View.INVISIBLE);

						// get the parent view
						ViewGroup vg = (ViewGroup) rl.getParent();

						// remove the flight messages layout
						vg.removeView(rl);		
						
						// Reset only when the layout was found; otherwise show keeps ignoring
						// calls.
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
