/*
 * Runs the main reading screen. A WebView shows the book and chapter held in the shared
 * CommonSettings application object. Buttons, menu items, volume keys, swipes and taps change that
 * position or act on the selected verses. Every change of position ends in startContentThread,
 * which shows the progress dialog and starts a ContentThread. onCreate first starts an
 * InitializationThread, and the INITIALIZATION_THREAD_SUCCESS message on myHandler starts the
 * first content load. Other screens return through onActivityResult, whose request code decides
 * between reloading the chapter and only scrolling to a verse; inner dialogs handle verse actions,
 * translation choice, view mode and zoom.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisavo.bibleandnote.database.DataBaseController;
import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.HistoryData;
import com.brisavo.bibleandnote.dialog.BookmarkDialog;
import com.brisavo.bibleandnote.dialog.CustomAlertDialog;
import com.brisavo.bibleandnote.dialog.CustomProgressDialog;
import com.brisavo.bibleandnote.dialog.NoteDialog;
import com.brisavo.bibleandnote.widget.WheelView;
import com.brisavo.bibleandnote.widget.adapters.ArrayWheelAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is the hub for the reading position: every path that changes book, chapter or verse
 * writes the commonSettings fields first and then reloads or scrolls the WebView.
 */
public class BibleandNoteActivity extends Activity {

        /**
         * Message codes for myHandler, matched only against msg.what. They form a separate set
         * from the request codes below, so equal numbers such as 1 or 3 do not clash.
         */
        public final int REFRESH_SUCCESS = 0;
        public final int REFRESH_FAILURE = 1;
        public final int TERMINATE_CHECK = 2;
        public final int INVISIBLE_CHECKMENU = 3;
        public final int VISIBLE_CHECKMENU = 4;
        public final int INITIALIZATION_THREAD_SUCCESS = 5;
        public final int INITIALIZATION_THREAD_FAILURE = 6;
        public final int INVISIBLE_MENU = 7;
        public final int VISIBLE_MENU = 8;
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult. This
         * class starts the bookmark screen with HISTORY_MENU, so bookmark results are handled in
         * the history branch.
         */
        public final int BOOK_SELECT_MENU = 1;      
        public final int PREFERENCE_SETTING_MENU = 2;
        public final int SEARCH_MENU = 3;
        public final int HIGHLIGHT_MENU = 4;
        public final int HISTORY_MENU = 5;
        public final int BOOKMARK_MENU = 6;
        
        /**
         * Holds the activity so that the anonymous listeners, handler and inner dialogs can reach
         * it; inside those classes, this refers to the inner object.
         */
        public final BibleandNoteActivity currentActivity = this;
        public CommonSettings commonSettings;
        public CustomProgressDialog customProgressDialog;
        
        /**
         * Set by the first back press and cleared by TERMINATE_CHECK 2000 ms later. A second back
         * press while it is still true finishes the activity.
         */
        public boolean terminateFlag = false;
        /**
         * True while the window has FLAG_FULLSCREEN and both bars are hidden. Only the double-tap
         * handler changes it.
         */
        public boolean stateFullScreen = false;
        /**
         * Mirrors whether MenuSection is visible. The delayed bottom-bar hide is skipped while
         * this is true, so an open menu keeps its bar on screen.
         */
        public boolean stateMenu = false;
        /**
         * True from the first scroll callback of a drag until the ACTION_UP in the touch listener,
         * so each drag reveals the bar once. onScrollTime records when the last full-screen drag
         * ended and feeds the 2800 ms check.
         */
        public boolean onScroll = false;
        public long onScrollTime;
        
        /**
         * Every page interaction goes through loadUrl("javascript:...") calls on this view, for
         * example selectElement, verseScrollTo, setHighlights, savePosition and toggleScroll.
         */
        public WebView mainContent;
                
        public GestureDetector mGestureDetector;       
        public View.OnTouchListener mGestureListener;
        
        /**
         * Rows read from the note database when history mode is switched on. historyCursor is the
         * index of the entry on screen and starts at 0. While stateHistory is true, Prev and Next
         * step through this list instead of through chapters.
         */
        public ArrayList<HistoryData> historyList;
        public int historyCursor;
        public boolean stateHistory = false;
        
        /**
         * One selection flag per verse of the current chapter, indexed by verse minus one. It
         * stays null until clearSelection allocates commonSettings.totalVerse entries;
         * selectedVerseCount gates the long-click menu and is reset to zero in the same place.
         */
        public boolean[] verseList = null;
        public int selectedVerseCount = 0;
                        
        /**
         * The Handler is created while the activity is constructed, so each message runs on the
         * main looper, where the views may be touched.
         */
        public final Handler myHandler = new Handler() {
                public void handleMessage(Message msg) {                                     
                        switch (msg.what) {
                                // Only closes the progress dialog; the failure case below also
                                // shows message20.
                                case REFRESH_SUCCESS:
                                        // 본문 추출 후 화면 출력(화면표시)
                                        customProgressDialog.dismiss();
                                        break;

                                case REFRESH_FAILURE:
                                        // 본문 추출 실패(Toast)
                                        customProgressDialog.dismiss();
                                        Toast.makeText(currentActivity, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
                                        break;

                                // Greys out the check button and makes it unclickable.
                                // VISIBLE_CHECKMENU restores the icon and the click.
                                case INVISIBLE_CHECKMENU:
                                        // 체크표시 이미지를 회색으로 변경하고 해당 버튼 비활성화
                                        ((ImageView) findViewById(R.id.CheckButton)).setImageResource(R.drawable.icon_check_dark);
                                        findViewById(R.id.CheckButton).setClickable(false);                               
                                        break;  
                                                                
                                case VISIBLE_CHECKMENU:
                                        // 체크표시 이미지를 녹색으로 변경하고 해당 버튼 활성화                          
                                        ((ImageView) findViewById(R.id.CheckButton)).setImageResource(R.drawable.icon_check);
                                        findViewById(R.id.CheckButton).setClickable(true);                              
                                        break;          

                                // Ends the two-second window opened by the first back press in
                                // onKeyDown.
                                case TERMINATE_CHECK:
                                        // 종료 버튼 1회 클릭 체크를 원래대로 초기화 (onKeyDown에서 2000ms 이후 전송)
                                        terminateFlag = false;                          
                                        break;

                                // The progress dialog opened in onCreate is dismissed before
                                // startContentThread fetches and shows a new one for loading the
                                // chapter.
                                case INITIALIZATION_THREAD_SUCCESS:     
                                		customProgressDialog.dismiss();
                                        startContentThread();
                                        
                                        break;          

                                // Initialization failed, so the activity shows message01 and
                                // closes rather than show an empty reader.
                                case INITIALIZATION_THREAD_FAILURE:     
                                		Toast.makeText(currentActivity, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
                                		customProgressDialog.dismiss();
                                        currentActivity.finish();
                                        break;          
                                // Closes the menu, then schedules a check 3000 ms later that hides
                                // the bottom bar. The bar is hidden only if the screen is still
                                // full screen, the menu is still closed and no drag has ended
                                // within the last 2800 ms.
                                case INVISIBLE_MENU:
                                        ((ImageView) findViewById(R.id.MenuButton)).setImageResource(R.drawable.icon_up);
                                        findViewById(R.id.MenuSection).setVisibility(View.GONE);
                                        stateMenu = false;

                                        // Example: a drag ends at t=0 and a second drag ends at
                                        // t=1000. The first check runs at t=3000, finds only 2000
                                        // ms elapsed and does nothing. A check queued after the
                                        // later drag finds at least 2800 ms and hides the bar, so
                                        // the bar stays until the user has been idle.
                                        new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                        if (stateFullScreen && System.currentTimeMillis() - onScrollTime >= 2800 && !stateMenu) {
                                                                findViewById(R.id.BottomSection).setVisibility(View.GONE);
                                                        }                 
                                                }

                                        }, 3000);
                                        break;

                                // Opens the menu and points the toggle icon down. Setting
                                // stateMenu keeps any pending delayed hide from removing the
                                // bottom bar while the menu is open.
                                case VISIBLE_MENU:
                                        ((ImageView) findViewById(R.id.MenuButton)).setImageResource(R.drawable.icon_down);
                                        findViewById(R.id.MenuSection).setVisibility(View.VISIBLE);
                                        stateMenu = true;
                                        break;

                                default:
                                        break;
                        }
                }
        };
             
		@Override
        public void onCreate(Bundle savedInstanceState) {            
                super.onCreate(savedInstanceState);
                
                // The layout must be set before any findViewById call below, or those lookups
                // return null.
                currentActivity.setContentView(R.layout.main_layout);
                
                // The application object is cast to CommonSettings. It holds the position, the
                // file names and the preferences that this class reads and writes throughout.
                commonSettings = (CommonSettings)getApplicationContext();               
                              
                mainContent = (WebView) findViewById(R.id.ContentSection);
                mainContent.setVerticalScrollbarOverlay(true);
                mainContent.setHorizontalScrollBarEnabled(false);
                mainContent.setVerticalScrollBarEnabled(true);
                // JavaScript must be on for the javascript: URLs to run. The interface registered
                // below exposes a JavascriptInterface bound to this activity to the page under the
                // name javascriptInterface.
                mainContent.getSettings().setJavaScriptEnabled(true);
                mainContent.getSettings().setDomStorageEnabled(true);
                mainContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);              
                mainContent.addJavascriptInterface(new JavascriptInterface(currentActivity), "javascriptInterface");   
                mainContent.setFocusableInTouchMode(false);
                // The cache is cleared and disabled so that each reload fetches the page again
                // rather than reuse a stored copy.
                mainContent.clearCache(true);
                mainContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    
				// Color.parseColor throws IllegalArgumentException when backgroundColor is not a
				// colour string such as "#RRGGBB", and that would end onCreate at this line.
				mainContent.setBackgroundColor(Color.parseColor(commonSettings.backgroundColor));
				mainContent.setKeepScreenOn(commonSettings.keepScreenOn);
               
                // The list button has two entry points: a click opens the book list with
                // isBookSelection true, and a long click opens it with false.
                findViewById(R.id.ListButton).setOnClickListener(ButtonClick);
                findViewById(R.id.ListButton).setOnLongClickListener(ButtonLongClick);
                findViewById(R.id.TranslationButton).setOnClickListener(ButtonClick);
                findViewById(R.id.CheckButton).setOnClickListener(ButtonClick);
                findViewById(R.id.PrevButton).setOnClickListener(ButtonClick);
                findViewById(R.id.HistoryButton).setOnClickListener(ButtonClick);               
                findViewById(R.id.ScrollButton).setOnClickListener(ButtonClick);
                findViewById(R.id.NextButton).setOnClickListener(ButtonClick);          
                findViewById(R.id.MenuButton).setOnClickListener(ButtonClick);
                
                // All menu items share MenuClick. That listener closes the menu after handling any
                // item.
                findViewById(R.id.noteMenu).setOnClickListener(MenuClick);
                findViewById(R.id.searchMenu).setOnClickListener(MenuClick);                    
                findViewById(R.id.historyMenu).setOnClickListener(MenuClick);                   
                findViewById(R.id.highlightMenu).setOnClickListener(MenuClick); 
                findViewById(R.id.zoomMenu).setOnClickListener(MenuClick);
                findViewById(R.id.bookmarkMenu).setOnClickListener(MenuClick);
                findViewById(R.id.viewModeMenu).setOnClickListener(MenuClick);                  
                findViewById(R.id.settingMenu).setOnClickListener(MenuClick);   
                // The message is queued rather than run at once, so the menu takes its closed look
                // after onCreate returns. stateFullScreen is still false, so the delayed bar check
                // it schedules does nothing.
                myHandler.sendEmptyMessage(INVISIBLE_MENU);
                               
                // The gesture detector receives the WebView's touches through mGestureListener
                // below. Its thresholds are raw pixels, not dp.
                mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        // A swipe counts as a page turn only if it moves more than 150 px
                        // sideways, drifts no more than 100 px vertically and exceeds 350 px/s
                        // horizontally.
                        private static final int SWIPE_MIN_DISTANCE = 150;
                        private static final int SWIPE_MAX_OFF_PATH = 100;
                        private static final int SWIPE_THRESHOLD_VELOCITY = 350;

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                // In full screen, e1.getY() - e2.getY() < 0 means the finger moved
                                // down the screen, because y grows downward. Only a downward drag
                                // sets onScroll and shows the bottom bar; an upward drag leaves
                                // the flag false.
                                if (!onScroll && stateFullScreen) {                        
                                        if (e1.getY() - e2.getY() < 0) {
                                                onScroll = true;                                       
                                                findViewById(R.id.BottomSection).setVisibility(View.VISIBLE);                                               
                                        }

                                        myHandler.sendEmptyMessage(INVISIBLE_MENU);
                                }

                                // Outside full screen, any drag only closes the menu, once per
                                // gesture.
                                if (!onScroll && !stateFullScreen) {
                                        onScroll = true;
                                        myHandler.sendEmptyMessage(INVISIBLE_MENU);
                                }

                                return super.onScroll(e1, e2, distanceX, distanceY);
                        }

                        @Override
						public boolean onSingleTapUp(MotionEvent e) {
                                try {                                	
                                        // Touch coordinates are in physical pixels, while the page
                                        // works in CSS pixels, so both are divided by density.
                                        // Example: a tap at (300, 500) px on a density 2.0 screen
                                        // calls selectElement(150, 250).
                                        float density = currentActivity.getResources().getDisplayMetrics().density;
										int x = (int) (e.getX() / density);
										int y = (int) (e.getY() / density);
										mainContent.loadUrl("javascript:selectElement("+ x +", " + y + ");");                                          
                                } catch (Exception e1) {
									Toast.makeText(currentActivity, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
                                }

                                // Returning false leaves the tap unconsumed by the detector, so
                                // the touch listener below returns false and the WebView also
                                // handles the event.
                                return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {                            	                                 	
                        	// A double tap toggles full screen only when checkDuplicatedClick(250)
                        	// returns true.
                        	if (commonSettings.checkDuplicatedClick(250)) {
	                            	if (stateFullScreen) {
	                                        // Leaving full screen clears the window flag and shows
	                                        // both bars again.
	                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                                        findViewById(R.id.TopSection).setVisibility(View.VISIBLE);
	                                        findViewById(R.id.BottomSection).setVisibility(View.VISIBLE);
	                                        stateFullScreen = false;
	                                } else {
	                                        ((ImageView) findViewById(R.id.MenuButton)).setImageResource(R.drawable.icon_up);
	                                        findViewById(R.id.MenuSection).setVisibility(View.GONE);
	                                        stateMenu = false;
	                                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                                        findViewById(R.id.TopSection).setVisibility(View.GONE);
	                                        findViewById(R.id.BottomSection).setVisibility(View.GONE);
	                                        stateFullScreen = true;
	                                }
                        	}

                                return super.onDoubleTap(e);
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                try {
                                        // Flings that travel more than 100 px vertically are
                                        // treated as scrolls and ignored.
                                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                                                return false;
                                        }
                                        // right to left swipe
                                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                          
                                                chapterNext();                                                          
                                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                             
                                                chapterPrev();                                                         
                                        }
                                } catch (Exception e) {
                                	Toast.makeText(currentActivity, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
                                }

                                // The fling is reported as unconsumed either way, so the WebView
                                // still sees the motion.
                                return false;
                        }
                });

                mGestureListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                // ACTION_UP is checked before the detector sees the event, so the
                                // scroll flag for this gesture is reset whatever the detector does
                                // with the up event.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                        if (onScroll && stateFullScreen) {
                                                onScroll = false;
                                                // The end time is stamped so that the delayed check
                                                // below, and any check still pending from an earlier
                                                // drag, can measure the idle time.
                                                onScrollTime = System.currentTimeMillis();

                                                // The same 3000 ms and 2800 ms check as
                                                // INVISIBLE_MENU: the bottom bar shown by a downward
                                                // drag disappears after about three idle seconds,
                                                // unless the menu was opened.
                                                new Handler().postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                if (stateFullScreen && System.currentTimeMillis() - onScrollTime >= 2800 && !stateMenu) {
                                                                        findViewById(R.id.BottomSection).setVisibility(View.GONE);
                                                                }                                                              
                                                        }

                                                }, 3000);
                                        }

                                        if (onScroll && !stateFullScreen) {
                                                onScroll = false;
                                        }
                                }

                                // Events the detector consumes go to the activity's onTouchEvent.
                                // The switch has only a default branch, so every consumed event
                                // takes that path.
                                if (mGestureDetector.onTouchEvent(event)) {
                                        switch (event.getAction()) {                                       

                                        default:
                                                return currentActivity.onTouchEvent(event);
                                        }
                                }

                                // Returning false lets the WebView go on with its own scrolling
                                // and link handling for this touch.
                                return false;
                        }
                };

                mainContent.setOnTouchListener(mGestureListener);

                // A long press opens the verse action dialog only when some verses are selected;
                // selectedVerseCount is zero until selections are recorded.
                mainContent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                                if (selectedVerseCount > 0) {
                                        new CheckMenuDialog(currentActivity).show();
                                }

                                // Returning true consumes the long click, so it is not passed on
                                // to the WebView.
                                return true;
                        }
                });	                       
                
                // The progress dialog shown here is dismissed by the INITIALIZATION_THREAD_SUCCESS
                // or INITIALIZATION_THREAD_FAILURE message.
                customProgressDialog = CustomProgressDialog.getInstance(currentActivity);
				customProgressDialog.show();
				
				// 설정 초기화
				new InitializationThread(currentActivity).start();                                                           
        }

        @Override
        public void onStop(){
            super.onStop();
            
            // 스크롤 위치 저장
            mainContent.loadUrl("javascript:savePosition()");                   

        }       
        
       
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                // Results other than RESULT_OK, such as a user backing out, leave the position and
                // the page unchanged.
                if (resultCode == RESULT_OK) {
                        switch (requestCode) {
                                case BOOK_SELECT_MENU:                                 
                                        // Missing extras fall back to the current values. A result
                                        // that keeps the same book and chapter therefore takes the
                                        // else branch, which only scrolls. Example: reading 5:1
                                        // and choosing 5:12 scrolls to verse 12; choosing 6:3
                                        // reloads the page.
                                        if (commonSettings.book != data.getIntExtra("book", commonSettings.book) || commonSettings.chapter != data.getIntExtra("chapter", commonSettings.chapter)) {
                                                // 권,장 선택하여 넘어가는 경우 해당 내용을 추출해놓는다.                                               
                                                commonSettings.book = data.getIntExtra("book", commonSettings.book);
                                                commonSettings.chapter = data.getIntExtra("chapter", commonSettings.chapter);
                                                commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);
                                                commonSettings.totalChapter = data.getIntExtra("totalChapter", commonSettings.totalChapter);
                                                
                                                // 히스토리에 저장
                                                saveHistory(commonSettings.book, commonSettings.chapter, commonSettings.verse, commonSettings.totalChapter);
                                        
                                                startContentThread();                                  
                                        } 
                                        else {                                        	
                                        	commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);
                                        	// The page is kept; only the verse changes, and
                                        	// verseScrollTo moves the view there.
                                        	mainContent.loadUrl("javascript:verseScrollTo("+commonSettings.verse+")");
                                        } 
                                break;

                                case PREFERENCE_SETTING_MENU:
                                		// 설정 후 돌아오는 경우 내용을 다시 추출                                        
                                        Toast.makeText(currentActivity, getResources().getString(R.string.message11), Toast.LENGTH_SHORT).show();
                                                                                                              
                                        // Preferences are reread and reapplied to the WebView
                                        // before the reload, so the new page is drawn with the new
                                        // settings.
                                        commonSettings.loadDefaultSharedPreferences();
                                        mainContent.setBackgroundColor(Color.parseColor(commonSettings.backgroundColor));                                       
                                        mainContent.setKeepScreenOn(commonSettings.keepScreenOn);
                                        startContentThread();                   

                                break;

                                case SEARCH_MENU:                             
                                		if (commonSettings.book != data.getIntExtra("book", commonSettings.book) || commonSettings.chapter != data.getIntExtra("chapter", commonSettings.chapter)) {
	                                        // 성경검색 이후는 해당 내용을 추출해놓는다.
    	                                    commonSettings.book = data.getIntExtra("book", commonSettings.book);
        	                                commonSettings.chapter = data.getIntExtra("chapter", commonSettings.chapter);
            	                        	commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);
           		                            // The search branch reads no totalChapter extra.
           		                            // countTotalChapter is called instead, and it runs
           		                            // before saveHistory reads
           		                            // commonSettings.totalChapter.
           		                            countTotalChapter();
	                                        
		                                    // 히스토리에 저장
	    	                                saveHistory(commonSettings.book, commonSettings.chapter, commonSettings.verse, commonSettings.totalChapter);
                                        	startContentThread();                             
                                    	}
                                    	else {                                 	
	                                       	commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);	                       	                        
                                        	mainContent.loadUrl("javascript:verseScrollTo("+commonSettings.verse+")");
                                        } 
                                break;

                                // Unlike the other branches, a highlight result always reloads,
                                // even when the book and chapter are unchanged.
                                case HIGHLIGHT_MENU:
                                        // 하이라이트 이후는 해당 내용을 추출해놓는다.
                                        commonSettings.book = data.getIntExtra("book", commonSettings.book);
                                        commonSettings.chapter = data.getIntExtra("chapter", commonSettings.chapter);
                                        commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);
                                        countTotalChapter();

                                        // 히스토리에 저장
                                        saveHistory(commonSettings.book, commonSettings.chapter, commonSettings.verse, commonSettings.totalChapter);
                                        startContentThread();
                                break;

                                // No break here: bookmark results fall through to the history
                                // handling. The bookmark menu item starts its screen with
                                // HISTORY_MENU anyway.
                                case BOOKMARK_MENU:
                                        
                                case HISTORY_MENU:                       
									// This branch takes totalChapter from the result and writes no
									// history entry, so returning to a past position does not add
									// a new one.
									if (commonSettings.book != data.getIntExtra("book", commonSettings.book) || commonSettings.chapter != data.getIntExtra("chapter", commonSettings.chapter)) {
                                        // 책갈피, 히스토리 이후는 해당 내용을 추출해놓는다.
                                        commonSettings.book = data.getIntExtra("book", commonSettings.book);
                                        commonSettings.chapter = data.getIntExtra("chapter", commonSettings.chapter);
                                        commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);
                                        commonSettings.totalChapter = data.getIntExtra("totalChapter", commonSettings.totalChapter);

                                        startContentThread();
                                    } 
                                    else {                                    	
                                       	commonSettings.verse = data.getIntExtra("verse", commonSettings.verse);	                       	                        
                                        mainContent.loadUrl("javascript:verseScrollTo("+commonSettings.verse+")");
                                    }                                                                
                                break;

                                default:
                                break;
                        }
                }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // ret reports whether the key was handled here. Keys that are not handled go to
                // super.onKeyDown.
                boolean ret = false;

                switch (keyCode) {
	                case KeyEvent.KEYCODE_VOLUME_UP: {
	                        // volumeKeyFunction picks the role of the volume keys. "chapterMode"
	                        // turns chapters with up as previous and down as next, "scrollMode"
	                        // pages the WebView, and any other value keeps the system volume
	                        // behaviour.
	                        if (commonSettings.volumeKeyFunction.equals("chapterMode")) {
	                                chapterPrev();
	                                ret = true;
	                        } else if (commonSettings.volumeKeyFunction.equals("scrollMode")) {
	                                mainContent.pageUp(false);
	                                ret = true;
	                        }
	
                        else {
	                                ret = super.onKeyDown(keyCode, event);
	                        }
	                }
	                break;          	
	
	                case KeyEvent.KEYCODE_SEARCH: {
	                        // The search key opens the search screen, debounced with the same 250
	                        // ms check as the menu item. Its result returns to the SEARCH_MENU
	                        // branch.
	                        if (commonSettings.checkDuplicatedClick(250)) {
	                                Intent it = new Intent(BibleandNoteActivity.this, SearchActivity_.class);
	                                startActivityForResult(it, SEARCH_MENU);
	                        }
	                        ret = true;
	                }
	                break;
	
	                case KeyEvent.KEYCODE_VOLUME_DOWN: {
	                        if (commonSettings.volumeKeyFunction.equals("chapterMode")) {
	                                chapterNext();
	                                ret = true;
	                        } else if (commonSettings.volumeKeyFunction.equals("scrollMode")) {
	                                mainContent.pageDown(false);
	                                ret = true;
	                        } else {
	                                ret = super.onKeyDown(keyCode, event);
	                        }
	                }
	                break;
	                
                        // The first back press only arms terminateFlag, shows message04 and
                        // schedules TERMINATE_CHECK. ret stays false and the activity stays open.
                        case KeyEvent.KEYCODE_BACK:
                                // 한번더 누르면 종료 메시지를 띄우고 해당 플래그 설정
                                if (terminateFlag == false) {
                                        terminateFlag = true;

                                        myHandler.sendEmptyMessageDelayed(TERMINATE_CHECK, 2000);
                                        Toast.makeText(currentActivity, getResources().getString(R.string.message04), Toast.LENGTH_SHORT).show();
                                        break;
                                } 

                                // 두번 누른 경우 종료 후 기본 처리로 넘어감
                                currentActivity.finish();

                        default:                                
                                ret = super.onKeyDown(keyCode, event);
                                break;
                }                

                return ret;
        }
             
        /**
         * Moves forward one step, debounced at 500 ms. In history mode the step goes toward index
         * 0 of historyList; otherwise it goes to the next chapter, crossing into the next book
         * after the last chapter.
         */
        private void chapterNext() {
                if (commonSettings.checkDuplicatedClick(500)) {                       
                        if (stateHistory) {                                
                                // At index 0 there is no further entry, so the cursor stays put
                                // and message52 is shown without a reload.
                                if (historyCursor - 1 > -1) {
                                        historyCursor--;
                                        commonSettings.book = historyList.get(historyCursor).getBook();
                                        commonSettings.totalChapter = historyList.get(historyCursor).getTotalChapter();
                                        commonSettings.chapter = historyList.get(historyCursor).getChapter();
                                        commonSettings.verse = historyList.get(historyCursor).getVerse();                                
                                        startContentThread();                                   
                                } else {
                                        Toast.makeText(currentActivity, getResources().getString(R.string.message52), Toast.LENGTH_SHORT).show();
                                }
                        }

                        else {
                                // Example: book 1, chapter 50, totalChapter 50 fails the first
                                // test, so book becomes 2, countTotalChapter runs for it, and
                                // chapter becomes 1. Verse 0 is stored on every chapter change.
                                if (commonSettings.chapter < commonSettings.totalChapter) {
                                        commonSettings.chapter++;
                                        commonSettings.verse = 0;
                                } else if (commonSettings.book < 66){
                                        commonSettings.book++;
                                        countTotalChapter();
                                        commonSettings.chapter = 1;
                                        commonSettings.verse = 0;
                                }                             
                               
                                startContentThread();  
                        }
                }
        }

        /**
         * The mirror image of chapterNext. In history mode the cursor moves toward the end of
         * historyList; otherwise it moves to the previous chapter or to the last chapter of the
         * previous book.
         */
        private void chapterPrev() {
                if (commonSettings.checkDuplicatedClick(500)) {     
                        if (stateHistory) {                                
                                if (historyCursor + 1 < historyList.size()) {
                                        historyCursor++;
                                        commonSettings.book = historyList.get(historyCursor).getBook();
                                        commonSettings.totalChapter = historyList.get(historyCursor).getTotalChapter();
                                        commonSettings.chapter = historyList.get(historyCursor).getChapter();
                                        commonSettings.verse = historyList.get(historyCursor).getVerse();                                
                                        startContentThread();                                  
                                } else {
                                        Toast.makeText(currentActivity, getResources().getString(R.string.message52), Toast.LENGTH_SHORT).show();
                                }
                        }
                        else {
                                if (commonSettings.chapter > 1) {
                                        commonSettings.chapter--;
                                        commonSettings.verse = 0;
                                } else if (commonSettings.book > 1){
                                        commonSettings.book--;
                                        countTotalChapter();
                                        // chapter takes whatever commonSettings.totalChapter holds
                                        // after countTotalChapter has run for the new book, so
                                        // these two lines must stay in this order. Example: from
                                        // book 2, chapter 1, the position moves to book 1 at its
                                        // final chapter.
                                        commonSettings.chapter = commonSettings.totalChapter;
                                        commonSettings.verse = 0;
                                } 
                               
                                // Book 1, chapter 1 is the lower bound; there the position is
                                // unchanged and the same chapter is reloaded.
                                startContentThread();                     
                        }
                }
        }
            
	    /**
	     * This is the single entry for loading content. Each caller sets the commonSettings
	     * position first, and ContentThread is started after the progress dialog is on screen.
	     */
	    private void startContentThread()
	    {	    	
	    	try{
	    		// The instance is fetched again into the field each time, so myHandler's later
	    		// dismiss acts on the dialog shown for this load.
	    		customProgressDialog = CustomProgressDialog.getInstance(currentActivity);
				customProgressDialog.show();	    		
				// If getInstance, show or thread start throws, message02 is shown and no load is
				// started.
				new ContentThread(currentActivity).start();
	    	} catch(Exception e) {	    		
	    		Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
	    	}	    	
	    }
	    
        /**
         * Opens the controller for the current translation file just long enough to run
         * updateChapterCount. There is no try here, so an exception reaches the caller.
         */
        private void countTotalChapter() {           	
        		DataBaseController dataController = DataBaseController.getInstance(currentActivity, commonSettings.currentBibleFile);
                dataController.updateChapterCount();
                dataController.close();
        }
        
        /**
         * Opens the note database only for this one insert. A failure shows message37 and does not
         * stop the navigation that called it.
         */
        private void saveHistory(int BookSave, int ChapterSave, int VerseSave, int totalChapterSave) {
                try {
                        NoteDataBaseController dataController = NoteDataBaseController.getInstance(currentActivity);
                        dataController.insertHistory(BookSave, ChapterSave, VerseSave, totalChapterSave);
                        dataController.close();
                } catch (Exception e) {
                	Toast.makeText(currentActivity, getResources().getString(R.string.message37), Toast.LENGTH_SHORT).show();
                }
        }
                
        /**
         * Handles the bottom-bar buttons. Most cases are debounced with checkDuplicatedClick(250);
         * Prev and Next rely on the 500 ms check inside chapterPrev and chapterNext.
         */
        View.OnClickListener ButtonClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        switch (v.getId()) {
                                case R.id.ListButton: {                                                                             
                                        if (commonSettings.checkDuplicatedClick(250)) {                                      
                                        	// The book list is opened only when external storage
                                        	// is mounted; otherwise message01 is shown.
                                        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {                                        
		                                    	 Intent intent = new Intent(BibleandNoteActivity.this, BookListActivity_.class);
		                                         intent.putExtra("book", commonSettings.book);		                                                                 
			                                     intent.putExtra("chapter", commonSettings.chapter);
				    	                         intent.putExtra("totalChapter", commonSettings.totalChapter);
				                                 intent.putExtra("totalVerse", commonSettings.totalVerse);
				                                 // isBookSelection true marks this as the click path.
				                                 // The long-click listener sends the same extras with
				                                 // false.
				                                 intent.putExtra("isBookSelection", true);	                                         
	    	                                     startActivityForResult(intent, BOOK_SELECT_MENU);   
                                        	}
                                        	else
                                        	{
                                        		Toast.makeText(currentActivity, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
                                        	}
                                        }
                                }                                
                                break;   
                                
                                case R.id.TranslationButton: {                                                                              
                                        if (commonSettings.checkDuplicatedClick(250)) { 
                                        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {                                        
                                        		// The translation dialog lists files from
                                        		// commonSettings.defaultPath, so it also requires
                                        		// mounted storage.
                                        		new TranslationMenuDialog(currentActivity).show();
	    	                                     
                                        	}
                                        	else
                                        	{
                                        		Toast.makeText(currentActivity, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
                                        	} 
                                        }
                                }                                
                                break;   

                                case R.id.PrevButton:
                                    chapterPrev();                              
                                    break;

                                case R.id.NextButton:
                                        chapterNext();
                                        break;

                                case R.id.HistoryButton:
                                        if (commonSettings.checkDuplicatedClick(250)) {                          
                                                // Turning history mode off only swaps the icon and
                                                // flips the flag. The current position stays where
                                                // the history walk left it.
                                                if (stateHistory) {
                                                        ((ImageView) findViewById(R.id.HistoryButton)).setImageResource(R.drawable.icon_history_dark);
                                                        stateHistory = !stateHistory;

                                                        Toast.makeText(currentActivity, getResources().getString(R.string.message40), Toast.LENGTH_SHORT).show();                                        
                                                } else {      
                                                        // Turning history mode on asks for confirmation. The
                                                        // list is loaded inside the OK handler, so
                                                        // cancelling changes nothing.
                                                        new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(commonSettings.getResources().getString(R.string.message39)).setPositiveButton(commonSettings.getResources().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                        // 확인 버튼 클릭시 설정
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                                NoteDataBaseController dataController = NoteDataBaseController.getInstance(currentActivity);
                                                                                historyList = dataController.getHistoryList();
                                                                                dataController.close();
                                                                                
                                                                                // 이동할 히스토리가 있는 경우에만
                                                                                if (historyList.size() > 0) {
                                                                                        historyCursor = 0;                                                      
                                                                                        commonSettings.book = historyList.get(historyCursor).getBook();
                                                                                        commonSettings.totalChapter = historyList.get(historyCursor).getTotalChapter();
                                                                                        commonSettings.chapter = historyList.get(historyCursor).getChapter();
                                                                                        commonSettings.verse = historyList.get(historyCursor).getVerse();                                              

                                                                                        ((ImageView) findViewById(R.id.HistoryButton)).setImageResource(R.drawable.icon_history);
                                                                                        stateHistory = !stateHistory;   
                                                                                        startContentThread();                                                   
                                                                                }

                                                                                else {
                                                                                        Toast.makeText(currentActivity, getResources().getString(R.string.message12), Toast.LENGTH_SHORT).show();
                                                                                }
                                                                        }                                                                              
                                                                }).show();
                                                }
                                        }
                                        break;

                                case R.id.CheckButton:
                                        if (commonSettings.checkDuplicatedClick(250)) {
                                                // The check button opens the verse action dialog
                                                // directly; clicks are blocked while
                                                // INVISIBLE_CHECKMENU has made the button
                                                // unclickable.
                                                new CheckMenuDialog(currentActivity).show();                                    
                                        }
                                        break;                      

                                case R.id.ScrollButton:
                                        // 자동 스크롤 시작/중지 전환
                                        if (commonSettings.checkDuplicatedClick(250)) {
                                        	// Auto-scrolling is kept entirely in the page; each
                                        	// press calls its toggleScroll function.
                                        	mainContent.loadUrl("javascript:toggleScroll()");
                                        }
                                        break;

                                case R.id.MenuButton:
                                        if (commonSettings.checkDuplicatedClick(250)) {                                    
                                                // The menu is opened and closed through myHandler,
                                                // so the icon, the visibility and stateMenu change
                                                // together. Closing also schedules the delayed bar
                                                // check.
                                                if (stateMenu) {                                       
                                                        myHandler.sendEmptyMessage(INVISIBLE_MENU);
                                                } else {
                                                        myHandler.sendEmptyMessage(VISIBLE_MENU);
                                                }
                                        }

                                default:
                                break;
                        }
                }
        };

        /**
         * Long-press variant of the list button. It has no duplicate-click check and sends
         * isBookSelection false.
         */
        View.OnLongClickListener ButtonLongClick = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {		
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {                                        
	            	Intent intent = new Intent(BibleandNoteActivity.this, BookListActivity_.class);
	                 intent.putExtra("book", commonSettings.book);		                                                                 
	                 intent.putExtra("chapter", commonSettings.chapter);
	                 intent.putExtra("totalChapter", commonSettings.totalChapter);
	                 intent.putExtra("totalVerse", commonSettings.totalVerse);    
	                 intent.putExtra("isBookSelection", false);	                                                                                                   	                                    
                	 startActivityForResult(intent, BOOK_SELECT_MENU);
                	
            	}
            	else
            	{
            		Toast.makeText(currentActivity, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
            	}
								
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};
        
        /**
         * Every menu item is debounced with the same check. After any item, including an unmatched
         * id, INVISIBLE_MENU closes the menu.
         */
        View.OnClickListener MenuClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (commonSettings.checkDuplicatedClick(250)) {
                                switch(v.getId()) {
                                        case R.id.noteMenu:
                                                {
                                                Intent it = new Intent(BibleandNoteActivity.this, NoteActivity_.class);
                                                // The note screen is started without a request code,
                                                // so returning from it never reaches
                                                // onActivityResult.
                                                startActivity(it);
                                                }
                                        break;

                                       
                                        case R.id.searchMenu:
                                        {
                                                Intent it = new Intent(BibleandNoteActivity.this, SearchActivity_.class);
                                                startActivityForResult(it, SEARCH_MENU);              
                                        }
                                        break;

                                        case R.id.historyMenu:
                                                {
                                                        Intent it = new Intent(BibleandNoteActivity.this, HistoryActivity_.class);
                                                        startActivityForResult(it, HISTORY_MENU);
                                                }                      

                                        break;

                                        case R.id.highlightMenu:
                                                {
                                                        Intent it = new Intent(BibleandNoteActivity.this, HighlightActivity_.class);
                                                        startActivityForResult(it, HIGHLIGHT_MENU);
                                                }
                                        break;

										case R.id.bookmarkMenu:
                                                {
                                                        Intent it = new Intent(BibleandNoteActivity.this, BookmarkActivity_.class);
                                                        // The bookmark screen uses HISTORY_MENU, so its
                                                        // result goes through the history branch, which
                                                        // compares book and chapter before reloading.
                                                        startActivityForResult(it, HISTORY_MENU);
                                                }
                                        break;
                                        
                                        case R.id.zoomMenu:                                    
                                                // The zoom dialog and the message53 toast appear
                                                // together; the dialog only calls the WebView's
                                                // zoomIn and zoomOut.
                                                new ZoomMenuDialog(currentActivity).show();
                                                Toast.makeText(currentActivity, getResources().getString(R.string.message53), Toast.LENGTH_SHORT).show();
                                        break;

                                        case R.id.viewModeMenu:                                    
                                                // The view mode dialog writes
                                                // commonSettings.viewMode and reloads the chapter
                                                // itself.
                                                new ViewModeMenuDialog(currentActivity).show();
                                        break;

                                        case R.id.settingMenu:
                                                {
                                                        Intent it = new Intent(BibleandNoteActivity.this, PreferenceActivity_.class);
                                                        startActivityForResult(it, PREFERENCE_SETTING_MENU);
                                                }
                                        break;

                                        default:
                                        break;
                                }

                                myHandler.sendEmptyMessage(INVISIBLE_MENU);
                        }
                }
        };
        
                        
        /**
         * Dialog of actions on the selected verses: note, highlight, unhighlight, bookmark, share,
         * copy and deselect. It also holds the helpers that read and clear the selection flags in
         * verseList.
         */
        public class CheckMenuDialog extends Dialog {
                public LinearLayout checkMenuLayout;

                public CheckMenuDialog(Context context) {
                        super(context, R.style.MyDialogTheme);
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        setContentView(R.layout.check_layout);
                        setTitle(null);
                        // A tap outside the dialog cancels it without clearing the selection.
                        setCanceledOnTouchOutside(true);

                        checkMenuLayout = (LinearLayout) findViewById(R.id.checkBox);

                        View.OnClickListener myCheckButtonClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {        
                                	// The duplicate-click check is called once per tap, before the
                                	// try, so it still runs when the action body throws.
                                	boolean checkDuplicatedClick = commonSettings.checkDuplicatedClick(250);

                                    try {
                                            if (checkDuplicatedClick) {                                           
                                                    // The selection is copied into a new list of verse
                                                    // numbers. The unhighlight confirmation below keeps
                                                    // using this copy even after clearSelection has
                                                    // reset verseList.
                                                    ArrayList<Integer> selectedVerseList = getSelectedVerseList();

                                                    switch (v.getId()) {
                                                    case R.id.bookmarkButton:                                           
                                                            try {
                                                                // Only the first selected verse is bookmarked. An
                                                                // empty selection makes get(0) throw, which is
                                                                // caught here and shown as message02.
                                                                new BookmarkDialog(currentActivity, selectedVerseList.get(0)).show();
                                                            } catch (Exception e) {                                        	
                                                            	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                            }                      
                                                    break;

                                                    case R.id.noteButton:
                                                            // 선택한 구절로 노트 작성
                                                            try {
                                                                // The note text is the merged verse text followed by
                                                                // a reference line. Example: book 43, chapter 3 and
                                                                // verses [16, 17] give the text, then a new line and
                                                                // bookTitle[42] + " 3:16-17", then two new lines.
                                                                String verseNumbers = getHyphenatedVerses(selectedVerseList);
                                                                String joinedArrayList = TextUtils.join(",", selectedVerseList);
                                                                DataBaseController dataController = DataBaseController.getInstance(currentActivity, commonSettings.currentBibleFile);
                                                                String textForNote = dataController.getMergedSelectedContents(joinedArrayList, true);
                                                                dataController.close();
                                                                // bookTitle is indexed with book - 1 because book
                                                                // numbers start at 1.
                                                                textForNote += "\n" + commonSettings.bookTitle[commonSettings.book - 1] + " " + commonSettings.chapter + ":" + verseNumbers + "\n\n";

                                                                new NoteDialog(currentActivity, textForNote).show();
                                                            } catch (Exception e) {
                                                            	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                            }
                                                    break;

                                                    case R.id.highlightButton:                                                
                                                            try {
                                                                String hyphenatedVerses = getHyphenatedVerses(selectedVerseList);
                                                                // The verse numbers are joined with commas, for
                                                                // example "16,17", before being passed to
                                                                // getMergedSelectedContents. The highlight passes
                                                                // false as its second argument, while note, share
                                                                // and copy pass true.
                                                                String joinedArrayList = TextUtils.join(",", selectedVerseList);

                                                                // 하이라이트 테이블에 추가
                                                                DataBaseController dataController = DataBaseController.getInstance(currentActivity, commonSettings.currentBibleFile);
                                                                String highlightContent = dataController.getMergedSelectedContents(joinedArrayList, false);                       
                                                                dataController.close();

                                                                NoteDataBaseController noteDataController = NoteDataBaseController.getInstance(currentActivity);
                                                                noteDataController.insertHighlight(commonSettings.book, commonSettings.chapter, selectedVerseList, hyphenatedVerses, highlightContent);                        	
                                                                // After the insert, the page's highlights are
                                                                // replaced by calling setHighlights with the string
                                                                // from getHighlightedVerses, inside single quotes.
                                                                // This runs before the note database is closed.
                                                                mainContent.loadUrl("javascript:setHighlights('" + noteDataController.getHighlightedVerses() + "')");
                                                                noteDataController.close();
                                                                Toast.makeText(currentActivity, getResources().getString(R.string.message21), Toast.LENGTH_SHORT).show();
                                                            } catch (Exception e) {                                   	
                                                            	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                            }

                                                    break;

                                                            case R.id.unhighlightButton:
                                                                    // The confirmation dialog only shows here. Deletion
                                                                    // runs later in its OK handler, after this click
                                                                    // handler has already cleared the selection or
                                                                    // dismissed the action dialog below.
                                                                    new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(getResources().getString(R.string.message51))
                                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                           
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                                try {
                                        	                                            NoteDataBaseController dataController = NoteDataBaseController.getInstance(currentActivity);
                    	                                                                // One delete call per selected verse, all within the
                    	                                                                // current book and chapter. The page highlights are
                    	                                                                // then redrawn once from what remains.
                    	                                                                for(int i=0;i<selectedVerseList.size();i++)
                            	                                                        dataController.deleteHighlightedVerse(commonSettings.book, commonSettings.chapter, selectedVerseList.get(i));
                                    	                                                
                                        	                                            mainContent.loadUrl("javascript:setHighlights('" + dataController.getHighlightedVerses() + "')");
                                            	                                        dataController.close();

                                                	                                    Toast.makeText(currentActivity, getResources().getString(R.string.message22), Toast.LENGTH_SHORT).show();
                                                    	                            } catch (Exception e) {
                                                                                	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                                                }
                                                                        }                                  
                                                            }).show();

                                                            break;

                                                            case R.id.shareButton:
                                                            		// 공유하기 버튼 클릭
                                                                    try {                                                     
                                                                            String verseNumbers = getHyphenatedVerses(selectedVerseList);
                                                                            String joinedArrayList = TextUtils.join(",", selectedVerseList);
                                                                            DataBaseController dataController = DataBaseController.getInstance(currentActivity, commonSettings.currentBibleFile);
                                                                            String textForShare = dataController.getMergedSelectedContents(joinedArrayList, true);
                                                                            dataController.close();                                                                        
                                                                            textForShare += "\n" + commonSettings.bookTitle[commonSettings.book - 1] + " " + commonSettings.chapter + ":" + verseNumbers + "\n\n";

                                                                            // A plain-text ACTION_SEND shown through a chooser
                                                                            // lets the user pick the receiving app. The subject
                                                                            // and title extras are empty strings.
                                                                            Intent share = new Intent(Intent.ACTION_SEND);
                                                                            share.addCategory(Intent.CATEGORY_DEFAULT);
                                                                            share.putExtra(Intent.EXTRA_SUBJECT, "");
                                                                            share.putExtra(Intent.EXTRA_TEXT, textForShare);
                                                                            share.putExtra(Intent.EXTRA_TITLE, "");
                                                                            share.setType("text/plain");
                                                                            startActivity(Intent.createChooser(share, getResources().getString(R.string.shareMenu)));

                                                                    } catch (Exception e) {                                        	
                                                                    	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                                    }

                                                            break;

                                                            case R.id.copyButton:
                                                            		// 복사하기 버튼 클릭
                                                                    try {                               		        	                                                          
                                                                            String verseNumbers = getHyphenatedVerses(selectedVerseList);
                                                                            String joinedArrayList = TextUtils.join(",", selectedVerseList);
                                                                            DataBaseController dataController = DataBaseController.getInstance(currentActivity, commonSettings.currentBibleFile);
                                                                            String textForCopy = dataController.getMergedSelectedContents(joinedArrayList, true);
                                                                            dataController.close();
                                                                            textForCopy += "\n" + commonSettings.bookTitle[commonSettings.book - 1] + " " + commonSettings.chapter + ":" + verseNumbers + "\n\n";

                                                                            ClipboardManager myClipboard;
                                                                            // This is the android.text.ClipboardManager cast of
                                                                            // CLIPBOARD_SERVICE. setText replaces the clipboard
                                                                            // with the same reference-tagged text the note and
                                                                            // share actions build.
                                                                            myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                            myClipboard.setText(textForCopy);                               		        	                                                            
                                                                            Toast.makeText(currentActivity, getResources().getString(R.string.message24), Toast.LENGTH_SHORT).show();

                                                                    } catch (Exception e) {                                   	
                                                                    	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                                                    }

                                                            break;

                                                            default:
                                                            break;
                                                    }

                                                    // 선택해제 버튼을 클릭시 선택해제하고 그 외는 설정에 따라 선택해제
                                                    if (v.getId() == R.id.deselectButton || !commonSettings.keepSelectedVerse) {                                           
                                                            clearSelection();
                                                    }

                                                    // The dialog closes after every handled tap. A throw
                                                    // inside an action's own catch still reaches this
                                                    // line, while one outside those catches skips it.
                                                    dismiss();
                                            }
                                    } catch (Exception e) {                           
                                    	Toast.makeText(currentActivity, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        };

                        checkMenuLayout.findViewById(R.id.noteButton).setOnClickListener(myCheckButtonClick);                           
                        checkMenuLayout.findViewById(R.id.highlightButton).setOnClickListener(myCheckButtonClick);              
                        checkMenuLayout.findViewById(R.id.unhighlightButton).setOnClickListener(myCheckButtonClick);          
                        checkMenuLayout.findViewById(R.id.bookmarkButton).setOnClickListener(myCheckButtonClick);
                        checkMenuLayout.findViewById(R.id.shareButton).setOnClickListener(myCheckButtonClick);                   
                        checkMenuLayout.findViewById(R.id.copyButton).setOnClickListener(myCheckButtonClick);
                        checkMenuLayout.findViewById(R.id.deselectButton).setOnClickListener(myCheckButtonClick);
                }

                                       
               /**
                * Clears the page's selection marks and replaces verseList with totalVerse false
                * flags. Zeroing selectedVerseCount stops the long-click menu, and
                * INVISIBLE_CHECKMENU greys the check button. Exceptions are swallowed.
                */
               public void clearSelection() {
                       try {
                               mainContent.loadUrl("javascript:clearSelections();");
                               // The array is sized from the current chapter's totalVerse, so flag
                               // i stands for verse i + 1 of that chapter.
                               verseList = new boolean[commonSettings.totalVerse];
                               Arrays.fill(verseList, false);            
                               selectedVerseCount = 0;
                               myHandler.sendEmptyMessage(INVISIBLE_CHECKMENU);
                       } catch (Exception e) {
        
                       }
               }
               
               /**
                * Turns the flags into 1-based verse numbers in ascending order. Example: flags
                * true at indexes 0, 1 and 4 give [1, 2, 5]. If verseList is null, or shorter than
                * totalVerse, the exception is swallowed and the verses collected so far are
                * returned.
                */
               public ArrayList<Integer> getSelectedVerseList() {
                       ArrayList<Integer> selectedVerseList = new ArrayList<Integer>();

                       try {
                               for (int i = 0; i < commonSettings.totalVerse; i++) {
                                       if (verseList[i]) {
                                               selectedVerseList.add(i+ 1);
                                       }
                               }
                       } catch (Exception e) {                                
        
                       }

                       return selectedVerseList;
               }

               /**
                * Builds the compact reference for a sorted list: runs become "first-last" and lone
                * verses are separated by commas. Example: [1, 2, 3, 5, 7, 8] gives "1-3,5,7-8". An
                * empty list gives "" and a single verse gives that number.
                */
               public String getHyphenatedVerses(ArrayList<Integer> selectedVerseList) {
                       String selectedVerseText = new String();

                       try {
                               for (int i = 0; i < selectedVerseList.size(); i++) {
                                       if (i == 0) {
                                               selectedVerseText = selectedVerseText + selectedVerseList.get(i);
                                       } else {
                                               if (i + 1 < selectedVerseList.size()) {                                                                                               
                                                       // Middle elements: a lone verse adds ",n", the end
                                                       // of a run adds "-n", and the start of a run adds
                                                       // ",n". A verse inside a run, with neighbours on
                                                       // both sides, matches no branch and adds nothing.
                                                       // Tracing the example, 2 is skipped, 3 adds "-3", 5
                                                       // adds ",5" and 7 adds ",7".
                                                       if ((selectedVerseList.get(i - 1) + 1 != selectedVerseList.get(i)) && (selectedVerseList.get(i + 1) - 1 != selectedVerseList.get(i))) {
                                                               selectedVerseText = selectedVerseText + "," + selectedVerseList.get(i);
                                                       }

                                                        else if ((selectedVerseList.get(i - 1) + 1 == selectedVerseList.get(i)) && (selectedVerseList.get(i + 1) - 1 != selectedVerseList.get(i))) {
                                                               selectedVerseText = selectedVerseText + "-" + selectedVerseList.get(i);
                                                       }

                                                        else if ((selectedVerseList.get(i - 1) + 1 != selectedVerseList.get(i)) && (selectedVerseList.get(i + 1) - 1 == selectedVerseList.get(i))) {
                                                               selectedVerseText = selectedVerseText + "," + selectedVerseList.get(i);
                                                       }                                         
                                               } else {
                                                       // The last element closes a run with "-n" when it
                                                       // follows its predecessor; otherwise it stands alone
                                                       // as ",n". In the example, 8 follows 7 and adds
                                                       // "-8".
                                                       if (selectedVerseList.get(i - 1) + 1 == selectedVerseList.get(i)) {
                                                               selectedVerseText = selectedVerseText + "-" + selectedVerseList.get(i);
                                                       } else {
                                                               selectedVerseText = selectedVerseText + "," + selectedVerseList.get(i);
                                                       }
                                               }
                                       }
                               }
                       } catch (Exception e) {                                

                       }

                       return selectedVerseText;
               }
       }        
        
        /**
         * Lets the user choose the main translation and the comparison translation from the files
         * in commonSettings.defaultPath. Confirming saves both choices to preferences and reloads
         * the chapter.
         */
        public class TranslationMenuDialog extends Dialog {
                public LinearLayout translationMenuLayout;	                	
                public Button currentBibleButton;
                public Button parallelBibleButton; 
                public WheelView comparingTranslationSelect;
                public WheelView defaultTranslationSelect;
	                                        	                 
                public TranslationMenuDialog(Context context) {
                        super(context, R.style.MyDialogTheme);                        
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        setContentView(R.layout.translation_dialog);
                        setTitle(null);
                        setCanceledOnTouchOutside(true);

                        translationMenuLayout = (LinearLayout) findViewById(R.id.translationBox);                   
                        defaultTranslationSelect = (WheelView) translationMenuLayout.findViewById(R.id.defaultTranslationSelect);
                        comparingTranslationSelect = (WheelView) translationMenuLayout.findViewById(R.id.comparingTranslationSelect);                
	                       
                        // Any exception while building the list, such as listFiles returning null
                        // when defaultPath is not a readable directory, is shown as message35 and
                        // leaves the dialog without wheels or button handlers.
                        try {                        	
	                       	// 본문파일 리스트 구성
	        				File FP = new File(commonSettings.defaultPath);			

	        				// 확장자가 있는 파일과 -journal 파일은 필터에서 제외
	        				File[] files = FP.listFiles(new FileFilter() {
	        					// Only names with no dot and no "-journal" suffix are listed.
	        					// Example: "KJV" is kept, while "KJV-journal" and "notes.db" are
	        					// left out.
	        					public boolean accept(File file) {
	        						if ((file.getName().indexOf(".") < 0) && !file.getName().endsWith("-journal")) {
	        							return true;
	        						} else {
	        							return false;
	        						}
	        					}
	        				});

	        				String[] fileList = new String[files.length];
	        							        				
	        				for (int i = 0; i < files.length; i++) {
	        					fileList[i] = files[i].getName();
	        				}
	        				
	        				// Sorting is required for Arrays.binarySearch below. If a saved name
	        				// is absent from the list, binarySearch returns a negative value,
	        				// -(insertion point) - 1, which is passed on to setCurrentItem.
	        				Arrays.sort(fileList);
	        				// One adapter serves both wheels, so both show the same sorted names,
	        				// and the wheel indexes map back into fileList.
	        				ArrayWheelAdapter<String> translationAdapter = new ArrayWheelAdapter<String>(currentActivity, fileList);
	        				translationAdapter.setItemResource(R.layout.wheel_item_layout);
	        				translationAdapter.setItemTextResource(R.id.itemText);
	                                
	        				// Every file is made visible at once, so the wheel height grows with
	        				// the number of translation files.
	        				defaultTranslationSelect.setVisibleItems(fileList.length);
	        				comparingTranslationSelect.setVisibleItems(fileList.length);	        				
	        				defaultTranslationSelect.setViewAdapter(translationAdapter);
	        				comparingTranslationSelect.setViewAdapter(translationAdapter);	                                
	        				
	        				defaultTranslationSelect.setCurrentItem(Arrays.binarySearch(fileList, commonSettings.currentBibleFile));
	        				comparingTranslationSelect.setCurrentItem(Arrays.binarySearch(fileList, commonSettings.comparisonBibleFile));	
	        				
	        				translationMenuLayout.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {

	        		        	@Override
	        					public void onClick(View v) {
	        						// Confirm is debounced at 500 ms, matching chapter navigation,
	        						// because it ends in a reload.
	        						if(commonSettings.checkDuplicatedClick(500))
	        						{	 
	        							SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences(currentActivity);
	        							SharedPreferences.Editor mySettingEditor = mySetting.edit();
	        							
	        							// Preferences are committed and the in-memory settings
	        							// updated before the reload, so ContentThread reads the
	        							// new file names.
	        							mySettingEditor.putString("currentBibleFile", fileList[defaultTranslationSelect.getCurrentItem()]);
		        						mySettingEditor.putString("comparisonBibleFile", fileList[comparingTranslationSelect.getCurrentItem()]);
		        						mySettingEditor.commit();		        						
		        						commonSettings.currentBibleFile = fileList[defaultTranslationSelect.getCurrentItem()];
		        						commonSettings.comparisonBibleFile = fileList[comparingTranslationSelect.getCurrentItem()];	               	
		        						        						        						
		        						// The page's updatePosition runs on the old page before
		        						// the dialog closes and the new content is loaded.
		        						mainContent.loadUrl("javascript:updatePosition()");
		        						dismiss();
		        						startContentThread();		                                        														
	        						}
	        					}		        			
	        		        }); 
	        				
	        				translationMenuLayout.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

	        		        	@Override
	        					public void onClick(View v) {
	        						if(commonSettings.checkDuplicatedClick(500))
	        						{	 	 
		        						// Cancel only closes the dialog; no setting changes.
		        						dismiss();		                                        														
	        						}
	        					}		        			
	        		        }); 

                        } catch (Exception e) {
                        	Toast.makeText(currentActivity, getResources().getString(R.string.message35), Toast.LENGTH_SHORT).show();
                        }
                }       
        }
        
        /**
         * Shows the four view modes, marks the current one, and stores and reloads on a new
         * choice.
         */
        public class ViewModeMenuDialog extends Dialog {
                public LinearLayout linearLayout;

                public ViewModeMenuDialog(Context context) {
                        super(context, R.style.MyDialogTheme);                             
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        setContentView(R.layout.viewmode_dialog);
                        setTitle(null);
                        setCanceledOnTouchOutside(true);

                        linearLayout = (LinearLayout) findViewById(R.id.viewmodeBox);

                        try {
                                // The current mode's button is painted green and disabled, so it
                                // cannot be chosen again. Any viewMode value other than the first
                                // three marks the landscape parallel button.
                                if (commonSettings.viewMode.equals("paragraphView")) {                                	
                                	linearLayout.findViewById(R.id.paragraphViewButton).setBackgroundResource(R.color.green);
                                	linearLayout.findViewById(R.id.paragraphViewButton).setEnabled(false);
                                }

                                else if (commonSettings.viewMode.equals("verseView")) {                                	
                                	linearLayout.findViewById(R.id.verseViewButton).setBackgroundResource(R.color.green);
                                	linearLayout.findViewById(R.id.verseViewButton).setEnabled(false);
                                }

                               else if (commonSettings.viewMode.equals("portraitParallelView")) {                                	
                                	linearLayout.findViewById(R.id.portraitParallelViewButton).setBackgroundResource(R.color.green);
                                	linearLayout.findViewById(R.id.portraitParallelViewButton).setEnabled(false);
                                }

                                else {                                	
                                	linearLayout.findViewById(R.id.landscapeParallelViewButton).setBackgroundResource(R.color.green);
                                	linearLayout.findViewById(R.id.landscapeParallelViewButton).setEnabled(false);
                                }


                                // All four buttons share this listener. A click from an unknown id
                                // keeps the old mode but still dismisses, saves and reloads.
                                View.OnClickListener myViewmodeButtonClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                if (commonSettings.checkDuplicatedClick(250)) {
                                                        switch (v.getId()) {
                                                                case R.id.paragraphViewButton:
                                                                        commonSettings.viewMode = "paragraphView";
                                                                break;

                                                                case R.id.verseViewButton:
                                                                        commonSettings.viewMode = "verseView";
                                                                break;

                                                               case R.id.portraitParallelViewButton:
                                                                        commonSettings.viewMode = "portraitParallelView";
                                                                break;

                                                              case R.id.landscapeParallelViewButton:
                                                              		commonSettings.viewMode = "landscapeParallelView";
                                                              break;

                                                              default:
                                                              break;
                                                        }
                                                        
                                                        // The dialog closes and the page's updatePosition
                                                        // runs before the new mode is saved and the reload
                                                        // starts.
                                                        dismiss();                                                        
                                                        mainContent.loadUrl("javascript:updatePosition()");                                                  	                                                  	                                                  	                                                   

                                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
                                                        // commit writes the preference synchronously, so the
                                                        // "viewMode" key is saved before startContentThread
                                                        // runs.
                                                        sharedPreferences.edit().putString("viewMode", commonSettings.viewMode).commit();
                                                        
                                                        startContentThread();
                                                }
                                        }
                                };

                                linearLayout.findViewById(R.id.paragraphViewButton).setOnClickListener(myViewmodeButtonClick);                                  
                                linearLayout.findViewById(R.id.verseViewButton).setOnClickListener(myViewmodeButtonClick);                              
                                linearLayout.findViewById(R.id.portraitParallelViewButton).setOnClickListener(myViewmodeButtonClick);
                                linearLayout.findViewById(R.id.landscapeParallelViewButton).setOnClickListener(myViewmodeButtonClick);
                        } catch (Exception e) {                       	
                        	Toast.makeText(currentActivity, getResources().getString(R.string.message54), Toast.LENGTH_SHORT).show();
                        }
                }
        }          

        /**
         * Small dialog with zoom-in and zoom-out buttons that act directly on mainContent. Nothing
         * else is stored or reloaded.
         */
        public class ZoomMenuDialog extends Dialog {
                public LinearLayout zoomMenuLayout;

                public ZoomMenuDialog(Context context) {
                        super(context, R.style.MyDialogTheme);
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        setContentView(R.layout.zoom_dialog);
                        setTitle(null);
                        setCanceledOnTouchOutside(true);

                        zoomMenuLayout = (LinearLayout) findViewById(R.id.zoomBox);

                        // Each tap is debounced with checkDuplicatedClick(250) and calls the
                        // WebView's own zoomIn; the page is not reloaded.
                        zoomMenuLayout.findViewById(R.id.zoomInButton).setOnClickListener(new View.OnClickListener() {
                        	@Override
							public void onClick(View v) {
                                if (commonSettings.checkDuplicatedClick(250)) {                                       	                                    	  	
                                	 mainContent.zoomIn();                         	                              	                                                
                                }
                        	}
                        });
	                        
	                    // zoomOut is debounced the same way.
	                    zoomMenuLayout.findViewById(R.id.zoomOutButton).setOnClickListener(new View.OnClickListener() {
	                    	@Override
							public void onClick(View v) {
	                            if (commonSettings.checkDuplicatedClick(250)) {                                       	                                    	  	
	                            	 mainContent.zoomOut();                         	                              	                                                
	                            }
	                    	}
                    });		                        
                }
        }           
}
