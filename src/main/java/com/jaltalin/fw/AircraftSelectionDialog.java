/*
 * Shows a list dialog of the aircraft names held by Shared, headed by a "Close" entry, and records
 * the pick in the shared player options before finishing the activity. onCreate builds itemList
 * and its adapter before asking for the dialog, so onCreateDialog finds both ready. Choosing
 * "Close" sets an empty aircraft; any other name also clears Shared.selectedFile.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

public class AircraftSelectionDialog extends Activity {
  private static final int DIALOG_SELECT_AIRCRAFT = 1000;
  ListAdapter adapter;
  private String chosenAircraft;
  private static final String TAG = "F_PATH";

  private Item[] itemList;

  ArrayList<String> aircraftNames = new ArrayList<String>();

  private Boolean firstLvl = true;

  @Override()
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadAircraftList();
    showDialog(DIALOG_SELECT_AIRCRAFT);
  }

  private void loadAircraftList() {
    // One slot more than the aircraft count, since index 0 holds the Close entry and aircraft i
    // goes to slot i + 1, so a dialog position indexes itemList directly.
    itemList = new Item[Shared.getAircraftList().size() + 1];
    itemList[0] = new Item("Close", R.drawable.directory_up_s);
    for (int i = 0; i < Shared.getAircraftList().size(); i++) {
      itemList[i + 1] = new Item(Shared.getAircraftList().get(i), R.drawable.file_icon_s);
    }
    adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1,
        itemList) {
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The adapter takes the row text from Item.toString; the icon is added here as a left
        // drawable, found by the same position.
        textView.setCompoundDrawablesWithIntrinsicBounds(itemList[position].icon, 0, 0, 0);
        // 5dp converted to pixels
        int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        textView.setCompoundDrawablePadding(dp5);
        return view;
      }
    };

  }

  @Override()
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

    // Covers a call made before loadAircraftList ran: a bare dialog with no list is returned.
    if (itemList == null) {
      dialog = builder.create();
      return dialog;
    }

    switch (id) {
    case DIALOG_SELECT_AIRCRAFT:
      builder.setTitle("Select aircraft");
      builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

          chosenAircraft = itemList[which].name;
          // The Close entry is told apart by its name, not by position 0.
          if (chosenAircraft.equals("Close")) {
            Shared.playerOptions.aircraftSelection.setAircraft("");
          } else {
            Shared.selectedFile = "";
            Shared.playerOptions.aircraftSelection.setAircraft(chosenAircraft);
          }
          AircraftSelectionDialog.this.finish();
          return;
        }
      });
      break;
    }
    // show() both creates and displays the dialog; the window is then sized to two thirds of
    // Shared.width and nine tenths of Shared.height, so 1200x800 gives 800x720.
    dialog = builder.show();

    dialog.getWindow().setLayout(2 * Shared.width / 3, Shared.height - Shared.height / 10);
    return dialog;
  }

  /**
   * Pairs an entry's label with its drawable resource id; toString supplies the text the
   * ArrayAdapter shows.
   */
  private class Item {
    public String name;
    public int icon;

    public Item(String name, Integer icon) {
      this.name = name;
      this.icon = icon;
    }

    public String toString() {
      return name;
    }
  }
}
