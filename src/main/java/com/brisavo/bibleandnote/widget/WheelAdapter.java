/*
 * Supplies a wheel's string items by index, with an item count and a maximum length.
 */
package com.brisavo.bibleandnote.widget;

public interface WheelAdapter {
	
	public String getItem(int index);
	
	public int getItemsCount();
	
	public int getMaximumLength();
}
