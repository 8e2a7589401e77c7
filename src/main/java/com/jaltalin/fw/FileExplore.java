/*
 * Walks the external storage tree through a chain of list dialogs and records the folder and name
 * of the picked file in Shared. showFolder rebuilds the parallel names and icons lists for the
 * current path, then shows a dialog whose item clicks go to choose. Choosing a folder or the Up
 * row moves path and opens a new dialog. Choosing a file stores it and finishes. Cancelling a
 * dialog finishes without storing anything.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaltalin.fw.game.Shared;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders of the device's storage and lets the user pick a file. storeMode tells
 * where the choice is stored; cancelling leaves the stored choice as it was.
 */
public class FileExplore extends Activity {
	public static final int STORE_MODE_SELECTED = 0;
	public static final int STORE_MODE_FWLAB_MODEL = 1;
	/**
	 * This is static, so the caller sets it before starting the activity. Nothing here resets it.
	 */
	public static int storeMode = STORE_MODE_SELECTED;

	static final String UP = "Up";

	private File path;
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> icons = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = Environment.getExternalStorageDirectory();
		showFolder();
	}

	private void loadFileList() {
		names.clear();
		icons.clear();
		// The root has no parent, so it gets no Up row. names and icons are always appended
		// together, so index i refers to the same entry in both.
		if (path.getParentFile() != null) {
			names.add(UP);
			icons.add(R.drawable.directory_up);
		}
		String[] list = path.list();
		// A folder that cannot be listed shows only the Up row, or nothing at the root.
		if (list == null)
			return;
		// This is plain String order, so names starting with an uppercase letter come before
		// lowercase ones.
		Arrays.sort(list);
		for (String name : list) {
			File f = new File(path, name);
			if (f.isHidden() || !f.canRead())
				continue;
			names.add(name);
			icons.add(f.isDirectory() ? R.drawable.directory_icon : R.drawable.file_icon);
		}
	}

	private void showFolder() {
		loadFileList();
		ListAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
				android.R.id.text1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
				view.setCompoundDrawablePadding(8);
				return view;
			}
		};
		new AlertDialog.Builder(this).setTitle(path.getPath()).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choose(which);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		}).show();
	}

	void choose(int which) {
		String name = names.get(which);
		// The Up row is recognised by its icon, not its name, so a real entry named Up still opens
		// that entry.
		File chosen = icons.get(which) == R.drawable.directory_up ? path.getParentFile() : new File(path, name);
		if (chosen.isDirectory()) {
			path = chosen;
			showFolder();
			return;
		}
		if (storeMode == STORE_MODE_FWLAB_MODEL) {
			Shared.fwLabModelPath = path.getAbsolutePath();
			Shared.fwLabModelFile = name;
			// Only the FWLAB choice is written to preferences. The other mode only sets the
			// in-memory fields.
			Shared.savePrivatePreferences();
		} else {
			Shared.selectedPath = path.getAbsolutePath();
			Shared.selectedFile = name;
		}
		finish();
	}
}
