/*
 * Adapts a list of arbitrary items into rows with header, content and footer text, and leaves
 * subclasses to supply each line's string through the three abstract getters. getView inflates a
 * row only when no recycled view is given. It styles a new row once from the colors and sizes in
 * the application's CommonSettings, then stores an ExtendedListViewHolder in the row's tag.
 * Recycled rows skip styling and only get new text through the holder.
 */
package com.brisavo.bibleandnote.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.R;

import java.util.ArrayList;

public abstract class ExtendedListAdapter extends BaseAdapter {
	
	private Context context;
	private int listItemLayout;
	private ArrayList<?> arrayList;
	private CommonSettings commonSettings;
	private Drawable pressedColor;
	private Drawable unpressedColor;
	
	public ExtendedListAdapter(Context context, ArrayList<?> arrayList, int listItemLayout) {
        this.context = context;
        this.arrayList = arrayList;
        this.listItemLayout = listItemLayout;
        // The application context must be a CommonSettings instance, or this cast throws
        // ClassCastException.
        this.commonSettings = (CommonSettings)(context.getApplicationContext());
        pressedColor = new ColorDrawable(commonSettings.getResources().getColor(R.color.green));
        // Color.parseColor throws on an invalid color string, so a bad setting fails here at
        // construction. Each row's state list gets its own copies of these two drawables.
        unpressedColor = new ColorDrawable(Color.parseColor(commonSettings.listBackgroundColor));
	}
 
	@Override
	public int getCount() {
		// Reads the list passed in at construction on each call, since the adapter keeps no copy
		// of its own.
		return arrayList.size();
	}
 
	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across inserts or removals:
		// position 3 gets id 3 whatever item sits there.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ExtendedListViewHolder viewHolder;
		try {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// With no parent passed, layout params declared on the layout's root are not
				// applied.
				rowView = inflater.inflate(listItemLayout, null);
		 
			    viewHolder = new ExtendedListViewHolder(rowView);
			    // The tag carries the holder so that a recycled row finds its text views again in
			    // the else branch.
			    rowView.setTag(viewHolder);
			    
			    StateListDrawable listStates = new StateListDrawable();
			    // A drawable keeps the bounds of the row that drew it last, so rows share none.
			    Drawable rowPressedColor = pressedColor.getConstantState().newDrawable();
			    Drawable rowUnpressedColor = unpressedColor.getConstantState().newDrawable();
			    
			    // States match in the order added, so a pressed row takes the green copy and every
			    // other row falls to an unpressed entry; the empty set, added last, catches any
			    // state.
			    listStates.addState(new int[] {android.R.attr.state_pressed}, rowPressedColor);	// Pressed state
			    listStates.addState(new int[] {-android.R.attr.state_pressed}, rowUnpressedColor);	// Unpressed state
			    listStates.addState(new int[] {android.R.attr.drawable}, rowUnpressedColor);
			    listStates.addState(new int[]{}, rowUnpressedColor);
			    
			    ((LinearLayout)rowView.findViewById(R.id.list_item)).setBackgroundDrawable(listStates);
			    
				((TextView)rowView.findViewById(R.id.list_item_header)).setTextColor(Color.parseColor(commonSettings.listHeaderTextColor));
				((TextView)rowView.findViewById(R.id.list_item_header)).setTextSize(commonSettings.listHeaderTextSize);
				
				((TextView)rowView.findViewById(R.id.list_item_content)).setTextColor(Color.parseColor(commonSettings.listContentTextColor));
				((TextView)rowView.findViewById(R.id.list_item_content)).setTextSize(commonSettings.listContentTextSize);
				
				((TextView)rowView.findViewById(R.id.list_item_footer)).setTextColor(Color.parseColor(commonSettings.listFooterTextColor));
				((TextView)rowView.findViewById(R.id.list_item_footer)).setTextSize(commonSettings.listFooterTextSize);
			} else {
			    // Recycled rows keep the styling from when they were first inflated, so a changed
			    // setting shows only on newly inflated rows.
			    viewHolder = (ExtendedListViewHolder)rowView.getTag();
			}
			
			// Text is set on every call, for new and recycled rows alike, so a reused row never
			// keeps a previous item's text.
			viewHolder.getView_ItemHeader().setText(getItemTitle(arrayList, position));
			viewHolder.getView_ItemContent().setText(getItemContent(arrayList, position));
			viewHolder.getView_ItemFooter().setText(getItemFooter(arrayList, position));
		} catch (Exception ex) {
			// A row that can't be styled or filled is not shown half done.
			throw new RuntimeException(ex);
		}
		return rowView;
	}
	
	public abstract String getItemTitle(ArrayList<?> arrayList, int position);
	
	public abstract String getItemContent(ArrayList<?> arrayList, int position);
	
	public abstract String getItemFooter(ArrayList<?> arrayList, int position);
}
