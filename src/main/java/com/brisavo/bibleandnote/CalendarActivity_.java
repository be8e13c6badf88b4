/*
 * Shows one month as a grid through MonthlyCalendarAdapter, starting at the first day of the
 * current month. A single Calendar object is stored as the tag on both the previous and next
 * buttons. Button clicks and horizontal flings on the grid move that shared object by one month
 * and pass it to setCalendar. setCalendar updates the adapter's base date, the year-month label
 * and the grid's adapter. The grid background color comes from the default shared preferences.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class CalendarActivity_ extends Activity {
    CalendarActivity_ Main = this;
    /**
     * Used when the "backgroundColor" preference is absent; the stored value must parse with
     * Color.parseColor.
     */
    String backgroundColor = "#FFFFFF";
    GridView gridview;
    private GestureDetector mGestureDetector;
    private View.OnTouchListener mGestureListener;
    private MonthlyCalendarAdapter mCalendarAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notecalendar_layout);

        SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences(this);
        backgroundColor = mySetting.getString("backgroundColor", backgroundColor);

        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setBackgroundColor(Color.parseColor(backgroundColor));
        gridview.setSelector(getResources().getDrawable(R.drawable.selector_transparent_to_transparent));

        Calendar cal = Calendar.getInstance();
        // Pins the date to day 1, and later month steps through add keep it on day 1.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        setCalendar(cal);

        // Previous month button setting
        setDateMoveButtonHandler(R.id.prevousButton, Calendar.MONTH, -1);

        // Next month button setting
        setDateMoveButtonHandler(R.id.nextButton, Calendar.MONTH, 1);

        // The detector receives every touch on the grid through mGestureListener below.
        mGestureDetector = new GestureDetector(new SwipeGestureDetector());
        mGestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        };
        gridview.setOnTouchListener(mGestureListener);
    }

    private void setCalendar(Calendar cal) {
        // The adapter is built once; later months reuse it through setBaseDate.
        if (mCalendarAdapter == null) {
            mCalendarAdapter = new MonthlyCalendarAdapter(Main, cal);
        } else {
            mCalendarAdapter.setBaseDate(cal);
        }

        // List the previous month button
        ImageButton btn = (ImageButton) findViewById(R.id.prevousButton);
        // Both buttons hold the same Calendar instance, so a button click or a swipe changes the
        // same date.
        btn.setTag(cal);

        // List the next month button
        ImageButton btn2 = (ImageButton) findViewById(R.id.nextButton);
        btn2.setTag(cal);

        // Year and month screen
        TextView currentDate = (TextView) findViewById(R.id.dateText);

        // Calendar.MONTH counts from 0, so March (2) is shown as "3".
        String yyyyMM = String.format(getString(R.string.yearMonth),
                Integer.toString(cal.get(Calendar.YEAR)),
                Integer.toString(cal.get(Calendar.MONTH) + 1));
        currentDate.setText(yyyyMM);

        // Setting the adapter again makes the grid redraw for the new month.
        gridview.setAdapter(mCalendarAdapter);
    }

    /**
     * YearOrMonth is the Calendar field to change and direction is the amount added to it per
     * click.
     */
    private void setDateMoveButtonHandler(int id, final int YearOrMonth, final int direction) {
        ImageButton btn = (ImageButton) findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = (Calendar) v.getTag();
                // Changes the shared tag calendar in place before redrawing.
                cal.add(YearOrMonth, direction);
                setCalendar(cal);
            }
        });
    }

    /**
     * Turns horizontal flings on the grid into month changes, using pixel distance and velocity
     * limits.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 150;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings that travel more than 200 px vertically are ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // to check for right to Left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // List the next month button
                    ImageButton btn = (ImageButton) findViewById(R.id.nextButton);
                    // A right-to-left fling, for example from x 400 to x 200 (200 > 150) with
                    // horizontal speed above 200, moves to the next month.
                    Calendar cal = (Calendar) btn.getTag();
                    cal.add(Calendar.MONTH, 1);
                    setCalendar(cal);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // List the previous month button
                    ImageButton btn = (ImageButton) findViewById(R.id.prevousButton);
                    // A left-to-right fling of the same size moves to the previous month.
                    Calendar cal = (Calendar) btn.getTag();
                    cal.add(Calendar.MONTH, -1);
                    setCalendar(cal);
                }
            } catch (Exception e) {
            }
            // Reports the fling as unhandled even after the month has changed; any exception above
            // is swallowed and reaches here too.
            return false;
        }
    }
}
