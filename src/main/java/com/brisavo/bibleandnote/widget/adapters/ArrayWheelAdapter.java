/*
 * Turns an array into wheel rows: getItem inflates itemResource and writes items[index].toString()
 * into the itemTextResource view, and getEmptyItem does the same with "". Both resources must be
 * set before the first getItem.
 */
package com.brisavo.bibleandnote.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array. Each item is the item layout with the item's toString() in
 * its text view.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private Context context;
    /**
     * The array is held as given, so later changes to its elements show in views made afterwards.
     */
    private T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Sets the layout inflated for each item.
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /**
     * Sets the id of the TextView inside the item layout that shows the item.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // A null element throws here on toString().
        return bindView(items[index].toString(), convertView, parent);
    }

    public View getEmptyItem(View convertView, ViewGroup parent) {
        return bindView("", convertView, parent);
    }

    // A new view is inflated unless convertView is given: one adapter may serve several
    // wheels, and a view can only have one parent.
    private View bindView(String text, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(text);
        return view;
    }

    // The items never change, so there is nothing to notify.
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
