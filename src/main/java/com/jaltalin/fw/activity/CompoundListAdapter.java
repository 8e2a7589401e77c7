/*
 * Shows CompoundListEntry items in a list, each as a row with a title, a subtitle and an icon.
 * getView reuses the row the list hands back when there is one, and otherwise inflates the layout
 * given to the constructor. It then finds the three child views once per row and keeps them in a
 * holder stored in the row's tag, so recycled rows skip the lookups. Entries are supplied through
 * the inherited add method.
 */
package com.jaltalin.fw.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalin.fw.R;

public final class CompoundListAdapter extends ArrayAdapter<CompoundListEntry>
{
   
	/**
	 * Layout inflated for new rows; it must contain views with ids compound_entry_title,
	 * compound_entry_subtitle and compound_entry_icon, or the matching holder fields come back
	 * null and getView fails on them.
	 */
	private final int resource;
	
	private static class ViewHolder 
	{
		public TextView titleView;
		public TextView subTitleView;
		public ImageView imageView;

	}
	
	public CompoundListAdapter (Context context, int resource) 
	{
		// ArrayAdapter is given 0 as its layout because getView is overridden and inflates
		// this.resource itself.
		super (context, 0);
		this.resource = resource;
	}
	
	@Override
    public View getView (int position, View convertView, ViewGroup parent) 
	{
        View view = getWorkingView(convertView);
        ViewHolder viewHolder = this.getViewHolder(view);
        CompoundListEntry entry = getItem(position);
        viewHolder.titleView.setText(entry.getTitle());
        viewHolder.subTitleView.setText(entry.getSubTitle ());
        viewHolder.imageView.setImageResource(entry.getIcon());
        return view;
    }
	
	private View getWorkingView(View view) 
	{
        View workingView = null;
        if (view == null) 
        {
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is not attached here; the list adds it once
            // getView returns it.
            workingView = layoutInflater.inflate(this.resource, null);
        } 
        else 
            workingView = view;
        return workingView;
    }
	
	private ViewHolder getViewHolder(View view) 
	{
        Object tag = view.getTag();
        ViewHolder viewHolder = null;
        // A row with no holder, or with some other object as its tag, gets a fresh holder; later
        // calls with the same recycled row reuse it.
        if (tag == null || !(tag instanceof ViewHolder)) 
        {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView)view.findViewById(R.id.compound_entry_title);
            viewHolder.subTitleView = (TextView)view.findViewById(R.id.compound_entry_subtitle);
            viewHolder.imageView = (ImageView)view.findViewById(R.id.compound_entry_icon);
            view.setTag(viewHolder);
        } else 
            viewHolder = (ViewHolder)tag;
        return viewHolder;
    }
	
}
