/*
 * Builds the app's settings screen in code and keeps the stored values, the on-screen summaries
 * and the color items in step. onCreate reads the display density, the translation arrays and the
 * default SharedPreferences. createPreferenceFormat then assembles five categories whose items
 * show their current stored values. For the items that register this activity as their change
 * listener, onPreferenceChange puts the new value into the summary; for the theme list it also
 * writes a fixed color set and locks or unlocks the fourteen color items. Color items start a
 * picker activity whose reply comes back through onActivityResult into setColorPreference.
 * Translation files are downloaded on a worker thread that reports to the handler by message code,
 * and the handler shows, advances and closes the progress dialog built in onCreateDialog;
 * downloadFlag, totalSize and downloadedSize are the state these three share.
 */
package com.brisavo.bibleandnote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.brisavo.bibleandnote.colorpicker.ColorPickerPreference;
import com.brisavo.bibleandnote.colorpicker.SuperdryColorPicker;
import com.brisavo.bibleandnote.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Acts as the change listener for most editable items it builds, but not the color pickers, which
 * work through click listeners and activity results. onPreferenceChange treats only the theme list
 * specially; every other listened item just has its summary replaced.
 */
public class PreferenceActivity_ extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * Created by onCreateDialog when showDialog(0) runs, so it stays null until a download first
	 * reaches the progress step. The handler and the cancel button both reach the dialog through
	 * this field.
	 */
	public ProgressDialog mProgress;
	/**
	 * Lets the anonymous listeners below pass the activity as a Context and call setResult on it,
	 * because inside those classes this refers to the listener.
	 */
	public PreferenceActivity_ currentActivity = this;
	/**
	 * Assigned in onCreate before the screen is built. createPreferenceFormat, the download
	 * thread, the delete dialog and translationList all read defaultPath and other keys through
	 * it.
	 */
	public SharedPreferences sharedPreferences;
	/**
	 * A single editor reused by setColorPreference, which commits after every put, so each theme
	 * or picker color is written to storage at once.
	 */
	public SharedPreferences.Editor sharedPreferencesEditor;
    
    // setting variable
    public String[] translationName = null;
    /**
     * Parallel to translationName: the download menu passes one list position to both arrays, so
     * the two resource arrays must have the same length and order.
     */
    public String[] translationLink = null;
    /**
     * Set true when a transfer starts and cleared only by the progress dialog's cancel button. The
     * read loop tests it before each chunk, and if it is false after the loop the partial file is
     * deleted.
     */
    public boolean downloadFlag = false;
    /**
     * The content length the server reports for the current transfer, reset to 0 at each start.
     * The handler divides by it to scale progress to the 0-100 bar.
     */
    public int totalSize=0;
    /**
     * Bytes written so far in the current transfer. The download thread updates it and the handler
     * reads it for the progress bar.
     */
    public int downloadedSize = 0;
    /**
     * The sorted names shown by the management dialog. The delete confirmation indexes it by the
     * tapped row, so it is rebuilt each time that dialog opens and after each finished download.
     */
    public String[] fileList = null;
    /**
     * Screen density in dpi. onCreate fills it in and each color picker item receives it.
     */
    public int dpi = 0;
    
	/**
	 * Order matters here. dpi and sharedPreferences must be set before createPreferenceFormat,
	 * because every picker gets dpi and every item reads its summary from the stored values. The
	 * screen must be installed before findPreference can locate the color items.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dpi
		DisplayMetrics DM = new DisplayMetrics();
		// Fills DM from the default display; only densityDpi is taken from it.
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		dpi = DM.densityDpi;

    	// 기본서적 리스트 생성
    	translationName = getResources().getStringArray(R.array.TranslationNameArray);
    	translationLink = getResources().getStringArray(R.array.TranslationLinkArray);
		
        // The default shared preferences file is the same store the framework writes when an
        // item's change is accepted, so the summaries read here reflect those saved values.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();
        
       	// Builds the whole hierarchy in code and installs it in one call; no XML layout is
       	// inflated for this screen.
       	setPreferenceScreen(createPreferenceFormat());
       	
       	// A missing colorTheme counts as themeCustom, which leaves every color item enabled. With
       	// either fixed theme the fourteen pickers are greyed out, so their colors come only from
       	// the theme, the same state onPreferenceChange produces when the theme changes while the
       	// screen is open.
       	if (sharedPreferences.getString("colorTheme", "themeCustom").equals("themeWhite")
       			|| sharedPreferences.getString("colorTheme", "themeCustom").equals("themeBlack")) { 
       		// 초기설정시 사용자정의가 아닌 경우.
       	    getPreferenceManager().findPreference("textColor").setEnabled(false);
       	    getPreferenceManager().findPreference("parallelTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("backgroundColor").setEnabled(false);
       	    getPreferenceManager().findPreference("highlightColor").setEnabled(false);
       	    getPreferenceManager().findPreference("clickedColor").setEnabled(false);
       	    getPreferenceManager().findPreference("listBackgroundColor").setEnabled(false);
       	    getPreferenceManager().findPreference("listHeaderTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("listContentTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("listFooterTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("noteBackgroundColor").setEnabled(false);
       	    getPreferenceManager().findPreference("noteUnderlineColor").setEnabled(false);
       	    getPreferenceManager().findPreference("noteTitleTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("noteDateTextColor").setEnabled(false);
       	    getPreferenceManager().findPreference("noteTextColor").setEnabled(false);
       	}
	}

	/**
	 * Builds the screen as five categories, each in its own brace block so the local names can be
	 * reused: information, translation data, general behaviour, colors and layout. List, text,
	 * slider and color items get a default plus a summary read from SharedPreferences with that
	 * same default, so the summary shows the live value before any change. Checkboxes show true or
	 * false through their on and off summaries instead.
	 */
	private PreferenceScreen createPreferenceFormat() {
		PreferenceScreen mPreferenceScreen = getPreferenceManager().createPreferenceScreen(this);

		{
			// Information category: two items that only open dialogs and store nothing.
			PreferenceCategory mPreferenceCategory = new PreferenceCategory(this);
			mPreferenceCategory.setTitle(getResources().getString(R.string.settings_activity_information));
			mPreferenceScreen.addPreference(mPreferenceCategory);
			
			// 프로그래머
			Preference mPreference = new Preference(this);
			mPreference.setKey("appDeveloper");
			mPreference.setTitle(getResources().getString(R.string.appDeveloper));
			mPreference.setSummary(getResources().getString(R.string.appDeveloperDetail));
			mPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {
					new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(getResources().getString(R.string.appBlogDetail)).setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Uri intentURL;
							intentURL = Uri.parse("http://app-blog.example");
							
							// Hands the URI to whichever activity handles ACTION_VIEW for it; this
							// screen stays underneath.
							Intent blog_intent = new Intent(android.content.Intent.ACTION_VIEW, intentURL);
							startActivity(blog_intent);
						}
					}).show();
					
					// Returning true marks the click as handled.
					return true;
				}
			});
			mPreferenceCategory.addPreference(mPreference);
			
			// 버전정보
			mPreference = new Preference(this);
			mPreference.setKey("appVersion");
			mPreference.setTitle(getResources().getString(R.string.appVersion));
			// The summary is built from two string resources, the app name and the version text,
			// joined by " Version ".
			mPreference.setSummary(getResources().getString(R.string.app_name) + " Version " + getResources().getString(R.string.app_version));
			mPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {
					new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(getResources().getString(R.string.appMarketDetail)).setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Uri intentURL;
							intentURL = Uri.parse("market://details?id=com.brisavo.bibleandnote");
							
							Intent market_intent = new Intent(android.content.Intent.ACTION_VIEW, intentURL);
							startActivity(market_intent);
						}
					}).show();
					
					return true;
				}
			});
			mPreferenceCategory.addPreference(mPreference);
		}

		{
			// The download and management items are added only if external storage reports
			// MEDIA_MOUNTED at the moment the screen is built. The default path item further down
			// is added either way.
			PreferenceCategory mPreferenceCategory = new PreferenceCategory(this);
			mPreferenceCategory.setTitle(getResources().getString(R.string.settings_activity_bibledata));
			mPreferenceScreen.addPreference(mPreferenceCategory);
			
	        // SDcard mount 여부 판별
	        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
				// 성경파일 다운로드
				Preference mPreference = new Preference(this);
				// A tap first shows an explanatory confirmation, then a list of translationName
				// entries; picking one starts translationDownload with the matching link and name.
				mPreference.setKey("translationDownload");
				mPreference.setTitle(getResources().getString(R.string.translationDownload));
				mPreference.setSummary(getResources().getString(R.string.translationDownloadSummary));
				mPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					public boolean onPreferenceClick(Preference preference) {
						new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(getResources().getString(R.string.translationDownloadDetail)).setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
							// Only the OK button leads on to the list. Closing the confirmation
							// any other way starts nothing.
							public void onClick(DialogInterface dialog, int which) {
								// 다운로드메뉴 선택
								new AlertDialog.Builder(currentActivity)
									.setTitle(getResources().getString(R.string.translationDownload))
									.setItems(translationName, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int position) {

										// position indexes both arrays, so the saved file is named
										// after the display name of the chosen entry.
										translationDownload(translationLink[position], translationName[position]);	
									}
								}).show();
							}
						}).show();
						
						return true;
					}
				});
				mPreferenceCategory.addPreference(mPreference);
				
				// 성경파일 관리
				mPreference = new Preference(this);
				mPreference.setKey("translationManagement");
				mPreference.setTitle(getResources().getString(R.string.translationManagement));
				mPreference.setSummary(getResources().getString(R.string.translationManagementSummary));
	
				// Each click rebuilds fileList from disk, so the rows match the files in
				// defaultPath at that moment, including any just downloaded or deleted.
				mPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					public boolean onPreferenceClick(Preference preference) {
						// 기존서적목록 표시
						fileList = translationList();
						
						new AlertDialog.Builder(currentActivity)
							.setTitle(getResources().getString(R.string.translationManagement))
							.setItems(fileList, new DialogInterface.OnClickListener() {
							// position is final so the nested OK listener can still use it after
							// the list dialog closes; it indexes fileList.
							public void onClick(DialogInterface dialog, final int position) {
								new CustomAlertDialog.Builder(currentActivity, R.style.MyDialogTheme).setMessage(getResources().getString(R.string.translationManagementDetail)).setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
									// A file is deleted only if its name differs, ignoring case,
									// from both the current and the comparison translation keys,
									// each read with its default. For example, tapping KJV while
									// comparisonBibleFile is unset matches the default KJV, so
									// nothing is deleted and message26 is shown instead.
									public void onClick(DialogInterface dialog, int which) {
										// 현재사용중이거나 비교대조서와 같다면 삭제안됨.
								        if (!sharedPreferences.getString("currentBibleFile", "개역한글판").equalsIgnoreCase(fileList[position])
								        		&& !sharedPreferences.getString("comparisonBibleFile", "KJV").equalsIgnoreCase(fileList[position])) {
									    	// File names are appended straight to defaultPath, so
									    	// that value is expected to end with a separator, as
									    	// the default does.
									    	String path = sharedPreferences.getString("defaultPath", Environment.getExternalStorageDirectory() + "/BibleandNote/");
									    	
									    	File file = new File(path + fileList[position]);
									    
									    	// The delete happens as soon as OK is pressed. The
									    	// list already on screen is not refreshed; the next
									    	// click on the item rebuilds it.
									    	file.delete();
									    	
									        Toast.makeText(currentActivity, 
									        		fileList[position] + getResources().getString(R.string.translationManagementComplete), Toast.LENGTH_SHORT).show();
								        } else {
								        	Toast.makeText(currentActivity, 
								        			getResources().getString(R.string.message26), Toast.LENGTH_SHORT).show();
								        }
									}
								}).show();	
							}
						}).show();	
						
						return true;
					}
				});
				mPreferenceCategory.addPreference(mPreference);
	        }
	        
			// 기본 파일경로지정
	        EditTextPreference editTextPreference = new EditTextPreference(this);
	        // Free-text directory where translations are saved and listed. A change takes effect
	        // the next time a listing, delete or download reads defaultPath.
	        editTextPreference.setDialogTitle(getResources().getString(R.string.defaultPath));
	        editTextPreference.setKey("defaultPath");
	        editTextPreference.setDefaultValue(Environment.getExternalStorageDirectory() + "/BibleandNote/");
	        editTextPreference.setTitle(getResources().getString(R.string.defaultPath));
	        // The summary shows the stored path, or the default if none is stored, so the user
	        // sees the directory in effect before editing.
	        editTextPreference.setSummary(sharedPreferences.getString("defaultPath", Environment.getExternalStorageDirectory() + "/BibleandNote/"));
	        // Plain text input class, so the editor accepts any path characters.
	        editTextPreference.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
	        editTextPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(editTextPreference);
		}

		{
			// General category: three checkboxes, three lists and two sliders, all listening
			// through this activity.
			PreferenceCategory mPreferenceCategory = new PreferenceCategory(this);
			mPreferenceCategory.setTitle(getResources().getString(R.string.settings_activity_general));
			mPreferenceScreen.addPreference(mPreferenceCategory);

			// 말씀선택 유지
	        CheckBoxPreference mCheckBoxPreference = new CheckBoxPreference(this);
	        // Checkbox items store a boolean under their key; summaryOn and summaryOff show the
	        // literal true or false.
	        mCheckBoxPreference.setKey("keepSelectedVerse");
	        mCheckBoxPreference.setDefaultValue(false);
	        mCheckBoxPreference.setTitle(getResources().getString(R.string.keepSelectedVerse));
	        mCheckBoxPreference.setSummaryOn("true");
	        mCheckBoxPreference.setSummaryOff("false");
	        // Registering this activity means each toggle also sets RESULT_OK for the launching
	        // screen.
	        mCheckBoxPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mCheckBoxPreference);

	        // 화면꺼짐 방지
	        mCheckBoxPreference = new CheckBoxPreference(this);
	        mCheckBoxPreference.setKey("keepScreenOn");
	        mCheckBoxPreference.setDefaultValue(false);
	        mCheckBoxPreference.setTitle(getResources().getString(R.string.keepScreenOn));
	        mCheckBoxPreference.setSummaryOn("true");
	        mCheckBoxPreference.setSummaryOff("false");
	        mCheckBoxPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mCheckBoxPreference);
	        
	        // 서적명 출력여부
	        mCheckBoxPreference = new CheckBoxPreference(this);
	        mCheckBoxPreference.setKey("printBookTitle");
	        mCheckBoxPreference.setDefaultValue(true);
	        mCheckBoxPreference.setTitle(getResources().getString(R.string.printBookTitle));
	        mCheckBoxPreference.setSummaryOn("true");
	        mCheckBoxPreference.setSummaryOff("false");
	        mCheckBoxPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mCheckBoxPreference);
	        
	        // 네비게이션 단위
	        String[] navigationScopeNameList = {getResources().getString(R.string.chapter), getResources().getString(R.string.verse)};
	        // Entries are the localized labels; entry values are the codes that get stored. The
	        // summary shows the stored code, such as verse, not its label, both here and after a
	        // change.
	        String[] navigationScopeCodeList = {"chapter", "verse"};
			ListPreference mListPreference = new ListPreference(this);
	        mListPreference.setEntries(navigationScopeNameList);
	        mListPreference.setEntryValues(navigationScopeCodeList);
			mListPreference.setDialogTitle(getResources().getString(R.string.navigationScope));
	        mListPreference.setKey("navigationScope");
	        mListPreference.setTitle(getResources().getString(R.string.navigationScope));
	        mListPreference.setSummary(sharedPreferences.getString("navigationScope", "verse"));
	        // The default is used only when nothing is stored under the key yet.
	        mListPreference.setDefaultValue("verse");
	        mListPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mListPreference);
	        
	        // 음량 버튼 기능설정
	        String[] volumeNameList = {getResources().getString(R.string.chapterMode), getResources().getString(R.string.scrollMode), getResources().getString(R.string.none)};
	        // The three codes pair by position with the three labels; a ListPreference requires
	        // both arrays to be the same length.
	        String[] volumeCodeList = {"chapterMode", "scrollMode", "none"};
	        mListPreference = new ListPreference(this);
	        mListPreference.setEntries(volumeNameList);
	        mListPreference.setEntryValues(volumeCodeList);
			mListPreference.setDialogTitle(getResources().getString(R.string.volumeKeyFunction));
	        mListPreference.setKey("volumeKeyFunction");
	        mListPreference.setTitle(getResources().getString(R.string.volumeKeyFunction));
	        mListPreference.setSummary(sharedPreferences.getString("volumeKeyFunction", "chapterMode"));
	        mListPreference.setDefaultValue("chapterMode");
	        mListPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mListPreference);
	        
			// 기본 검색방법
	        String[] searchModeNameList = getResources().getStringArray(R.array.MethodMenuArray);
	        // These codes pair by position with the MethodMenuArray labels, so that resource is
	        // expected to hold three entries in this order.
	        String[] searchModeCodeList = {"exactMode", "andMode", "orMode"};
			mListPreference = new ListPreference(this);
	        mListPreference.setEntries(searchModeNameList);
	        mListPreference.setEntryValues(searchModeCodeList);
			mListPreference.setDialogTitle(getResources().getString(R.string.defaultSearchMethod));
	        mListPreference.setKey("defaultSearchMethod");
	        mListPreference.setTitle(getResources().getString(R.string.defaultSearchMethod));
	        mListPreference.setSummary(sharedPreferences.getString("defaultSearchMethod", "exactMode"));
	        mListPreference.setDefaultValue("exactMode");
	        mListPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mListPreference);
	        
	     	// 기본 기록보관 개수
			SeekBarPreference mSeekBarPreference = new SeekBarPreference(this);
			// Slider defaults are given as strings and the summary reads the value with getString,
			// so whatever this item stores under its key must be a String. The limits for the
			// history count are 1 to 40, with 20 as the default.
			mSeekBarPreference.setTitle(getResources().getString(R.string.historyNavigationScope));
			mSeekBarPreference.setKey("historyNavigationScope");
			mSeekBarPreference.setDefaultValue("20");
			mSeekBarPreference.setMax(40);
			mSeekBarPreference.setMin(1);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("historyNavigationScope", "20"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// 계속적인 스크롤 속도
			mSeekBarPreference = new SeekBarPreference(this);
			// Same pattern as the history slider, with limits 1 to 20 and a default of 1.
			mSeekBarPreference.setTitle(getResources().getString(R.string.autoScrollSpeed));
			mSeekBarPreference.setKey("autoScrollSpeed");
			mSeekBarPreference.setDefaultValue("1");
			mSeekBarPreference.setMax(20);
			mSeekBarPreference.setMin(1);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("autoScrollSpeed", "1"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
		}
		
		{
			// Color category: the theme list first, then fourteen picker items. onCreate and
			// onPreferenceChange look these items up by key, so any key changed here must also
			// change in both of those places.
			PreferenceCategory mPreferenceCategory = new PreferenceCategory(this);
			mPreferenceCategory.setTitle(getResources().getString(R.string.settings_activity_color));
			mPreferenceScreen.addPreference(mPreferenceCategory);

			// 테마 색상설정
	        String[] themeNameList = {getResources().getString(R.string.themeWhite), getResources().getString(R.string.themeBlack), getResources().getString(R.string.themeCustom)};
	        // These are the stored theme codes. onCreate and onPreferenceChange compare against
	        // these exact strings, so renaming one means changing it in those places too.
	        String[] themeCodeList = {"themeWhite", "themeBlack", "themeCustom"};
			ListPreference mListPreference = new ListPreference(this);
	        mListPreference.setEntries(themeNameList);
	        mListPreference.setEntryValues(themeCodeList);
			mListPreference.setDialogTitle(getResources().getString(R.string.colorTheme));
	        mListPreference.setKey("colorTheme");
	        mListPreference.setTitle(getResources().getString(R.string.colorTheme));
	        mListPreference.setSummary(sharedPreferences.getString("colorTheme", "themeCustom"));
	        // Matches the fallback onCreate uses, so a first run starts in custom mode with every
	        // picker enabled.
	        mListPreference.setDefaultValue("themeCustom");
	        mListPreference.setOnPreferenceChangeListener(this);
	        mPreferenceCategory.addPreference(mListPreference);
	        
			// 바탕색
			ColorPickerPreference mColorPickerPreference = new ColorPickerPreference(this);
			// Every color item follows one pattern: key, hex default, a summary holding the stored
			// hex text, dpi, a swatch parsed from that summary, and a click listener that opens
			// the picker. The summary doubles as the current value, so it must always be a string
			// Color.parseColor accepts, such as #ffffff.
			mColorPickerPreference.setKey("backgroundColor");
			mColorPickerPreference.setDefaultValue("#ffffff");
			mColorPickerPreference.setTitle(getResources().getString(R.string.backgroundColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("backgroundColor", "#ffffff"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			Preference.OnPreferenceClickListener mOnclick = new Preference.OnPreferenceClickListener() {
				// The color is read from the summary at click time, not captured here, so once
				// setColorPreference updates the summary the picker opens on the new color.
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("backgroundColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("backgroundColor")
							.getSummary()));
				}
			};
			// Color items get no change listener; their values are written only through
			// setColorPreference.
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
			
			// 글자색
			mColorPickerPreference = new ColorPickerPreference(this);
			// Same pattern as backgroundColor; this default is also the value themeWhite writes,
			// while themeBlack writes #cacaca.
			mColorPickerPreference.setKey("textColor");
			mColorPickerPreference.setDefaultValue("#000000");
			mColorPickerPreference.setTitle(getResources().getString(R.string.textColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("textColor", "#000000"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("textColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("textColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// 병렬 글자색
			mColorPickerPreference = new ColorPickerPreference(this);
			// #6c6c6c is also what both fixed themes write, so this color does not change between
			// themes.
			mColorPickerPreference.setKey("parallelTextColor");
			mColorPickerPreference.setDefaultValue("#6c6c6c");
			mColorPickerPreference.setTitle(getResources().getString(R.string.parallelTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("parallelTextColor", "#6c6c6c"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("parallelTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("parallelTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
			
			// 하이라이트 색
			mColorPickerPreference = new ColorPickerPreference(this);
			// themeBlack writes #223344 here in place of this default.
			mColorPickerPreference.setKey("highlightColor");
			mColorPickerPreference.setDefaultValue("#ffdddd");
			mColorPickerPreference.setTitle(getResources().getString(R.string.highlightColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("highlightColor", "#ffdddd"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("highlightColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("highlightColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
			
			// 클릭시색
			mColorPickerPreference = new ColorPickerPreference(this);
			// Both fixed themes write #98B820, the same as this default.
			mColorPickerPreference.setKey("clickedColor");
			mColorPickerPreference.setDefaultValue("#98B820");
			mColorPickerPreference.setTitle(getResources().getString(R.string.clickedColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("clickedColor", "#98B820"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("clickedColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("clickedColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
			
			// listBackgroundColor
			mColorPickerPreference = new ColorPickerPreference(this);
			// themeBlack switches this to #000000. The list header, content and footer colors that
			// follow also have darker black-theme values.
			mColorPickerPreference.setKey("listBackgroundColor");
			mColorPickerPreference.setDefaultValue("#FFFFFF");
			mColorPickerPreference.setTitle(getResources().getString(R.string.listBackgroundColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("listBackgroundColor", "#FFFFFF"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("listBackgroundColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("listBackgroundColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// listHeaderTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("listHeaderTextColor");
			mColorPickerPreference.setDefaultValue("#606060");
			mColorPickerPreference.setTitle(getResources().getString(R.string.listHeaderTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("listHeaderTextColor", "#606060"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("listHeaderTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("listHeaderTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// listContentTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("listContentTextColor");
			mColorPickerPreference.setDefaultValue("#777777");
			mColorPickerPreference.setTitle(getResources().getString(R.string.listContentTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("listContentTextColor", "#777777"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("listContentTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("listContentTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// listFooterTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("listFooterTextColor");
			mColorPickerPreference.setDefaultValue("#999999");
			mColorPickerPreference.setTitle(getResources().getString(R.string.listFooterTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("listFooterTextColor", "#999999"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("listFooterTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("listFooterTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// noteBackgroundColor
			mColorPickerPreference = new ColorPickerPreference(this);
			// Both fixed themes leave the five note colors at these defaults. Of the main and list
			// colors, only parallel text and clicked keep the same value in both themes.
			mColorPickerPreference.setKey("noteBackgroundColor");
			mColorPickerPreference.setDefaultValue("#FFFFFF");
			mColorPickerPreference.setTitle(getResources().getString(R.string.noteBackgroundColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("noteBackgroundColor", "#FFFFFF"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("noteBackgroundColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("noteBackgroundColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
			
			// noteUnderlineColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("noteUnderlineColor");
			mColorPickerPreference.setDefaultValue("#ffffff");
			mColorPickerPreference.setTitle(getResources().getString(R.string.noteUnderlineColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("noteUnderlineColor", "#ffffff"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("noteUnderlineColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("noteUnderlineColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// noteTitleTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("noteTitleTextColor");
			mColorPickerPreference.setDefaultValue("#8FB1CF");
			mColorPickerPreference.setTitle(getResources().getString(R.string.noteTitleTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("noteTitleTextColor", "#8FB1CF"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("noteTitleTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("noteTitleTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// noteDateTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("noteDateTextColor");
			mColorPickerPreference.setDefaultValue("#6A6A6A");
			mColorPickerPreference.setTitle(getResources().getString(R.string.noteDateTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("noteDateTextColor", "#6A6A6A"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("noteDateTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("noteDateTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);

			// noteTextColor
			mColorPickerPreference = new ColorPickerPreference(this);
			mColorPickerPreference.setKey("noteTextColor");
			mColorPickerPreference.setDefaultValue("#909090");
			mColorPickerPreference.setTitle(getResources().getString(R.string.noteTextColor));
			mColorPickerPreference.setSummary(sharedPreferences.getString("noteTextColor", "#909090"));
			mColorPickerPreference.setDpi(dpi);

			// 현재설정색 보여주기 위해서
			mColorPickerPreference.setColor( Color.parseColor((String)mColorPickerPreference.getSummary()) );

			// 클릭시 컬러피커 대화창 팝업
			mOnclick = new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// 색변경 대화창.
					return onColorPreferenceClick("noteTextColor", 
							Color.parseColor((String) getPreferenceManager()
							.findPreference("noteTextColor")
							.getSummary()));
				}
			};
			mColorPickerPreference.setOnPreferenceClickListener(mOnclick);
			mPreferenceCategory.addPreference(mColorPickerPreference);
		}

		{
			// Layout category: integer sliders for sizes, spacing and padding, plus one floating
			// point slider for the note line height.
			PreferenceCategory mPreferenceCategory = new PreferenceCategory(this);
			mPreferenceCategory.setTitle(getResources().getString(R.string.settings_activity_layout));
			mPreferenceScreen.addPreference(mPreferenceCategory);

			// 텍스트 크기
			SeekBarPreference mSeekBarPreference = new SeekBarPreference(this);
			// Main text size slider with limits 10 to 50 and a default of 16. The value is read
			// back as text, for example "16".
			mSeekBarPreference.setTitle(getResources().getString(R.string.textSize));
			mSeekBarPreference.setKey("textSize");
			mSeekBarPreference.setDefaultValue("16");
			mSeekBarPreference.setMax(50);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
					
			mSeekBarPreference.setSummary(sharedPreferences.getString("textSize", "16"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// 글자간 거리
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.letterSpacing));
			mSeekBarPreference.setKey("letterSpacing");
			// This slider goes below zero, with limits -10 to 10 and a default of -1, so the
			// stored value may be a negative string such as "-1".
			mSeekBarPreference.setDefaultValue("-1");
			mSeekBarPreference.setMax(10);
			mSeekBarPreference.setMin(-10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("letterSpacing", "-1"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
				
			// 단어간 거리
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.wordSpacing));
			mSeekBarPreference.setKey("wordSpacing");
			mSeekBarPreference.setDefaultValue("3");
			mSeekBarPreference.setMax(20);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("wordSpacing", "3"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
			
			// 줄간격
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.lineHeight));
			// Line and verse spacing and the four paddings all share limits 0 to 100; only their
			// defaults differ.
			mSeekBarPreference.setKey("lineHeight");
			mSeekBarPreference.setDefaultValue("25");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("lineHeight", "25"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
			
			// 구절간 거리
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.verseHeight));
			mSeekBarPreference.setKey("verseHeight");
			mSeekBarPreference.setDefaultValue("20");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("verseHeight", "20"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
			
			// 내부 상단여백
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.paddingTop));
			mSeekBarPreference.setKey("paddingTop");
			mSeekBarPreference.setDefaultValue("20");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("paddingTop", "20"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// 내부 하단여백
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.paddingBottom));
			mSeekBarPreference.setKey("paddingBottom");
			mSeekBarPreference.setDefaultValue("20");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("paddingBottom", "20"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
			
			// 내부 우측여백
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.paddingRight));
			mSeekBarPreference.setKey("paddingRight");
			mSeekBarPreference.setDefaultValue("10");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("paddingRight", "10"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
			
			// 내부 좌측여백
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.paddingLeft));
			mSeekBarPreference.setKey("paddingLeft");
			mSeekBarPreference.setDefaultValue("10");
			mSeekBarPreference.setMax(100);
			mSeekBarPreference.setMin(0);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("paddingLeft", "10"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// listHeaderTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.listHeaderTextSize));
			// The list and note size sliders follow the same pattern with their own limits. For
			// example, the list header size runs from 10 to 30 with a default of 16.
			mSeekBarPreference.setKey("listHeaderTextSize");
			mSeekBarPreference.setDefaultValue("16");
			mSeekBarPreference.setMax(30);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("listHeaderTextSize", "16"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// listContentTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.listContentTextSize));
			mSeekBarPreference.setKey("listContentTextSize");
			mSeekBarPreference.setDefaultValue("14");
			mSeekBarPreference.setMax(30);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("listContentTextSize", "14"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// listFooterTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.listFooterTextSize));
			mSeekBarPreference.setKey("listFooterTextSize");
			mSeekBarPreference.setDefaultValue("14");
			mSeekBarPreference.setMax(30);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("listFooterTextSize", "14"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
	
			// noteTitleTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.noteTitleTextSize));
			mSeekBarPreference.setKey("noteTitleTextSize");
			mSeekBarPreference.setDefaultValue("26");
			mSeekBarPreference.setMax(50);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("noteTitleTextSize", "26"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
	        
			// noteDateTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.noteDateTextSize));
			mSeekBarPreference.setKey("noteDateTextSize");
			mSeekBarPreference.setDefaultValue("14");
			mSeekBarPreference.setMax(50);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("noteDateTextSize", "14"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);
	        
			// noteTextSize
			mSeekBarPreference = new SeekBarPreference(this);
			mSeekBarPreference.setTitle(getResources().getString(R.string.noteTextSize));
			mSeekBarPreference.setKey("noteTextSize");
			mSeekBarPreference.setDefaultValue("16");
			mSeekBarPreference.setMax(50);
			mSeekBarPreference.setMin(10);
			mSeekBarPreference.setOnPreferenceChangeListener(this);
			mSeekBarPreference.setSummary(sharedPreferences.getString("noteTextSize", "16"));
	        mPreferenceCategory.addPreference(mSeekBarPreference);

			// noteLineHeight
			FloatingPointSeekBarPreference mFloatingPointSeekBarPreference = new FloatingPointSeekBarPreference(this);
			// A fractional value with limits 1.0 to 10.0. It is read back with getString, so it is
			// kept as text such as 1.3.
			mFloatingPointSeekBarPreference.setTitle(getResources().getString(R.string.noteLineHeight));
			mFloatingPointSeekBarPreference.setKey("noteLineHeight");
			mFloatingPointSeekBarPreference.setDefaultValue("1.3");
			mFloatingPointSeekBarPreference.setMax(10.0F);
			mFloatingPointSeekBarPreference.setMin(1.0F);
			mFloatingPointSeekBarPreference.setOnPreferenceChangeListener(this);
			mFloatingPointSeekBarPreference.setSummary(sharedPreferences.getString("noteLineHeight", "1.3"));
	        mPreferenceCategory.addPreference(mFloatingPointSeekBarPreference);
		}
		
		// Returned unattached; onCreate installs it with setPreferenceScreen.
		return mPreferenceScreen;
	}

	/**
	 * Called before the framework saves newValue; returning true lets it be saved. For the theme
	 * list, white and black each write fourteen colors through setColorPreference and disable
	 * those items, while any other value re-enables them and leaves the colors as they are. Every
	 * accepted change then puts the new value's text in the summary and marks the result OK.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A reference comparison against the item found by key. It works because the screen holds
		// one item for each key.
		if (preference == getPreferenceManager().findPreference("colorTheme")) {
			if ((newValue.toString()).equals("themeWhite")) {
				// Each color is committed at once and its item disabled. The white values equal
				// the defaults used when the items are built, so choosing white restores the
				// starting colors.
				setColorPreference("textColor", "#000000");
	       	    getPreferenceManager().findPreference("textColor").setEnabled(false);
	       	    
				setColorPreference("parallelTextColor", "#6c6c6c");
	       	    getPreferenceManager().findPreference("parallelTextColor").setEnabled(false);
	       	    
				setColorPreference("backgroundColor", "#ffffff");
	       	    getPreferenceManager().findPreference("backgroundColor").setEnabled(false);
				
				setColorPreference("highlightColor", "#ffdddd");
	       	    getPreferenceManager().findPreference("highlightColor").setEnabled(false);
	       	    
				setColorPreference("clickedColor", "#98B820");
	       	    getPreferenceManager().findPreference("clickedColor").setEnabled(false);
	       	    
				setColorPreference("listBackgroundColor", "#FFFFFF");
	       	    getPreferenceManager().findPreference("listBackgroundColor").setEnabled(false);
	       	    
				setColorPreference("listHeaderTextColor", "#606060");
	       	    getPreferenceManager().findPreference("listHeaderTextColor").setEnabled(false);
	       	    
				setColorPreference("listContentTextColor", "#777777");
	       	    getPreferenceManager().findPreference("listContentTextColor").setEnabled(false);
	       	    
				setColorPreference("listFooterTextColor", "#999999");
	       	    getPreferenceManager().findPreference("listFooterTextColor").setEnabled(false);
	       	    
				setColorPreference("noteBackgroundColor", "#FFFFFF");
	       	    getPreferenceManager().findPreference("noteBackgroundColor").setEnabled(false);
	       	    
				setColorPreference("noteUnderlineColor", "#ffffff");
	       	    getPreferenceManager().findPreference("noteUnderlineColor").setEnabled(false);
	       	    
				setColorPreference("noteTitleTextColor", "#8FB1CF");
	       	    getPreferenceManager().findPreference("noteTitleTextColor").setEnabled(false);
	       	    
				setColorPreference("noteDateTextColor", "#6A6A6A");
	       	    getPreferenceManager().findPreference("noteDateTextColor").setEnabled(false);
	       	    
				setColorPreference("noteTextColor", "#909090");
	       	    getPreferenceManager().findPreference("noteTextColor").setEnabled(false);
          	} else if ((newValue.toString()).equals("themeBlack")) {
          		// Black theme: for example, backgroundColor becomes #000000 and textColor #cacaca,
          		// while the parallel, clicked and note colors keep the white values.
          		setColorPreference("textColor", "#cacaca");
	       	    getPreferenceManager().findPreference("textColor").setEnabled(false);
	       	    
				setColorPreference("parallelTextColor", "#6c6c6c");
	       	    getPreferenceManager().findPreference("parallelTextColor").setEnabled(false);
	       	    
				setColorPreference("backgroundColor", "#000000");
	       	    getPreferenceManager().findPreference("backgroundColor").setEnabled(false);
				
				setColorPreference("highlightColor", "#223344");
	       	    getPreferenceManager().findPreference("highlightColor").setEnabled(false);
	       	    
				setColorPreference("clickedColor", "#98B820");
	       	    getPreferenceManager().findPreference("clickedColor").setEnabled(false);
	       	    
				setColorPreference("listBackgroundColor", "#000000");
	       	    getPreferenceManager().findPreference("listBackgroundColor").setEnabled(false);
	       	    
				setColorPreference("listHeaderTextColor", "#333333");
	       	    getPreferenceManager().findPreference("listHeaderTextColor").setEnabled(false);
	       	    
				setColorPreference("listContentTextColor", "#555555");
	       	    getPreferenceManager().findPreference("listContentTextColor").setEnabled(false);
	       	    
				setColorPreference("listFooterTextColor", "#444444");
	       	    getPreferenceManager().findPreference("listFooterTextColor").setEnabled(false);
	       	    
				setColorPreference("noteBackgroundColor", "#FFFFFF");
	       	    getPreferenceManager().findPreference("noteBackgroundColor").setEnabled(false);
	       	    
				setColorPreference("noteUnderlineColor", "#ffffff");
	       	    getPreferenceManager().findPreference("noteUnderlineColor").setEnabled(false);
	       	    
				setColorPreference("noteTitleTextColor", "#8FB1CF");
	       	    getPreferenceManager().findPreference("noteTitleTextColor").setEnabled(false);
	       	    
				setColorPreference("noteDateTextColor", "#6A6A6A");
	       	    getPreferenceManager().findPreference("noteDateTextColor").setEnabled(false);
	       	    
				setColorPreference("noteTextColor", "#909090");
	       	    getPreferenceManager().findPreference("noteTextColor").setEnabled(false);
          	} else {
          		// themeCustom re-enables the pickers without resetting them, so editing starts
          		// from the colors of the theme last applied.
          		getPreferenceManager().findPreference("textColor").setEnabled(true);
          		getPreferenceManager().findPreference("parallelTextColor").setEnabled(true);
          		getPreferenceManager().findPreference("backgroundColor").setEnabled(true);
          		getPreferenceManager().findPreference("highlightColor").setEnabled(true);
          	    getPreferenceManager().findPreference("clickedColor").setEnabled(true);
          	    getPreferenceManager().findPreference("listBackgroundColor").setEnabled(true);
          	    getPreferenceManager().findPreference("listHeaderTextColor").setEnabled(true);
          	    getPreferenceManager().findPreference("listContentTextColor").setEnabled(true);
          	    getPreferenceManager().findPreference("listFooterTextColor").setEnabled(true);
          	    getPreferenceManager().findPreference("noteBackgroundColor").setEnabled(true);
          	    getPreferenceManager().findPreference("noteUnderlineColor").setEnabled(true);
          	    getPreferenceManager().findPreference("noteTitleTextColor").setEnabled(true);
          	    getPreferenceManager().findPreference("noteDateTextColor").setEnabled(true);
          	    getPreferenceManager().findPreference("noteTextColor").setEnabled(true);
          	}
		}
		
		// For list items this shows the stored code, such as chapterMode, rather than the label;
		// for the path and the sliders it shows the value as text.
		preference.setSummary(newValue.toString());
    	// Sets RESULT_OK with the launching intent as this activity's result, so leaving after any
    	// accepted change reports OK.
    	currentActivity.setResult(RESULT_OK, currentActivity.getIntent());
		// true accepts the change; returning false would keep the old value in storage.
		return true;
	}

	/**
	 * Writes a hex color under prefKey, commits it at once, and copies it into the item's summary
	 * and swatch; later clicks read the color from that summary. prefKey must name an item on the
	 * current screen that is a ColorPickerPreference, because the item is cast to that type.
	 */
	public void setColorPreference(String prefKey, String color) {
		sharedPreferencesEditor.putString(prefKey, color).commit();
		getPreferenceManager().findPreference(prefKey).setSummary(color);
		((ColorPickerPreference) getPreferenceManager().findPreference(prefKey)).setColor(Color.parseColor(color));
	}
	
	/**
	 * Starts the picker activity with the key and current color as extras under request code 1.
	 * The key travels through the picker so onActivityResult knows which item to update. Returns
	 * true to mark the click handled.
	 */
	private boolean onColorPreferenceClick(String prefKey, int prefColor) {
		// 컬러피커 띄워주는 함수 호출.
		Intent mSuperdryColorPickerIntent = new Intent(currentActivity, SuperdryColorPicker.class);
		// These extra names must match the ones onActivityResult reads back.
		mSuperdryColorPickerIntent.putExtra("SelectedKey", prefKey); 
		mSuperdryColorPickerIntent.putExtra("SelectedColor", prefColor);
		startActivityForResult(mSuperdryColorPickerIntent, 1);
		return true;
	}

	/**
	 * Only resultCode is checked; request code 1 is the only request this screen starts for a
	 * result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// The picker is expected to send SelectedKey back and return the chosen color as an
			// int under SelectedColor.
			if (extras != null) {
				// 해당색변경
				String SelectedKey = extras.getString("SelectedKey");
				// Drops the first two hex digits, the alpha byte, to get a #rrggbb string. For
				// example, 0xFF336699 becomes ff336699, then 336699, and is stored as #336699.
				String SelectedColor = "#" + Integer.toHexString(extras.getInt("SelectedColor")).substring(2);
				
				// Commits the color and refreshes its summary and swatch, then marks the result OK
				// as onPreferenceChange does.
				setColorPreference(SelectedKey, SelectedColor);
				currentActivity.setResult(RESULT_OK, currentActivity.getIntent());
			}
		}
	}
	
    /**
     * Copies fileAddress to defaultPath plus fileName on a new thread so the UI thread is not
     * blocked. Every outcome is reported to the handler as a message code, because this thread
     * must not touch views.
     */
    private void translationDownload(final String fileAddress, final String fileName) {
		// Create a new thread.
		Thread myThread = new Thread(new Runnable() {
			public void run() {
				// Declared outside the try so the IOException branch can close whatever was opened
				// and remove a partial file.
				File downloadingMediaFile = null;
				InputStream inputStream = null;
				FileOutputStream fileOutput = null;
				// Setting the flag true at each start clears a cancel left over from an earlier
				// transfer.
				try {
					// 성경파일 다운로드
					downloadFlag = true;
					// The counters reset for each transfer, so a second download starts its
					// progress at zero.
					totalSize = 0;
					downloadedSize = 0;
					URL url = new URL(fileAddress);
					// openConnection does not contact the server yet; connect below does.
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					if (null != urlConnection) {
						// remote 서버 접속
						urlConnection.connect();
						// Only HTTP 200 goes on; any other code closes the connection and reports
						// failure code 1.
						if ( 200 == urlConnection.getResponseCode() ) {
							// The target directory is read from storage at download time, so a
							// path changed after the screen opened is used here.
							downloadingMediaFile = new File(sharedPreferences.getString("defaultPath", Environment.getExternalStorageDirectory() + "/BibleandNote/") + fileName);
							// An existing file with the same name is never overwritten; code 3
							// reports that it is already there, and nothing is read.
							if ( !downloadingMediaFile.exists() ) {
								// progress 표시
								handler.sendEmptyMessage(99);
			
								// Message 99 is sent before any chunk, and the handler processes
								// messages in order, so the dialog exists before the first
								// progress update arrives.
								inputStream = urlConnection.getInputStream();
								// The output file is created only after the exists check, so an
								// existing file is never truncated.
								fileOutput = new FileOutputStream(downloadingMediaFile);
		
								// getting file length
								totalSize = urlConnection.getContentLength();
								
								// Create a buffer...
								byte[] buffer = new byte[1024];
								// Reads at most 1024 bytes per call.
								int bufferLength = 0; 
								
								// The flag is tested before each read, so a cancel takes effect at
								// the next chunk boundary. read returns -1 at end of stream, which
								// also ends the loop.
								while ( downloadFlag && ((bufferLength = inputStream.read(buffer)) > 0) ) { 
									fileOutput.write(buffer, 0, bufferLength);
									// For example, after 200 full chunks downloadedSize is 204800;
									// with totalSize at 409600, the next progress message sets the
									// bar to 50.
									downloadedSize+=bufferLength;
									
									// progress 업데이트
									handler.sendEmptyMessage(100);
								}
							
								// Both streams are closed before the outcome is decided, so a
								// cancelled file can be deleted.
								inputStream.close();
								fileOutput.close();
			
								// Still true means the loop stopped at end of stream, and code 0
								// refreshes the list and closes the dialog.
								if ( downloadFlag ) {
									handler.sendEmptyMessage(0);
								} else { // 다운로드 취소
									// On cancel the incomplete file is removed, so a later attempt
									// does not hit the exists check and get skipped with code 3.
									downloadingMediaFile.delete();
									
									handler.sendEmptyMessage(2);
								}
							} else { // 파일이미 존재
								handler.sendEmptyMessage(3);
							}
					        // Reached after both the download and the already-present case, so the
					        // connection is closed either way.
					        urlConnection.disconnect();
						} else {
							urlConnection.disconnect();
							// Connection-level failures share code 1 with transfers that break
							// off.
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A broken transfer closes its streams, drops the partial file and is reported
					// as a failure, so the next attempt downloads it again.
					try { if (fileOutput != null) fileOutput.close(); } catch (IOException closeError) { }
					try { if (inputStream != null) inputStream.close(); } catch (IOException closeError) { }
					if (fileOutput != null) downloadingMediaFile.delete();
					handler.sendEmptyMessage(1);
				}
			}
		});
		// Starts at once and no reference to the thread is kept; clearing downloadFlag is the only
		// way this code stops it.
		myThread.start();
	}
	
    /**
     * Created while the activity is built, so handleMessage runs on the UI thread. The download
     * thread only sends codes here because it may not touch views. Codes: 99 show progress, 100
     * update it, 0 finished, 1 connection, HTTP or transfer failure, 2 cancelled, 3 file already
     * present.
     */
    final Handler handler = new Handler() {
        // Runs on the UI thread; the Javadoc above lists the meaning of each code.
        public void handleMessage(Message msg) {
            // Only msg.what is used, so any other state comes from the shared fields.
            switch (msg.what) {
            	// Refreshes fileList first so the management dialog can include the new file, then
            	// closes and discards the progress dialog.
            	case 0:
            		{
            			// 서적목록 갱신
            			fileList = translationList();
            			
    	                mProgress.dismiss();
    	                // removeDialog drops the cached managed dialog, so the next showDialog(0)
    	                // goes through onCreateDialog and builds a fresh bar starting at 0.
    	                removeDialog(0);
    	                
    	                Toast.makeText(currentActivity, 
    	                		getResources().getString(R.string.downloadSuccess), Toast.LENGTH_SHORT).show();
            		}
	                break;
	            case 1:
	                // Closes the progress dialog of a transfer that broke off.
	                if (mProgress != null) mProgress.dismiss();
	                removeDialog(0);
	                Toast.makeText(currentActivity, 
	                		getResources().getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
	                break;
	            // By the time this arrives, the thread has already deleted the partial file.
	            case 2:
	            	// 취소버튼
	                mProgress.dismiss();
	                removeDialog(0);
	                
	                Toast.makeText(currentActivity, 
	                		getResources().getString(R.string.downloadCancel), Toast.LENGTH_SHORT).show();
	                break;
	            // No dialog is shown before this code is sent, so a toast is all that is needed.
	            case 3:
	                Toast.makeText(currentActivity, 
	                		getResources().getString(R.string.downloadPass), Toast.LENGTH_SHORT).show();
	                break;
	            case 99:
	                // Managed dialog: the first call runs onCreateDialog(0), and later calls reuse
	                // the cached dialog until removeDialog(0).
	                showDialog(0);
	                break;
	            case 100:
	            	// Integer percent: 51200 of 204800 bytes gives 5120000 / 204800 = 25.
	            	// Multiplying before dividing keeps partial progress from rounding to 0; the
	            	// product fits in an int while downloadedSize stays under about 21 million
	            	// bytes.
	            	mProgress.setProgress((downloadedSize*100)/totalSize);
	            	break;
            }
        }
    };
    
    /**
     * Builds the managed dialogs. Only id 0 is handled: a horizontal 0-100 progress bar with a
     * cancel button, also stored in mProgress for the handler.
     */
    protected Dialog onCreateDialog(int id) {
		switch(id) {
	        case 0:
	            // A new ProgressDialog is built whenever the cache is empty; the handler removes
	            // it after each finished, failed or cancelled transfer.
	            mProgress = new ProgressDialog(currentActivity);
	            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            mProgress.setMessage(getResources().getString(R.string.nowDownloading));
	            // Not cancelable by the back key or by taps outside, so the cancel button is the
	            // only way to stop the download from this dialog.
	            mProgress.setCancelable(false);
	            // A maximum of 100 matches the percent computed for message 100.
	            mProgress.setMax(100);
	            mProgress.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {                
	                // Only clears the flag. The download thread sees it before its next read,
	                // deletes the partial file and sends code 2.
	                public void onClick(DialogInterface dialog, int which) {
	                	// CANCEL 버튼
	                	downloadFlag = false;
	                }
	            });
	            break;
		}
		return mProgress;
    }
    
    /**
     * Lists the entries in defaultPath whose name has no dot and does not end with -journal,
     * sorted by name. For example, KJV is kept while KJV-journal and notes.txt are dropped.
     * Returns null when nothing matches or the listing fails, and a failure also shows message38.
     */
    private String[] translationList() {
        String[] mFileList = null;
		try {
	        // Uses the same default as the download and delete code, so all three look in one
	        // directory.
	        String path = sharedPreferences.getString("defaultPath", Environment.getExternalStorageDirectory() + "/BibleandNote/");
	        File FP = new File(path);
	        // listFiles returns null when the path is not a readable directory. The length check
	        // below then throws, and the catch shows the toast.
	        File[] filearray = FP.listFiles(new FileFilter() {
	            public boolean accept(File f) {
	                // . 이 포함되거나 -journal 로 끝나면 제외 
	                return (f.getName().indexOf(".") < 0 
	                		&& !f.getName().endsWith("-journal"));
	            }
	        });
	        if (filearray.length > 0) {
		        mFileList = new String[filearray.length];
		        for (int i=0;i<filearray.length;i++) {
		        	mFileList[i] = filearray[i].getName();
		        }
		        // Sorting makes the dialog order independent of the order the file system lists
		        // entries.
		        Arrays.sort(mFileList);
	        }
		} catch (Exception e) {
            // Both callers, the management click and handler code 0, run on the UI thread, so
            // showing a toast here is allowed.
            Toast.makeText(currentActivity, 
            		getResources().getString(R.string.message38), Toast.LENGTH_SHORT).show();
		}
        
        // null when no entry matched or the listing failed.
        return mFileList;
    }
}
