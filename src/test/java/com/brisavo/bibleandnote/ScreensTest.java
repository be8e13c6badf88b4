/*
 * Opens each screen and dialog from the control that starts it and checks its key views. It also
 * runs the book list, search and calendar screens end to end. A started activity is taken from the
 * starting activity's shadow and built with Robolectric from that intent. Screens that return
 * results are checked as finishing with RESULT_OK, and the result intent is fed back to the reader
 * through receiveResult. Search results are read from the list header, and history rows from the
 * note database, which each helper opens and closes around one read.
 */
package com.brisavo.bibleandnote;

import static com.brisavo.bibleandnote.TestSupport.click;
import static com.brisavo.bibleandnote.TestSupport.latestDialog;
import static com.brisavo.bibleandnote.TestSupport.latestToast;
import static com.brisavo.bibleandnote.TestSupport.page;
import static com.brisavo.bibleandnote.TestSupport.pass;
import static com.brisavo.bibleandnote.TestSupport.startApp;
import static com.brisavo.bibleandnote.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.bibleandnote.colorpicker.ColorPickerPreference;
import com.brisavo.bibleandnote.colorpicker.ColorPickerView;
import com.brisavo.bibleandnote.colorpicker.SuperdryColorPicker;
import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.HistoryData;
import com.brisavo.bibleandnote.dialog.NoteDialog;
import com.brisavo.bibleandnote.dialog.TagDialog;
import com.brisavo.bibleandnote.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

/** Issue 7: every screen and dialog opens from where the app opens it; the book list and search jobs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void readerMenuStartsEachScreenAndSettingsStartsTheColourPicker() throws Exception {
        BibleandNoteActivity reader = startApp();

        NoteActivity_ note = open(reader, R.id.noteMenu, NoteActivity_.class);
        has(note, ListView.class, R.id.noteList);
        has(note, ImageView.class, R.id.newButton, R.id.calendarButton, R.id.tagButton, R.id.searchButton);

        SearchActivity_ search = open(reader, R.id.searchMenu, SearchActivity_.class);
        has(search, EditText.class, R.id.searchEditBox);
        has(search, Button.class, R.id.methodButton, R.id.scopeButton, R.id.translationButton);
        assertEquals(View.GONE, search.settingSection.getVisibility());

        has(open(reader, R.id.historyMenu, HistoryActivity_.class), ListView.class, R.id.historyList);
        has(open(reader, R.id.highlightMenu, HighlightActivity_.class), Button.class, R.id.scopeButton, R.id.cleanButton);
        has(open(reader, R.id.bookmarkMenu, BookmarkActivity_.class), ListView.class, R.id.bookmarkList);

        PreferenceActivity_ settings = open(reader, R.id.settingMenu, PreferenceActivity_.class);
        // The colour preference has no fixed row, so the rows are scanned for the first one.
        ListView rows = settings.getListView();
        int row = 0;
        while (!(rows.getItemAtPosition(row) instanceof ColorPickerPreference)) row++;
        ColorPickerPreference colour = (ColorPickerPreference) rows.getItemAtPosition(row);
        tap(rows, row);
        // Tapping the row starts the picker with the preference key as SelectedKey. The picker
        // then shows the preference summary as its colour code.
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(colour.getKey(), pick.getStringExtra("SelectedKey"));
        SuperdryColorPicker picker = Robolectric.buildActivity(SuperdryColorPicker.class, pick).setup().get();
        has(picker, ColorPickerView.class, R.id.colorView);
        assertEquals(colour.getSummary(), ((TextView) picker.findViewById(R.id.colorCode)).getText().toString());
    }

    @Test
    public void readerOpensZoomViewModeTranslationAndVerseMenuDialogs() throws Exception {
        BibleandNoteActivity reader = startApp();

        // Opening the zoom menu also shows a toast.
        click(reader.findViewById(R.id.zoomMenu));
        has(shown(BibleandNoteActivity.ZoomMenuDialog.class), Button.class, R.id.zoomInButton, R.id.zoomOutButton);
        assertEquals(reader.getString(R.string.message53), latestToast());

        click(reader.findViewById(R.id.viewModeMenu));
        Dialog viewMode = shown(BibleandNoteActivity.ViewModeMenuDialog.class);
        assertFalse(viewMode.findViewById(R.id.portraitParallelViewButton).isEnabled());
        assertTrue(viewMode.findViewById(R.id.verseViewButton).isEnabled());

        click(reader.findViewById(R.id.TranslationButton));
        Dialog translations = shown(BibleandNoteActivity.TranslationMenuDialog.class);
        // The wheels list the sorted files KJV, 개역한글판 and stand on the current and comparison ones.
        assertEquals(1, ((WheelView) translations.findViewById(R.id.defaultTranslationSelect)).getCurrentItem());
        assertEquals(0, ((WheelView) translations.findViewById(R.id.comparingTranslationSelect)).getCurrentItem());

        ((JavascriptInterface) shadowOf(reader.mainContent).getJavascriptInterface("javascriptInterface")).verseSelected("3");
        pass(0);
        assertTrue(reader.findViewById(R.id.CheckButton).isClickable());
        click(reader.findViewById(R.id.CheckButton));
        has(shown(BibleandNoteActivity.CheckMenuDialog.class), Button.class, R.id.noteButton, R.id.highlightButton,
                R.id.unhighlightButton, R.id.bookmarkButton, R.id.shareButton, R.id.copyButton, R.id.deselectButton);
    }

    @Test
    public void noteScreenOpensNoteAndTagDialogsAndTheCalendar() throws Exception {
        NoteActivity_ note = open(startApp(), R.id.noteMenu, NoteActivity_.class);

        click(note.findViewById(R.id.newButton));
        has(shown(NoteDialog.class), EditText.class, R.id.titleBox, R.id.editBox);
        click(note.findViewById(R.id.tagButton));
        has(shown(TagDialog.class), ListView.class, R.id.tagListBox);

        // The calendar is started as a plain activity. The first seven grid cells are weekday
        // headers from Sunday, and the title is today's year and month.
        click(note.findViewById(R.id.calendarButton));
        Intent intent = shadowOf(note).getNextStartedActivity();
        assertEquals(CalendarActivity_.class.getName(), intent.getComponent().getClassName());
        CalendarActivity_ calendar = Robolectric.buildActivity(CalendarActivity_.class, intent).setup().get();
        GridView grid = calendar.findViewById(R.id.gridview);
        int[] weekdays = {R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thr, R.string.fri, R.string.sat};
        for (int i = 0; i < 7; i++)
            assertEquals(calendar.getString(weekdays[i]), ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "년 " + (now.get(Calendar.MONTH) + 1) + "월",
                ((TextView) calendar.findViewById(R.id.dateText)).getText().toString());
    }

    @Test
    public void calendarMarksNoteDaysOfTheSetFolderAndBuildsEachCellForItsDay() throws Exception {
        // Points defaultPath at a Notes folder on external storage and reloads the settings before
        // the app starts, so the calendar looks for notes in that folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("defaultPath", Environment.getExternalStorageDirectory() + "/Notes/").commit();
        ((CommonSettings) RuntimeEnvironment.getApplication()).loadDefaultSharedPreferences();
        BibleandNoteActivity reader = startApp();
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        NoteDataBaseController notes = NoteDataBaseController.getInstance(reader);
        // The only note is dated day 7 of the current month.
        notes.insertNote("t", month + "-07 09:00:00", "grace");
        notes.close();

        CalendarActivity_ calendar = Robolectric.buildActivity(CalendarActivity_.class).setup().get();
        GridView grid = calendar.findViewById(R.id.gridview);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, and the first day sits after the 7 header cells at index
        // DAY_OF_WEEK + 6, with day 7 six cells later. For a month starting on Wednesday: 4 + 6 +
        // 6 = 16.
        int seventh = first.get(Calendar.DAY_OF_WEEK) + 6 + 6;
        View cell = grid.getAdapter().getView(seventh, null, grid);
        // A recycled cell handed in for another day is built for that day.
        View next = grid.getAdapter().getView(seventh + 1, cell, grid);
        // Day 8 has no note, so its cell has no click listener. Day 7's cell finishes the calendar
        // and returns the date as yyyy-MM-dd.
        assertEquals("8", ((TextView) next).getText().toString());
        assertFalse(next.hasOnClickListeners());
        assertTrue(cell.performClick());
        assertEquals(month + "-07", returned(calendar).getStringExtra("selectedDate"));

        // Without storage the month opens with no marked days.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        calendar = Robolectric.buildActivity(CalendarActivity_.class).setup().get();
        // The calendar still opens after the toast, and day 7 is no longer clickable.
        assertEquals(calendar.getString(R.string.message01), latestToast());
        grid = calendar.findViewById(R.id.gridview);
        assertFalse(grid.getAdapter().getView(seventh, null, grid).hasOnClickListeners());
    }

    @Test
    public void bookListTapGoesBookChapterVerseAndTheReaderLoadsIt() throws Exception {
        BibleandNoteActivity reader = startApp();
        click(reader.findViewById(R.id.ListButton));
        IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        BookListActivity_ list = Robolectric.buildActivity(BookListActivity_.class, started.intent).setup().get();
        ViewPager pager = list.findViewById(R.id.pager);
        // The pager starts on the books page, and each tap turns it one page on.
        assertEquals(0, pager.getCurrentItem());

        ListView books = list.findViewById(R.id.bookListView);
        // The list has all 66 books, each name led by an ideographic space.
        assertEquals(66, books.getCount());
        assertEquals("　출애굽기", books.getItemAtPosition(1));
        tap(books, 1);
        assertEquals(1, pager.getCurrentItem());
        GridView chapters = list.findViewById(R.id.chapterListView);
        // The counts come from the test Bible: book 2 has 1 chapter of 22 verses.
        assertEquals(1, chapters.getCount());
        tap(chapters, 0);
        assertEquals(2, pager.getCurrentItem());
        GridView verses = list.findViewById(R.id.verseListView);
        assertEquals(22, verses.getCount());
        // Row 4 is verse 5.
        tap(verses, 4);

        Intent result = returned(list);
        assertEquals("book=2 chapter=1 totalChapter=1 verse=5", extras(result, "book", "chapter", "totalChapter", "verse"));

        shadowOf(reader).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The reader loads the whole chapter with verse 1 on a line start, but logs history with
        // verse 5 and the book's chapter count.
        assertLoaded(reader, "출애굽기 1장", "1 야곱과 함께 각기 권속을 데리고 애굽에 이른");
        assertEquals("book=2 chapter=1 verse=5 totalChapter=1", lastHistory(reader));
    }

    @Test
    public void bookListLongPressOpensOnChaptersAndChapterScopeReturnsVerseOne() throws Exception {
        BibleandNoteActivity reader = startApp();
        // Setting navigationScope to chapter after the reader has started still applies. A long
        // press opens the list on chapters, and a chapter tap returns at once.
        PreferenceManager.getDefaultSharedPreferences(reader).edit().putString("navigationScope", "chapter").commit();
        reader.findViewById(R.id.ListButton).performLongClick();
        BookListActivity_ list = Robolectric.buildActivity(BookListActivity_.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());

        GridView chapters = list.findViewById(R.id.chapterListView);
        // The grid comes from the reader's totalChapter, which is 50 for Genesis before any recount.
        assertEquals(reader.commonSettings.totalChapter, chapters.getCount());
        // Row 1 is chapter 2, and the verse comes back as 1 because no verse page is shown.
        tap(chapters, 1);
        assertEquals("book=1 chapter=2 verse=1", extras(returned(list), "book", "chapter", "verse"));
    }

    @Test
    public void searchCountsMatchesByMethodAndScope() throws Exception {
        BibleandNoteActivity reader = startApp();
        SearchActivity_ search = open(reader, R.id.searchMenu, SearchActivity_.class);
        // Each header reads as the count followed by this message.
        String found = " " + reader.getString(R.string.message19);

        // Exact phrase, then all words, then any word; the rows below the header show the first 20.
        assertEquals("10" + found, search(search, "하나님이 가라사대"));
        assertEquals(1 + 10, search.listView.getCount());
        // Each pick reruns the current keyword with the new option, so the count grows from 10 for
        // the phrase to 12 for all words to 36 for any word.
        assertEquals("12" + found, pick(search, search.methodButton, 1));
        assertEquals("36" + found, pick(search, search.methodButton, 2));
        assertEquals(1 + 20, search.listView.getCount());

        // Whole Bible, then the Old and the New Testament.
        assertEquals("14" + found, search(search, "모든"));
        // Of the 14 matches, 11 are in the Old Testament and 3 in the New.
        assertEquals("11" + found, pick(search, search.scopeButton, 1));
        assertEquals("3" + found, pick(search, search.scopeButton, 2));

        // This keyword ends in the message18 toast rather than a new header.
        search(search, "땅");
        assertEquals(reader.getString(R.string.message18), latestToast());
    }

    @Test
    public void searchResultTapReturnsTheVerseAndTheReaderLoadsIt() throws Exception {
        BibleandNoteActivity reader = startApp();
        click(reader.findViewById(R.id.searchMenu));
        IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class, started.intent).setup().get();
        // Opened for a result, so the tapped row can be handed back to the reader.
        assertEquals("6 " + reader.getString(R.string.message19), search(search, "사랑"));

        // Position 0 is the header, so position 2 is the second match.
        tap(search.listView, 2);
        Intent result = returned(search);
        assertEquals("book=46 chapter=13 verse=2", extras(result, "book", "chapter", "verse"));

        shadowOf(reader).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertLoaded(reader, "고린도전서 13장", "1 내가 사람의 방언과 천사의 말을 할찌라도");
        // The history row carries the chapter count of book 46, which is 13.
        assertEquals("book=46 chapter=13 verse=2 totalChapter=13", lastHistory(reader));
    }

    @Test
    public void searchThatFailsInAFileWithoutABibleLeavesSearchWorkingInAnother() throws Exception {
        BibleandNoteActivity reader = startApp();
        // An empty file in the default folder is offered as a translation even though it holds no
        // Bible.
        assertTrue(new File(reader.commonSettings.defaultPath, "메모").createNewFile());
        SearchActivity_ search = open(reader, R.id.searchMenu, SearchActivity_.class);
        String found = "6 " + reader.getString(R.string.message19);
        assertEquals(found, search(search, "사랑"));

        // Files sort to KJV, 개역한글판, 메모.
        pick(search, search.translationButton, 2);
        assertEquals(reader.getString(R.string.message02), latestToast());
        assertEquals(found, pick(search, search.translationButton, 1));
    }

    /** Clicks a menu item of the reader and builds the screen from the intent it started. */
    private static <T extends Activity> T open(BibleandNoteActivity reader, int menuItem, Class<T> screen) {
        // The started component must be the expected screen, and the screen must still be open
        // after setup.
        click(reader.findViewById(menuItem));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static void has(Activity activity, Class<?> type, int... ids) {
        has(activity.getWindow().getDecorView(), type, ids);
    }

    private static void has(Dialog dialog, Class<?> type, int... ids) {
        has(dialog.getWindow().getDecorView(), type, ids);
    }

    /**
     * A missing view or one of another type fails the test with the id's resource entry name.
     */
    private static void has(View root, Class<?> type, int... ids) {
        for (int id : ids)
            assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
    }

    /** The dialog shown last, checked to be showing and of the given class. */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog dialog = latestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    /** Taps a row or cell, as the list does for a touch on it. */
    private static void tap(AbsListView list, int position) {
        // Passes the on-screen child for the position, or null when it is not laid out, together
        // with the adapter's id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        pass(0);
    }

    /** Types the keyword and presses IME Done; returns the result header. */
    private static String search(SearchActivity_ search, String keyword) {
        search.searchEditBox.setText(keyword);
        pass(1100);
        search.searchEditBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pass(0);
        return header(search);
    }

    /** Picks an item in the choice dialog of a search option button; returns the result header. */
    private static String pick(SearchActivity_ search, Button option, int item) {
        click(option);
        // The option button opens an AlertDialog, whose item index follows its list order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        pass(0);
        return header(search);
    }

    private static String header(SearchActivity_ search) {
        return ((TextView) search.headerLayout.findViewById(R.id.search_header)).getText().toString();
    }

    private static String extras(Intent intent, String... keys) {
        // A missing extra shows as -1.
        return Arrays.stream(keys).map(key -> key + "=" + intent.getIntExtra(key, -1)).collect(Collectors.joining(" "));
    }

    private static Intent returned(Activity activity) {
        // Only a finished screen with RESULT_OK counts as having returned something.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void assertLoaded(BibleandNoteActivity reader, String title, String firstVerse) throws InterruptedException {
        Button listButton = reader.findViewById(R.id.ListButton);
        // Waits for both the title and the end of loading before the page text is read.
        waitFor(() -> listButton.getText().toString().equals(title) && !reader.customProgressDialog.isShowing());
        assertEquals(title, listButton.getText().toString());
        // The leading newline lets the verse match at the start of the page as well as after any
        // line break.
        assertTrue(("\n" + page(reader)).contains("\n" + firstVerse));
    }

    private static String lastHistory(BibleandNoteActivity reader) {
        NoteDataBaseController notes = NoteDataBaseController.getInstance(reader);
        // Index 0 holds the entry just made, so the list comes newest first.
        HistoryData last = notes.getHistoryList().get(0);
        notes.close();
        return "book=" + last.getBook() + " chapter=" + last.getChapter() + " verse=" + last.getVerse() + " totalChapter=" + last.getTotalChapter();
    }
}
