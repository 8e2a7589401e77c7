/*
 * Immutable record for one row of CompoundListAdapter: a tag that identifies the entry when it is
 * picked, title and subtitle text, and an icon given as a drawable resource id.
 */
package com.jaltalin.fw.activity;

public final class CompoundListEntry
{

	private final String tag;
	private final String title, subTitle;
	private final int icon;
	   
	public CompoundListEntry (String tag, String title, String subTitle, int icon) 
	{
		this.tag = tag;
		this.title = title;
		this.subTitle = subTitle;
		this.icon = icon;
	}

	public String getTag ()
	{
		return tag;
	}
	
	public String getTitle ()
	{
		return title;
	}

	public int getIcon ()
	{
		return icon;
	}

	public String getSubTitle ()
	{
		return subTitle;
	}
	
}
