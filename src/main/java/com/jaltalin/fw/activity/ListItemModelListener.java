/*
 * Callback that a ListItemModel runs, passing itself, when its row is clicked.
 */
package com.jaltalin.fw.activity;

public abstract class ListItemModelListener 
{

	public abstract void onClick (ListItemModel listItemModel);
	
}
