/*
 * Adapts a list of arbitrary items into rows of header and content text, and subclasses supply
 * both strings through the abstract getters. getView inflates and styles a row only when no
 * recycled view is given, using the colors and sizes in CommonSettings. It then keeps a
 * ListViewHolder in the row's tag. Recycled rows only get new text through that holder.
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

public abstract class ListAdapter extends BaseAdapter {
	
	private Context context;
	private int listItemLayout;
	private ArrayList<?> arrayList;
	private CommonSettings commonSettings;
	private Drawable pressedColor;
	private Drawable unpressedColor;
	
	public ListAdapter(Context context, ArrayList<?> arrayList, int listItemLayout) {
        this.context = context;
        this.arrayList = arrayList;
        this.listItemLayout = listItemLayout;
        // The application context must be a CommonSettings instance, or this cast throws
        // ClassCastException.
        this.commonSettings = (CommonSettings)(context.getApplicationContext());
        pressedColor = new ColorDrawable(commonSettings.getResources().getColor(R.color.green));
        // Color.parseColor throws on an invalid color string. Each row's state list gets its own
        // copies of these two drawables.
        unpressedColor = new ColorDrawable(Color.parseColor(commonSettings.listBackgroundColor));
	}
 
	@Override
	public int getCount() {
		// The count comes from the list handed in, read again on each call.
		return arrayList.size();
	}
 
	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the id follows the slot and not the item: after an
		// insert at 0, the item that had id 2 gets id 3.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ListViewHolder viewHolder;
		try {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(listItemLayout, null);
		 
			    viewHolder = new ListViewHolder(rowView);
			    // Storing the holder in the tag lets the else branch reuse the cached text views.
			    rowView.setTag(viewHolder);
			    
			    StateListDrawable listStates = new StateListDrawable();
			    // A drawable keeps the bounds of the row that drew it last, so rows share none.
			    Drawable rowPressedColor = pressedColor.getConstantState().newDrawable();
			    Drawable rowUnpressedColor = unpressedColor.getConstantState().newDrawable();
			    
			    // The first matching entry wins, so pressed rows show green and all other states
			    // use the unpressed copy; the empty set, added last, matches anything.
			    listStates.addState(new int[] {android.R.attr.state_pressed}, rowPressedColor);	// Pressed state
			    listStates.addState(new int[] {-android.R.attr.state_pressed}, rowUnpressedColor);	// Unpressed state
			    listStates.addState(new int[] {android.R.attr.drawable}, rowUnpressedColor);
			    listStates.addState(new int[]{}, rowUnpressedColor);
			    
			    ((LinearLayout)rowView.findViewById(R.id.list_item)).setBackgroundDrawable(listStates);
			    
				((TextView)rowView.findViewById(R.id.list_item_header)).setTextColor(Color.parseColor(commonSettings.listHeaderTextColor));
				((TextView)rowView.findViewById(R.id.list_item_header)).setTextSize(commonSettings.listHeaderTextSize);
				
				((TextView)rowView.findViewById(R.id.list_item_content)).setTextColor(Color.parseColor(commonSettings.listContentTextColor));
				((TextView)rowView.findViewById(R.id.list_item_content)).setTextSize(commonSettings.listContentTextSize);
			} else {
			    // A recycled row keeps its earlier colors and sizes and is not styled again.
			    viewHolder = (ListViewHolder)rowView.getTag();
			}
			
			// Both lines are set on each call so that reused rows show the current item.
			viewHolder.getView_ItemHeader().setText(getItemTitle(arrayList, position));
			viewHolder.getView_ItemContent().setText(getItemContent(arrayList, position));
		} catch (Exception ex) {
			// A row that can't be styled or filled is not shown half done.
			throw new RuntimeException(ex);
		}
		return rowView;
	}
	
	public abstract String getItemTitle(ArrayList<?> arrayList, int position);
	
	public abstract String getItemContent(ArrayList<?> arrayList, int position);
}
