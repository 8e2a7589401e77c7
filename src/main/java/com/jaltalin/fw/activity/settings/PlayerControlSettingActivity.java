/*
 * Edits the player's stick sensitivity, stick damping and weapon effect through two spinners and a
 * checkbox bound to Shared.playerOptions. updateGui copies the options into the widgets, and
 * updateModel copies all three widgets back. Every widget listener calls updateModel, so any
 * single change rewrites all three options from what is on screen. The spinner positions in
 * updateGui and the label strings tested in updateModel both depend on the order and text of the
 * lists built in onCreate.
 */
package com.jaltalin.fw.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;
import java.util.List;

public class PlayerControlSettingActivity extends Activity 
{

	private Spinner spinnerStickSensitivity;
	private Spinner spinnerWeaponEffect;
	private CheckBox checkBoxFilter;
	
	private void updateGui ()
	{
		// Only the pitch value chooses the position, though updateModel writes pitch and roll
		// alike; any value other than the first three maps to position 3, Ace.
		if (Shared.playerOptions.stickSensitivityPitch == PlayerOptions.STICK_SENS_EASY)
			spinnerStickSensitivity.setSelection (0);
		else if (Shared.playerOptions.stickSensitivityPitch == PlayerOptions.STICK_SENS_NORMAL)
			spinnerStickSensitivity.setSelection (1);
		else if (Shared.playerOptions.stickSensitivityPitch == PlayerOptions.STICK_SENS_REAL)
			spinnerStickSensitivity.setSelection (2);
		else
			spinnerStickSensitivity.setSelection (3);
		
		// Any weapon value other than easy or normal lands on position 2, Real.
		if (Shared.playerOptions.weapon == PlayerOptions.WEAPON_EASY)
			spinnerWeaponEffect.setSelection (0);
		else if (Shared.playerOptions.weapon == PlayerOptions.WEAPON_NORMAL)
			spinnerWeaponEffect.setSelection (1);
		else
			spinnerWeaponEffect.setSelection (2);
		// Last, since its listener stores all three controls.
		checkBoxFilter.setChecked (Shared.playerOptions.stickDamping);
	}
	
	private void updateModel ()
	{
		// Matching is by label text, so these strings must stay equal to the ones added in
		// onCreate; an unmatched label falls through to Ace.
		String selectedStick = spinnerStickSensitivity.getSelectedItem().toString(); 
		if (selectedStick.equals ("Easy"))
		{
			// Pitch and roll always get the same level from the one spinner.
			Shared.playerOptions.stickSensitivityPitch = PlayerOptions.STICK_SENS_EASY;
			Shared.playerOptions.stickSensitivityRoll = PlayerOptions.STICK_SENS_EASY;
		}
		else if (selectedStick.equals ("Normal"))
		{
			Shared.playerOptions.stickSensitivityPitch = PlayerOptions.STICK_SENS_NORMAL;
			Shared.playerOptions.stickSensitivityRoll = PlayerOptions.STICK_SENS_NORMAL;
		}
		else if (selectedStick.equals ("Real"))
		{
			Shared.playerOptions.stickSensitivityPitch = PlayerOptions.STICK_SENS_REAL;
			Shared.playerOptions.stickSensitivityRoll = PlayerOptions.STICK_SENS_REAL;
		}
		else
		{
			Shared.playerOptions.stickSensitivityPitch = PlayerOptions.STICK_SENS_ACE;
			Shared.playerOptions.stickSensitivityRoll = PlayerOptions.STICK_SENS_ACE;
		}
		// Read on every call, so spinner changes also store the checkbox state again.
		Shared.playerOptions.stickDamping = checkBoxFilter.isChecked ();

		String selectedWeapon = spinnerWeaponEffect.getSelectedItem().toString(); 
		if (selectedWeapon.equals ("Easy"))
			Shared.playerOptions.weapon = PlayerOptions.WEAPON_EASY;
		else if (selectedWeapon.equals ("Normal"))
			Shared.playerOptions.weapon = PlayerOptions.WEAPON_NORMAL;
		else
			Shared.playerOptions.weapon = PlayerOptions.WEAPON_REAL;
	}
	
	@Override 
	public void onResume ()
	{ 
		super.onResume ();
		// Refreshes the widgets in case the options changed while this screen was not shown.
		updateGui ();
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);

	   setTitle ("FW Player Control Setting");
	   
	   setContentView (R.layout.control_settings_layout);
	   
	   spinnerStickSensitivity = (Spinner) findViewById (R.id.spinnerStickSensitivity);
	   spinnerWeaponEffect = (Spinner) findViewById (R.id.spinnerWeaponEffect);
	   checkBoxFilter = (CheckBox) findViewById (R.id.checkBoxFilter);
		
		// Attached before updateGui runs, so when the setChecked call there changes the box, it
		// already triggers updateModel.
		checkBoxFilter.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
		{
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				updateModel ();
			}
		});
		
	   // The order must match the positions used in updateGui: Easy 0, Normal 1, Real 2, Ace 3;
	   // the weapon list uses 0 to 2 in the same way.
	   List<String> listStick = new ArrayList<String> ();
		listStick.add ("Easy");
		listStick.add ("Normal");
		listStick.add ("Real");
		listStick.add ("Ace");
		List<String> listWeapon = new ArrayList<String> ();
		listWeapon.add ("Easy");
		listWeapon.add ("Normal");
		listWeapon.add ("Real");
		
		ArrayAdapter<String> dataAdapterStick = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, listStick);
		dataAdapterStick.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		spinnerStickSensitivity.setAdapter (dataAdapterStick);
		ArrayAdapter<String> dataAdapterWeapon = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, listWeapon);
		dataAdapterWeapon.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		spinnerWeaponEffect.setAdapter (dataAdapterWeapon);	
			
		// Runs after the adapters are set, since setSelection needs items to select.
		updateGui ();
				
		spinnerStickSensitivity.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
		{

			@Override
			public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				updateModel ();
			}

			// Leaves the options as they are when the spinner reports no selection.
			@Override
			public void onNothingSelected (AdapterView<?> arg0)
			{
			}
			
		});
					
		spinnerWeaponEffect.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
		{

			@Override
			public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				updateModel ();
			}

			@Override
			public void onNothingSelected (AdapterView<?> arg0)
			{
			}
			
		});
					
	}
	
}
