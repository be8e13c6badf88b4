/*
 * Gives process-wide access to a SQLite file at CommonSettings.defaultPath plus the given name,
 * with one open database held in static fields. getInstance must run first: it builds the helper
 * and opens the database, and every query helper then goes through the static sqLiteDatabase.
 * close releases both, so the next getInstance reopens. The helpers build SQL by joining strings
 * with the current book and chapter from CommonSettings. They swallow errors and return null,
 * partial results or -1 instead of throwing.
 */
package com.brisavo.bibleandnote.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brisavo.bibleandnote.CommonSettings;

public class DataBaseController extends SQLiteOpenHelper {
	/**
	 * Singleton; the bible_db name from the first successful call stays in use until close clears
	 * it.
	 */
	private static DataBaseController dataBaseController;
	private static SQLiteDatabase sqLiteDatabase;
	
	/**
	 * Application object; it is set in getInstance before the constructor runs, because the
	 * constructor reads defaultPath from it.
	 */
	private static CommonSettings commonSettings;
	
	private DataBaseController(Context context, String bible_db) {
		// Version 1 with empty onCreate and onUpgrade, so this helper creates and changes no
		// tables itself.
		super(context, commonSettings.defaultPath+bible_db, null, 1);
	}
	
	public static final DataBaseController getInstance(Context context, String bible_db) {
		if( dataBaseController == null ) {
			commonSettings = (CommonSettings) context.getApplicationContext();
			
			dataBaseController = new DataBaseController(context, bible_db);
			
			try {
				// A database left open from an earlier instance is closed before the new one
				// replaces it.
				if( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
					sqLiteDatabase.close();
				sqLiteDatabase = dataBaseController.getWritableDatabase();
			} catch (Exception exception) {
				// If opening fails, a log line is written and the instance is still returned, but
				// it is not kept, so the next call tries to open again.
				Log.i("ERROR", "데이터베이스 열기 오류");
				DataBaseController failedController = dataBaseController;
				dataBaseController = null;
				return failedController;
			}
		}
		return dataBaseController;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int arg1, int arg2) {
		
	}
	
	@Override
	public void close() {
		try {
			// Clearing the static instance makes the next getInstance build a fresh helper and
			// reopen the file.
			if( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
				sqLiteDatabase.close();
			if( dataBaseController != null )
				dataBaseController = null;
		} catch (Exception exception) {
			Log.i("ERROR", "데이터베이스 닫기 오류");
		}
	}
	
	public Cursor selectQuery(String query) {
		Cursor cursor = null;
		// Returns null on failure; the methods below then fail on the null cursor inside their own
		// try, and their catch handles it.
		try { cursor = sqLiteDatabase.rawQuery(query , null ); } catch( Exception exception ) { }
		return cursor;
	}
	
	public void executeQuery(String query) {
		// Errors are dropped, so a failed statement leaves no trace.
		try { sqLiteDatabase.execSQL( query ); } catch( Exception exception ) { }
	}
	
	/**
	 * Sets commonSettings.totalChapter to the highest chapter stored for commonSettings.book; on
	 * any error the old value stays.
	 */
	public void updateChapterCount() {
    	try {
    		//선택한 권의 장 정보를 얻음
            Cursor cursor = dataBaseController.selectQuery("select max(chapter) from bible where book="+commonSettings.book);
            cursor.moveToNext(); commonSettings.totalChapter = cursor.getInt(0);
            cursor.close();
    	} catch (Exception exception) {
    		Log.i("ERROR", "데이터베이스 오류");
    	}
    }
	
	public String[] getSelectedContents(int verseSelectedCount, String verseString) {
		String[] contents = new String[verseSelectedCount];
		Cursor cursor = null;
		try {
            // verseString is placed inside IN (...) as a comma-separated list. Slots without a
            // matching row stay null. Rows beyond verseSelectedCount end the loop through the
            // catch, which closes the cursor and returns what was filled.
            cursor = dataBaseController.selectQuery("SELECT content FROM bible WHERE book="+commonSettings.book+" AND chapter="+commonSettings.chapter+" AND verse IN ("+verseString+")");
            int arrayNum = 0;
            while( cursor.moveToNext() ){
            	// Strips anything between angle brackets and turns line separators into spaces:
            	// "<b>In</b> the\nbeginning" becomes "In the beginning" when the separator is
            	// "\n".
            	contents[arrayNum++] = cursor.getString(0).replaceAll("\\<.*?\\>", "").replaceAll(System.getProperty("line.separator"), " ");
            }
            cursor.close();
		} catch (Exception exception) {
			if( cursor != null ) cursor.close();
			return contents;
		}
		return contents;
	}
	
	public String getMergedSelectedContents(String verseString, boolean needChapter_Verse) {
		String mergedString = "";
		try {
            Cursor cursor = dataBaseController.selectQuery("SELECT verse, content FROM bible WHERE book="+commonSettings.book+" AND chapter="+commonSettings.chapter+" AND verse IN ("+verseString+")");
            while( cursor.moveToNext() ){
            	if( needChapter_Verse )
            		mergedString += cursor.getInt(0)+"　";
            	mergedString += cursor.getString(1).replaceAll("\\<.*?\\>", "").replaceAll(System.getProperty("line.separator"), " ")+"\n";
            }
            cursor.close();
		} catch (Exception exception) {
			return mergedString;
		}
		return mergedString;
	}
	
	public void dropSearchResultView() {
		try {
			// A missing view makes the statement fail, and executeQuery absorbs that.
			dataBaseController.executeQuery("DROP VIEW result");
		} catch( Exception exception ) { }
	}
	
	/**
	 * Replaces the view named result with the given SELECT, so later queries can read from result.
	 */
	public void createSearchResultView(String query) {
		try {
			dataBaseController.dropSearchResultView();
			dataBaseController.executeQuery("CREATE VIEW result AS "+query);
		} catch (Exception exception) { }
	}
	
	public int getNumberOfRows(String query) {
		// -1 means the query failed; 0 is a valid empty result.
		int count = -1;
		try {
			Cursor cursor = dataBaseController.selectQuery(query);
			count = cursor.getCount(); cursor.close();
		} catch (Exception exception) { count = -1; }
		return count;
	}
}
