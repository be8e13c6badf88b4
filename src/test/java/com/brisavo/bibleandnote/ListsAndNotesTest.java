/*
 * Robolectric tests that drive the reader activity into the history, highlight, bookmark and note
 * screens and check both what the screens show and what ends up in the note database. Each test
 * starts the app fresh, seeds rows straight through NoteDataBaseController, opens a screen by
 * clicking its menu item and building the activity from the captured intent, then acts through
 * clicks, raw touch events and dialogs from TestSupport.
 */
package com.brisavo.bibleandnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.dialog.NoteDialog;
import com.brisavo.bibleandnote.dialog.TagDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The history, highlight, bookmark and note lists, their questions, and notes with tags and filters. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndNotesTest {

    /**
     * A hold past the tap timeout plus the long-press timeout, with 100 ms to spare, so the list
     * treats it as a long press; press with 0 gives a tap.
     */
    private static final long LONG_PRESS = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;

    /**
     * Reader activity whose menu items open every screen under test.
     */
    private BibleandNoteActivity main;

    @Before
    public void startApp() throws Exception {
        main = TestSupport.startApp();
    }

    /** The controller is a static singleton: close it so the next test opens its own file. */
    @After
    public void closeDataBase() {
        db().close();
    }

    @Test
    public void cleanButtonsAskFirstAndOnlyOkClears() {
        db().insertHistory(1, 1, 1, 50);
        db().insertHistory(19, 23, 4, 150);
        HistoryActivity_ history = open(HistoryActivity_.class, R.id.historyMenu);
        TestSupport.click(history.findViewById(R.id.cleanButton));
        // Clearing first asks message47, and nothing is removed until the answer.
        assertEquals(history.getString(R.string.message47), question());
        Dialog asked = TestSupport.latestDialog();
        // Cancel closes the question and keeps both list rows and table rows.
        TestSupport.click(asked.findViewById(R.id.cancelButton));
        assertFalse(asked.isShowing());
        assertEquals(2, history.listView.getCount());
        assertEquals(2, count("history"));

        TestSupport.click(history.findViewById(R.id.cleanButton));
        asked = TestSupport.latestDialog();
        // Confirm empties the list and the table and shows message41.
        TestSupport.click(asked.findViewById(R.id.confirmButton));
        assertFalse(asked.isShowing());
        assertEquals(0, history.listView.getCount());
        assertEquals(0, count("history"));
        assertEquals(history.getString(R.string.message41), TestSupport.latestToast());

        // One highlight of two verses is a single row in the highlight list.
        db().insertHighlight(1, 1, new ArrayList<>(Arrays.asList(1, 2)), "1-2", "In the beginning");
        HighlightActivity_ highlight = open(HighlightActivity_.class, R.id.highlightMenu);
        assertEquals(1, highlight.listView.getCount());
        TestSupport.click(highlight.findViewById(R.id.cleanButton));
        assertEquals(highlight.getString(R.string.message49), question());
        TestSupport.click(TestSupport.latestDialog().findViewById(R.id.confirmButton));
        assertEquals(0, highlight.listView.getCount());
        assertEquals(0, count("highlight"));
        // The highlight screen sets RESULT_OK after clearing.
        assertEquals(Activity.RESULT_OK, shadowOf(highlight).getResultCode());
    }

    @Test
    public void longPressOnEachListAsksToDeleteAndOkDeletes() {
        db().insertHighlight(46, 13, new ArrayList<>(Arrays.asList(4)), "4", "Love is patient");
        db().insertBookmark(2, 1, 7, 40, "Moses");
        db().insertNote("t", "2024-02-10 09:00:00", "a note");

        HighlightActivity_ highlight = open(HighlightActivity_.class, R.id.highlightMenu);
        // Each screen asks its own question on a long press, and confirming deletes the only row.
        longPressAndConfirm(highlight, highlight.listView, R.string.message23, "highlight");
        assertEquals(Activity.RESULT_OK, shadowOf(highlight).getResultCode());
        // Deleting sets RESULT_OK but no place extras.
        assertFalse(shadowOf(highlight).getResultIntent().hasExtra("book"));

        BookmarkActivity_ bookmark = open(BookmarkActivity_.class, R.id.bookmarkMenu);
        longPressAndConfirm(bookmark, bookmark.listView, R.string.message44, "bookmark");

        NoteActivity_ notes = open(NoteActivity_.class, R.id.noteMenu);
        longPressAndConfirm(notes, notes.listView, R.string.message15, "note");
    }

    @Test
    public void tappingARowReturnsItsPlace() {
        db().insertHistory(19, 23, 4, 150);
        db().insertHighlight(46, 13, new ArrayList<>(Arrays.asList(4, 5)), "4-5", "Love is patient");
        db().insertBookmark(2, 1, 7, 40, "Moses");
        db().insertBookmark(1, 2, 3, 50, "");

        HistoryActivity_ history = open(HistoryActivity_.class, R.id.historyMenu);
        // A tap, held for 0 ms, returns the row's place.
        press(history.listView, 0, 0);
        assertReturned(history, 19, 23, 4, 150);

        HighlightActivity_ highlight = open(HighlightActivity_.class, R.id.highlightMenu);
        press(highlight.listView, 0, 0);
        // A highlight returns its first verse and no totalChapter, so the -1 default is read.
        assertReturned(highlight, 46, 13, 4, -1);

        BookmarkActivity_ bookmark = open(BookmarkActivity_.class, R.id.bookmarkMenu);
        // Bookmarks list newest first, and an empty title shows the notitle string.
        assertEquals(Arrays.asList(main.getString(R.string.notitle), "Moses"), rows(bookmark.listView));
        press(bookmark.listView, 1, 0);
        assertReturned(bookmark, 2, 1, 7, 40);
    }

    @Test
    public void eachRowHasItsOwnBackgroundToSizeAndDraw() {
        db().insertHighlight(1, 1, new ArrayList<>(Arrays.asList(1)), "1", "In the beginning");
        db().insertHighlight(1, 1, new ArrayList<>(Arrays.asList(2)), "2", "And the earth was without form");
        db().insertBookmark(1, 1, 1, 50, "short");
        db().insertBookmark(1, 1, 2, 50, "a longer title");

        // Each screen needs two rows here so the helper can compare their backgrounds.
        assertRowsHaveTheirOwnBackground(open(HighlightActivity_.class, R.id.highlightMenu).listView);
        assertRowsHaveTheirOwnBackground(open(BookmarkActivity_.class, R.id.bookmarkMenu).listView);
    }

    @Test
    public void noteIsSavedWithTagsAndDeletingATagUnlinksIt() {
        NoteActivity_ notes = open(NoteActivity_.class, R.id.noteMenu);
        TestSupport.click(notes.newButton);
        NoteDialog note = (NoteDialog) TestSupport.latestDialog();
        // Saving an empty note shows message10.
        TestSupport.click(note.findViewById(R.id.addImageButton));
        assertEquals(notes.getString(R.string.message10), TestSupport.latestToast());

        note.editBox.setText("grace and peace");
        TestSupport.click(note.findViewById(R.id.tagImageButton));
        TagDialog tags = (TagDialog) TestSupport.latestDialog();
        for (String name : new String[] {"a", "b"}) {
            tags.editBox.setText(name);
            // As in search(), the clock moves 1100 ms between typing and the editor action that
            // adds the tag.
            TestSupport.pass(1100);
            tags.editBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // Clicking rows 0 and 1 checks tags a and b.
        tags.tagListView.performItemClick(null, 0, 0);
        tags.tagListView.performItemClick(null, 1, 1);
        TestSupport.click(tags.findViewById(R.id.confirmButton));
        // Confirming writes the checked tags into the note's tag box, in tag id order.
        assertEquals("a, b", note.tagBox.getText().toString());
        TestSupport.click(note.findViewById(R.id.addImageButton));
        // With text present the save succeeds with message08, and the untitled note lists as
        // notitle.
        assertEquals(notes.getString(R.string.message08), TestSupport.latestToast());
        assertEquals(Arrays.asList(main.getString(R.string.notitle)), rows(notes.listView));

        press(notes.listView, 0, 0);
        NoteDialog reopened = (NoteDialog) TestSupport.latestDialog();
        // Tapping a saved note reopens it in MODIFY mode with its text and tags.
        assertEquals(NoteDialog.MODIFY, reopened.mode);
        assertEquals("grace and peace", reopened.editBox.getText().toString());
        assertEquals("a, b", reopened.tagBox.getText().toString());

        TestSupport.click(reopened.findViewById(R.id.tagImageButton));
        // A long press on tag a asks message27; confirming deletes the tag, and its link goes with
        // it, leaving one link.
        press(((TagDialog) TestSupport.latestDialog()).tagListView, 0, LONG_PRESS);
        assertEquals(notes.getString(R.string.message27), question());
        TestSupport.click(TestSupport.latestDialog().findViewById(R.id.confirmButton));
        assertEquals(1, count("linked_tag"));
        press(notes.listView, 0, 0);
        assertEquals("b", ((NoteDialog) TestSupport.latestDialog()).tagBox.getText().toString());
    }

    @Test
    public void noteFiltersNarrowTheList() {
        // Three notes, the first untitled; tag x gets id 1 and is linked to note 2.
        db().insertNote("", "2024-01-05 10:00:00", "grace and peace");
        db().insertNote("t2", "2024-02-10 09:00:00", "love is patient");
        db().insertNote("t3", "2024-02-10 18:00:00", "faith");
        db().insertTag("x");
        db().insertXrefNoteTag(2, 1);
        NoteActivity_ notes = open(NoteActivity_.class, R.id.noteMenu);
        assertEquals(3, notes.listView.getCount());

        TestSupport.click(notes.searchButton);
        assertEquals(View.VISIBLE, notes.searchSection.getVisibility());
        // A one-letter search is refused with message18 and the list stays full.
        search(notes, "g");
        assertEquals(notes.getString(R.string.message18), TestSupport.latestToast());
        assertEquals(3, notes.listView.getCount());
        // Only the first note contains "grace".
        search(notes, "grace");
        assertEquals(Arrays.asList(main.getString(R.string.notitle)), rows(notes.listView));

        TestSupport.click(notes.tagButton);
        TagDialog tags = (TagDialog) TestSupport.latestDialog();
        // Checking tag x lists only t2, the note it is linked to; the earlier text filter no
        // longer narrows the list.
        tags.tagListView.performItemClick(null, 0, 0);
        TestSupport.click(tags.findViewById(R.id.confirmButton));
        assertEquals(Arrays.asList("t2"), rows(notes.listView));

        TestSupport.click(notes.calendarButton);
        // The calendar button starts CalendarActivity_ for a result.
        ShadowActivity.IntentForResult calendar = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(CalendarActivity_.class.getName(), calendar.intent.getComponent().getClassName());
        shadowOf(notes).receiveResult(calendar.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedDate", "2024-02-10"));
        TestSupport.pass(0);
        // Both notes of the picked day are listed, the later one first.
        assertEquals(Arrays.asList("t3", "t2"), rows(notes.listView));
    }

    private static NoteDataBaseController db() {
        // After close in the teardown this opens the file again.
        return NoteDataBaseController.getInstance(RuntimeEnvironment.getApplication());
    }

    private static int count(String table) {
        Cursor cursor = db().selectQuery("SELECT COUNT(*) FROM " + table);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Opens a screen from the reader's menu item, as the reader starts it. */
    private <T extends Activity> T open(Class<T> screen, int menuItem) {
        TestSupport.click(main.findViewById(menuItem));
        // Robolectric records the started intent instead of starting the screen, so the test
        // builds it from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.pass(0);
        return activity;
    }

    private static String question() {
        return ((TextView) TestSupport.latestDialog().findViewById(R.id.MessageBox)).getText().toString();
    }

    private static void layout(View view) {
        View root = view.getRootView();
        // A fixed 480x800 layout gives list rows sizes and positions before they are touched or
        // read.
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Touches a row as a finger does: down, held for the given time, up. */
    private static void press(ListView list, int row, long millis) {
        layout(list);
        // getChildAt counts from the first visible row, so the position is shifted by it.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up share one downTime, so they form one gesture at the row's centre.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.pass(millis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.pass(500);
    }

    private static List<String> rows(ListView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_header)).getText().toString());
        return rows;
    }

    private static void longPressAndConfirm(Activity activity, ListView list, int question, String table) {
        press(list, 0, LONG_PRESS);
        // A long press must not finish the screen, set a result or open a note; it only asks the
        // question.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NoteDialog));
        assertEquals(activity.getString(question), question());
        TestSupport.click(TestSupport.latestDialog().findViewById(R.id.confirmButton));
        assertEquals(0, list.getCount());
        assertEquals(0, count(table));
    }

    /** A drawable keeps the bounds of the row that sized it last, so rows may not share one. */
    private static void assertRowsHaveTheirOwnBackground(ListView list) {
        layout(list);
        // getCurrent() compares the drawables the row backgrounds are showing, not their wrappers.
        assertNotSame(list.getChildAt(0).getBackground().getCurrent(), list.getChildAt(1).getBackground().getCurrent());
    }

    private static void assertReturned(Activity activity, int book, int chapter, int verse, int totalChapter) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The -1 defaults make a missing extra fail unless -1 is expected.
        assertEquals(book, result.getIntExtra("book", -1));
        assertEquals(chapter, result.getIntExtra("chapter", -1));
        assertEquals(verse, result.getIntExtra("verse", -1));
        assertEquals(totalChapter, result.getIntExtra("totalChapter", -1));
    }

    private static void search(NoteActivity_ notes, String text) {
        // Typing, then the editor action, runs the search the same way a user does.
        notes.searchEditBox.setText(text);
        TestSupport.pass(1100);
        notes.searchEditBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.pass(0);
    }
}
