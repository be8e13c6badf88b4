/*
 * Shows saved favorite verses from an SQLite database under the configured storage path as a paged
 * list, loading twenty rows at a time sorted by book, chapter and verse. getFirstItems clears the
 * list and offset and loads the first page. Scrolling onto the footer row triggers getMoreItems,
 * which appends the next page and leaves the refresh to the handler. conditionQuery, set from the
 * scope dialog, is added to every page query so all pages share one filter. Tapping a row returns
 * its book, chapter and verse as the activity result, a long press deletes the row after
 * confirmation, and mLockListView blocks taps, scope changes and further loads while a page is
 * pending.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FavoriteActivity_ extends Activity {

	String[] bookTitle = null;
	String defaultPath = Environment.getExternalStorageDirectory() + "/BibleandNote/";
	String noteDatabase = "noteDatabase.db";
	String textColor = "#000000";
	String backgroundColor = "#FFFFFF";
	String previewTextColor = "#777777";

	/**
	 * Row count returned by the most recent page query; 20 means that page was full and more rows
	 * may exist, while anything less marks the last page.
	 */
	int totalFavoriteItem = 0;
	/**
	 * Number of rows currently loaded, used as the OFFSET of the next page query; a deletion
	 * lowers it by one so the next page skips no row.
	 */
	int itemNum = 0;
	
	SQLiteDatabase myDataBase;
	Cursor sqlCursor;
	resultData data;
	Drawable pressedColor;
	Drawable unpressedColor;
	
	boolean stateDataBase = false;
	FavoriteActivity_ Main = FavoriteActivity_.this;
	ListAdapter myListAdapter;
	ListView myListView;
	Intent favoriteIntent;
	public LinearLayout loadingLayout;
	/**
	 * Time of the last accepted scope-button press, used to ignore presses less than 500 ms apart.
	 */
	long lastAction = System. currentTimeMillis();
	
	/**
	 * True while a page is queued or loading; item taps, long presses, scope changes and
	 * scroll-triggered loads are refused while it is set.
	 */
	boolean mLockListView = false;
	/**
	 * One flag per entry of the multi-choice book dialog; index i stands for book number i + 1,
	 * and the flags persist between dialogs.
	 */
	boolean[] checkedItems = new boolean[66];
	/**
	 * SQL fragment placed between the table name and ORDER BY in every page query; an empty string
	 * means no filter.
	 */
	String conditionQuery = new String();
	/**
	 * Index of the scope option shown as selected the next time the scope dialog opens.
	 */
	int checkedMenu = 0;

	ArrayList<resultData> myArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		
		bookTitle = getResources().getStringArray(R.array.BookListArray);
		
		// Get a shared preferences
		SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored settings override the defaults above; each colour string must parse with
		// Color.parseColor or onCreate throws.
		defaultPath = mySetting.getString("defaultPath", defaultPath);
		textColor = mySetting.getString("textColor", textColor);
		backgroundColor = mySetting.getString("backgroundColor", backgroundColor);
		previewTextColor = mySetting.getString("previewTextColor", previewTextColor);
		
		myListView = (ListView) findViewById(R.id.favoriteList);
		myArrayList = new ArrayList<resultData>();
		myListAdapter = new ListAdapter(FavoriteActivity_.this, myArrayList);
		myListView.setBackgroundColor(Color.parseColor(backgroundColor));
		myListView.setCacheColorHint(Color.parseColor(backgroundColor));
		
		pressedColor = new ColorDrawable(getResources().getColor(R.color.green));
		// These two drawables serve only as templates, and getView clones them for each row.
		unpressedColor = new ColorDrawable(Color.parseColor(backgroundColor));
		
		loadingLayout = (LinearLayout)View.inflate(this, R.layout.loading, null);
		loadingLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		// The loading footer is added as not selectable and sits at adapter position getCount(),
		// after the data rows, which is what the scroll listener checks for.
		myListView.addFooterView(loadingLayout, null, false);
		myListView.setAdapter(myListAdapter);
		myListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
		myListView.setDividerHeight(2);
		
		// The launching intent is reused as the result intent, so the chosen address travels back
		// in its extras.
		favoriteIntent = getIntent();
		
		// 'Scope' Button Click Listener.
		findViewById(R.id.scopeButton).setOnClickListener(scopeButtonClick);
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mLockListView) {
					favoriteIntent.putExtra("book", myArrayList.get(position).getBook());
					favoriteIntent.putExtra("chapter", myArrayList.get(position).getChapter());
					favoriteIntent.putExtra("verse", myArrayList.get(position).getVerse());
					setResult(RESULT_OK, favoriteIntent);
					finish();
				} else {
					Toast.makeText(Main, "리스트 로딩이 끝난 후 시도해주세요. :)", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!mLockListView) {
					new AlertDialog.Builder(Main)
					.setMessage(getResources().getString(R.string.message23))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								openDatabase();
								// The row is matched by book, chapter and verse as bound
								// arguments, so every favorite with that address is removed.
								String[] deleteItem = {String.valueOf(myArrayList.get(position).getBook()), String.valueOf(myArrayList.get(position).getChapter()), String.valueOf(myArrayList.get(position).getVerse())};
								myDataBase.delete("favorite", "book=? and chapter=? and verse=?", deleteItem);
								closeDatabase();
								// Rows after the deleted one move up by one in the table, so
								// lowering the offset keeps paging contiguous: with 40 loaded and
								// one deleted, the next query starts at offset 39, which is the
								// row that was 41st before.
								itemNum--;
								myArrayList.remove(position);
								myListAdapter.notifyDataSetChanged();
								// Leaving after a deletion still returns RESULT_OK with the same
								// intent.
								setResult(RESULT_OK, favoriteIntent);
								Toast.makeText(Main, getResources().getString(R.string.message22), Toast.LENGTH_SHORT).show();
							} catch(Exception e) {
								Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
							}
							
							dialog.dismiss();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				} else {
					Toast.makeText(Main, "리스트 로딩이 끝난 후 시도해주세요. :)", Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				if (!mLockListView) {
					// The footer occupies position getCount(), so the first test holds when the
					// footer is the last visible row, and totalFavoriteItem == 20 means the
					// previous page was full.
					if (myListAdapter.getCount() == myListView.getLastVisiblePosition() && totalFavoriteItem == 20) {
						getMoreItems();
					}
				}
			}
		});
		
		getFirstItems();
	}
	
	/**
	 * Display 'Scope' alert dialog for User's choice.
	 */
	View.OnClickListener scopeButtonClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Ignores presses while a page is loading or within 500 ms of the last accepted press.
			if (!mLockListView && System. currentTimeMillis() - lastAction > 500) {
				lastAction = System. currentTimeMillis();
				String[] menuArray = {getResources().getString(R.string.ScopeMenuString01InSearch), getResources().getString(R.string.ScopeMenuString02InSearch), getResources().getString(R.string.ScopeMenuString03InSearch), getResources().getString(R.string.ScopeMenuString04InSearch)};
				new AlertDialog.Builder(Main)
				    .setTitle(getResources().getString(R.string.TitleStringInSearchScope))
				    .setSingleChoiceItems(menuArray, checkedMenu, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int selectedMenu) {

							// Options 0 to 2 set a fixed filter and reload from the first page;
							// option 3 opens a per-book picker instead.
							switch(selectedMenu) {

								case 0:
									checkedMenu = 0;
									conditionQuery = new String();
									getFirstItems();
									dialog.dismiss();
									break;

								case 1:
									checkedMenu = 1;
									conditionQuery = "WHERE book < 40";
									getFirstItems();
									dialog.dismiss();
									break;

								case 2:
									checkedMenu = 2;
									// Together with option 1 this splits the rows at book number
									// 40 with no overlap.
									conditionQuery = "WHERE book > 39";
									getFirstItems();
									dialog.dismiss();
									break;

								case 3:
									dialog.dismiss();
									// The first dialog is dismissed before the picker opens;
									// checkedMenu changes only when the picker is confirmed.
									new AlertDialog.Builder(Main)
								    .setTitle(getResources().getString(R.string.TitleStringInSearchScope))
								    .setMultiChoiceItems(bookTitle, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

								        public void onClick(DialogInterface dialog, int checkedBook, boolean isChecked) {											
											// Toggles are written straight into the shared array,
											// so they persist even if the picker is then
											// cancelled.
											checkedItems[checkedBook] = isChecked;
											
								        }
								    })
								    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {


										public void onClick(DialogInterface dialog, int which) {

											// Turns checked indexes into 1-based book numbers:
											// flags at indexes 1 and 3 give books 2 and 4.
											ArrayList<Integer> selectedBookList = new ArrayList<Integer>();
											for(int i = 0;i < checkedItems.length;i++) {
												if(checkedItems[i]) {
													selectedBookList.add(i + 1);
												}
											}

											String selectedBook = new String();
											for(int i = 0;i < selectedBookList.size();i++) {
												// A separator goes before every number but the
												// first, so books 2 and 4 become "2, 4" and the
												// filter becomes "WHERE book IN (2, 4)".
												selectedBook += String.valueOf((i < 1) ? selectedBookList.get(i) : ", " + selectedBookList.get(i));
											}



											// An empty selection falls back to the unfiltered
											// scope rather than building an empty IN list.
											if(selectedBookList.size() > 0) {
												checkedMenu = 3;
												conditionQuery = "WHERE book IN (" + selectedBook + ")";
												
											} else {
												checkedMenu = 0;
												conditionQuery = new String();
												
											}
											getFirstItems();
										}
								    })
								    .setNegativeButton(getResources().getString(R.string.cancel),  null)
								    .show(); 
								    break;
							}	    	 
						}
					}).show();
			} else {
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Get the 20 items of the Favorite list from the specified database.
	 */
	private void getFirstItems() {
		// Without mounted external storage the database file can't be reached, so the activity
		// closes.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				openDatabase();
				myArrayList.clear();
				totalFavoriteItem = 0;
				// Resetting the offset before the query makes this always fetch the first page
				// under the current filter.
				itemNum = 0;
				
				sqlCursor = myDataBase.rawQuery("SELECT book, chapter, verse, content FROM favorite " + conditionQuery + " ORDER BY book, chapter, verse ASC LIMIT " + 20 + " OFFSET " + itemNum, null);

				totalFavoriteItem = sqlCursor.getCount();

				while(sqlCursor.moveToNext()) {
					data = new resultData();
					// Book numbers are 1-based, so book n takes the title bookTitle[n - 1]; book
					// 1, chapter 2, verse 3 gives the first title followed by " 2:3".
					data.setAddress(bookTitle[sqlCursor.getInt(0) - 1] +  " " + sqlCursor.getInt(1) + ":" + sqlCursor.getInt(2));
					// Removes every span from < to the nearest >, then turns line separators into
					// spaces so the preview reads as one line.
					data.setPreview(sqlCursor.getString(3).replaceAll("\\<.*?\\>","").replaceAll(System.getProperty("line.separator"), " "));
					data.setBook(sqlCursor.getInt(0));
					data.setChapter(sqlCursor.getInt(1));
					data.setVerse(sqlCursor.getInt(2));
					
					myArrayList.add(data);
					itemNum++;
				}
				
				sqlCursor.close();
				closeDatabase();
				myListAdapter.notifyDataSetChanged();
				
				// A short first page means everything is loaded, so the footer is hidden; a full
				// page shows it so that scrolling to it loads more.
				if (totalFavoriteItem < 20) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				
			} catch(Exception e) {
				// Releases the cursor and database even when the query or row mapping fails
				// partway.
				if (sqlCursor != null) sqlCursor.close();
				closeDatabase();
				Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Get the next 20 items of the Favorite list from the specified database.
	 */
	private void getMoreItems() {
		// The lock is set before the delay so that scroll events during the wait queue no second
		// load.
		mLockListView = true;
		// The Thread is never started; it serves only as the Runnable posted below, so run
		// executes on the handler's thread after 500 ms.
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					openDatabase();
					// Same query as for the first page but from the current offset, so the new
					// rows are appended after those already shown.
					sqlCursor = myDataBase.rawQuery("SELECT book, chapter, verse, content FROM favorite " + conditionQuery + " ORDER BY book, chapter, verse ASC LIMIT " + 20 + " OFFSET " + itemNum, null);
					totalFavoriteItem = sqlCursor.getCount();

					while(sqlCursor.moveToNext()) {
						data = new resultData();
						data.setAddress(bookTitle[sqlCursor.getInt(0) - 1] +  " " + sqlCursor.getInt(1) + ":" + sqlCursor.getInt(2));
						data.setPreview(sqlCursor.getString(3).replaceAll("\\<.*?\\>","").replaceAll(System.getProperty("line.separator"), " "));
						data.setBook(sqlCursor.getInt(0));
						data.setChapter(sqlCursor.getInt(1));
						data.setVerse(sqlCursor.getInt(2));

						myArrayList.add(data);
						itemNum++;
					}

					sqlCursor.close();
					closeDatabase();
					// Message 0 asks the handler to refresh the list and to hide the footer if
					// this page was short.
					handler.sendEmptyMessage(0);
					mLockListView = false;
				} catch(Exception e) {
					if (sqlCursor != null) sqlCursor.close();
					closeDatabase();
					mLockListView = false;
					// Message 1 makes the handler show an error toast; the lock is already
					// released so a later scroll can retry.
					handler.sendEmptyMessage(1);
				}
			}
		});
		handler.postDelayed(myThread, 500);
	}
	
	/**
	 * Opens the read-write notes database at defaultPath plus the file name; the flag makes
	 * repeated calls reuse an open connection, and a failure shows a toast and finishes the
	 * activity.
	 */
	private void openDatabase() {
		if(!stateDataBase) {
			String databasePath = defaultPath + noteDatabase;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {					
					myDataBase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
					stateDataBase = true;
				} catch(Exception e) {
					Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Closes only if openDatabase marked the connection open, and clears the flag so the next
	 * openDatabase reopens it.
	 */
	private void closeDatabase() {
		if(stateDataBase) {
			try {
				myDataBase.close();
				stateDataBase = false;   
			} catch(Exception e) {
				Toast.makeText(Main, getResources().getString(R.string.message03), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Adapter over the activity's own myArrayList; it keeps that reference, so additions and
	 * removals there show after notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<resultData> item = null;
		
		ListAdapter(Context context, ArrayList<resultData> myArrayList) {
			this.mContext = context;
			this.item = myArrayList;
		}
		
		public int getCount() {
			return this.item.size();
		}

		public Object getItem(int position) {
			return item.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ListViewHolder holder;
			try {
				// Colours and the pressed-state background are set only when a row is first
				// inflated; recycled rows keep them and only receive new text.
				if (v == null) { //뷰가 없을때
					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.searchitem_layout, null);
					holder = new ListViewHolder(v);
					v.setTag(holder);
					StateListDrawable listStates = new StateListDrawable();
					// A drawable keeps the bounds of the row that drew it last, so rows share none.
					Drawable rowPressedColor = pressedColor.getConstantState().newDrawable();
					Drawable rowUnpressedColor = unpressedColor.getConstantState().newDrawable();
					listStates.addState(new int[] {android.R.attr.state_pressed}, rowPressedColor);
					listStates.addState(new int[] {-android.R.attr.state_pressed}, rowUnpressedColor);
					listStates.addState(new int[] {android.R.attr.drawable}, rowUnpressedColor);
					listStates.addState(new int[] {}, rowUnpressedColor);
					LinearLayout searchItem = (LinearLayout) v.findViewById(R.id.searchItem);
					searchItem.setBackgroundDrawable(listStates);
					TextView addressBody = (TextView) v.findViewById(R.id.addressBody);
					addressBody.setTextColor(Color.parseColor(textColor));
					TextView previewBody = (TextView) v.findViewById(R.id.previewBody);
					previewBody.setTextColor(Color.parseColor(previewTextColor));
				} else {  //뷰가 있을때
					holder = (ListViewHolder) v.getTag();
				}
				// The holder looks up the text views on first use and caches them for later binds.
				holder.getView_Address().setText(item.get(position).getAddress());
				holder.getView_Preview().setText(item.get(position).getPreview());
			} catch (Exception e) {
				// A row that can't be styled or filled is not shown half done.
				throw new RuntimeException(e);
			}

			return v;
		}
	}
	
	/**
	 * Caches a row's two text views so recycled rows avoid repeated findViewById; each lookup
	 * happens lazily on the first getter call.
	 */
	private class ListViewHolder {
		private View base;
		private TextView previewBody;
		private TextView addressBody;

		ListViewHolder(View base) {
			this.base = base;
		}

		TextView getView_Address() {
			if (addressBody == null) {
				addressBody = (TextView) base.findViewById(R.id.addressBody);
			}
			return addressBody;
		}
		
		TextView getView_Preview() {
			if (previewBody == null) {
				previewBody = (TextView) base.findViewById(R.id.previewBody);
			}
			return previewBody;
		}
	}
	
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where the list may be updated.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					myListAdapter.notifyDataSetChanged();
					// A full page leaves the footer visible so the next scroll to it can load
					// again.
					if (totalFavoriteItem < 20) {
						loadingLayout.setVisibility(View.GONE);
					}
					break;
				case 1:
					Toast.makeText(Main, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
