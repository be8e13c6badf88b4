/*
 * Caches the header, content and footer text views of one row so the adapter avoids repeated
 * lookups. Each getter searches the row only while its field is still null and returns the stored
 * view after that.
 */
package com.brisavo.bibleandnote.listadapter;

import android.view.View;
import android.widget.TextView;

import com.brisavo.bibleandnote.R;

public class ExtendedListViewHolder {
	
	private View view;
	private TextView itemHeader;
	private TextView itemContent;
	private TextView itemFooter;
	
	ExtendedListViewHolder(View view) {
		this.view = view;
	}
	
	TextView getView_ItemHeader() {
		if (itemHeader == null) {
			itemHeader = (TextView)view.findViewById(R.id.list_item_header);
		}
		return itemHeader;
	}
	
	TextView getView_ItemContent() {
		if (itemContent == null) {
			itemContent = (TextView)view.findViewById(R.id.list_item_content);
		}
		return itemContent;
	}
	
	TextView getView_ItemFooter() {
		if (itemFooter == null) {
			itemFooter = (TextView)view.findViewById(R.id.list_item_footer);
		}
		return itemFooter;
	}
}
