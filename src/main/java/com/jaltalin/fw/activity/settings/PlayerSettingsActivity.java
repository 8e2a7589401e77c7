/*
 * Player settings list for name, team and aircraft, built like the other settings lists from
 * ListItemModel rows with formatters and listeners. The name row hands its editing to
 * InputBoxActivity through static fields and gets the result back through InputBoxOnOk, which this
 * class implements. The aircraft row opens PlayerAircraftSettingActivity. Both edits happen in
 * other activities, so the list is rebuilt in onResume when this screen returns, and that is how
 * the new name or aircraft shows.
 */
package com.jaltalin.fw.activity.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltalin.fw.InputBoxActivity;
import com.jaltalin.fw.InputBoxListener;
import com.jaltalin.fw.R;
import com.jaltalin.fw.activity.ListItemModel;
import com.jaltalin.fw.activity.ListItemModelListener;
import com.jaltalin.fw.activity.ListItemModelToStringFormatter;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

public class PlayerSettingsActivity extends ListActivity implements InputBoxListener
{

	ArrayList<ListItemModel> listModel = new ArrayList<ListItemModel> ();
	
	void update ()
	{
		listModel.clear ();		
		listModel.add (new ListItemModel ("Name", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.name;
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
		      // The tag set here is the key InputBoxOnOk compares against, so the two strings must
		      // match; the listener field routes the result back to this activity.
		      InputBoxActivity.tag = "Shared.playerOptions.name";
		      InputBoxActivity.title = "Input your player name";
		      InputBoxActivity.text = Shared.playerOptions.name;
		      InputBoxActivity.pattern = InputBoxActivity.PATTERN_3_TO_8;
		      InputBoxActivity.patternErrorText = "Name must be 3-8 chars";
		      InputBoxActivity.inputBoxListener = PlayerSettingsActivity.this;
		      // Started through Shared.getContext rather than through this activity.
		      Shared.getContext ().startActivity (new Intent (Shared.getContext (), InputBoxActivity.class));
			}
		}));
		
		listModel.add (new ListItemModel ("Team", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.team;
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				// Any team value other than TEAM_ALPHA, including an unexpected one, switches to
				// TEAM_ALPHA.
				if (Shared.playerOptions.team.equals (Shared.TEAM_ALPHA))
					Shared.playerOptions.team = Shared.TEAM_BRAVO;
				else
					Shared.playerOptions.team = Shared.TEAM_ALPHA;
				update ();
			}
		}));

		listModel.add (new ListItemModel ("Aircraft", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.aircraftSelection.getAircraft ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
		      // No update call is needed here, since the selection is made in the other activity
		      // and onResume rebuilds the list afterwards.
		      Shared.getContext ().startActivity (new Intent (Shared.getContext (), PlayerAircraftSettingActivity.class));
			}
		}));
		
		ArrayAdapter<ListItemModel> adapter = new ArrayAdapter<ListItemModel> (this, android.R.layout.simple_list_item_1, listModel);
		setListAdapter(adapter);
	}
	
	@Override 
	public void onResume ()
	{
		super.onResume ();
		update ();
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);

		getListView ().setCacheColorHint(0);
		getListView ().setBackgroundResource (R.drawable.background);

		setTitle ("FW Player Settings");
	}
	
	@Override 
  protected void onListItemClick (ListView l, View v, int position, long id) 
	{
      ListItemModel listItemModel = (ListItemModel) getListAdapter ().getItem (position);
      listItemModel.onClick ();
  }

	@Override
	public boolean InputBoxOnOk (String tag, String text)
	{
		if (tag.equals ("Shared.playerOptions.name"))
		{
			// Names longer than 8 characters are cut to the first 8, so ABCDEFGHIJ becomes
			// ABCDEFGH.
			if (text.length () > 8)
				text = text.substring (0, 8);
			
      	// the reserved name is only accepted in debuggable builds
      	boolean debug = (0 != (getApplicationInfo ().flags & ApplicationInfo.FLAG_DEBUGGABLE));
      	// The check ignores case because the text is upper-cased first.
      	if (debug == false && text.toUpperCase ().contains ("XQZV"))
      		text = "occupied";

			Shared.playerOptions.name = text;
		}
		
		// Returns true for every tag, including tags this class does not handle.
		return true;
	}

	/**
	 * Cancel leaves the name unchanged.
	 */
	@Override
	public void InputBoxOnCancel (String tag, String text)
	{
	}
	
}
