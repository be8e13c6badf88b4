/*
 * Drives the reader activity in Robolectric through its buttons, its JavaScript bridge and the
 * book-list screen. Each test then checks titles, loaded URLs, toasts, icons and database rows.
 * Every test starts from a fresh app through TestSupport.startApp, so the reader opens on chapter
 * 1 of book 1. The helpers follow each action with pass or waitLoaded, so posted work and the
 * progress dialog finish before the next assertion. The database helpers open the note controller,
 * read one value and close it again.
 */
package com.brisavo.bibleandnote;

import static com.brisavo.bibleandnote.TestSupport.click;
import static com.brisavo.bibleandnote.TestSupport.latestDialog;
import static com.brisavo.bibleandnote.TestSupport.latestToast;
import static com.brisavo.bibleandnote.TestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.dialog.BookmarkDialog;
import com.brisavo.bibleandnote.dialog.NoteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The reader's own jobs (jobs.md §A.1), driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Replaced before every test, so no selection, setting or history mode carries over between
     * tests.
     */
    private BibleandNoteActivity reader;

    @Before
    public void startReader() throws Exception {
        reader = TestSupport.startApp();
    }

    @Test
    public void nextAndPrevCrossBooksAndPsalmsUsePyeon() throws Exception {
        // Kept so the test can show that Prev on the very first chapter still reloads the page,
        // even though the title does not change.
        Object genesis1 = shadowOf(reader.mainContent).getLastLoadDataWithBaseURL();
        tap(R.id.PrevButton);
        assertEquals("창세기 1장", title());
        assertNotSame(genesis1, shadowOf(reader.mainContent).getLastLoadDataWithBaseURL());

        pickFromBookList(1, 2, 1);
        assertEquals("창세기 2장", title());
        // Next from chapter 2 crosses into book 2, so the test Bible holds two chapters of book 1.
        // totalChapter is recounted for the new book: 1 for book 2, then 2 again after Prev.
        tap(R.id.NextButton);
        assertEquals("출애굽기 1장", title());
        assertEquals(1, reader.commonSettings.totalChapter);
        assertTrue(TestSupport.page(reader).contains("Now these are the names"));
        tap(R.id.PrevButton);
        assertEquals("창세기 2장", title());
        assertEquals(2, reader.commonSettings.totalChapter);

        // Book 19 titles its chapters with 편 rather than 장.
        pickFromBookList(19, 23, 1);
        assertEquals("시편 23편", title());
    }

    @Test
    public void selectingVersesLightsTheCheckButtonAndHighlightsComeAndGo() throws Exception {
        // A long press with nothing selected must not open the check menu.
        longPressText();
        assertFalse(latestDialog() instanceof BibleandNoteActivity.CheckMenuDialog);
        // Selecting the same verses a second time deselects them, which turns the check button off
        // and back to its dark icon.
        select("2", "3");
        assertTrue(checkButton().isClickable());
        assertEquals(R.drawable.icon_check, icon(R.id.CheckButton));
        select("2", "3");
        assertFalse(checkButton().isClickable());
        assertEquals(R.drawable.icon_check_dark, icon(R.id.CheckButton));

        // With keepSelectedVerse on, the long press opens a dialog with the highlight button for
        // the current selection. Highlighting stores the range as 2-3 and sends the page the verse
        // ids joined by a pipe.
        reader.commonSettings.keepSelectedVerse = true;
        select("2", "3");
        longPressText();
        click(latestDialog().findViewById(R.id.highlightButton));
        assertEquals(reader.getString(R.string.message21), latestToast());
        assertEquals("javascript:setHighlights('_2_|_3_')", lastUrl());
        assertEquals("2-3", query("SELECT verses FROM highlight"));

        // Unhighlighting one verse inside the stored range asks for confirmation, then removes the
        // whole row and clears every highlight on the page.
        select("3");
        menu(R.id.unhighlightButton);
        assertEquals(reader.getString(R.string.message51), message());
        click(latestDialog().findViewById(R.id.confirmButton));
        assertEquals("javascript:setHighlights('')", lastUrl());
        assertEquals(reader.getString(R.string.message22), latestToast());
        assertEquals("0", query("SELECT COUNT(*) FROM highlight"));
    }

    @Test
    public void copyNoteAndBookmarkTheSelectionAndClearIt() throws Exception {
        // The copy puts each verse on its own line as number, ideographic space and text, then a
        // reference line and a blank line. The selection is then cleared in the count, on the
        // button and on the page.
        select("2", "3");
        menu(R.id.copyButton);
        assertEquals(reader.getString(R.string.message24), latestToast());
        String copied = ((ClipboardManager) reader.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith("2\u3000") && copied.contains("\n3\u3000"));
        assertTrue(copied, copied.endsWith("\n창세기 1:2-3\n\n"));
        assertEquals(0, reader.selectedVerseCount);
        assertFalse(checkButton().isClickable());
        assertEquals("javascript:clearSelections();", lastUrl());

        // The note dialog opens filled with exactly the text the copy produced.
        select("2", "3");
        menu(R.id.noteButton);
        NoteDialog note = (NoteDialog) latestDialog();
        assertEquals(copied, note.editBox.getText().toString());
        note.dismiss();

        // A bookmark of verses 5 to 7 stores only its first verse, 5, along with the typed title.
        select("5", "7");
        menu(R.id.bookmarkButton);
        BookmarkDialog bookmark = (BookmarkDialog) latestDialog();
        bookmark.editBox.setText("morning");
        pass(1100);
        bookmark.editBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(reader.getString(R.string.message46), latestToast());
        assertEquals("1 1 5 morning", query("SELECT book || ' ' || chapter || ' ' || verse || ' ' || title FROM bookmark"));
    }

    @Test
    public void historyModeWalksTheNewestEntriesWithinScope() throws Exception {
        // With no history mode active, the button asks for confirmation; confirming here only
        // toasts and leaves history mode off.
        click(reader.findViewById(R.id.HistoryButton));
        assertEquals(reader.getString(R.string.message39), message());
        click(latestDialog().findViewById(R.id.confirmButton));
        assertEquals(reader.getString(R.string.message12), latestToast());
        assertFalse(reader.stateHistory);

        // Two entries are inserted first, then two more are made by the book list and Prev. Newest
        // first, history is book 1 ch 1, book 1 ch 2, book 2 ch 1, book 19 ch 23.
        NoteDataBaseController notes = NoteDataBaseController.getInstance(reader);
        notes.insertHistory(19, 23, 1, 23);
        notes.insertHistory(2, 1, 1, 1);
        notes.close();
        pickFromBookList(1, 2, 1);
        tap(R.id.PrevButton);
        assertEquals("창세기 1장", title());
        // With scope 2, entering history mode shows book 1 ch 2 and Prev reaches book 2 ch 1. A
        // further Prev only toasts, since book 19 lies beyond the scope.
        reader.commonSettings.historyNavigationScope = 2;

        click(reader.findViewById(R.id.HistoryButton));
        click(latestDialog().findViewById(R.id.confirmButton));
        waitLoaded();
        assertEquals("창세기 2장", title());
        assertEquals(R.drawable.icon_history, icon(R.id.HistoryButton));
        tap(R.id.PrevButton);
        assertEquals("출애굽기 1장", title());
        tap(R.id.PrevButton);
        assertEquals(reader.getString(R.string.message52), latestToast());
        assertEquals("출애굽기 1장", title());
        tap(R.id.NextButton);
        assertEquals("창세기 2장", title());

        // Leaving history mode keeps the chapter shown, and Next moves in book order again, from
        // chapter 2 of book 1 to book 2.
        click(reader.findViewById(R.id.HistoryButton));
        assertEquals(reader.getString(R.string.message40), latestToast());
        assertEquals(R.drawable.icon_history_dark, icon(R.id.HistoryButton));
        assertEquals("창세기 2장", title());
        tap(R.id.NextButton);
        assertEquals("출애굽기 1장", title());
    }

    @Test
    public void verseViewShowsOneTranslation() throws Exception {
        // Portrait parallel view is disabled in this setup. Verse view saves the mode and shows
        // only the default translation, so the English text is absent and the menu section is
        // hidden.
        click(reader.findViewById(R.id.MenuButton));
        click(reader.findViewById(R.id.viewModeMenu));
        Dialog modes = latestDialog();
        assertFalse(modes.findViewById(R.id.portraitParallelViewButton).isEnabled());
        click(modes.findViewById(R.id.verseViewButton));
        waitLoaded();
        assertEquals("verseView", PreferenceManager.getDefaultSharedPreferences(reader).getString("viewMode", null));
        assertEquals("개역한글판", ((Button) reader.findViewById(R.id.TranslationButton)).getText().toString());
        assertFalse(TestSupport.page(reader).contains("In the beginning"));
        assertEquals(View.GONE, reader.findViewById(R.id.MenuSection).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        // The first back only toasts. A back 2.1 s later is outside the window and does not
        // finish, but one 1.5 s after that does.
        back();
        assertEquals(reader.getString(R.string.message04), latestToast());
        pass(2100);
        back();
        assertFalse(reader.isFinishing());
        pass(1500);
        back();
        assertTrue(reader.isFinishing());
    }

    /** Opens the book list from the ListButton and picks book, chapter and verse there. */
    private void pickFromBookList(int book, int chapter, int verse) throws Exception {
        // The book list is built from the intent the reader started, and its result is handed back
        // by hand, because Robolectric does not run a started activity on its own.
        click(reader.findViewById(R.id.ListButton));
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        BookListActivity_ list = Robolectric.buildActivity(BookListActivity_.class, started.intent).setup().get();
        // Book, chapter and verse are 1-based, while list positions are 0-based.
        itemClick(list, R.id.bookListView, book - 1);
        itemClick(list, R.id.chapterListView, chapter - 1);
        itemClick(list, R.id.verseListView, verse - 1);
        assertTrue(list.isFinishing());
        shadowOf(reader).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitLoaded();
    }

    /**
     * Passes no view and uses the position as the row id too; pass(0) runs the work the click
     * posted.
     */
    private static void itemClick(Activity activity, int id, int position) {
        ((AdapterView<?>) activity.findViewById(id)).performItemClick(null, position, position);
        pass(0);
    }

    private void tap(int id) throws Exception {
        click(reader.findViewById(id));
        waitLoaded();
    }

    private void waitLoaded() throws Exception {
        // The progress dialog closing marks the end of a page load.
        TestSupport.waitFor(() -> !reader.customProgressDialog.isShowing());
    }

    /** Taps verses as the page does, through its JavascriptInterface. */
    private void select(String... verses) {
        // Each call on the bridge toggles that verse, as a tap on the page would.
        JavascriptInterface page = (JavascriptInterface) shadowOf(reader.mainContent).getJavascriptInterface("javascriptInterface");
        for (String verse : verses)
            page.verseSelected(verse);
        pass(0);
    }

    /**
     * Requires a selection, because the check button is not clickable without one.
     */
    private void menu(int button) {
        click(checkButton());
        click(latestDialog().findViewById(button));
    }

    private String query(String sql) {
        NoteDataBaseController notes = NoteDataBaseController.getInstance(reader);
        // Reads only the first column of the first row, so the query must return at least one row.
        Cursor cursor = notes.selectQuery(sql);
        cursor.moveToNext();
        String value = cursor.getString(0);
        cursor.close();
        notes.close();
        return value;
    }

    /** The WebView's long-press listener; Robolectric's WebView doesn't call it on performLongClick. */
    private void longPressText() {
        shadowOf(reader.mainContent).getOnLongClickListener().onLongClick(reader.mainContent);
        pass(0);
    }

    private void back() {
        // Only an ACTION_DOWN event is sent, with no matching up event.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0);
    }

    private String title() {
        // The ListButton's label doubles as the title of the chapter shown.
        return ((Button) reader.findViewById(R.id.ListButton)).getText().toString();
    }

    private View checkButton() {
        return reader.findViewById(R.id.CheckButton);
    }

    private int icon(int id) {
        // The resource id the drawable was inflated from, used to tell the lit icon from the dark
        // one.
        return shadowOf(((ImageView) reader.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String lastUrl() {
        return shadowOf(reader.mainContent).getLastLoadedUrl();
    }

    private static String message() {
        return ((TextView) latestDialog().findViewById(R.id.MessageBox)).getText().toString();
    }
}
