/*
 * Robolectric tests of the translation features: the reader's two-wheel dialog that saves
 * currentBibleFile and comparisonBibleFile, downloads started from settings, and deleting a file
 * from the management list. Each test starts the app through TestSupport and copies stubs from
 * stubs/translations into the app's defaultPath. It then drives the UI with clicks, synthetic
 * touch events and list item clicks, running the looper after each. serve starts a local HTTP
 * server that maps URL paths to files in a temporary folder and answers 404 otherwise. It cuts
 * transfers short while dropMidway is set, and stopServer shuts it down after every test.
 */
package com.brisavo.bibleandnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brisavo.bibleandnote.widget.WheelView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Choosing, downloading and deleting translations (issues 5 and 8). */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private static final Path STUBS = Paths.get("stubs/translations");
    private HttpServer server;
    /** Set to break off each transfer after its first kilobyte, as a dropped connection does. */
    private boolean dropMidway;
    /**
     * Gives each test a fresh folder for serve to read from, removed after the test.
     */
    @Rule
    public TemporaryFolder servedCopy = new TemporaryFolder();

    @After
    public void stopServer() {
        // Null in tests that never call serve; stop(0) closes without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void dialogStoresBothWheelChoicesAndReloads() throws Exception {
        BibleandNoteActivity activity = TestSupport.startApp();
        // Adds a third file, so the wheels list ASV, KJV and 개역한글판.
        copyStub(activity, "ASV");
        // Files sort to ASV, KJV, 개역한글판; the wheels start on 개역한글판 and KJV.
        TestSupport.click(activity.findViewById(R.id.TranslationButton));
        Dialog dialog = TestSupport.latestDialog();
        WheelView current = dialog.findViewById(R.id.defaultTranslationSelect);
        WheelView comparison = dialog.findViewById(R.id.comparingTranslationSelect);
        // One child per translation file in defaultPath.
        assertEquals(3, current.getChildCount());

        // Drag the first wheel up two rows (2 → 0), tap the third item of the second.
        float rowHeight = current.getChildAt(0).getHeight();
        // Starts the drag in the middle of row index 2, the row showing 개역한글판.
        float[] start = at(current, current.getChildAt(2).getTop() + rowHeight / 2);
        touch(dialog, MotionEvent.ACTION_DOWN, start);
        touch(dialog, MotionEvent.ACTION_MOVE, new float[] {start[0], start[1] - rowHeight});
        // The release lands two rows and 4 px above the start, and the assertions below expect row
        // 0, ASV, to be chosen.
        touch(dialog, MotionEvent.ACTION_UP, new float[] {start[0], start[1] - 2 * rowHeight - 4});
        // Row index 2 of the comparison wheel is 개역한글판 under the same sort.
        float[] third = at(comparison, comparison.getChildAt(2).getTop() + rowHeight / 2);
        touch(dialog, MotionEvent.ACTION_DOWN, third);
        touch(dialog, MotionEvent.ACTION_UP, third);
        TestSupport.click(dialog.findViewById(R.id.confirmButton));
        // Confirming reloads the chapter, so the assertions wait for the new page.
        Start.waitForPage(activity);

        assertFalse(dialog.isShowing());
        assertEquals("ASV", prefs(activity).getString("currentBibleFile", null));
        assertEquals("개역한글판", prefs(activity).getString("comparisonBibleFile", null));
        // The button shows the current and comparison names joined by a newline.
        assertEquals("ASV\n개역한글판", ((Button) activity.findViewById(R.id.TranslationButton)).getText().toString());
        // "heavens" is the ASV wording, which tells it apart from the KJV line checked in the next
        // test.
        assertTrue(TestSupport.page(activity).contains("In the beginning God created the heavens and the earth."));
        assertTrue(TestSupport.page(activity).contains("태초에 하나님이 천지를 창조하시니라"));
    }

    @Test
    public void dialogOpensWhenSavedFileIsGone() throws Exception {
        BibleandNoteActivity activity = TestSupport.startApp();
        // Removes the file the wheels would start on.
        assertTrue(new File(activity.commonSettings.defaultPath, "개역한글판").delete());

        TestSupport.click(activity.findViewById(R.id.TranslationButton));
        Dialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must open instead of leaving message35 as the latest toast.
        assertNotEquals(activity.getString(R.string.message35), TestSupport.latestToast());
        TestSupport.click(dialog.findViewById(R.id.confirmButton));
        Start.waitForPage(activity);

        // With the saved file gone, confirming without touching the wheels stores KJV.
        assertEquals("KJV", prefs(activity).getString("currentBibleFile", null));
        assertTrue(TestSupport.page(activity).contains("In the beginning God created the heaven and the earth."));
    }

    @Test
    public void downloadStoresOnceAndFailsForMissingNameOrDroppedTransfer() throws Exception {
        Path served = servedCopy.getRoot().toPath();
        // Only ASV and WEB are served; list items 0 and 1 are expected to fetch these two.
        for (String name : new String[] {"ASV", "WEB"})
            Files.copy(STUBS.resolve(name), served.resolve(name));
        serve(served);
        BibleandNoteActivity activity = TestSupport.startApp();
        PreferenceActivity_ settings = openSettings(activity);
        File asv = new File(activity.commonSettings.defaultPath, "ASV");

        download(settings, 0);
        // The download runs off the main thread, so the test polls until its toast appears.
        TestSupport.waitFor(() -> settings.getString(R.string.downloadSuccess).equals(TestSupport.latestToast()));
        assertEquals(settings.getString(R.string.downloadSuccess), TestSupport.latestToast());
        // A matching size shows the whole stub was stored.
        assertEquals(Files.size(STUBS.resolve("ASV")), asv.length());

        // A transfer broken off midway is reported and leaves no partial file behind.
        dropMidway = true;
        // Against the truncating server, WEB must fail with no file left behind.
        download(settings, 1);
        TestSupport.waitFor(() -> settings.getString(R.string.downloadFail).equals(TestSupport.latestToast()));
        assertEquals(settings.getString(R.string.downloadFail), TestSupport.latestToast());
        assertFalse(settings.mProgress.isShowing());
        assertFalse(new File(activity.commonSettings.defaultPath, "WEB").exists());
        dropMidway = false;

        // Fetching ASV again, already stored, must end in downloadPass and not downloadSuccess.
        download(settings, 0);
        TestSupport.waitFor(() -> settings.getString(R.string.downloadPass).equals(TestSupport.latestToast()));
        assertEquals(settings.getString(R.string.downloadPass), TestSupport.latestToast());

        // Without the file the server answers 404 for WEB.
        Files.delete(served.resolve("WEB"));
        download(settings, 1);
        TestSupport.waitFor(() -> settings.getString(R.string.downloadFail).equals(TestSupport.latestToast()));
        assertEquals(settings.getString(R.string.downloadFail), TestSupport.latestToast());
        assertFalse(new File(activity.commonSettings.defaultPath, "WEB").exists());

        // The reader's translation dialog now offers the downloaded file.
        TestSupport.click(activity.findViewById(R.id.TranslationButton));
        WheelView wheel = TestSupport.latestDialog().findViewById(R.id.defaultTranslationSelect);
        // The newly stored ASV sorts first on the wheel.
        assertEquals("ASV", ((TextView) wheel.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
    }

    @Test
    public void managementKeepsCurrentAndDeletesOther() throws Exception {
        BibleandNoteActivity activity = TestSupport.startApp();
        // Gives the list ASV, KJV and the current 개역한글판.
        File asv = copyStub(activity, "ASV");
        File current = new File(activity.commonSettings.defaultPath, "개역한글판");
        PreferenceActivity_ settings = openSettings(activity);

        // Item 2 is expected to be the current file, which is kept and answered with message26.
        manage(settings, 2);
        assertEquals(settings.getString(R.string.message26), TestSupport.latestToast());
        assertTrue(current.exists());

        manage(settings, 0);
        assertFalse(asv.exists());
        // The toast joins the deleted name with translationManagementComplete.
        assertEquals("ASV" + settings.getString(R.string.translationManagementComplete), TestSupport.latestToast());
    }

    /** Settings as the reader's menu starts them. */
    private static PreferenceActivity_ openSettings(BibleandNoteActivity activity) {
        TestSupport.click(activity.findViewById(R.id.settingMenu));
        // The menu starts settings for a result, which Robolectric only records, so the activity
        // is built from the captured intent.
        return Robolectric.buildActivity(PreferenceActivity_.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Clicks a preference, confirms the first dialog if asked to, and picks a list item. */
    private static void clickPreference(PreferenceActivity_ settings, String key, boolean confirmFirst, int item) {
        // Gets past the click guard, as click does for views.
        TestSupport.pass(1100);
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        TestSupport.pass(0);
        // The download preference asks for confirmation before its list appears.
        if (confirmFirst) TestSupport.click(TestSupport.latestDialog().findViewById(R.id.confirmButton));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The row view is null; position and id are both the list index.
        list.getListView().performItemClick(null, item, item);
        TestSupport.pass(0);
    }

    private static void download(PreferenceActivity_ settings, int item) {
        clickPreference(settings, "translationDownload", true, item);
    }

    private static void manage(PreferenceActivity_ settings, int item) {
        clickPreference(settings, "translationManagement", false, item);
        // Deletion asks for a second confirmation after the item is picked.
        TestSupport.click(TestSupport.latestDialog().findViewById(R.id.confirmButton));
    }

    private void serve(Path root) throws Exception {
        // Fixed local port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8095), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash so the URL path resolves inside root.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file) && dropMidway) {
                // Length 0 means a chunked body of unknown length.
                exchange.sendResponseHeaders(200, 0);
                // Exactly 1024 bytes, zero-padded by copyOf when the file is shorter.
                exchange.getResponseBody().write(Arrays.copyOf(Files.readAllBytes(file), 1024));
                exchange.getResponseBody().flush();
                // The exception leaves the handler before close, so the transfer ends early
                // without a complete body.
                throw new IOException("connection dropped");
            } else if (Files.isRegularFile(file)) {
                // Sends the exact length, so the client can tell a full transfer.
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                // -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    private static File copyStub(BibleandNoteActivity activity, String name) throws Exception {
        File target = new File(activity.commonSettings.defaultPath, name);
        // Replaces any file of that name already in defaultPath.
        Files.copy(STUBS.resolve(name), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    private static SharedPreferences prefs(BibleandNoteActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The window point in the middle of the view, y pixels below the top of its content. */
    private static float[] at(View view, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // x is the view's centre; scrollY is subtracted so y counts from the top of the content,
        // not from the visible area.
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + y - view.getScrollY()};
    }

    private static void touch(Dialog dialog, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        dialog.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }
}
