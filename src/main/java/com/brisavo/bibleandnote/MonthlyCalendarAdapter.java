package com.brisavo.bibleandnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/**
 * The Monthly Calendar Adapter
 */
public class MonthlyCalendarAdapter extends BaseAdapter {

	/**The default path of database*/
	private static String defaultPath = Environment.getExternalStorageDirectory() + "/BibleandNote/";
	/** The name of databases*/
	private static String noteDatabase = "noteDatabase.db";
	/**The database*/
	private static SQLiteDatabase myDataBase;
	/**The cursor*/
	private static Cursor sqlCursor;
	/** The array list of date*/
	private static ArrayList<String> DateList;
	/**The color of text*/
	private static String textColor = "#000000";
	/**The color of weekend days*/
	private static String previewTextColor = "#777777";
	/**The size of text*/
	private static int textSize = 18;
	/**The state of database*/
	private static boolean stateDataBase = false;
	/**The search condition*/
	private static String searchCondition = new String();
	/**The width of cell*/
	private static int CELL_WIDTH;
	/**The height of cell*/
	private static int CELL_HEIGH;

	
	/**
	 * The constructor of Monthly Calendar Adapter
	 * @param c - the context of application
	 * @param cal - the information of calendar
	 */
	public MonthlyCalendarAdapter(Context c, Calendar cal) {
		// setBaseDate runs the month query, so it comes after the preferences it uses are read.
		super();
		mContext = c;
		
		SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences(c);
		defaultPath = mySetting.getString("defaultPath", defaultPath);		
		textColor = mySetting.getString("textColor", textColor);
		previewTextColor = mySetting.getString("previewTextColor", previewTextColor);
		// textSize is stored as a string preference; Integer.valueOf throws NumberFormatException
		// if it is not numeric.
		textSize = Integer.valueOf(mySetting.getString("textSize", String.valueOf(textSize)));
		setBaseDate(cal);
		
		Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Portrait: seven columns across the width, and seven rows (one title row plus six weeks)
		// in the height minus 150 pixels. For 720x1280 that gives cells of 102 by 161. Landscape
		// uses square cells of height / 7.
		if(display.getWidth() < display.getHeight()){
			CELL_WIDTH = display.getWidth() / 7;
			CELL_HEIGH = (display.getHeight() - 150) / 7;
		}
		else
			CELL_WIDTH = CELL_HEIGH = display.getHeight() / 7;
	}

	/**
	 * Add the string resource for title of days of week
	 */
	private static final int[] mWeekTitleIds = { R.string.sun, R.string.mon,
		R.string.tue, R.string.wed, R.string.thr, R.string.fri, R.string.sat };

	/** 
	 * Set the information of calendar
	 * @param cal - the information of calendar
	 */
	public void setBaseDate(Calendar cal) {
		// cal must be the first day of the month. The last-day step and mStartPos both depend on
		// it.
		mBaseDate = (Calendar) cal.clone();

		// 末日まで設定
		Calendar lastDayInMonth = (Calendar) cal.clone();
		// One month ahead, then one day back, gives the last day of cal's month. From day 1 of a
		// 31-day month, one month ahead is day 1 of the next month and one day back is the 31st,
		// so mDaysInMonth = 31.
		lastDayInMonth.add(Calendar.MONTH, 1);
		lastDayInMonth.add(Calendar.DAY_OF_MONTH, -1);
		mDaysInMonth = lastDayInMonth.get(Calendar.DAY_OF_MONTH);

		// カレンダーの表示開始位置をセット
		mStartPos = mBaseDate.get(Calendar.DAY_OF_WEEK) + 7 - 1;
		// Positions 0-6 are weekday titles. Day 1 sits at 7 + (DAY_OF_WEEK - 1). A 31-day month
		// starting on a Wednesday (DAY_OF_WEEK 4) gives mStartPos 10 and mEndPos 41, so cells 7-9
		// are blank and day 31 is at position 40.
		mEndPos = mStartPos + mDaysInMonth;
		
		int cYear = mBaseDate.get(Calendar.YEAR);
		int cMonth = mBaseDate.get(Calendar.MONTH) + 1;
		// Gives "year-MM" with a two-digit month, for example "-03" for March. It is matched
		// against note dates and prefixed to the date returned on click.
		searchCondition = (cMonth < 10)? cYear + "-0" + cMonth : cYear + "-" + cMonth;
		
		ArrayList<String> myArrayList = new ArrayList<String>();
		openDatabase();
		// Without the database, openDatabase has said why and the month shows no marked days.
		if(!stateDataBase){
			DateList = new ArrayList<String>();
			return;
		}
		sqlCursor = myDataBase.rawQuery("SELECT  DISTINCT date FROM note WHERE date LIKE \"%" + searchCondition + "%\"", null); 
		while(sqlCursor.moveToNext()){
			// Characters 8-9 of a "yyyy-MM-dd" date are the two-digit day. These must match the
			// zero-padded cDay in getView.
			myArrayList.add(sqlCursor.getString(0).substring(8, 10));
		}
		sqlCursor.close();
		closeDatabase();
		// DISTINCT applies to the whole date string, so several rows can still yield the same day.
		// The set collapses them, and sorting leaves the days in ascending order.
		HashSet<String> hashSet = new HashSet<String>(myArrayList);
		DateList = new ArrayList<String>(hashSet);
		Collections.sort(DateList);
		
	}

	/**
	 * Get the count of items
	 */
	public int getCount() {
		// Seven title cells, the leading blank cells, then one cell per day. There are no trailing
		// blanks after the last day.
		return mEndPos;
	}

	/**
	 * Get the item
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Get the id of item
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get the view of item
	 */
	public View getView(int position, View oldView, ViewGroup parent) {
		
		View v;
		// Every cell is built for its own position: a recycled cell would keep another day's
		// number, colour and click handler.
		oldView = null;
		
		if (position < 7) {
			// 0～6は曜日なので、固定長のTextView
			if (oldView == null) {
				TextView dayView = new TextView(mContext);
				dayView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				dayView.setText(mWeekTitleIds[position]);
				dayView.setPaintFlags(dayView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				// Color
				switch (position) {
				// Calendar.SUNDAY - 1 is 0 and SATURDAY - 1 is 6, which match the order of
				// mWeekTitleIds.
				case Calendar.SUNDAY - 1:
					dayView.setTextColor(Color.parseColor(previewTextColor));
					break;
				case Calendar.SATURDAY - 1:
					dayView.setTextColor(Color.parseColor(previewTextColor));
					break;
				default:
					dayView.setTextColor(Color.parseColor(textColor));
				}
				v = dayView;
			} else {
				v = oldView;
			}
		} else if(position < mStartPos || position > mEndPos) {
			// 0日(表示開始位置までと、末日から最終セルまで）
			v = new TextView(mContext);
		} else {
			if (oldView == null) {
				// Built for this position on every call.
				TextView dayView = new TextView(mContext);
				final int nDay = getDayFromPosition(position);
				// Zero-padded so it can be compared with the two-character days in DateList.
				final String cDay = (nDay < 10)? "0" + String.valueOf(nDay) : String.valueOf(nDay);
				dayView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				dayView.setTextSize(textSize);
				
				dayView.setText(Integer.toString(nDay));
				// 日付情報セット
				Calendar c = (Calendar) mBaseDate.clone();
				c.set(Calendar.DATE, nDay);
				dayView.setTag(c);
				
				// Only days that have at least one note get the ring background and a click
				// handler. Other days are not clickable.
				if(DateList.contains(cDay)){
					dayView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_green_to_red_ring));
					dayView.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				Calendar c = (Calendar) v.getTag();
	        				if (c != null) {
	        					Intent intent = ((Activity) mContext).getIntent();
	        					// searchCondition is static, so this uses the month of the most
	        					// recent setBaseDate call. For March and day 7 the result is
	        					// "year-03-07".
	        					intent.putExtra("selectedDate", searchCondition + "-" + cDay);
	        					((Activity) mContext).setResult(Activity.RESULT_OK, intent);
	        					((Activity) mContext).finish();
	        				}
	        			}
	        		});
				}			
				
	
				// DAY_OF_WEEK is 1-7 starting with Sunday, so subtracting 1 lines it up with the
				// cases used for the title row.
				switch (c.get(Calendar.DAY_OF_WEEK) - 1) {
				case Calendar.SUNDAY - 1:
					dayView.setTextColor(Color.parseColor(previewTextColor));
					break;
				case Calendar.SATURDAY - 1:
					dayView.setTextColor(Color.parseColor(previewTextColor));
					break;
				default:
					dayView.setTextColor(Color.parseColor(textColor));
				}
				
				v = dayView;
			} else {
				v = oldView;
			}
		}
		if (oldView == null) {			
			if (position < 7) {
				// Gridのセルサイズを設定 (AbsListView.LayoutParams)
				v.setLayoutParams(new AbsListView.LayoutParams(CELL_WIDTH, CELL_HEIGH));
			} else {
				v.setLayoutParams(new AbsListView.LayoutParams(CELL_WIDTH, CELL_HEIGH));
			}
		}
		return v;
	}

	/**
	 * Get the day information from the position
	 * @param position - the position of view
	 * @return Return the day information
	 */
	private int getDayFromPosition(int position) {
		return position - mStartPos + 1;
	}

	/**The context of application*/
	private Context mContext;
	/**The information of calendar*/
	private Calendar mBaseDate;
	/**The start position of calendar*/
	private int mStartPos;
	/**The end position of calendar*/
	private int mEndPos;
	/**The days in month*/
	private int mDaysInMonth;
	
	/**
	 * Open the database
	 */
	private void openDatabase(){
		// The stateDataBase flag stops a second open. If opening fails, the flag stays false and a
		// toast is shown instead.
		if(!stateDataBase){
			String fullPathAndName = defaultPath + noteDatabase;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				try{
					myDataBase = SQLiteDatabase.openDatabase(fullPathAndName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					stateDataBase = true;
				}
				catch(Exception e){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
				}			
			}			
			else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Close the database
	 */
	private void closeDatabase() {
        // Only closes a database this adapter opened. The flag is cleared only after close
        // succeeds.
        if(stateDataBase){
        	try{
        		myDataBase.close();
        		stateDataBase = false;
        	}
        	catch(Exception e){
        		Toast.makeText(mContext, mContext.getResources().getString(R.string.message03), Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
}
