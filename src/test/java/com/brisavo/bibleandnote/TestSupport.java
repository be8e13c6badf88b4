/*
 * Shared Robolectric helpers for the app's tests. startApp brings up the reader with external
 * storage reported as mounted. The other helpers drive the main looper so that posted work runs.
 * pass shifts both the looper clock and the application's lastAction, so click, which passes 1100
 * ms first, gets past the click guard. waitFor polls for work finished on other threads, and page,
 * latestDialog and latestToast read back what the app showed last.
 */
package com.brisavo.bibleandnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: starting the app as the start does, and driving its main looper. */
class TestSupport {

    /** Starts the app with storage mounted and waits for the first chapter's page. */
    static BibleandNoteActivity startApp() throws InterruptedException {
        // Set before the activity is built, so its lifecycle already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BibleandNoteActivity activity = Robolectric.buildActivity(BibleandNoteActivity.class).setup().get();
        Start.waitForPage(activity);
        return activity;
    }

    /**
     * Lets the clock run and runs what the main looper has due. The app's double-click guard
     * (checkDuplicatedClick) reads the real clock, so its last action is moved back as well.
     */
    static void pass(long millis) {
        ((CommonSettings) RuntimeEnvironment.getApplication()).lastAction -= millis;
        // idleFor advances the shadow clock and runs tasks due by then; with 0 it only runs what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a view after the longest click guard has passed. */
    static void click(View view) {
        pass(1100);
        view.performClick();
        // Runs whatever the click posted to the main looper.
        pass(0);
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 seconds; it returns quietly if the condition
        // never holds, so callers assert afterwards.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The plain text of the page last loaded into the reader. */
    static String page(BibleandNoteActivity activity) {
        // Reads the HTML last passed to loadDataWithBaseURL on mainContent.
        return Start.plainText(shadowOf(activity.mainContent).getLastLoadDataWithBaseURL().data);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
