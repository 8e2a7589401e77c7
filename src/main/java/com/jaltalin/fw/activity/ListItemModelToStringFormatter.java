/*
 * Produces the text a ListItemModel shows in place of its plain title.
 */
package com.jaltalin.fw.activity;

public abstract class ListItemModelToStringFormatter 
{

	public abstract String formatToString (ListItemModel listItemModel);
	
}
