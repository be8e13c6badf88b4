/*
 * Drives the settings screen through Robolectric the way a user would. Each test opens
 * PreferenceActivity_, either from the reader's settings menu or directly, then clicks or binds
 * rows through the list adapter. It then checks the default SharedPreferences, the preference
 * summaries and enabled flags, and the activity result the screen sets. The colour test follows
 * one value across three activities: settings starts SuperdryColorPicker for a result, the
 * picker's result is replayed into settings, and the settings result is replayed into the reader,
 * which must redraw its page. The static helpers at the end find rows by preference key, and the
 * tests share state only through the default preferences.
 */
package com.brisavo.bibleandnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisavo.bibleandnote.colorpicker.ColorPickerPreference;
import com.brisavo.bibleandnote.colorpicker.SuperdryColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings (PreferenceActivity_), its colour picker and seek bars, and the way back to the reader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys of every ColorPickerPreference; the theme test seeds and checks all of them, so a
     * colour row added to the screen must also be added here for the lock checks to cover it.
     */
    static final String[] COLORS = {"backgroundColor", "textColor", "parallelTextColor", "highlightColor",
            "clickedColor", "listBackgroundColor", "listHeaderTextColor", "listContentTextColor",
            "listFooterTextColor", "noteBackgroundColor", "noteUnderlineColor", "noteTitleTextColor",
            "noteDateTextColor", "noteTextColor"};
    /**
     * Keys that must bind as SeekBarPreference; noteLineHeight is checked separately because it is
     * a FloatingPointSeekBarPreference.
     */
    static final String[] SEEK_BARS = {"historyNavigationScope", "autoScrollSpeed", "textSize", "letterSpacing",
            "wordSpacing", "lineHeight", "verseHeight", "paddingTop", "paddingBottom", "paddingRight", "paddingLeft",
            "listHeaderTextSize", "listContentTextSize", "listFooterTextSize", "noteTitleTextSize",
            "noteDateTextSize", "noteTextSize"};

    @Test
    public void settingsOpensFromTheReaderWithEveryRow() throws Exception {
        BibleandNoteActivity reader = TestSupport.startApp();
        TestSupport.click(reader.findViewById(R.id.settingMenu));
        // The reader starts settings for a result, so the intent is taken from the
        // started-for-result queue and reused to build the activity exactly as the reader launched
        // it.
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(PreferenceActivity_.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity_ settings = Robolectric.buildActivity(PreferenceActivity_.class, intent).setup().get();

        ListAdapter rows = settings.getListView().getAdapter();
        int categories = 0;
        // Binding each view with a null convertView makes every preference inflate its own layout,
        // so a row that throws while binding fails this test.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof PreferenceCategory) categories++;
            rows.getView(i, null, settings.getListView());   // every row binds
        }
        assertEquals(5, categories);
        // 5 categories plus 44 preference rows gives 49 adapter positions, so adding or removing a
        // row in any category changes this total.
        assertEquals(5 + 2 + 3 + 8 + 15 + 16, rows.getCount());   // categories + rows of each
        for (String key : new String[] {"appDeveloper", "appVersion", "translationDownload", "translationManagement", "defaultPath"})
            assertTrue(key, pref(settings, key) != null);
        for (String key : new String[] {"keepSelectedVerse", "keepScreenOn", "printBookTitle"})
            assertTrue(key, pref(settings, key) instanceof CheckBoxPreference);
        for (String key : new String[] {"navigationScope", "volumeKeyFunction", "defaultSearchMethod", "colorTheme"})
            assertTrue(key, pref(settings, key) instanceof ListPreference);
        for (String key : SEEK_BARS)
            assertTrue(key, pref(settings, key) instanceof SeekBarPreference);
        for (String key : COLORS)
            assertTrue(key, pref(settings, key) instanceof ColorPickerPreference && pref(settings, key).isEnabled());
        assertTrue(pref(settings, "noteLineHeight") instanceof FloatingPointSeekBarPreference);
    }

    @Test
    public void pickedTextColorIsStoredAndRecoloursTheReader() throws Exception {
        BibleandNoteActivity reader = TestSupport.startApp();
        TestSupport.click(reader.findViewById(R.id.settingMenu));
        Intent settingsIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        PreferenceActivity_ settings = Robolectric.buildActivity(PreferenceActivity_.class, settingsIntent).setup().get();

        // Cancel: nothing changes, and settings reports no change.
        clickRow(settings, "textColor");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SuperdryColorPicker.class.getName(), pick.getComponent().getClassName());
        // The picker intent carries the row key and the current colour as an int; Color.BLACK
        // matches the #000000 summary shown before any colour is stored.
        assertEquals("textColor", pick.getStringExtra("SelectedKey"));
        assertEquals(Color.BLACK, pick.getIntExtra("SelectedColor", 0));
        SuperdryColorPicker picker = Robolectric.buildActivity(SuperdryColorPicker.class, pick).setup().get();
        assertEquals("#000000", text(picker, R.id.colorCode));
        // A tap before cancelling changes the picker's colour, so the cancel checks prove that a
        // changed but unconfirmed colour is dropped.
        touch(picker.findViewById(R.id.colorView), 0.45f, 0);
        TestSupport.click(picker.findViewById(R.id.ng));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Results are not delivered automatically here; receiveResult replays the picker's result
        // into settings together with the original request intent, so that the request matches.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // Nothing is written on cancel, so the key stays absent and the summary still shows the
        // default.
        assertNull(prefs().getString("textColor", null));
        assertEquals("#000000", pref(settings, "textColor").getSummary());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // OK: the square at 0.45 of the width (S 0.6) and at the top (V 1) gives #ff6666 on hue 0;
        // the hue bar at 2/3 of the height turns it to 240 (blue).
        clickRow(settings, "textColor");
        pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SuperdryColorPicker.class, pick).setup().get();
        View square = picker.findViewById(R.id.colorView);
        touch(square, 0.45f, 0);
        assertEquals("#ff6666", text(picker, R.id.colorCode));
        touch(square, 0.8f, 0.5f);   // the gap between square and bar picks nothing
        assertEquals("#ff6666", text(picker, R.id.colorCode));
        // x 0.9 lands on the hue bar, and 2/3 of its height maps to hue 240; with S 0.6 and V 1
        // kept, R and G become 255 × 0.4 = 102 = 0x66, giving #6666ff.
        touch(square, 0.9f, 2 / 3f);
        assertEquals("#6666ff", text(picker, R.id.colorCode));
        // The new-colour swatch holds the full ARGB int, alpha 0xff included, while the code text
        // shows only the six RGB digits.
        assertEquals(0xff6666ff, ((ColorDrawable) picker.findViewById(R.id.nColor).getBackground()).getColor());
        TestSupport.click(picker.findViewById(R.id.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("textColor", result.getStringExtra("SelectedKey"));
        assertEquals(0xff6666ff, result.getIntExtra("SelectedColor", 0));

        // On OK, settings stores the colour as a lowercase #rrggbb string, updates the summary and
        // the row's swatch, and sets its own result to RESULT_OK.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("#6666ff", prefs().getString("textColor", null));
        assertEquals("#6666ff", pref(settings, "textColor").getSummary());
        View swatch = row(settings, "textColor").findViewById(R.id.prefcolorlayout);
        assertEquals(0xff6666ff, ((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Replaying the settings result into the reader shows a toast and starts a new page load,
        // which may finish later. The test therefore waits for the new colour before checking the
        // text rule, whose 16px is the default textSize.
        shadowOf(reader).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(reader.getString(R.string.message11), TestSupport.latestToast());
        TestSupport.waitFor(() -> shadowOf(reader.mainContent).getLastLoadDataWithBaseURL().data.contains("#6666ff"));
        assertTrue(shadowOf(reader.mainContent).getLastLoadDataWithBaseURL().data.contains(".text { font-size:16px; color:#6666ff;"));
    }

    @Test
    public void fixedThemesSetAndLockEveryColourAndCustomUnlocksThem() {
        // Every colour is seeded with #123456, so any key a theme left untouched would show up in
        // the loop below.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : COLORS) editor.putString(key, "#123456");
        editor.commit();
        PreferenceActivity_ settings = openSettings();

        chooseTheme(settings, 0);   // themeWhite
        assertEquals("themeWhite", prefs().getString("colorTheme", null));
        assertEquals("themeWhite", pref(settings, "colorTheme").getSummary());
        assertEquals("#ffffff", prefs().getString("backgroundColor", null));
        assertEquals("#000000", prefs().getString("textColor", null));
        for (String key : COLORS) {
            // A fixed theme writes a value for every colour key, mirrors it in the summary and
            // disables the row.
            assertNotEquals(key, "#123456", prefs().getString(key, null));
            assertEquals(key, prefs().getString(key, null), pref(settings, key).getSummary());
            assertFalse(key, pref(settings, key).isEnabled());
        }
        clickRow(settings, "textColor");   // a locked row opens no picker
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        // The result is already RESULT_OK from the theme change, not from this click, which
        // started nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        chooseTheme(settings, 2);   // themeCustom keeps the colours and unlocks them
        for (String key : COLORS) assertTrue(key, pref(settings, key).isEnabled());
        // Custom leaves the white theme's colours in place and only re-enables the rows.
        assertEquals("#ffffff", prefs().getString("backgroundColor", null));

        chooseTheme(settings, 1);   // themeBlack
        assertEquals("#000000", prefs().getString("backgroundColor", null));
        assertEquals("#000000", pref(settings, "backgroundColor").getSummary());
        assertEquals("#cacaca", pref(settings, "textColor").getSummary());
        for (String key : COLORS) assertFalse(key, pref(settings, key).isEnabled());

        // A fresh settings activity reads the stored theme and colours, so both the summaries and
        // the locks survive a reopen.
        PreferenceActivity_ reopened = openSettings();
        assertEquals("themeBlack", pref(reopened, "colorTheme").getSummary());
        assertEquals("#000000", pref(reopened, "backgroundColor").getSummary());
        for (String key : COLORS) assertFalse(key, pref(reopened, key).isEnabled());
    }

    @Test
    public void releasedSeekBarPersistsItsValueAsString() {
        PreferenceActivity_ settings = openSettings();
        assertEquals("16", pref(settings, "textSize").getSummary());
        View row = row(settings, "textSize");
        SeekBar bar = row.findViewById(R.id.pref_seekbar);
        assertEquals(15, bar.getProgress());   // 16 on 10..50
        // Progress runs 0..100 over the values 10..50, so value = 10 + progress × 40 / 100: 15
        // gives 16 and 75 gives 40; the status text follows at once.
        bar.setProgress(75);
        assertEquals("40", ((TextView) row.findViewById(R.id.pref_seekbar_status)).getText().toString());
        assertEquals("16", prefs().getString("textSize", null));   // dragging alone saves nothing
        ((SeekBarPreference) pref(settings, "textSize")).onStopTrackingTouch(bar);
        assertEquals("40", prefs().getString("textSize", null));
        assertEquals("40", pref(settings, "textSize").getSummary());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /**
     * Builds settings on its own, without the reader, after marking external storage mounted; the
     * preferences from prefs() are the only state it shares with the tests.
     */
    static PreferenceActivity_ openSettings() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(PreferenceActivity_.class).setup().get();
    }

    /**
     * The same default store the activities read and write, so the tests can seed values before
     * opening a screen and check them afterwards.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * findPreference searches the whole hierarchy, so keys inside categories are found too; null
     * means the key is not on the screen.
     */
    static Preference pref(PreferenceActivity_ settings, String key) {
        return settings.getPreferenceManager().findPreference(key);
    }

    /**
     * Matches adapter items by identity, so a category never matches; it throws instead of
     * returning -1, so a missing row fails with its key named.
     */
    static int position(PreferenceActivity_ settings, String key) {
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == pref(settings, key)) return i;
        throw new AssertionError("no row " + key);
    }

    /** The row as the list shows it, bound by the preference. */
    static View row(PreferenceActivity_ settings, String key) {
        // Each call binds a new view with no convertView, so a row fetched after a change shows
        // the updated state.
        ListView list = settings.getListView();
        return list.getAdapter().getView(position(settings, key), null, list);
    }

    static void clickRow(PreferenceActivity_ settings, String key) {
        ListView list = settings.getListView();
        int position = position(settings, key);
        TestSupport.pass(1100);
        // The item click receives the bound row view, its position and the adapter id, as a real
        // tap on the list would, with TestSupport.pass calls before and after it.
        list.performItemClick(row(settings, key), position, list.getItemIdAtPosition(position));
        TestSupport.pass(0);
    }

    /** Opens the colorTheme list dialog and taps an entry, as the user does. */
    static void chooseTheme(PreferenceActivity_ settings, int entry) {
        clickRow(settings, "colorTheme");
        // The click opens a list dialog, found as the latest AlertDialog; clickOnItem picks by
        // index into its entries, which is why the tests use 0 white, 1 black and 2 custom.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        TestSupport.pass(0);
    }

    /** A tap at fractions of the view's laid-out size. */
    static void touch(View view, float x, float y) {
        // Coordinates are fractions of the laid-out size, so a view that was never measured would
        // put every tap at 0,0; the assertion catches that.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the picker checks show that a down alone changes the colour.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
