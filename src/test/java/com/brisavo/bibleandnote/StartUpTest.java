/*
 * Starts the reader on a fresh or prepared data directory and checks what start-up leaves behind.
 * That covers the two bible database files, the preference keys recording which files are
 * installed and chosen, the note database schema and the first page shown. Tests prepare files
 * directly with SQLite through execute before TestSupport.startApp, and read results back through
 * count, which opens each file read-only. Every path is built from the application's defaultPath.
 */
package com.brisavo.bibleandnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** Start-up: bible extraction, note database creation and migration, the first chapter. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * The Robolectric application is the app's CommonSettings, whose defaultPath locates every
     * database these tests open.
     */
    private final CommonSettings settings = (CommonSettings) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

    @Test
    public void firstStartShowsGenesisOneInBothTranslations() throws Exception {
        BibleandNoteActivity activity = TestSupport.startApp();

        assertEquals("창세기 1장", ((Button) activity.findViewById(R.id.ListButton)).getText().toString());
        assertEquals("개역한글판\nKJV", ((Button) activity.findViewById(R.id.TranslationButton)).getText().toString());
        String page = TestSupport.page(activity);
        assertTrue(page, page.contains("1 태초에 하나님이 천지를 창조하시니라\nIn the beginning God created the heaven and the earth."));
        // Genesis 1 has 31 verses, each shown as one line that starts with its number and a space,
        // while the comparison lines have no number; any other count means verses are missing or
        // duplicated.
        assertEquals(31, Arrays.stream(page.split("\n")).filter(line -> line.matches("\\d+ .*")).count());
    }

    @Test
    public void bibleFilesAreExtractedOnFirstStartAndAgainOnlyForAnOldMarker() throws Exception {
        TestSupport.startApp();
        for (String file : new String[] { "개역한글판", "KJV" })
            assertEquals(file, 31, count(settings.defaultPath + file, "SELECT COUNT(*) FROM bible WHERE book=1 AND chapter=1"));
        assertEquals("2.9.5", prefs.getString("defaultTranslationVersion", null));
        assertEquals("개역한글판", prefs.getString("currentBibleFile", null));
        assertEquals("KJV", prefs.getString("comparisonBibleFile", null));

        // A second start keeps the files as they are.
        execute(settings.defaultPath + "KJV", "UPDATE bible SET content='changed' WHERE book=1 AND chapter=1 AND verse=1");
        assertTrue(TestSupport.page(TestSupport.startApp()).contains("\nchanged\n"));

        // An older marker extracts both again and resets the chosen translations.
        prefs.edit().putString("defaultTranslationVersion", "2.9.4")
                .putString("currentBibleFile", "KJV").putString("comparisonBibleFile", "KJV").commit();
        String page = TestSupport.page(TestSupport.startApp());
        assertTrue(page, page.contains("1 태초에 하나님이 천지를 창조하시니라\nIn the beginning God created"));
        assertEquals("2.9.5", prefs.getString("defaultTranslationVersion", null));
        assertEquals("개역한글판", prefs.getString("currentBibleFile", null));
        assertEquals("KJV", prefs.getString("comparisonBibleFile", null));
    }

    @Test
    public void newNoteDatabaseGetsEveryTableAndTriggerAtVersionTwo() throws Exception {
        TestSupport.startApp();

        String noteDb = settings.defaultPath + "noteDatabase.db";
        assertEquals(2, count(noteDb, "PRAGMA user_version"));
        for (String table : new String[] { "note", "highlight", "highlighted_verse", "tag", "linked_tag", "history", "bookmark", "linked_note" })
            assertEquals(table, 1, count(noteDb, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + table + "'"));
        for (String trigger : new String[] { "delete_note", "delete_tag", "delete_highlight", "delete_highlighted_verse", "delete_note_link" })
            assertEquals(trigger, 1, count(noteDb, "SELECT COUNT(*) FROM sqlite_master WHERE type='trigger' AND name='" + trigger + "'"));
    }

    @Test
    public void oldNoteDatabaseTurnsFavoritesIntoHighlightsAndKeepsTags() throws Exception {
        // The directory must exist before SQLite can create a file in it, because the app has not
        // run yet.
        new File(settings.defaultPath).mkdirs();
        String noteDb = settings.defaultPath + "noteDatabase.db";
        // Builds the old schema with user_version left at 0: favorites stored per verse, tags with
        // a tag_name column, and note-to-tag links in tagconnection.
        execute(noteDb,
                "CREATE TABLE note(id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, content TEXT)",
                "INSERT INTO note(id, date, content) VALUES(1, '2010-01-01', 'old note')",
                "CREATE TABLE favorite(book INTEGER, chapter INTEGER, verse INTEGER, content TEXT)",
                "INSERT INTO favorite VALUES(1, 1, 3, '빛이 있으라'), (2, 1, 7, '이스라엘 자손')",
                "CREATE TABLE tag(id INTEGER PRIMARY KEY AUTOINCREMENT, tag_name TEXT)",
                "INSERT INTO tag VALUES(4, '창조'), (9, '빛')",
                "CREATE TABLE tagconnection(note_id INTEGER, tag_id INTEGER)",
                "INSERT INTO tagconnection VALUES(1, 9)");

        BibleandNoteActivity activity = TestSupport.startApp();

        assertEquals(2, count(noteDb, "PRAGMA user_version"));
        assertEquals(0, count(noteDb, "SELECT COUNT(*) FROM sqlite_master WHERE name='favorite'"));
        // Each favorite becomes one highlight whose verses string is its single verse number.
        assertEquals(1, count(noteDb, "SELECT COUNT(*) FROM highlight WHERE book=1 AND chapter=1 AND verse=3 AND verses='3' AND content='빛이 있으라'"));
        // The join counts highlighted_verse rows that point at a highlight with the same book,
        // chapter and verse, one per favorite, 2 in all.
        assertEquals(2, count(noteDb, "SELECT COUNT(*) FROM highlighted_verse JOIN highlight ON id=highlight_id"
                + " WHERE highlighted_verse.book=highlight.book AND highlighted_verse.chapter=highlight.chapter AND highlighted_verse.verse=highlight.verse"));
        // Tag ids survive the migration, so the old link from note 1 to tag 9 is still valid in
        // linked_tag.
        assertEquals(2, count(noteDb, "SELECT COUNT(*) FROM tag WHERE (id=4 AND name='창조') OR (id=9 AND name='빛')"));
        assertEquals(1, count(noteDb, "SELECT COUNT(*) FROM linked_tag WHERE note_id=1 AND tag_id=9"));
        // Old notes gain a title column left NULL, and their content is kept.
        assertEquals(1, count(noteDb, "SELECT COUNT(*) FROM note WHERE id=1 AND title IS NULL AND content='old note'"));
        // Only the favorite in book 1, chapter 1 belongs to the first page, so the page marks
        // verse 3 alone.
        assertTrue(shadowOf(activity.mainContent).getLastLoadDataWithBaseURL().data.contains("setHighlights('_3_')"));
    }

    @Test
    public void unmountedStorageShowsMessageAndFinishes() throws Exception {
        // The storage state must be set before the activity is built, because start-up reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BibleandNoteActivity activity = Robolectric.buildActivity(BibleandNoteActivity.class).setup().get();
        // Finishing may happen only after posted work runs, so the test waits before asserting.
        TestSupport.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.message01), TestSupport.latestToast());
        assertFalse(activity.customProgressDialog.isShowing());
    }

    /**
     * Returns the first column of the first row as a long; the database is closed even if the
     * query throws.
     */
    private static long count(String path, String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, query, null);
        } finally {
            db.close();
        }
    }

    private static void execute(String path, String... statements) {
        // openOrCreateDatabase lets a test build a file before the app has made one; the
        // statements run one by one, in order.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : statements)
            db.execSQL(statement);
        db.close();
    }
}
