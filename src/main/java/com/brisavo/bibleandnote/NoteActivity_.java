/*
 * Lists notes from the note database newest first, twenty rows per query, and lets the user narrow
 * the list by a date returned from a calendar activity or by a keyword. The filter lives in
 * searchCondition as a WHERE clause; each filter change goes through clearQueryOptions and then
 * getFirstItems, which reloads from offset 0, while scrolling to the last row calls getMoreItems
 * for the next twenty. itemNum is the offset of the next page and totalNoteItem the size of the
 * last page. mLockListView blocks a second load and most buttons and list actions while one is in
 * flight; loaders set it and the handler's messages release it.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.CommonDataType;
import com.brisavo.bibleandnote.dialog.CustomAlertDialog;
import com.brisavo.bibleandnote.dialog.CustomProgressDialog;
import com.brisavo.bibleandnote.dialog.NoteDialog;
import com.brisavo.bibleandnote.dialog.TagDialog;
import com.brisavo.bibleandnote.listadapter.ExtendedListAdapter;

import java.util.ArrayList;

/**
 * The Note Activity
 */
public class NoteActivity_ extends Activity {

	/**The constant value for updating list adapter*/
	public final int UPDATE_LISTADAPTER = 0;
	/**The constant value for indicating failure*/
    public final int UPDATE_FAILURE = 1;
    /**The button for writing new note*/
	public ImageView newButton;
	/**The button for indicating calendar*/
	public ImageView calendarButton;
	/**The button for indicating selected tags*/
	public ImageView tagButton;
	/**The button for searching keyword*/
	public ImageView searchButton;
	/**The items of list view*/
	public ListView listView;
	/**The adapter for list view*/
	public ExtendedListAdapter listAdapter;
	/**The array list of list view*/
	public ArrayList<CommonDataType> arrayList;
	/**The data of list view*/
	public CommonDataType data;
	/**The note activity for the other class (e.g., sub class)*/
	public NoteActivity_ Main = this;
	/**The number of items returned by the last query*/
	public int totalNoteItem = 0;
	/**The number of loaded note items*/
	public int itemNum = 0;
	/**The search box*/
	public EditText searchEditBox;
	/**Common settings*/
	public CommonSettings commonSettings;
	/**The progress dialog*/
	public CustomProgressDialog customProgressDialog;
	/**The array for setted tags*/
	public int settedTags[] = null;
	/**The search section*/
	public View searchSection;
	/**The selected position at list view*/
	public int selectedPosition;
	/**The state of tag button*/
	public boolean tagActivated = false;
	/**The state of search button*/
	public boolean searchActivated = false;
	/**The state of calendar button*/
	public boolean calendarActivated = false;
	/**The selection condition for database*/
	public String searchCondition = "";
	
	/**
	 * Get the result from activities
	 * @requestCode - the constant value of requested code
	 * @resultCode - the constant value of result code
	 * @data - the intent information
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 0 is handled, the code the calendar button passes to
		// startActivityForResult; a cancelled or other result leaves the current list and filter
		// untouched.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 0:
				// Clearing first resets the keyword filter, the flags and their icons, so the date
				// clause is the only one in force; calendarActivated is then set so the next
				// calendar tap clears the filter instead of opening the calendar.
				clearQueryOptions(true);
				calendarActivated = true;
				calendarButton.setImageResource(R.drawable.icon_cancel);
				// The selectedDate string is matched anywhere in note.date, with any double quote
				// doubled so it cannot end the string literal; a missing extra becomes the text
				// null through String.valueOf.
				searchCondition = " WHERE note.date LIKE \"%" + String.valueOf(data.getStringExtra("selectedDate")).replace("\"", "\"\"") + "%\" ";
				getFirstItems();
				break;
			default :
				break;
			}
		}
	}

	/**
	 * Called when the activity is first created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_layout);
		
		// 共通設定(CommonSettings)を取得
		commonSettings = (CommonSettings) getApplicationContext();
		
		// List View
		listView = (ListView) findViewById(R.id.noteList);
		// Loaders and the delete action change arrayList in place and then call
		// notifyDataSetChanged; the list is never replaced after being passed to the adapter here.
		arrayList = new ArrayList<CommonDataType>();
		listAdapter = new ExtendedListAdapter(Main, arrayList, R.layout.listitem_ellipsize) {			
			public String getItemTitle(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				// A null or empty title shows the notitle string instead.
				return ((commonDataType.getTitle() == null) || (commonDataType.getTitle().length() == 0)) ? 
						NoteActivity_.this.getResources().getString(R.string.notitle) : commonDataType.getTitle();
			}			
			public String getItemContent(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				// Line separators in the content become spaces, so a multi-line note previews as
				// one run of text.
				return commonDataType.getContent().replaceAll(System.getProperty("line.separator"), " ");
			}
			public String getItemFooter(ArrayList<?> arrayList, int position) {
				CommonDataType commonDataType = (CommonDataType) arrayList.get(position);
				return commonDataType.getDate();
			}
		};
		// Using the background colour as the cache colour hint keeps rows drawn on the list's own
		// colour while it scrolls.
		listView.setBackgroundColor(Color.parseColor(commonSettings.listBackgroundColor));		
		listView.setCacheColorHint(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);
        
        // First 20 Items
    	getFirstItems();
		
		// Search
		searchSection = findViewById(R.id.search_section);
		searchEditBox = (EditText) findViewById(R.id.searchEditBox);
		newButton = (ImageView) findViewById(R.id.newButton);
		calendarButton = (ImageView) findViewById(R.id.calendarButton);
		tagButton = (ImageView) findViewById(R.id.tagButton);
		searchButton = (ImageView) findViewById(R.id.searchButton);
		// Set the properties
		searchSection.setVisibility(View.GONE);
		// Add listener
		newButton.setOnClickListener(myButtonClick);
		calendarButton.setOnClickListener(calendarButtonClick);
		tagButton.setOnClickListener(tagButtonClick);
		searchButton.setOnClickListener(searchButtonClick);		
		// Starts a keyword search when the keyboard sends the Done action and
		// commonSettings.checkDuplicatedClick(1000) returns true.
		searchEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(commonSettings.checkDuplicatedClick(1000)){
						String searchKeyword = searchEditBox.getText().toString().trim();
				     	// Keywords shorter than two characters after trimming are refused with
				     	// message18; for example " a " trims to one character.
				     	if(searchKeyword.length() < 2){
			        		Toast.makeText(Main, getResources().getString(R.string.message18), Toast.LENGTH_SHORT).show();
				     	}
				     	else{
				     		// Passing false keeps the typed keyword and the open search section on
				     		// screen; searchCondition is replaced two lines later, dropping any
				     		// earlier clause such as a date filter.
				     		clearQueryOptions(false);
				     		searchActivated = true;
			        		searchButton.setImageResource(R.drawable.icon_cancel);
			        		// Double quotes are doubled so the keyword stays inside the string literal
			        		searchCondition = " WHERE note.content LIKE \"%" + searchKeyword.replace("\"", "\"\"") + "%\" ";
				     		getFirstItems();			     	    
							// Returning false once a search starts lets the editor's default
							// handling of Done run; the refused and ignored cases return true and
							// consume the action.
							return false;
				     	}
					}			
	            }
				return true;
			}
		});
		
        // ListViewのイベントリスナー
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A row opens in NoteDialog by its position only while no load is running, since a
				// load clears or appends to arrayList and shifts what a position refers to.
				if(mLockListView == false){
					new NoteDialog(Main, position).show();
				}
				else{
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				}    			
			}
		});
        
        // ListViewの長押しメニュー
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        		if(mLockListView == false){
        			// On OK the note is deleted by id from the database first and only then
        			// removed from the list, so an exception leaves the row on screen and shows
        			// message02.
        			new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme)
            		.setMessage(getResources().getString(R.string.message15))       
            		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				try{
		            			NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);		       
		            			noteDataBaseController.deleteNote(arrayList.get(position).getId());
		            			noteDataBaseController.close();
		            			
		        				// itemNum drops with the removed row so the next OFFSET still
		        				// counts only rows on screen: with 40 loaded and one deleted, the
		        				// next query starts at offset 39, the first row not yet shown.
		        				itemNum--;
		        				arrayList.remove(position);
		        				listAdapter.notifyDataSetChanged();
		            			Toast.makeText(Main, getResources().getString(R.string.message16), Toast.LENGTH_SHORT).show();
            				}
        					catch(Exception e){
        						Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
        					}            				
            			}
            		})
            		.show();
        		}
        		else{
        			Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
        		}
        		// Returning true consumes the long press so the item click listener does not also
        		// open the note.
        		return true;
			}
		});

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {			
				// onScroll fires repeatedly while the list moves; the lock stops another load from
				// starting before the current one's message arrives.
				if(mLockListView == false){
					// A page is fetched only when the last query filled all twenty rows and the
					// last adapter row is visible. With 45 matching notes the pages hold 20, 20
					// and 5; after the third, totalNoteItem is 5 and loading stops. With exactly
					// 40, a third query returns 0 rows and stops it the same way.
					if((totalNoteItem == 20) && (listAdapter.getCount() == (listView.getLastVisiblePosition()) + 1)){
						// The progress dialog shown here is dismissed by the handler on either
						// message.
						customProgressDialog = CustomProgressDialog.getInstance(Main);
						customProgressDialog.show();
						getMoreItems();
					}
				}
			}
			
        });
		
	}
	
	// Handler
    final Handler handler = new Handler() {    	
        // Both results release mLockListView, which getFirstItems and getMoreItems set before
        // loading; a failed first page releases it in getFirstItems.
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case UPDATE_LISTADAPTER:
        		listAdapter.notifyDataSetChanged();
        		// customProgressDialog is assigned only by the scroll listener, so after a
        		// first-page load it may still be null.
        		if(customProgressDialog != null) customProgressDialog.dismiss();
        		mLockListView = false;
        		break;
        	case UPDATE_FAILURE:
        		Toast.makeText(Main, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
        		if(customProgressDialog != null) customProgressDialog.dismiss();
        		mLockListView = false;
        	    break;
        	}

        }
    };
    
    /** The Button Listener : ADD */
	View.OnClickListener myButtonClick = new View.OnClickListener() {
		public void onClick(View view) {
			// If a load holds the lock or checkDuplicatedClick(250) returns false, the tap only
			// shows message14.
			if(mLockListView == false && commonSettings.checkDuplicatedClick(250)){
				new NoteDialog(Main).show();
			}
			else{
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/** The Button Listener : Calendar */
	View.OnClickListener calendarButtonClick = new View.OnClickListener() {
		public void onClick(View view) {
			if(mLockListView == false && commonSettings.checkDuplicatedClick(250)){
				// While a date filter is on, the same button clears every filter and reloads the
				// unfiltered first page; otherwise it opens CalendarActivity_ with request code 0,
				// whose result onActivityResult handles.
				if(calendarActivated){
					clearQueryOptions(true);
					getFirstItems();
				}
				else{
					Intent calendarIntent = new Intent(NoteActivity_.this, CalendarActivity_.class);
    				Main.startActivityForResult(calendarIntent, 0);
				}				
			}
			else{
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show(); 
			}
		}
	};
	
	/** The Button Listener : Tag Name */
	View.OnClickListener tagButtonClick = new View.OnClickListener() {
		public void onClick(View view){
			if(mLockListView == false && commonSettings.checkDuplicatedClick(250)){
				// Same toggle as the calendar button: with tagActivated set, a tap clears all
				// filters and reloads; otherwise TagDialog opens.
				if(tagActivated){
					clearQueryOptions(true);
					getFirstItems();
				}
				else{
					new TagDialog(Main).show();
				}
			}
			else{
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show(); 
			}
		}
	};
	
	/** The Button Listener : Search */
	View.OnClickListener searchButtonClick = new View.OnClickListener() {
		public void onClick(View view){
			// Unlike the other buttons, a tap during a load or a refused check does nothing and
			// shows no message.
			if(mLockListView == false){
				if(commonSettings.checkDuplicatedClick(250)){
					if(searchActivated){
						clearQueryOptions(true);
						getFirstItems();
					}
					else{
						// With no keyword search active the button only shows or hides the search
						// section, focusing the box when it appears; the search itself starts from
						// the keyboard's Done action.
						switch(searchSection.getVisibility()){
		    			case View.VISIBLE : searchSection.setVisibility(View.GONE); break;
		    			case View.GONE : searchSection.setVisibility(View.VISIBLE); searchEditBox.requestFocus(); break;
		    			}
					}					
				}
			}			
		}
	};
	
    /** The Flag for Lock List View*/
	public boolean mLockListView = false;
    
	/**
	 * Get the first 20 items from database
	 */
	public void getFirstItems(){
        // Loading requires mounted external storage; otherwise message01 is shown and the activity
        // finishes.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	if(mLockListView == false){
        		// The lock is taken before the list is cleared and stays set until the handler
        		// processes the message sent below, so taps and scroll loads in between are
        		// refused.
        		mLockListView = true;
        		try{
					// Scrolling to the top and resetting both counters make this a fresh load:
					// itemNum is 0, so the query uses OFFSET 0.
					listView.setSelection(0);
					arrayList.clear();
					
					totalNoteItem = 0;
					itemNum = 0;
					
					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
		       		// searchCondition is either empty or a WHERE clause set by a filter, placed
		       		// before ORDER BY; higher ids come first.
		       		Cursor cursor = noteDataBaseController.selectQuery("SELECT note.id, note.title, note.date, note.content " + 
		       		        "FROM note " + searchCondition + " ORDER BY note.id DESC LIMIT 20 OFFSET " + itemNum); 
		       		
		       		// getCount is the number of rows this page returned, at most 20 by the LIMIT;
		       		// the scroll listener compares it with 20 to decide whether another page can
		       		// exist.
		       		totalNoteItem = cursor.getCount();
		       		
		       		while(cursor.moveToNext()){
		       			data = new CommonDataType();
		       			data.setId(cursor.getInt(0));
		       			data.setTitle(cursor.getString(1));
		       			data.setDate(cursor.getString(2));
		       			data.setContent(cursor.getString(3));
		       			arrayList.add(data);
		       			itemNum++;
		        	}
		       		cursor.close();
		       	    noteDataBaseController.close();
		       		
		       	    // The adapter is refreshed and the lock released when the handler processes
		       	    // this message, after the current call finishes, not here.
		       	    handler.sendEmptyMessage(UPDATE_LISTADAPTER);
		       		
				} catch(Exception e){
					Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
					// No message was sent on failure, so the lock is released directly here.
					mLockListView = false;
				}
        	}        	
    		else{
    			Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
    		}       	
		}
		else{
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			finish();
		}        
	}
	    
	/**
	 * Get the 20 more items from database
	 */
    public void getMoreItems(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	if(mLockListView == false){
        		mLockListView = true;
        		// The Thread object is used only as a Runnable: postDelayed runs its run method on
        		// this thread's looper after 300 ms and start is never called, so the query runs
        		// on the same thread as the list.
        		new Handler().postDelayed(new Thread(){
        			public void run(){
        				try{
        					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(Main);
        		       		// itemNum still counts the rows already shown, so OFFSET skips them:
        		       		// after one full page the query reads rows 21 to 40 of the same
        		       		// ordering.
        		       		Cursor cursor = noteDataBaseController.selectQuery("SELECT note.id, note.title, note.date, note.content " + 
        		       		        "FROM note " + searchCondition + " ORDER BY note.id DESC LIMIT 20 OFFSET " + itemNum); 
        		       		
        		       		// totalNoteItem now reflects only this page, so a page shorter than 20
        		       		// stops further scroll loads.
        		       		totalNoteItem = cursor.getCount();	       		
        		       		        		       		
        		       		while(cursor.moveToNext()){
        		       			data = new CommonDataType();
        		       			data.setId(cursor.getInt(0));
        		       			data.setTitle(cursor.getString(1));
        		       			data.setDate(cursor.getString(2));
        		       			data.setContent(cursor.getString(3));
        		       			arrayList.add(data);
        		       			itemNum++;
        		        	}
        		       		
        		       		cursor.close();
        		       	    noteDataBaseController.close();        		       		
        		       	    handler.sendEmptyMessage(UPDATE_LISTADAPTER);
        				}
        				catch(Exception e){
        					// Any failure in the query or row reading is reported through
        					// UPDATE_FAILURE, which shows message20, dismisses the dialog and
        					// releases the lock.
        					handler.sendEmptyMessage(UPDATE_FAILURE);
        				}
        			}
        		},300);
        	}        	
    		else{
    			Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
    		}
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
			finish();
		}  
    }
    
    /**
     * Clear all query options (e.g., tag, search and calendar ... )
     * @param clearSearch - {@code true} for clear all, {@code false} for clear all except search condition 
     */
    public void clearQueryOptions(boolean clearSearch){
    	// All three filter flags and their icons are reset on every call; only the keyword clause,
    	// the search box and its section depend on clearSearch.
    	tagActivated = false;
		searchActivated = false;
		calendarActivated = false;
		// With false, searchCondition survives, so the caller must set it itself, as the keyword
		// search does right after.
		if(clearSearch){
			searchCondition = "";
			searchEditBox.setText(null);
			searchSection.setVisibility(View.GONE);
		}
		tagButton.setImageResource(R.drawable.icon_tag);
		searchButton.setImageResource(R.drawable.icon_search);
		calendarButton.setImageResource(R.drawable.icon_calendar);
    }

}
