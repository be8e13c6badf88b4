/*
 * Runs every read and write of the note database: highlights, reading history, bookmarks, notes,
 * tags and their links, plus version and schema checks used while migrating. getInstance opens one
 * static SQLiteDatabase that every instance method uses, so it must have been called successfully
 * before any query, and close drops both handle and instance. The current book and chapter for
 * highlighted verses come from the shared CommonSettings, not from arguments.
 */
package com.brisavo.bibleandnote.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.datatype.HistoryData;
import com.brisavo.bibleandnote.datatype.TagData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton around one shared static handle to the note database. The tables are made by
 * InitializationThread, which keeps its schema version in PRAGMA user_version (0 on a new file).
 * Methods whose callers catch let errors through; the others ignore errors and return empty
 * values.
 */
public class NoteDataBaseController {
	/**
	 * Set only while a handle is open; close and a failed open set it back to null.
	 */
	private static NoteDataBaseController noteDataBaseController;
	private static SQLiteDatabase sqLiteDatabase;

	/**
	 * Application object read for the database path, the current book and chapter, and the history
	 * length.
	 */
	private static CommonSettings commonSettings;

	private NoteDataBaseController() { }

	/**
	 * Synchronized on the class, the same lock close takes, so opening and closing cannot
	 * interleave.
	 */
	public static synchronized NoteDataBaseController getInstance(Context context) {
		if( noteDataBaseController == null ) {
			// The application context is kept, so the singleton holds no activity.
			commonSettings = (CommonSettings) context.getApplicationContext();
			noteDataBaseController = new NoteDataBaseController();
			try {
				// Closes any handle left from an earlier instance before opening a new one.
				if( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
					sqLiteDatabase.close();
				// The path is defaultPath and noteDatabase joined as they are, with no separator
				// added.
				sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(commonSettings.defaultPath + commonSettings.noteDatabase, null);
			} catch (Exception exception) {
				// The failed instance is returned but not kept, so the next call tries again.
				Log.i("ERROR", "노트 데이터베이스 열기 오류");
				NoteDataBaseController failedController = noteDataBaseController;
				noteDataBaseController = null;
				return failedController;
			}
		}
		return noteDataBaseController;
	}

	// The next getInstance opens the file afresh.
	public void close() {
		synchronized (NoteDataBaseController.class) {
			try {
				if( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
					sqLiteDatabase.close();
			} catch (Exception exception) { }
			// Cleared even if closing threw, so a later getInstance always tries to open again.
			noteDataBaseController = null;
		}
	}

	/**
	 * The caller must close the cursor; SQL errors are thrown.
	 */
	public Cursor selectQuery(String query) {
		return sqLiteDatabase.rawQuery(query, null);
	}

	// Errors are thrown, so a failed migration step keeps its version.
	public void executeQuery(String query) {
		sqLiteDatabase.execSQL(query);
	}

	public int getNoteDataBaseVersion() {
		return sqLiteDatabase.getVersion();
	}

	public void setNoteDataBaseVersion(int version) {
		sqLiteDatabase.setVersion(version);
	}

	public boolean isDefinedSchema(String table) {
		// The table name is bound as a parameter against sqlite_master, so any name can be asked
		// for.
		return DatabaseUtils.longForQuery(sqLiteDatabase, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { table }) > 0;
	}

	public boolean isDefinedSchema(String table, String column) {
		// The table name is put into the SQL text, not bound, so it must be a plain table name;
		// LIMIT 0 reads no rows, yet the cursor still carries the column names.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		// getColumnIndex gives -1 for a column the table lacks.
		boolean defined = cursor.getColumnIndex(column) >= 0;
		cursor.close();
		return defined;
	}

	/**
	 * Highlighted verses of the current chapter as the verse span classes joined by '|', e.g.
	 * "_3_|_4_", or "" when there are none.
	 */
	public String getHighlightedVerses() {
		try {
			// DISTINCT drops verses held by more than one highlight: rows for verses 4, 3 and 4
			// give "_3_|_4_". GROUP_CONCAT over no rows yields NULL, which IFNULL turns into "".
			return DatabaseUtils.stringForQuery(sqLiteDatabase, "SELECT IFNULL(GROUP_CONCAT('_' || verse || '_', '|'), '') FROM (SELECT DISTINCT verse FROM highlighted_verse WHERE book=? AND chapter=? ORDER BY verse)",
					new String[] { "" + commonSettings.book, "" + commonSettings.chapter });
		} catch (Exception exception) { return ""; }
	}

	// The highlight row keeps the first selected verse; each selected verse gets its own row in
	// highlighted_verse, linked to the new highlight.
	public void insertHighlight(int book, int chapter, ArrayList<Integer> verseList, String verses, String content) {
		// An empty verseList throws here, before anything is written.
		sqLiteDatabase.execSQL("INSERT INTO highlight(book, chapter, verse, verses, content) VALUES(?, ?, ?, ?, ?)", new Object[] { book, chapter, verseList.get(0), verses, content });
		for( Integer verse : verseList )
			sqLiteDatabase.execSQL("INSERT INTO highlighted_verse(highlight_id, book, chapter, verse) VALUES((SELECT MAX(id) FROM highlight), ?, ?, ?)", new Object[] { book, chapter, verse });
	}

	// A trigger then removes every highlight that holds this verse.
	public void deleteHighlightedVerse(int book, int chapter, int verse) {
		sqLiteDatabase.execSQL("DELETE FROM highlighted_verse WHERE book=? AND chapter=? AND verse=?", new Object[] { book, chapter, verse });
	}

	public void deleteHighlight(int id) {
		// Errors are ignored, so deleting a missing or failed row is silent.
		try { sqLiteDatabase.execSQL("DELETE FROM highlight WHERE id=?", new Object[] { id }); } catch (Exception exception) { }
	}

	public void cleanHightlight() {
		try { sqLiteDatabase.execSQL("DELETE FROM highlight"); } catch (Exception exception) { }
	}

	public void insertHistory(int book, int chapter, int verse, int totalChapter) {
		// The date is local time as text in the "yyyy-MM-dd HH:mm:ss" form, which sorts as it
		// reads.
		sqLiteDatabase.execSQL("INSERT INTO history(book, chapter, verse, totalchapter, date) VALUES(?, ?, ?, ?, ?)", new Object[] { book, chapter, verse, totalChapter, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
	}

	// Newest first, at most historyNavigationScope entries.
	public ArrayList<HistoryData> getHistoryList() {
		ArrayList<HistoryData> historyList = new ArrayList<HistoryData>();
		try {
			// The LIMIT is bound as text taken from historyNavigationScope.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT id, book, chapter, verse, totalchapter, date FROM history ORDER BY id DESC LIMIT ?", new String[] { "" + commonSettings.historyNavigationScope });
			while( cursor.moveToNext() ) {
				HistoryData historyData = new HistoryData();
				historyData.setId(cursor.getInt(0));
				historyData.setBook(cursor.getInt(1));
				historyData.setChapter(cursor.getInt(2));
				historyData.setVerse(cursor.getInt(3));
				historyData.setTotalChapter(cursor.getInt(4));
				historyData.setDate(cursor.getString(5));
				historyList.add(historyData);
			}
			cursor.close();
		} catch (Exception exception) { }
		return historyList;
	}

	public void deleteHistory(int id) {
		try { sqLiteDatabase.execSQL("DELETE FROM history WHERE id=?", new Object[] { id }); } catch (Exception exception) { }
	}

	public void cleanHistory() {
		try { sqLiteDatabase.execSQL("DELETE FROM history"); } catch (Exception exception) { }
	}

	// The id and title lists have the same order (newest first), so a position indexes both.
	public ArrayList<Integer> getBookmarkIdList() {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT id FROM bookmark ORDER BY id DESC", null);
			while( cursor.moveToNext() )
				idList.add(cursor.getInt(0));
			cursor.close();
		} catch (Exception exception) { }
		return idList;
	}

	public ArrayList<String> getBookmarkTitleList() {
		ArrayList<String> titleList = new ArrayList<String>();
		try {
			// NULL titles come back as "", so the list never holds null.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT IFNULL(title, '') FROM bookmark ORDER BY id DESC", null);
			while( cursor.moveToNext() )
				titleList.add(cursor.getString(0));
			cursor.close();
		} catch (Exception exception) { }
		return titleList;
	}

	public void insertBookmark(int book, int chapter, int verse, int totalChapter, String title) {
		// Unlike insertHistory, errors here are swallowed.
		try { sqLiteDatabase.execSQL("INSERT INTO bookmark(book, chapter, verse, totalchapter, date, title) VALUES(?, ?, ?, ?, ?, ?)", new Object[] { book, chapter, verse, totalChapter, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), title }); } catch (Exception exception) { }
	}

	// Moves the bookmark to the new place and date; the title stays.
	public void updateBookmark(int id, int book, int chapter, int verse, int totalChapter) {
		try { sqLiteDatabase.execSQL("UPDATE bookmark SET book=?, chapter=?, verse=?, totalchapter=?, date=? WHERE id=?", new Object[] { book, chapter, verse, totalChapter, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), id }); } catch (Exception exception) { }
	}

	public void deleteBookmark(int id) {
		try { sqLiteDatabase.execSQL("DELETE FROM bookmark WHERE id=?", new Object[] { id }); } catch (Exception exception) { }
	}

	public void cleanBookmark() {
		try { sqLiteDatabase.execSQL("DELETE FROM bookmark"); } catch (Exception exception) { }
	}

	// The id the next insert into the table gets, 1 when the table has had no rows.
	public int getNextSequence(String table) {
		try {
			// sqlite_sequence holds the highest id handed out by each AUTOINCREMENT table: seq 7
			// gives 8, and no row gives MAX NULL, so 0 + 1 = 1. The catch also returns 1 when
			// sqlite_sequence does not exist yet.
			return (int) DatabaseUtils.longForQuery(sqLiteDatabase, "SELECT IFNULL(MAX(seq), 0) + 1 FROM sqlite_sequence WHERE name=?", new String[] { table });
		} catch (Exception exception) { return 1; }
	}

	public void insertNote(String title, String date, String content) {
		// Errors are thrown so the caller can report a failed save.
		sqLiteDatabase.execSQL("INSERT INTO note(title, date, content) VALUES(?, ?, ?)", new Object[] { title, date, content });
	}

	public void updateNote(int id, String title, String content) {
		sqLiteDatabase.execSQL("UPDATE note SET title=?, content=? WHERE id=?", new Object[] { title, content, id });
	}

	// Triggers remove the note's tag and verse links.
	public void deleteNote(int id) {
		sqLiteDatabase.execSQL("DELETE FROM note WHERE id=?", new Object[] { id });
	}

	/**
	 * Removes every tag link of one note; with insertXrefNoteTag a caller can rebuild the note's
	 * tag set.
	 */
	public void cleanLinkedTag(int noteId) {
		sqLiteDatabase.execSQL("DELETE FROM linked_tag WHERE note_id=?", new Object[] { noteId });
	}

	public void insertXrefNoteTag(int noteId, int tagId) {
		sqLiteDatabase.execSQL("INSERT INTO linked_tag(note_id, tag_id) VALUES(?, ?)", new Object[] { noteId, tagId });
	}

	// Tag names of the note joined by ", " as the tag dialog shows them, or "".
	public String getAppliedTags(int noteId) {
		try {
			// Tags a (id 1) and b (id 2) linked to the note give "a, b"; with no links,
			// GROUP_CONCAT yields NULL and IFNULL turns it into "".
			return DatabaseUtils.stringForQuery(sqLiteDatabase, "SELECT IFNULL(GROUP_CONCAT(name, ', '), '') FROM (SELECT name FROM tag JOIN linked_tag ON tag.id=tag_id WHERE note_id=? ORDER BY tag.id)", new String[] { "" + noteId });
		} catch (Exception exception) { return ""; }
	}

	/**
	 * Every tag in id order, the same order as getTagNameList, checked when the note links it.
	 */
	public ArrayList<TagData> getSelectedTagList(int noteId) {
		ArrayList<TagData> tagList = new ArrayList<TagData>();
		try {
			// EXISTS yields 1 or 0, which becomes the checked state below.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT id, IFNULL(name, ''), EXISTS(SELECT 1 FROM linked_tag WHERE note_id=? AND tag_id=tag.id) FROM tag ORDER BY id", new String[] { "" + noteId });
			while( cursor.moveToNext() ) {
				TagData tagData = new TagData();
				tagData.setId(cursor.getInt(0));
				tagData.setName(cursor.getString(1));
				tagData.setState(cursor.getInt(2) != 0);
				tagList.add(tagData);
			}
			cursor.close();
		} catch (Exception exception) { }
		return tagList;
	}

	// No note has id 0, so every tag comes unchecked.
	public ArrayList<TagData> getTagList() {
		return getSelectedTagList(0);
	}

	public ArrayList<String> getTagNameList() {
		ArrayList<String> nameList = new ArrayList<String>();
		try {
			// Same id order and IFNULL as getSelectedTagList, so position i names the same tag in
			// both lists.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT IFNULL(name, '') FROM tag ORDER BY id", null);
			while( cursor.moveToNext() )
				nameList.add(cursor.getString(0));
			cursor.close();
		} catch (Exception exception) { }
		return nameList;
	}

	public void insertTag(String name) {
		// A failed insert, for example one the schema rejects, is ignored.
		try { sqLiteDatabase.execSQL("INSERT INTO tag(name) VALUES(?)", new Object[] { name }); } catch (Exception exception) { }
	}

	// A trigger removes the tag's links.
	public void deleteTag(int id) {
		// Errors are thrown.
		sqLiteDatabase.execSQL("DELETE FROM tag WHERE id=?", new Object[] { id });
	}
}
