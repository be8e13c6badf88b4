/*
 * Lists saved bookmarks from the note database in pages of 20, newest id first, and lets the user
 * pick one, delete one or clear all. getFirstItems loads the first page synchronously in onCreate.
 * After that, the scroll listener calls getMoreItems whenever the last row is visible and the
 * previous page was full, appending the next page at OFFSET itemNum. mLockListView is set while a
 * load runs and is cleared by handler once the adapter is refreshed or the load fails. The tap,
 * long-press and clear handlers refuse to act while the lock is set. A tapped bookmark's location
 * is sent back to the caller through setResult.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.CommonDataType;
import com.brisavo.bibleandnote.dialog.CustomAlertDialog;
import com.brisavo.bibleandnote.dialog.CustomProgressDialog;
import com.brisavo.bibleandnote.listadapter.ExtendedListAdapter;

import java.util.ArrayList;

public class BookmarkActivity_ extends Activity{
	
	// INSTANCE
	public BookmarkActivity_ Main = this;
	/**
	 * Application object cast to CommonSettings; it supplies bookTitle, listBackgroundColor and
	 * checkDuplicatedClick.
	 */
	public CommonSettings commonSettings;
	/**
	 * The launching Intent, reused to carry the chosen bookmark's extras back to the caller.
	 */
	public Intent bookmarkIntent;
	
	// LAYOUT
	public ListView listView;
	public LinearLayout loadingLayout;
	
	// LISTVIEW
	public ArrayList<CommonDataType> arrayList;
	public ExtendedListAdapter listAdapter;
	/**
	 * Scratch holder, replaced with a new object for every row read from a cursor.
	 */
	public CommonDataType data;
	/**
	 * Message codes handled by handler; both clear the lock and dismiss the progress dialog.
	 */
	public final int UPDATE_LISTADAPTER = 0;
	public final int UPDATE_FAILURE = 1;
	/**
	 * Equals 20 (the query LIMIT) only when the last page was full, which is what lets onScroll
	 * ask for more; with 45 bookmarks the pages hold 20, 20 and 5, and after the third page
	 * loading stops.
	 */
	public int totalResultItem = 0; // the number of items returned by the last query.
	/**
	 * Count of rows loaded so far, used as the query OFFSET; after the first page it is 20, so the
	 * next query starts at row 20.
	 */
	public int itemNum = 0; // Basis value for searching data
	public boolean mLockListView = false; // Indicates whether item can be added.
	public CustomProgressDialog customProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.setContentView(R.layout.bookmark_layout);
		
		commonSettings = (CommonSettings) getApplicationContext();
		bookmarkIntent = getIntent();
		listView = (ListView) findViewById(R.id.bookmarkList);
		
		arrayList = new ArrayList<CommonDataType>();
		// Adapter subclass that builds each row's title, content and footer text from the matching
		// CommonDataType.
		listAdapter = new ExtendedListAdapter(this, arrayList, R.layout.listitem_extended) {
			@Override
			public String getItemTitle(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				// A null or empty title falls back to the notitle string resource.
				if (commonDataType.getTitle() != null && commonDataType.getTitle().length() != 0)
					return commonDataType.getTitle();
				else
					return getResources().getString(R.string.notitle);
			}

			@Override
			public String getItemContent(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				// Book numbers start at 1 while bookTitle starts at 0, so book 1 reads
				// bookTitle[0], giving text such as "<title> 3:16".
				return commonSettings.bookTitle[commonDataType.getBook()-1] + " " + commonDataType.getChapter() + ":" + commonDataType.getVerse();
			}
			
			@Override
			public String getItemFooter(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				return commonDataType.getDate();
			}
		};
		
		// listBackgroundColor must be a string Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		listView.setBackgroundColor(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setCacheColorHint(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
		listView.setDividerHeight(1);
		listView.setAdapter(listAdapter);

		// First page is loaded before the listeners below are attached.
		getFirstItems();
		
		findViewById(R.id.cleanButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Acts only when no load is running and checkDuplicatedClick(500) returns true;
				// otherwise shows the message14 toast.
				if (mLockListView == false && commonSettings.checkDuplicatedClick(500)) {
					new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme)
							.setMessage(getResources().getString(R.string.message48))
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Deletes every bookmark row, then closes the controller
									// before the in-memory list is touched.
									NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
									noteDataBaseController.cleanBookmark();
									noteDataBaseController.close();
									
									try {
										// OFFSET goes back to 0 so a later load starts from the
										// first row again.
										itemNum = 0;
										arrayList.clear();
										listAdapter.notifyDataSetChanged();
										Toast.makeText(Main, getResources().getString(R.string.message42), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
									}
								}
							}).show();
				} else {
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (mLockListView == false) {
					// Copies the tapped row's book, chapter, verse and totalChapter into the
					// launching intent, returns RESULT_OK and closes the screen.
					bookmarkIntent.putExtra("book", arrayList.get(position).getBook());
					bookmarkIntent.putExtra("chapter", arrayList.get(position).getChapter());
					bookmarkIntent.putExtra("verse", arrayList.get(position).getVerse());
					bookmarkIntent.putExtra("totalChapter", arrayList.get(position).getTotalChapter());
					Main.setResult(RESULT_OK, bookmarkIntent);
					finish();
				} else {
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (mLockListView == false) {
				    new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme)
						.setMessage(getResources().getString(R.string.message44))
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
								// Deletes by the row's database id, not by its list position.
								noteDataBaseController.deleteBookmark(arrayList.get(position).getId());
								noteDataBaseController.close();
								
								try {
									// Keeps OFFSET aligned with the database after a row is
									// removed: with 20 loaded and one deleted, the row that was
									// 21st is now 20th, and OFFSET 19 fetches it next.
									itemNum--;
									arrayList.remove(position);
									listAdapter.notifyDataSetChanged();
									Toast.makeText(Main, getResources().getString(R.string.message42), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
								}
							}
						}).show();
				} else {
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}
			
				// Returning true consumes the long press so onItemClick does not also fire.
				return true;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only when no load is running, the last page was full and the last adapter
				// row is on screen; with 20 rows that means getLastVisiblePosition() is 19.
				if (mLockListView == false && totalResultItem == 20
						&& listAdapter.getCount() == listView.getLastVisiblePosition() + 1) {
					// The dialog is dismissed by handler once the load posts its result.
					customProgressDialog = CustomProgressDialog.getInstance(Main);
					customProgressDialog.show();
					getMoreItems();
				}
			}
		});
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper; both messages end a load by
	 * unlocking the list.
	 */
	final Handler handler = new Handler(){
        @Override
		public void handleMessage(Message msg){
			switch (msg.what){
        		case UPDATE_LISTADAPTER:
        			listAdapter.notifyDataSetChanged();
        			if (customProgressDialog != null)
        				customProgressDialog.dismiss();
        			mLockListView = false;
        			break;
        			
        		case UPDATE_FAILURE:
        			Toast.makeText(Main, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
        			if (customProgressDialog != null)
        				customProgressDialog.dismiss();
        			mLockListView = false;
        			break;
			}
		}
	};
	
	/**
	 * Resets the list and counters, reads the first 20 rows and posts UPDATE_LISTADAPTER, which
	 * also clears the lock. On an exception it shows a toast and clears the lock directly. If
	 * external storage is not mounted it shows a toast and closes the activity.
	 */
	private void getFirstItems() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (mLockListView == false) {
				mLockListView = true;

				try {
					listView.setSelection(0);
					arrayList.clear();
					totalResultItem = 0; // the number of items returned by the last query.
					itemNum = 0; // Basis value for searching data
	    			
					// Search item
					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
					// itemNum was just set to 0, so this reads rows 0 to 19 ordered by descending
					// id.
					Cursor cursor = noteDataBaseController.selectQuery("SELECT id, book, chapter, verse, totalchapter, date, title FROM bookmark ORDER BY id DESC LIMIT 20 OFFSET " + itemNum);
					totalResultItem = cursor.getCount();
					while(cursor.moveToNext()) { 					
						data = new CommonDataType(); 
						data.setId(cursor.getInt(0));
						data.setBook(cursor.getInt(1));
						data.setChapter(cursor.getInt(2));
						data.setVerse(cursor.getInt(3));
						data.setTotalChapter(cursor.getInt(4));
						data.setDate(cursor.getString(5));
						data.setTitle(cursor.getString(6));
						arrayList.add(data);
						itemNum++;
					}
					cursor.close();
					noteDataBaseController.close();
	    			
					// The lock stays set until handler processes this message.
					handler.sendEmptyMessage(UPDATE_LISTADAPTER);
				} catch (Exception e) {
					Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
					mLockListView = false;
				}
			} else {
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Appends the next page of up to 20 rows after a 300 ms delay. The lock is held until handler
	 * reports success or failure. Storage and lock checks match getFirstItems.
	 */
	private void getMoreItems() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (mLockListView == false) {
				mLockListView = true;
				
				// The Handler is created on the main thread, so the Thread object serves only as a
				// Runnable, and run executes on the main thread after 300 ms.
				new Handler().postDelayed(new Thread() {
	            	public void run() {
	    		    	try {
	    		    		// Search item
	    		    		NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
	    		    		// OFFSET itemNum skips the rows already in arrayList, so new rows are
	    		    		// appended after them.
	    		    		Cursor cursor = noteDataBaseController.selectQuery("SELECT id, book, chapter, verse, totalchapter, date, title FROM bookmark ORDER BY id DESC LIMIT 20 OFFSET " + itemNum);
							totalResultItem = cursor.getCount();
	    		    		while(cursor.moveToNext()) { 					
	    		    			data = new CommonDataType(); 
	    		    			data.setId(cursor.getInt(0));
	    		    			data.setBook(cursor.getInt(1));
	    		    			data.setChapter(cursor.getInt(2));
	    		    			data.setVerse(cursor.getInt(3));
	    		    			data.setTotalChapter(cursor.getInt(4));
	    		    			data.setDate(cursor.getString(5));
	    		    			data.setTitle(cursor.getString(6));
	    		    			arrayList.add(data);
								itemNum++;
	    		    		}
							cursor.close();
							noteDataBaseController.close();
	    		    
	    		    		handler.sendEmptyMessage(UPDATE_LISTADAPTER);
	    		    	}catch (Exception e) { 
	    		    		// Any failure is reported through handler, which shows message20 and
	    		    		// clears the lock.
	    		    		handler.sendEmptyMessage(UPDATE_FAILURE);
	    		    	}				
	            	}
	            }, 300);								
			} else {
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
