/*
 * Holds a title and two optional callbacks for a clickable row in an ArrayAdapter-backed list. The
 * list shows toString, which goes through the formatter when one is set and falls back to the bare
 * title; onClick forwards to the listener. Activities build these with anonymous formatter and
 * listener subclasses, so a row's text can reflect live option values each time the adapter
 * renders it.
 */
package com.jaltalin.fw.activity;

public class ListItemModel 
{

	/**
	 * Default shown when a constructor without a title is used.
	 */
	protected String title = "Title";
	
	ListItemModelListener listItemModelListener = null;
	ListItemModelToStringFormatter listItemModelToStringFormatter = null;

	public ListItemModel () 
	{
	}

	public ListItemModel (ListItemModelListener listItemModelListener)
	{
		this.listItemModelListener = listItemModelListener;
	}
	
	public ListItemModel (String title, ListItemModelListener listItemModelListener)
	{
		this.title = title;
		this.listItemModelListener = listItemModelListener;
	}
	
	public ListItemModel (String title, ListItemModelToStringFormatter listItemModelToStringFormatter, ListItemModelListener listItemModelListener)
	{
		this.title = title;
		this.listItemModelToStringFormatter = listItemModelToStringFormatter;
		this.listItemModelListener = listItemModelListener;
	}
	
	public void onClick () 
	{
		// With no listener set, the click is ignored.
		if (listItemModelListener != null)
			listItemModelListener.onClick (this);
	}

	@Override
	public String toString ()
	{
		// With no formatter this is the plain title, so the row text stays the same until setTitle
		// is called.
		return (listItemModelToStringFormatter != null ? listItemModelToStringFormatter.formatToString (this) : title);
	}
	
	public ListItemModelListener getListItemModelListener ()
	{
		return listItemModelListener;
	}

	public void setListItemModelListener (ListItemModelListener listItemModelListener)
	{
		this.listItemModelListener = listItemModelListener;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	public ListItemModelToStringFormatter getListItemModelToStringFormatter ()
	{
		return listItemModelToStringFormatter;
	}

	public void setListItemModelToStringFormatter (ListItemModelToStringFormatter listItemModelToStringFormatter)
	{
		this.listItemModelToStringFormatter = listItemModelToStringFormatter;
	}
	
}
