/*
 * Lets the player pick an aircraft from a list built once in onCreate. It sorts the player
 * aircraft type names. For each name it scans every INI in Shared.aircraftIniList for one whose
 * Type/name value matches, builds an Aircraft from that INI and shows derived figures as the row's
 * subtitle. Picking a row stores the entry's tag as the player's aircraft and closes the screen.
 */
package com.jaltalin.fw.activity.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jaltalin.fw.R;
import com.jaltalin.fw.activity.CompoundListAdapter;
import com.jaltalin.fw.activity.CompoundListEntry;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.ModelModifier;
import com.jaltalin.util.file.MiniIni;

import java.util.Collections;

public class PlayerAircraftSettingActivity extends ListActivity 
{

	@Override 
	public void onResume ()
	{
		super.onResume (); 
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);

	    setTitle ("FW Player Aircraft Setting");
		getListView ().setCacheColorHint(0);
		getListView ().setBackgroundResource (R.drawable.background);
		
      CompoundListAdapter compoundListAdapter = new CompoundListAdapter (this, R.layout.compound_list_item);
      setListAdapter(compoundListAdapter);
      // Sorting first makes the rows appear in the sorted order of the type names.
      Collections.sort(Shared.getAircraftListPlayer());
      for (int ip = 0; ip < Shared.getAircraftListPlayer().size(); ip++)
      {
    		String aircraftType = Shared.getAircraftListPlayer().get (ip);
    		  
    		// Every INI is checked for every type name, so a type name listed twice, or shared by
    		// two INIs, yields more than one row.
    		for (int i = 0; i < Shared.aircraftIniList.size (); i++)
    		{
    			String iniName = Shared.aircraftIniList.get(i);
    			MiniIni ini = Shared.iniFileRepository.getResource(iniName);
    			// An INI with no Type name keeps the empty string and is never matched.
    			String typeName = "";
    			if (ini.get ("Type", "name") != null)
    	    		typeName = ini.get ("Type", "name");

    			if (typeName.length () > 0 && typeName.equals (aircraftType))
    			{
    				Aircraft ac = new Aircraft ();
    				ModelModifier mm = new ModelModifier ();
    				ac.init (ini, mm);
             	  
            	  // Mass is divided by 0.75 and then squared, so a mass of 3 gives 4 times 4,
            	  // which is 16; thrust is doubled. Both values feed the thrust-to-weight and
            	  // wingloading lines below.
            	  float realMass = (ac.getMass () / 0.75f) * (ac.getMass () / 0.75f);
            	  float realThrust = ac.getMaxThrustForce () * 2.0f;
            	  
    				String s = "Engine power: " + realThrust + "\n";
    				s += "Empty weight: " + realMass + "\n";
    				s += "Wing area: " + ac.getWingArea () + "\n";
    				s += "Thrust/Weight: " + realThrust / realMass + "\n";
    				s += "Wingloading: " + (realMass / ac.getWingArea ()) + "\n";
    				
    				CompoundListEntry entry = new CompoundListEntry (aircraftType, 
    						aircraftType, 
    						s, 
    						R.drawable.aircraft_directory_icon);
                 compoundListAdapter.add(entry);
    			}
    		}
      }
      // The lab aircraft is offered as the AI DUEL aircraft menu offers it.
      if (Shared.featureList.contains(Shared.FEATURE_FWLAB))
    	  compoundListAdapter.add(new CompoundListEntry(Shared.AIRCRAFT_FWLAB, Shared.AIRCRAFT_FWLAB, "Model and INI from OPTIONS - FWLAB", R.drawable.aircraft_directory_icon));
	}
	
	@Override 
	  protected void onListItemClick (ListView l, View v, int position, long id) 
	{
		CompoundListEntry compoundListEntry = (CompoundListEntry) getListAdapter ().getItem (position);
      // The tag, here the aircraft type name, becomes the selection; finish returns to the screen
      // that opened this one, whose onResume can then show the choice.
      Shared.playerOptions.aircraftSelection.setAircraft (compoundListEntry.getTag ());           
      finish ();
    }
	
}
