/*
 * Vertical picker in which every adapter item is a child row, the measured height keeps only
 * visibleItems rows, and scrolling keeps the current row in sight. setCurrentItem, layout and
 * touches all go through scrollToCurrent and invalidate, and dispatchDraw paints the centre
 * drawable over whichever row is current. ACTION_DOWN stores the touch state that later move and
 * up events read.
 */
package com.brisavo.bibleandnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.brisavo.bibleandnote.R;
import com.brisavo.bibleandnote.widget.adapters.WheelViewAdapter;

/**
 * Shows the adapter's items as rows and marks the current one. Dragging moves the current item
 * by one row for each row height dragged (down = next item), and tapping a row makes it current.
 */
public class WheelView extends LinearLayout {
	private int visibleItems = 5;
	/**
	 * Index into the child rows, kept within 0..getChildCount() - 1 by setCurrentItem.
	 */
	private int currentItem = 0;
	private Drawable centerDrawable;
	/**
	 * Pixels the finger must move before a gesture counts as a drag.
	 */
	private int touchSlop;

	// Touch state: where the finger went down, the item current at that moment, and whether
	// the gesture has become a drag.
	private float downY;
	private int downItem;
	private boolean dragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets how many rows are shown; the wheel is as tall as that many items.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * Replaces the rows with a new view from the adapter for every item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Old rows go first; getItem gets a null convertView, so every row is a new view.
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			addView(adapter.getItem(i, null, this));
		}
		// A current item still in range is kept: with 3 new items, an old index of 5 becomes 0. No
		// scrolling happens here.
		if (currentItem >= getChildCount()) {
			currentItem = 0;
		}
		invalidate();
	}

	/**
	 * Makes the given item current. An index outside the items (e.g. a negative
	 * Arrays.binarySearch result) leaves the current item unchanged.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		currentItem = index;
		scrollToCurrent();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// Scrolls the rows so the current item lies inside the shown area.
	private void scrollToCurrent() {
		View child = getChildAt(currentItem);
		// Height inside the padding; it is 0 before the first layout, so nothing scrolls then and
		// onLayout tries again.
		int shown = getHeight() - getPaddingTop() - getPaddingBottom();
		if (child == null || shown <= 0) {
			return;
		}
		// A row above the shown area is aligned to its top, one below to its bottom. With 40-pixel
		// rows, 200 pixels shown and item 6 current, its bottom is 280, so the scroll becomes 80.
		if (child.getTop() - getPaddingTop() < getScrollY()) {
			scrollTo(0, child.getTop() - getPaddingTop());
		} else if (child.getBottom() - getPaddingTop() > getScrollY() + shown) {
			scrollTo(0, child.getBottom() - getPaddingTop() - shown);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows are measured at their full height, then the wheel keeps only visibleItems of them.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = getPaddingTop() + getPaddingBottom();
		// Five 40-pixel rows plus 10 pixels of padding give 210; with fewer items only those rows
		// are summed.
		for (int i = 0; i < Math.min(visibleItems, getChildCount()); i++) {
			height += getChildAt(i).getMeasuredHeight();
		}
		// resolveSize keeps the height within what the parent allows.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only after layout are the row positions known, so a current item set earlier is scrolled
		// to here.
		scrollToCurrent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the marker lies over the current row.
		super.dispatchDraw(canvas);
		View child = getChildAt(currentItem);
		if (child != null) {
			centerDrawable.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			centerDrawable.draw(canvas);
		}
	}

	// The wheel takes every gesture itself, so clickable item layouts cannot swallow drags.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Children never see touches, even taps.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Drags are measured from this item, not from the one current during the move.
			downItem = currentItem;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - downY;
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Stops a scrolling parent from taking the drag away once it has started.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// The first row's height stands for all rows.
			int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (dragging && rowHeight > 0) {
				// Only whole rows count; the result stays within the items.
				int index = downItem + (int) (dy / rowHeight);
				setCurrentItem(Math.max(0, Math.min(getChildCount() - 1, index)));
			} else if (!dragging && event.getAction() == MotionEvent.ACTION_UP) {
				// A tap makes the row under the finger current.
				float y = event.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					if (y >= getChildAt(i).getTop() && y < getChildAt(i).getBottom()) {
						setCurrentItem(i);
					}
				}
				// Lets click listeners and accessibility see the tap.
				performClick();
			}
			return true;
		}
		// Other actions, such as cancel, go to the default handling.
		return super.onTouchEvent(event);
	}
}
