/*
 * Graphics settings list in which each row shows an option's title and current value, and a tap
 * cycles that option to its next value. update rebuilds the five models and a new adapter from
 * scratch. Every click listener changes a value in Shared and then calls update, so the rows'
 * texts are read again at once. onResume calls update too, so values changed elsewhere show when
 * the screen comes back.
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

public class GraphicSettingsActivity extends ListActivity 
{

	/**
	 * Backing list handed to each new adapter; it is cleared and refilled on every update.
	 */
	ArrayList<ListItemModel> listModel = new ArrayList<ListItemModel>();

	void update ()
	{
		// Clearing first keeps repeated updates from stacking duplicate rows.
		listModel.clear ();		
		listModel.add (new ListItemModel ("Terrain Type", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				// The text reads as the title, a slash and the terrain option's current
				// description, and it is computed again whenever the row is drawn.
				return listItemModel.getTitle () + " / " + Shared.playerOptions.terrain.getDescription ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.playerOptions.terrain.toggleNextValue ();
				// Rebuilding here makes the row show the value just toggled.
				update ();
			}
		}));
		
		listModel.add (new ListItemModel ("Terrain Detail", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.graphicDetail.getDescription ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.playerOptions.graphicDetail.toggleNextValue ();
				update ();
			}
		}));

		listModel.add (new ListItemModel ("Player Detail", new ListItemModelToStringFormatter ()
		{
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.playerGraphicDetail.getDescription ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.playerOptions.playerGraphicDetail.toggleNextValue ();
				update ();
			}
		}));
		
		listModel.add (new ListItemModel ("Opponent Detail", new ListItemModelToStringFormatter ()
		{	
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.playerOptions.opponentGraphicDetail.getDescription ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				Shared.playerOptions.opponentGraphicDetail.toggleNextValue ();
				update ();
			}
		}));
		
		listModel.add (new ListItemModel ("Opponent Scale", new ListItemModelToStringFormatter ()
		{	
			@Override
			public String formatToString (ListItemModel listItemModel)
			{
				return listItemModel.getTitle () + " / " + Shared.enemyOptions.modelScale.getDescription ();
			}
		}, 
		new ListItemModelListener ()
		{
			@Override
			public void onClick (ListItemModel listItemModel)
			{
				// This row changes Shared.enemyOptions, not playerOptions like the four rows above
				// it.
				Shared.enemyOptions.modelScale.toggleNextValue ();
				update ();
			}
		}));
		
		// simple_list_item_1 renders each model through its toString, which is where the
		// formatters take effect.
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

	    setTitle ("FW Graphic Settings");
		// A cache color hint of 0 makes the list draw transparently while scrolling, so the
		// background drawable stays visible.
		getListView ().setCacheColorHint(0);
		getListView ().setBackgroundResource (R.drawable.background);
	}
	
	@Override 
    protected void onListItemClick (ListView l, View v, int position, long id) 
	{
      // Hands the tap to the model at that position, whose listener does the actual work.
      ListItemModel listItemModel = (ListItemModel) getListAdapter ().getItem (position);
      listItemModel.onClick ();
    }
	
}
