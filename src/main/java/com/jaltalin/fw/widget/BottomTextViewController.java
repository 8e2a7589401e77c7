/*
 * Shows, updates and removes a bottom text overlay, doing all view work in tasks posted to the
 * activity's handler so it runs on the UI thread. show inflates the layout, makes it visible and
 * calls initialize, which finds the text view and fills it with the stored text. setText posts
 * changes once that view exists, and hide removes the layout and clears init. busy drops any show
 * or hide made while an earlier one is still pending.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

public class BottomTextViewController {
	
	static FwTextView editText;

	static boolean init = false;
	public static boolean busy = false;
	
	/**
	 * Latest requested text, read by posted tasks when they run. If setText("A") and then
	 * setText("B") both happen before the first task runs, both tasks show "B".
	 */
	static String initialText = "";
	
	public static void initialize() {
		if (!init) {
			editText = (FwTextView) Shared.fighterWingActivityBase.findViewById(R.id.BottomTextWidgetEditText);
			editText.setText(initialText);
			init = true;
		}
	}
	
	public static void setText(String text) {
		if (editText != null) {
			// Repeating the current text posts nothing.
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
	
	public static void show(String text) {
		if (!busy) {
			busy = true;
			initialText = text;
			// run on the ui thread
			Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
				
				public void run() {				
					LayoutInflater inflater = (LayoutInflater) Shared.fighterWingActivityBase
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.bottom_text_widget_layout, null);
					Shared.fighterWingActivityBase.addContentView(view, new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));	
					
					

					// get and set bottom text layout visible
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.BottomTextWidgetRelativeLayout);
					if (rl != null) {
						rl.setVisibility(View.VISIBLE);
					}

					// init is false on a first show and after hide, so the text view is looked up
					// again in the newly added layout.
					if (!init) {
						BottomTextViewController.initialize();						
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

					// get bottom text layout and hide it
					RelativeLayout rl = (RelativeLayout) Shared.fighterWingActivityBase
							.findViewById(R.id.BottomTextWidgetRelativeLayout);
					if (rl != null) {
					    rl.setVisibility(View.INVISIBLE);

						// get the parent view
						ViewGroup vg = (ViewGroup) rl.getParent();

						// remove the bottom text layout
						vg.removeView(rl);		
						
						// Stays true when the layout was not found, so initialize won't look it up
						// again.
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
