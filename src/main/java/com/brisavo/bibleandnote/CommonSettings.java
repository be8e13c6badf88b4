/*
 * Holds the app-wide reading position, display, list, note, Bible-file and behaviour settings as
 * public fields that other code reads and writes directly. The constructor fills every field with
 * a built-in default. onCreate then overrides those defaults with whatever the default
 * SharedPreferences store, loads the book title array and records the display density. getPixels
 * and checkDuplicatedClick are small helpers that rely on that density and on a shared last-click
 * timestamp.
 */
package com.brisavo.bibleandnote;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class CommonSettings extends Application {

    // 성경 책 이름 목록
    String[] bookTitle;

    // 노트 데이터베이스 변수
    public final String noteDatabase = "noteDatabase.db";
    public final int noteDatabaseVersion = 1;

    public final int BibleVersion = 1;

    // 독서 기록을 위한 변수들
    public int book;
    public int chapter;
    public int verse;

    public int totalChapter;
    /**
     * loadDefaultSharedPreferences never reads totalVerse, so it keeps 31 unless other code
     * assigns it.
     */
    public int totalVerse;

    // 창 설정 앱 전체 적용을 위한 변수 - 기본값
    public String colorTheme,
            textColor,
            parallelTextColor,
            backgroundColor,
            highlightColor,
            clickedColor;

    public int textSize,
            lineHeight,
            verseHeight,
            letterSpacing,
            wordSpacing,
            paddingTop,
            paddingBottom,
            paddingRight,
            paddingLeft;

    public String listBackgroundColor, listHeaderTextColor, listContentTextColor,
            listFooterTextColor;

    public int listHeaderTextSize, listContentTextSize, listFooterTextSize;

    public String noteBackgroundColor, noteUnderlineColor, noteTitleTextColor, noteDateTextColor, noteTextColor;
    public int noteTitleTextSize, noteDateTextSize, noteTextSize;
    public float noteLineHeight;

    public String viewMode;

    // 개역개정 외 성경 설정을 위한 변수들
    public String currentBibleFile,
            comparisonBibleFile,
            historyString,
            defaultPath;

    public boolean keepSelectedVerse, keepScreenOn, printBookTitle;

    public String navigationScope, volumeKeyFunction;

    // 기타 설정을 위한 변수들
    public String defaultSearchMethod;
    public int historyNavigationScope, autoScrollSpeed;

    float displayScale;

    /**
     * These values are the fallbacks for loadDefaultSharedPreferences: each getter there passes
     * the current field as its default, so a key missing from preferences keeps the value set
     * here.
     */
    public CommonSettings() {

        /**변수 초기값 지정*/
        book = 1;
        chapter = 1;
        verse = 0;
        totalChapter = 50;
        totalVerse = 31;

        viewMode = "portraitParallelView";

        // 창 설정 화면을 위한 초기값 설정
        // 색상 관련 sharedPreference는 String로만 저장하도록 되어있다.
        colorTheme = "themeCustom";
        textColor = "#000000";
        parallelTextColor = "#6C6C6C";
        backgroundColor = "#ffffff";
        highlightColor = "#ffdddd";
        clickedColor = "#98B820";

        textSize = 16;
        lineHeight = 25;
        verseHeight = 20;
        letterSpacing = -1;
        wordSpacing = 3;
        paddingTop = 20;
        paddingBottom = 20;
        paddingRight = 10;
        paddingLeft = 10;

        // 목록 색상 테마

        listBackgroundColor = "#ffffff";
        listHeaderTextColor = "#606060";
        listContentTextColor = "#777777";
        listFooterTextColor = "#999999";

        listHeaderTextSize = 16;
        listContentTextSize = 14;
        listFooterTextSize = 14;


        // 노트 색상 및 폰트 테마
        noteBackgroundColor = "#ffffff";
        noteUnderlineColor = "#ffffff";
        noteTitleTextColor = "#8FB1CF";
        noteDateTextColor = "#6A6A6A";
        noteTextColor = "#909090";

        noteTitleTextSize = 26;
        noteDateTextSize = 14;
        noteTextSize = 16;

        noteLineHeight = 1.3f;

        // 기본 성경 경로 초기값
        currentBibleFile = "개역한글판";
        comparisonBibleFile = "KJV";
        historyString = null;
        // Computed once when the Application object is constructed, as the external storage
        // directory plus a folder ending in a slash; a stored "defaultPath" preference replaces
        // it.
        defaultPath = Environment.getExternalStorageDirectory() + "/BibleandNote/";

        // 설정값 초기 설정
        keepSelectedVerse = false;
        keepScreenOn = false;
        printBookTitle = true;

        navigationScope = "verse";
        volumeKeyFunction = "chapterMode";
        defaultSearchMethod = "exactMode";
        historyNavigationScope = 20;
        autoScrollSpeed = 1;
    }

    @Override
    public void onCreate() {

        // super.onCreate runs before anything that uses this object as a Context. displayScale is
        // assigned last, so getPixels returns 0 until onCreate has finished.
        super.onCreate();

        // 현재 창 설정값을 sharedPreference에서 읽어오기
        loadDefaultSharedPreferences();

        // 스트링 리소스 불러오기
        bookTitle  = getResources().getStringArray(R.array.BookListArray);

        // 화면 크기 배율 알아내기 용도
        displayScale = getResources().getDisplayMetrics().density;
    }

    /**
     * Scales a value given for a density of 1.5 to the real density, truncating the result; for
     * example 30 at density 2.0 gives 30 / 1.5 * 2 = 40, and at density 1.5 it gives 30.
     */
    public int getPixels(int pixel) {

        return (int) ( pixel / 1.5f * displayScale);

    }

    /**
     * Starts at construction time, so a check made within intervalTime milliseconds of app start
     * returns false.
     */
    long lastAction = System.currentTimeMillis();

    /**
     * Returns true and moves lastAction to now only when more than intervalTime ms have passed; a
     * rejected call leaves lastAction alone. With intervalTime 500 and lastAction 1000, a call at
     * 1400 returns false and a call at 1600 returns true and sets lastAction to 1600.
     */
    public boolean checkDuplicatedClick(int intervalTime) {

        if(System.currentTimeMillis() - lastAction > intervalTime) {
            lastAction = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Can be called again to re-read settings after they change, because the current field values
     * serve as defaults for any missing key. Numeric display, list, note and navigation settings
     * are stored as strings and parsed here, so a stored value that is not a number makes
     * Integer.valueOf or Float.valueOf throw NumberFormatException.
     */
    public void loadDefaultSharedPreferences() {

        SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences( this );

        // 독서 위치 읽기
        book = mySetting.getInt("book", book);
        chapter = mySetting.getInt("chapter", chapter);
        verse = mySetting.getInt("verse", verse);
        totalChapter = mySetting.getInt("totalChapter", totalChapter);

        // 창 설정 sharedPreference 읽기
        // 색상 관련 sharedPreference는 String로만 저장하도록 되어있다.
        colorTheme = mySetting.getString("colorTheme", colorTheme);
        textColor = mySetting.getString("textColor", textColor);
        parallelTextColor = mySetting.getString("parallelTextColor", parallelTextColor);
        backgroundColor = mySetting.getString("backgroundColor", backgroundColor);
        highlightColor = mySetting.getString("highlightColor", highlightColor);
        clickedColor = mySetting.getString("clickedColor", clickedColor);

        // The default is turned into a string first, so a missing key parses back to the current
        // value, such as "16" giving 16.
        textSize = Integer.valueOf(mySetting.getString("textSize", String.valueOf(textSize)));
        lineHeight = Integer.valueOf(mySetting.getString("lineHeight", String.valueOf(lineHeight)));
        verseHeight = Integer.valueOf(mySetting.getString("verseHeight", String.valueOf(verseHeight)));
        letterSpacing = Integer.valueOf(mySetting.getString("letterSpacing", String.valueOf(letterSpacing)));
        wordSpacing = Integer.valueOf(mySetting.getString("wordSpacing", String.valueOf(wordSpacing)));
        paddingTop = Integer.valueOf(mySetting.getString("paddingTop", String.valueOf(paddingTop)));
        paddingBottom = Integer.valueOf(mySetting.getString("paddingBottom", String.valueOf(paddingBottom)));
        paddingRight = Integer.valueOf(mySetting.getString("paddingRight", String.valueOf(paddingRight)));
        paddingLeft = Integer.valueOf(mySetting.getString("paddingLeft", String.valueOf(paddingLeft)));

        // 목록 색상 테마

        listBackgroundColor= mySetting.getString("listBackgroundColor", listBackgroundColor);
        listHeaderTextColor = mySetting.getString("listHeaderTextColor", listHeaderTextColor);
        listContentTextColor = mySetting.getString("listContentTextColor", listContentTextColor);
        listFooterTextColor = mySetting.getString("listFooterTextColor", listFooterTextColor);

        listHeaderTextSize = Integer.valueOf(mySetting.getString("listHeaderTextSize",
                String.valueOf(listHeaderTextSize)));
        listContentTextSize = Integer.valueOf(mySetting.getString("listContentTextSize",
                String.valueOf(listContentTextSize)));
        listFooterTextSize = Integer.valueOf(mySetting.getString("listFooterTextSize",
                String.valueOf(listFooterTextSize)));

        // 노트 색상 및 폰트 테마
        noteBackgroundColor = mySetting.getString("noteBackgroundColor", noteBackgroundColor);
        noteUnderlineColor = mySetting.getString("noteUnderlineColor", noteUnderlineColor);
        noteTitleTextColor = mySetting.getString("noteTitleTextColor", noteTitleTextColor);
        noteDateTextColor = mySetting.getString("noteDateTextColor", noteDateTextColor);
        noteTextColor = mySetting.getString("noteTextColor", noteTextColor);

        noteTitleTextSize = Integer.valueOf(mySetting.getString("noteTitleTextSize", String.valueOf(noteTitleTextSize)));
        noteDateTextSize = Integer.valueOf(mySetting.getString("noteDateTextSize", String.valueOf(noteDateTextSize)));
        noteTextSize = Integer.valueOf(mySetting.getString("noteTextSize", String.valueOf(noteTextSize)));

        // Parsed as a float, so a stored "1.3" becomes 1.3f.
        noteLineHeight = Float.valueOf(mySetting.getString("noteLineHeight", String.valueOf(noteLineHeight)));

        // 화면 전환 설정 읽기
        viewMode = mySetting.getString("viewMode", viewMode);

        // 기본 성경 설정 읽기
        currentBibleFile = mySetting.getString("currentBibleFile", currentBibleFile);
        comparisonBibleFile = mySetting.getString("comparisonBibleFile", comparisonBibleFile);
        // getString returns the default when the key is missing, so historyString stays null until
        // a history has been saved.
        historyString = mySetting.getString("historyString", historyString);

        defaultPath = mySetting.getString("defaultPath", defaultPath);

        // 설정 읽기
        keepSelectedVerse = mySetting.getBoolean("keepSelectedVerse", keepSelectedVerse);
        keepScreenOn = mySetting.getBoolean("keepScreenOn", keepScreenOn);
        printBookTitle = mySetting.getBoolean("printBookTitle", printBookTitle);

        navigationScope = mySetting.getString("navigationScope", navigationScope);
        volumeKeyFunction = mySetting.getString("volumeKeyFunction", volumeKeyFunction);
        defaultSearchMethod = mySetting.getString("defaultSearchMethod", defaultSearchMethod);
        // Both values are saved as strings like the sizes above and are parsed to int here.
        historyNavigationScope = Integer.valueOf(mySetting.getString("historyNavigationScope",
                String.valueOf(historyNavigationScope)));
        autoScrollSpeed = Integer.valueOf(mySetting.getString("autoScrollSpeed",String.valueOf(autoScrollSpeed)));

    }
}
