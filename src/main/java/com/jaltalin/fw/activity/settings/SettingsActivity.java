/*
 * Top-level settings menu with four rows, Player, Control, Graphic and Sound, each opening its own
 * settings activity. The list is built once in onCreate from ListItemModel rows that have a
 * listener but no formatter, so each row shows its plain title. A tap looks up the model at that
 * position and runs its listener.
 */
package com.jaltalin.fw.activity.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltalin.fw.R;
import com.jaltalin.fw.activity.ListItemModel;
import com.jaltalin.fw.activity.ListItemModelListener;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

public class SettingsActivity extends ListActivity 
{

	/**
	 * Filled only in onCreate; unlike the sub-screens, nothing rebuilds it, since its titles are
	 * fixed strings.
	 */
	ArrayList<ListItemModel> listModel = new ArrayList<ListItemModel> ();
	
	@Override
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);

		getListView ().setCacheColorHint(0);
		getListView ().setBackgroundResource (R.drawable.background);
		
		setTitle ("FW Settings");

		listModel.add (new ListItemModel ("Player", new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				// Each screen is started through Shared.getContext rather than this activity, and
				// since nothing calls finish, this menu stays underneath it.
				Shared.getContext ().startActivity (new Intent (Shared.getContext (), PlayerSettingsActivity.class));
			}
		}));
		listModel.add (new ListItemModel ("Control", new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.getContext ().startActivity (new Intent (Shared.getContext (), PlayerControlSettingActivity.class));
				
			}
		}));
		listModel.add (new ListItemModel ("Graphic", new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.getContext ().startActivity (new Intent (Shared.getContext (), GraphicSettingsActivity.class));
				
			}
		}));
		listModel.add (new ListItemModel ("Sound", new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.getContext ().startActivity (new Intent (Shared.getContext (), SoundSettingsActivity.class));
			}
		}));
		
		// simple_list_item_1 shows each model's toString, which here is just the title.
		ArrayAdapter<ListItemModel> adapter = new ArrayAdapter<ListItemModel> (this, android.R.layout.simple_list_item_1, listModel);
		setListAdapter(adapter);
	}
	
	@Override 
  protected void onListItemClick (ListView l, View v, int position, long id) 
	{
      // The cast holds because the adapter is built only from ListItemModel objects.
      ListItemModel listItemModel = (ListItemModel) getListAdapter ().getItem (position);
      listItemModel.onClick ();
  }
	
}
