/*
 * Shows a one-row settings list whose label reflects the global mute flag in Shared.soundSettings,
 * and toggles that flag when the row is tapped. update() rebuilds the row and installs a fresh
 * adapter. It runs from onResume so the label is current each time the screen returns, and again
 * after every toggle.
 */
package com.jaltalin.fw.activity.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltalin.fw.R;
import com.jaltalin.fw.activity.ListItemModel;
import com.jaltalin.fw.activity.ListItemModelListener;
import com.jaltalin.fw.activity.ListItemModelToStringFormatter;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

public class SoundSettingsActivity extends ListActivity {

	ArrayList<ListItemModel> listModel = new ArrayList<ListItemModel>();

	/**
	 * Clears and refills the model before building the adapter, so repeated calls never stack
	 * duplicate rows.
	 */
	void update() {
		listModel.clear();

		listModel.add(new ListItemModel("Sound", new ListItemModelToStringFormatter() {
			@Override
			public String formatToString(ListItemModel listItemModel) {
				// Produces the model's title followed by " / OFF" while all sound is muted,
				// otherwise " / ON".
				String text = listItemModel.getTitle() + " / ";
				if (Shared.soundSettings.isMuteAllSound()) {
					text += "OFF";
				} else {
					text += "ON";
				}
				return text;
			}
		}, new ListItemModelListener() {
			@Override
			public void onClick(ListItemModel source) {
				Shared.soundSettings.setMuteAllSound(!Shared.soundSettings.isMuteAllSound());
				// Rebuilding the list makes the row show the flag's new state right away.
				SoundSettingsActivity.this.update();
			}
		}));

		// simple_list_item_1 shows each model through its toString().
		ArrayAdapter<ListItemModel> adapter = new ArrayAdapter<ListItemModel>(this, android.R.layout.simple_list_item_1, listModel);

		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A zero cache colour hint keeps the drawable background visible while the list scrolls.
		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(R.drawable.background);

		setTitle("FW Sound Settings");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter holds ListItemModel objects, so the cast matches what update() installed.
		ListItemModel item = (ListItemModel) getListAdapter().getItem(position);
		item.onClick();
	}
}
