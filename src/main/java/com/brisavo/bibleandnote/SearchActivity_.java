/*
 * Searches the verse text of a chosen Bible database file and hands the picked verse back to the
 * caller. Pressing Done runs getFirstItems, which builds a LIKE condition from the chosen method
 * and scope, shows the match count, creates a result view in the database and loads its first 20
 * rows. Scrolling to the end of a full page calls getMoreItems, which reads the next 20 rows of
 * that view, so it relies on the view the last getFirstItems created. Both loaders set
 * mLockListView, and the handler clears it after refreshing the list. Changing the method, scope
 * or translation reruns the first search, and tapping a row returns its book, chapter and verse
 * with RESULT_OK.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.bibleandnote.database.DataBaseController;
import com.brisavo.bibleandnote.datatype.CommonDataType;
import com.brisavo.bibleandnote.dialog.CustomProgressDialog;
import com.brisavo.bibleandnote.listadapter.ListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class SearchActivity_ extends Activity{

	/**
	 * Message codes for handler: 0 refreshes the list after rows were added, 1 reports a failed
	 * page load.
	 */
	public final int UPDATE_LISTADAPTER = 0;
	public final int UPDATE_FAILURE = 1;

	/**
	 * Refers to the activity from inside anonymous listeners, where this would name the listener
	 * itself.
	 */
	public SearchActivity_ Main = this;
	public CommonSettings commonSettings;
	public LinearLayout headerLayout;
	public LinearLayout footerLayout;
	public ArrayList<CommonDataType> arrayList;
	public ListAdapter listAdapter;
	public CommonDataType data;
	public ListView listView;
	public View settingSection;
	public ImageView settingButton;
	public Button methodButton;
	public Button scopeButton;
    public Button translationButton;
    public EditText searchEditBox;
    public String searchKeyword;
    /**
     * conditionQuery and scopeQuery are appended directly after WHERE, in that order. scopeQuery
     * is either empty or starts with AND, so it extends the condition, e.g. content LIKE '%love%'
     * AND book < 40.
     */
    public String conditionQuery="";
    public String scopeQuery="";
    public String currentBibleFile;
    public CustomProgressDialog customProgressDialog;

	public String[] methodMenuArray=null;
	public String[] scopeMenuArray=null;

	/**
	 * Indexes into methodMenuArray and scopeMenuArray. Method 0 matches the keyword as one phrase,
	 * 1 requires every word and 2 accepts any word; scope 0 is all books, 1 books below 40, 2
	 * books above 39 and 3 a chosen set.
	 */
	public int checkedMethodMenu=0;
	public int checkedScopeMenu=0;
	/**
	 * One flag per book, where index i stands for book number i+1; the flags are kept between
	 * dialog openings, so the custom scope dialog shows the last selection.
	 */
	public boolean[] checkedItems = new boolean[66];
	/**
	 * totalResultItem is the row count of the most recently loaded page, so 20 means more rows may
	 * follow; itemNum counts rows loaded since the last new search and is the OFFSET of the next
	 * page.
	 */
	public int totalResultItem=0;
	public int itemNum=0;
	/**
	 * Set while a query runs and cleared by the handler, or by a new search that fails; it blocks
	 * settings clicks, new searches and further page loads.
	 */
	public boolean mLockListView=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		commonSettings = (CommonSettings)getApplicationContext();

		methodMenuArray=commonSettings.getResources().getStringArray(R.array.MethodMenuArray);
		scopeMenuArray=commonSettings.getResources().getStringArray(R.array.ScopeMenuArray);
		Log.i("info", commonSettings.defaultSearchMethod);
		Log.i("info", checkedMethodMenu+"");
		// Only the values andMode and orMode select methods 1 and 2; any other value leaves the
		// phrase method 0.
		if(commonSettings.defaultSearchMethod.equals("andMode"))
			checkedMethodMenu=1;
		else if(commonSettings.defaultSearchMethod.equals("orMode"))
			checkedMethodMenu=2;
		Log.i("info", checkedMethodMenu+"");
		currentBibleFile=commonSettings.currentBibleFile;

    	listView = (ListView)findViewById(R.id.searchList);
	  	arrayList = new ArrayList<CommonDataType>();

	     // Row titles use bookTitle[book-1] because book numbers start at 1, e.g. book 43, chapter
	     // 3, verse 16 shows entry 42 followed by 3:16.
	     listAdapter = new ListAdapter(Main, arrayList,R.layout.listitem_default){
	     	@Override
	  			public String getItemTitle(ArrayList<?> arrayList, int position) {
	  				CommonDataType commonDataType = (CommonDataType)arrayList.get(position);
	  				return commonSettings.bookTitle[commonDataType.getBook()-1]+" "+commonDataType.getChapter()+":"+commonDataType.getVerse();
	  			}
	  			@Override
	  			public String getItemContent(ArrayList<?> arrayList, int position) {
	  				CommonDataType commonDataType = (CommonDataType)arrayList.get(position);
	  				return commonDataType.getContent();
	  			}
	     };

	    listView.setBackgroundColor(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setCacheColorHint(Color.parseColor(commonSettings.listBackgroundColor));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
		listView.setDividerHeight(1);

		headerLayout=(LinearLayout)View.inflate(this, R.layout.search_header, null);
		headerLayout.setBackgroundColor(Color.parseColor(commonSettings.backgroundColor));
		// The header is added before setAdapter and cannot be selected; it shows the match count
		// and shifts every list position by one.
		listView.addHeaderView(headerLayout, null, false);
		listView.setAdapter(listAdapter);

		settingSection=findViewById(R.id.setting_section);
	    settingButton=(ImageView)findViewById(R.id.settingButton);
	    methodButton=(Button)findViewById(R.id.methodButton);
	    scopeButton=(Button)findViewById(R.id.scopeButton);
	    translationButton=(Button)findViewById(R.id.translationButton);
	    searchEditBox=(EditText)findViewById(R.id.searchEditBox);
	    settingButton.setOnClickListener(settingButtonClick);
	    methodButton.setOnClickListener(methodButtonClick);
	    scopeButton.setOnClickListener(scopeButtonClick);
	    translationButton.setOnClickListener(translationButtonClick);
	    searchEditBox.setOnEditorActionListener(mySearchClick);
	    
	    settingSection.setVisibility(View.GONE);
		methodButton.setText(methodMenuArray[checkedMethodMenu]);
		scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
		translationButton.setText(commonSettings.currentBibleFile);

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	  // the header view occupies position 0
	        	  int arrayPosition=(position-1);
	    		  // Results travel back on the intent that started this activity, so the caller
	    		  // reads book, chapter and verse from it.
	    		  Intent intent = getIntent();
	    		  intent.putExtra("book", arrayList.get(arrayPosition).getBook());
	    		  intent.putExtra("chapter", arrayList.get(arrayPosition).getChapter());
	    		  intent.putExtra("verse", arrayList.get(arrayPosition).getVerse());
	    		  setResult(RESULT_OK,intent);
	    		  finish();
	          }
	    });

	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!mLockListView) {
					// Another page is requested only when the last page was full and its last row
					// is visible. With 20 rows, the header is position 0 and the rows are 1 to 20,
					// so a last visible position of 20 equals the adapter count of 20. A shorter
					// final page stops further loading.
					if (totalResultItem==20) {
						if (listAdapter.getCount() == listView.getLastVisiblePosition()) {
							// The dialog shown here is dismissed by the handler once the page
							// loads or fails.
							customProgressDialog=CustomProgressDialog.getInstance(Main);
							customProgressDialog.show();
							getMoreItems();
						}
				   }
				}
			}

   	   });
    }

    /**
     * Both cases dismiss the progress dialog if one was shown and release mLockListView, so
     * listeners and scrolling work again.
     */
    final Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg){
			switch(msg.what) {
				case UPDATE_LISTADAPTER:
					listAdapter.notifyDataSetChanged();
					if (customProgressDialog!= null) customProgressDialog.dismiss();
					mLockListView=false;
				    break;

				case UPDATE_FAILURE:
					Toast.makeText(Main, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
					if (customProgressDialog!= null) customProgressDialog.dismiss();
					mLockListView=false;
				break;
			}
		}
  	 };

  	View.OnClickListener settingButtonClick = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (!mLockListView) {
	  			// Toggles the settings section between GONE and VISIBLE and swaps the arrow icon
	  			// to match. Nothing happens while a search runs or when checkDuplicatedClick(250)
	  			// returns false.
	  			if(commonSettings.checkDuplicatedClick(250)){
		  			switch(settingSection.getVisibility()) {
						case View.GONE:
			  				settingButton.setImageResource(R.drawable.icon_up);
			  				settingSection.setVisibility(View.VISIBLE);
							break;
						case View.VISIBLE:
			  				settingButton.setImageResource(R.drawable.icon_down);
			  				settingSection.setVisibility(View.GONE);
							break;
		  			}
	  			}
  			}
  		}
  	};

  	View.OnClickListener methodButtonClick = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (!mLockListView) {
	  			if(commonSettings.checkDuplicatedClick(500)){
					// Choosing a method stores its index, relabels the button and reruns the
					// search with the text now in the box.
					new AlertDialog.Builder(Main)
					.setTitle(getResources().getString(R.string.TitleStringInSearchMethod))
					.setSingleChoiceItems(methodMenuArray, checkedMethodMenu,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int selectedMenu) {
								checkedMethodMenu=selectedMenu;
								methodButton.setText(methodMenuArray[selectedMenu]);
								getFirstItems();
								dialog.dismiss();
							}
							}).show();
	  			}
  			}
  		}
  	};

  	View.OnClickListener scopeButtonClick = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (!mLockListView) {
	  			if(commonSettings.checkDuplicatedClick(500)){
	  				new AlertDialog.Builder(Main)
					.setTitle(getResources().getString(R.string.TitleStringInSearchScope))
					.setSingleChoiceItems(scopeMenuArray, checkedScopeMenu,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int selectedMenu) {
								// Scopes 1 and 2 split the books at 39: books 1 to 39 form the
								// first set and 40 onward the second. Each choice reruns the
								// search.
								switch(selectedMenu) {
									case 0:
										checkedScopeMenu=0;
										scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
										scopeQuery="";
										getFirstItems();
										dialog.dismiss();
									break;

									case 1:
										checkedScopeMenu=1;
										scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
										scopeQuery="AND book < 40";
										getFirstItems();
										dialog.dismiss();
									break;

									case 2:
										checkedScopeMenu=2;
										scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
										scopeQuery="AND book > 39";
										getFirstItems();
										dialog.dismiss();
									break;

									case 3:
										// Scope 3 opens a second dialog of book titles bound to
										// checkedItems, and the first dialog is dismissed right
										// after it appears. Each toggle writes into checkedItems
										// at once and stays there even if Cancel is pressed, while
										// scopeQuery changes only on OK.
										new AlertDialog.Builder(Main)
										.setTitle(getResources().getString(R.string.TitleStringInSearchScope))
										.setMultiChoiceItems(commonSettings.bookTitle,checkedItems,new DialogInterface.OnMultiChoiceClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which, boolean isChecked) {
												checkedItems[which] = isChecked;
											}})
										.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ArrayList<Integer> selectedBookList = new ArrayList<Integer>();
												// Converts checked indexes to book numbers, e.g.
												// checks at 0, 4 and 6 give books 1, 5 and 7 and the
												// clause AND book IN (1, 5, 7).
												for (int i = 0; i < checkedItems.length; ++i) {
													if (checkedItems[i]) {
														selectedBookList.add(i + 1);
													}
												}

												if(selectedBookList.size()>0){
													String selectedBook=new String();
													for (int i = 0; i < selectedBookList.size(); i++) {
														selectedBook+=((i<1) ? selectedBookList.get(i) : (", "+selectedBookList.get(i)));
													}
													checkedScopeMenu=3;
													scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
													scopeQuery="AND book IN ("+selectedBook+")";
													getFirstItems();
												}else{
													checkedScopeMenu=0;
													scopeButton.setText(scopeMenuArray[checkedScopeMenu]);
													scopeQuery="";
													getFirstItems();
												}
											}
										})
										.setNegativeButton(getResources().getString(R.string.cancel), null)
										.show();
										dialog.dismiss();
									break;
								}
							}
							}).show();
	  			}
  			}
  		}
  	};

  	View.OnClickListener translationButtonClick = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			if (!mLockListView) {
	  			if(commonSettings.checkDuplicatedClick(500)){
	  				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	  				try{
						// Translations are files in defaultPath whose names contain no dot,
						// skipping SQLite -journal files. The names are sorted so that
						// binarySearch can find the current file's index for the preselected item.
						File FP = new File(commonSettings.defaultPath);
						File[] fileArray=FP.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								return pathname.getName().indexOf(".")<0 && !pathname.getName().endsWith("-journal");
							}
						});
						final String fileList[]=new String[fileArray.length];
						for (int i=0;i<fileArray.length;i++) fileList[i]=fileArray[i].getName();

						Arrays.sort(fileList);

						new AlertDialog.Builder(Main)
						.setTitle(getResources().getString(R.string.TitleStringInVersion))
						.setSingleChoiceItems(fileList, Arrays.binarySearch(fileList, currentBibleFile),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The new file is used by this search and by later
									// getMoreItems calls, and the search reruns at once so the
									// result view matches the chosen file.
									currentBibleFile=fileList[which];
									translationButton.setText(currentBibleFile);
									getFirstItems();
									dialog.dismiss();
								}
								}).show();

	  				}catch(Exception e){
						// Any failure while listing the folder, such as listFiles returning null,
						// shows message38 instead of the dialog.
						Toast.makeText(Main, getResources().getString(R.string.message38), Toast.LENGTH_SHORT).show();
	  				}
	  			}else{
	  				Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
				}
	  			}
  			}
  		}
  	};

  	TextView.OnEditorActionListener mySearchClick=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
  			if (!mLockListView) {
				// A search starts only on the Done action and only when checkDuplicatedClick(1000)
				// returns true. It then returns false so the editor's default handling still runs;
				// any other action, or a locked list, shows message14 and consumes the event.
				if(actionId==EditorInfo.IME_ACTION_DONE && commonSettings.checkDuplicatedClick(1000)){
					getFirstItems();
					return false;
				}else{
					Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
					return true;
				}
  			}else{
				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
				return true;
  			}
		}
  	};

  	/**
  	 * Runs the first page of a search on the calling thread. The trimmed keyword needs at least
  	 * two characters: one character shows message18 and an empty box does nothing. It resets the
  	 * list and the paging counters, builds conditionQuery, counts matches for the header, creates
  	 * the result view and loads up to 20 rows. Without mounted external storage it shows message01
  	 * and closes the activity.
  	 */
  	private void getFirstItems(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			searchKeyword=searchEditBox.getText().toString().trim();
			if(searchKeyword.length()>1){
	  			if (!mLockListView) {
	  				mLockListView=true;
	  				DataBaseController dataBaseController=null;
	  				Cursor cursor=null;
			        try{
				       	listView.setSelection(0);
			    	  	arrayList.clear();
			    	  	totalResultItem=0;
			    	  	itemNum=0;
			    	  	// escape quotes so the keyword stays inside the SQL string literal
			    	  	searchKeyword=searchKeyword.replace("'", "''");
			    	  	switch(checkedMethodMenu) {
							case 1:
								// Method 1 collapses runs of whitespace and ANDs one LIKE per
								// word, e.g. grace  peace becomes ( content LIKE '%grace%' AND
								// content LIKE '%peace%' ); a single word needs no parentheses.
								if(searchKeyword.indexOf(" ") == -1) {
									conditionQuery=" content LIKE '%"+searchKeyword+"%' ";
								}else{
									searchKeyword=searchKeyword.replaceAll("\\s+"," ");
									String[] tempArray=searchKeyword.split(" ");
									conditionQuery=" ( content LIKE '%"+tempArray[0]+"%' ";
									if(tempArray.length>1)
										for (int i=1;i<tempArray.length;i++) conditionQuery+=" AND content LIKE '%"+tempArray[i]+"%' ";
									conditionQuery+=" ) ";
								}
							break;
							case 2:
								// Method 2 builds the same grouped list joined by OR. The
								// parentheses keep the OR terms from absorbing the AND that
								// scopeQuery appends.
								if(searchKeyword.indexOf(" ") == -1) {
									conditionQuery=" content LIKE '%"+searchKeyword+"%' ";
								}else{
									searchKeyword=searchKeyword.replaceAll("\\s+"," ");
									String[] tempArray=searchKeyword.split(" ");
									conditionQuery=" ( content LIKE '%"+tempArray[0]+"%' ";
									if(tempArray.length>1)
										for (int i=1;i<tempArray.length;i++) conditionQuery+=" OR content LIKE '%"+tempArray[i]+"%' ";
									conditionQuery+=" ) ";
								}
							break;
							case 0:
								// Method 0 keeps the spaces, so a multi-word keyword must appear
								// as that exact phrase.
								conditionQuery=" content LIKE '%"+searchKeyword+"%' ";
							break;
	  					}

	  					dataBaseController=DataBaseController.getInstance(Main, currentBibleFile);

		  				// The same SELECT is counted for the header and then stored as the result
		  				// view, so later pages read from result without rebuilding the condition.
		  				int count=dataBaseController.getNumberOfRows("SELECT book, chapter, verse, content FROM bible WHERE "+conditionQuery+scopeQuery);
		  				((TextView)headerLayout.findViewById(R.id.search_header)).setText(count+" "+getResources().getString(R.string.message19));

		    	 	 	dataBaseController.createSearchResultView("SELECT book, chapter, verse, content FROM bible WHERE "+conditionQuery+scopeQuery);
		    	 	 	cursor=dataBaseController.selectQuery("SELECT * FROM result LIMIT 20 OFFSET "+itemNum);
		    	 	 	// The page size of 20 is the number the scroll listener compares
		    	 	 	// totalResultItem against.
		    	 	 	totalResultItem=cursor.getCount();

		    	 	 	while (cursor.moveToNext()) {
							data=new CommonDataType();
							data.setBook(cursor.getInt(0));
							data.setChapter(cursor.getInt(1));
							data.setVerse(cursor.getInt(2));
							// Columns are read in the order of the SELECT that built the view:
							// book, chapter, verse, content. Content loses anything between angle
							// brackets (matched non-greedily), and line separators become spaces.
							data.setContent(cursor.getString(3).replaceAll("\\<.*?\\>", "").replaceAll(System.getProperty("line.separator"), " "));
							arrayList.add(data);
							itemNum++;
		    	 	 	}
		  				cursor.close();
		  				dataBaseController.close();
		  				// The lock stays set until the handler processes this message, after this
		  				// method has returned.
		  				handler.sendEmptyMessage(UPDATE_LISTADAPTER);

			        }catch(Exception e){
			        	// A failed search closes what it opened and frees the list for the next one.
			        	if(cursor!=null) cursor.close();
			        	if(dataBaseController!=null) dataBaseController.close();
			        	mLockListView=false;
			        	Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
			        }
	  			}else{
	  				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
	  			}
	  	   }else if(searchKeyword.length()>0){
	  		   Toast.makeText(Main, getResources().getString(R.string.message18), Toast.LENGTH_SHORT).show();
	  	   }
      }else{
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
       		finish();
      }
  }

  	private void getMoreItems(){
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	 			if (!mLockListView) {
	 				mLockListView=true;
	 				// The Thread object serves only as a Runnable posted to a Handler created
	 				// here. It is not started, so run executes on this same thread after 300 ms
	 				// while the progress dialog stays up.
	 				final Handler mHandler=new Handler();
	  				mHandler.postDelayed(new Thread(){
	  		            public void run(){
							DataBaseController dataBaseController=null;
							Cursor cursor=null;
							try{
				 				dataBaseController=DataBaseController.getInstance(Main, currentBibleFile);
				    	 	 	// Reads the next 20 rows of the view made by the last
				    	 	 	// getFirstItems, starting at itemNum; e.g. after 40 loaded rows
				    	 	 	// the query uses OFFSET 40 and appends rows 41 to 60.
				    	 	 	cursor=dataBaseController.selectQuery("SELECT * FROM result LIMIT 20 OFFSET "+itemNum);
				    	 	 	totalResultItem=cursor.getCount();

				    	 	 	while (cursor.moveToNext()) {
									data=new CommonDataType();
									data.setBook(cursor.getInt(0));
									data.setChapter(cursor.getInt(1));
									data.setVerse(cursor.getInt(2));
									data.setContent(cursor.getString(3).replaceAll("\\<.*?\\>", "").replaceAll(System.getProperty("line.separator"), " "));
									arrayList.add(data);
									itemNum++;
				    	 	 	}
				  				cursor.close();
				  				dataBaseController.close();
						        handler.sendEmptyMessage(UPDATE_LISTADAPTER);
				 	 		}catch(Exception e){
		  		            	// A failed page closes what it opened, shows a message and releases
		  		            	// the lock so that scrolling can try again.
		  		            	if(cursor!=null) cursor.close();
		  		            	if(dataBaseController!=null) dataBaseController.close();
		  		            	handler.sendEmptyMessage(UPDATE_FAILURE);
		  		            }
	  		            }
	 		        },300);
	 			}else{
	 				// A page load already in progress keeps this request from queuing a second
	 				// one.
	 				Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
	 			}
		 }else{
			Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
     		// Without mounted storage the database files cannot be read, so the activity closes,
     		// as in getFirstItems.
     		finish();
		 }
  	}
  	
}
