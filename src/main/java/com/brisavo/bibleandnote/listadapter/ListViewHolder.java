/*
 * Caches the header and content text views of one ListAdapter row. Each is looked up on first
 * request and returned from its field on later calls.
 */
package com.brisavo.bibleandnote.listadapter;

import android.view.View;
import android.widget.TextView;

import com.brisavo.bibleandnote.R;

public class ListViewHolder {
	
	private View view;
	private TextView itemHeader;
	private TextView itemContent;
	
	ListViewHolder(View view) {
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
}
