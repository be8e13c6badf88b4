/*
 * Shows the highlighted verses stored in the note database as a list that loads 20 rows at a time,
 * and reports back to the launching screen through the intent it was started with. onCreate builds
 * the adapter and the listeners and loads the first page. The scope dialog rewrites conditionQuery
 * and reloads from the start, and scrolling to the bottom fetches the next page after a short
 * delay. Both loaders share arrayList, itemNum (the OFFSET of the next page), totalResultItem and
 * the mLockListView flag. The handler refreshes the adapter and releases that flag. Deletes change
 * the database first, then the in-memory list and itemNum.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.brisavo.bibleandnote.listadapter.ListAdapter;

import java.util.ArrayList;

public class HighlightActivity_ extends Activity {
	public ListAdapter listAdapter;
	public ArrayList<CommonDataType> arrayList;
	public CommonDataType data;
	public ListView listView;
	public CommonSettings commonSettings;
	public Intent highlightIntent;
	public LinearLayout loadingLayout;
	public CustomProgressDialog customProgressDialog;
	/**
	 * Message codes read by the handler: one refreshes the list after a load, the other reports a
	 * failed page load.
	 */
	public final int UPDATE_LISTADAPTER = 0;
	public final int UPDATE_FAILURE = 1;
	public HighlightActivity_ Main = this;
	/**
	 * Row count of the last page fetched. Only a full page of 20 lets the scroll listener ask for
	 * more, so a short page ends paging.
	 */
	public int totalResultItem = 0;
	/**
	 * Rows loaded so far, used as the OFFSET of the next page query. The delete paths adjust it so
	 * it stays in step with the table.
	 */
	public int itemNum = 0;
	/**
	 * Set while a page is being fetched and cleared by the handler, or by a first page that fails.
	 * Clicks and scroll loads are refused while it is set.
	 */
	public boolean mLockListView = false;	
	/**
	 * One flag per entry in the multi-choice book dialog. Index i stands for book number i+1. The
	 * flags persist between openings, so earlier choices show as checked.
	 */
	public boolean[] checkedItems = new boolean[66];
	/**
	 * WHERE clause spliced into both page queries. The empty string means no filter, so every
	 * highlight is listed.
	 */
	public String conditionQuery = new String();
	/**
	 * Index of the scope option shown as selected when the scope dialog opens, kept in step with
	 * conditionQuery.
	 */
	public int checkedMenu = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.setContentView(R.layout.highlight_layout);
		commonSettings = (CommonSettings) getApplicationContext();		
		highlightIntent = getIntent();
		listView = (ListView) findViewById(R.id.highlightList);	
		arrayList = new ArrayList<CommonDataType>();
		listAdapter = new ListAdapter(this, arrayList,
				R.layout.listitem_default) {
			@Override
			public String getItemTitle(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				return commonSettings.bookTitle[commonDataType.getBook() - 1] + " " + 
						commonDataType.getChapter() + ":" + 
						commonDataType.getVerses();
			}
			@Override
			public String getItemContent(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				return commonDataType.getContent();
			}
		};
		//set listView background color and style
		listView.setBackgroundColor(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setCacheColorHint(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
		listView.setDividerHeight(1);
		
		listView.setAdapter(listAdapter);
		
		//get highlight items from the database
		getFirstItems();
		
		// After confirmation, wipes every highlight row, then empties the list and resets itemNum
		// so a later scroll load starts again at offset 0.
		findViewById(R.id.cleanButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation dialog opens only when no load is running and the
						// settings click check passes. Otherwise the else branch shows the busy
						// message.
						if(!mLockListView && commonSettings.checkDuplicatedClick(500))
							new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme)
							.setMessage(getResources().getString(R.string.message49))
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// delete all highlight note
									NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
									noteDataBaseController.cleanHightlight();
									noteDataBaseController.close();
									
									try {
										itemNum = 0;
										arrayList.clear();
										listAdapter.notifyDataSetChanged();
										// The OK result tells the caller that highlight data
										// changed, even though the user picked no verse.
										Main.setResult(RESULT_OK, highlightIntent);
										Toast.makeText(Main, getResources().getString(R.string.message22), Toast.LENGTH_SHORT).show();
									}catch(Exception e){
										Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
									}
								}
							}).show();									
						 else {
							Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
						}
					}
				});

		findViewById(R.id.scopeButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Options 0 to 2 set the clause directly and reload. Option 3 closes this
						// dialog and opens a per-book checklist instead.
						if(!mLockListView && commonSettings.checkDuplicatedClick(500)) {
							String[] menuArray = commonSettings.getResources().getStringArray(R.array.ScopeMenuArray);
								new AlertDialog.Builder(Main)
								.setTitle(getResources().getString(R.string.TitleStringInSearchScope))
								.setSingleChoiceItems(menuArray, checkedMenu, 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int selectedMenu) {
												switch (selectedMenu) {
												case 0:
													checkedMenu = 0;
													conditionQuery = new String();
													getFirstItems();
													dialog.dismiss();
													break;
												case 1:
													checkedMenu = 1;
													// book < 40 keeps book numbers 1 to 39, and book >
													// 39 below keeps 40 and up, so the two options split
													// the books without overlap.
													conditionQuery = "WHERE book < 40";
													getFirstItems();
													dialog.dismiss();
													break;
												case 2:
													checkedMenu = 2;
													conditionQuery = "WHERE book > 39";
													getFirstItems();
													dialog.dismiss();
													break;
												case 3:
													dialog.dismiss();
													new AlertDialog.Builder(Main)
													.setTitle(getResources().getString(R.string.TitleStringInSearchScope))
													.setMultiChoiceItems(commonSettings.bookTitle
															, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
													    	 	public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
													              checkedItems[whichButton] = isChecked;
													         	}
													        }
													).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															// Turns the checked flags into a comma list of book
															// numbers. For example, flags 0 and 4 checked give
															// "1, 5" and the clause "WHERE book IN (1, 5)".
															ArrayList<Integer> selectedBookList = new ArrayList<Integer>();
															for(int i=0; i<checkedItems.length; i++ ) {
																if (checkedItems[i]) {
																	selectedBookList.add(i+1);
																}
															}
															String selectedBook = new String();
															for(int i=0; i<selectedBookList.size(); i++ ) {
																// The first number is added without a separator and
																// every later one is prefixed with ", ".
																selectedBook += (i < 1) ? selectedBookList.get(i) : ", " + String.valueOf(selectedBookList.get(i));
															}
															// With no book checked, the scope falls back to all
															// books rather than an empty IN list.
															if(selectedBookList.size() > 0) {
																checkedMenu = 3;
																conditionQuery = "WHERE book IN (" + selectedBook+ ")";
															} else {
																checkedMenu = 0;
																conditionQuery = new String();	
															}
															// Every scope change reloads from the first page,
															// because getFirstItems resets the list and itemNum.
															getFirstItems();
													         }
													    }
													).setNegativeButton(getResources().getString(R.string.cancel), null).show();
													break;
												}// end of switch
											}
								        }).show();
					} else {
						Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
					}
				}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!mLockListView) {
					// The verse's position goes back to the caller as extras on the launching
					// intent, and the activity closes.
					highlightIntent.putExtra("book", arrayList.get(position).getBook());
					highlightIntent.putExtra("chapter", arrayList.get(position).getChapter());
					highlightIntent.putExtra("verse", arrayList.get(position).getVerse());
					Main.setResult(RESULT_OK, highlightIntent);
					finish();
				} else {
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {			
				if(!mLockListView) {
					new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme)
					.setMessage(getResources().getString(R.string.message23))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete select highlight note
							NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
							// Removes the row by its database id, using the position captured when
							// the item was long-pressed.
							noteDataBaseController.deleteHighlight(arrayList.get(position).getId());
							noteDataBaseController.close();
							
							try {
								// Lowering itemNum keeps the next page's OFFSET from skipping a
								// row that moved up after the delete.
								itemNum--;
								arrayList.remove(position);
								listAdapter.notifyDataSetChanged();
								Main.setResult(RESULT_OK, highlightIntent);
								Toast.makeText(Main, getResources().getString(R.string.message22), Toast.LENGTH_SHORT).show();
							}catch(Exception e){
								Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
							}
						}
					}).show();	
				}else {
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}
			// Consuming the long press keeps the item click from firing as well.
			return true;
		}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {
				// Fetches more only when idle, when the last page was full and when the last item
				// is on screen. For example, with 20 rows loaded and the last visible position at
				// 19, the count of 20 equals 19+1 and a load starts.
				if(!mLockListView && totalResultItem == 20 && listAdapter.getCount() == (listView.getLastVisiblePosition()+1)) {
					customProgressDialog = CustomProgressDialog.getInstance(Main);
					customProgressDialog.show();
					getMoreItems();
				}
			}
		});
		
	}
	
	/**
	 * Needs mounted external storage; without it the activity closes. Sets the lock, resets the
	 * list and counters, and reads the first page at offset 0. A successful load leaves the lock
	 * for the handler to clear; a failed one clears it here.
	 */
	private void getFirstItems() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (!mLockListView) {
				mLockListView = true;
				try {
					// Scrolls back to the top before the list is replaced.
					listView.setSelection(0);
					arrayList.clear();
					totalResultItem = 0;
					itemNum = 0;
					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
					Cursor cursor = noteDataBaseController.selectQuery("SELECT id, book, chapter, verse, verses, content FROM "
							+ "highlight " + conditionQuery + " "
							+ "ORDER BY book, chapter, verse ASC "
							+ "LIMIT "
							+ 20
							+ " OFFSET "
							+ itemNum);
					// At most 20, because of the LIMIT. A value below 20 stops later scroll loads.
					totalResultItem = cursor.getCount();
					// Assign the rows of the highlight table to arrayList and then refresh the ListAdapter
					while (cursor.moveToNext()) {
						data = new CommonDataType();
						data.setId(cursor.getInt(0));
						data.setBook(cursor.getInt(1));
						data.setChapter(cursor.getInt(2));
						data.setVerse(cursor.getInt(3));
						data.setVerses(cursor.getString(4));
						// Removes anything between angle brackets and turns line separators into
						// spaces, so each row's content shows as plain single-line text.
						data.setContent(
								cursor.getString(5)
										.replaceAll("\\<.*?\\>", "")
										.replaceAll(System.getProperty("line.separator"), " "));
						arrayList.add(data);
						itemNum++;
					}
					cursor.close();
					noteDataBaseController.close();
					// The adapter refresh and the release of the lock wait until the handler
					// processes this message.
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
	 * Same query as the first page, but it appends rows at OFFSET itemNum instead of clearing the
	 * list. It runs 300 ms later, and errors are reported through UPDATE_FAILURE so the handler
	 * still releases the lock.
	 */
	private void getMoreItems() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (!mLockListView) {
				mLockListView = true;
				Handler delayHandler = new Handler();
				// The Thread object is only posted as a Runnable to a Handler made on the calling
				// thread, so run executes on that thread's looper once the delay ends.
				delayHandler.postDelayed(new Thread() {
					public void run() {
						try {
							// Get the next page of rows from the highlight table.
							NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
							Cursor cursor = noteDataBaseController.selectQuery("SELECT id, book, chapter, verse, verses, content FROM "
									+ "highlight " + conditionQuery + " "
									+ "ORDER BY book, chapter, verse ASC "
									+ "LIMIT "
									+ 20
									+ " OFFSET "
									+ itemNum);
							// Overwritten with each page's row count, so a partial or empty page
							// stops the scroll listener from loading again.
							totalResultItem = cursor.getCount();
							// Assign the rows of the highlight table to arrayList and then refresh the ListAdapter
							while (cursor.moveToNext()) {
								data = new CommonDataType();
								data.setId(cursor.getInt(0));
								data.setBook(cursor.getInt(1));
								data.setChapter(cursor.getInt(2));
								data.setVerse(cursor.getInt(3));
								data.setVerses(cursor.getString(4));
								data.setContent(
										cursor.getString(5)
												.replaceAll("\\<.*?\\>", "")
												.replaceAll(System.getProperty("line.separator"), " "));
								arrayList.add(data);
								itemNum++;
							}
							cursor.close();
							noteDataBaseController.close();
							handler.sendEmptyMessage(UPDATE_LISTADAPTER);
						} catch (Exception e) {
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
	
	/**
	 * Created with the activity, so messages are handled on the main thread. This is where the list
	 * is refreshed and the lock released after a load.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both branches dismiss the progress dialog that scroll loads open, and both release
			// the lock, so a failed page does not leave the list stuck.
			switch (msg.what) {
				case UPDATE_LISTADAPTER:
					listAdapter.notifyDataSetChanged();
					if(customProgressDialog != null) {
						customProgressDialog.dismiss();
					}
					mLockListView = false;
					break;
				case UPDATE_FAILURE:
					Toast.makeText(Main,getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
					if(customProgressDialog != null) {
						customProgressDialog.dismiss();
					}
					mLockListView = false;
					break;
			}
		}
	};
}
