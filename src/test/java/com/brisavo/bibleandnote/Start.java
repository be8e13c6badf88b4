/*
 * Launches the reader activity with storage marked mounted, waits for its first page, and prints
 * the two header button labels and the page text.
 */
package com.brisavo.bibleandnote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: plays the device's part for the launcher activity and prints what its screen shows.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BibleandNoteActivity activity = Robolectric.buildActivity(BibleandNoteActivity.class).setup().get();
        String page = waitForPage(activity);
        System.out.println(((Button) activity.findViewById(R.id.ListButton)).getText());
        System.out.println(((Button) activity.findViewById(R.id.TranslationButton)).getText());
        System.out.println(plainText(page));
    }

    /** Runs the main looper until start-up and the first chapter load have posted their results. */
    static String waitForPage(BibleandNoteActivity activity) throws InterruptedException {
        WebView content = activity.findViewById(R.id.ContentSection);
        // Each of at most 2000 rounds runs pending main-looper work and sleeps 10 ms, so the wait
        // gives up after about 20 seconds, or at once if the activity finishes; both cases return
        // null.
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A loaded page alone is not enough: the progress dialog must also be hidden before
            // the page counts as the finished start-up page.
            if (shadowOf(content).getLastLoadDataWithBaseURL() != null && !activity.customProgressDialog.isShowing())
                return shadowOf(content).getLastLoadDataWithBaseURL().data;
            Thread.sleep(10);
        }
        return null;
    }

    /** The verses of a loaded page, one table row a line. */
    static String plainText(String page) {
        // Example: a table-row div holding <div>1</div><div>text</div> and its closing </div>
        // becomes "\n1 text  " once the row opener turns into a line break, closing divs into
        // spaces and other tags are stripped; trimming then leaves "1 text", with spaces and
        // U+3000 around each line break removed.
        return page.substring(page.indexOf("<body>"))
                .replaceAll("<div style=\"display:table-row;\">", "\n")
                .replaceAll("</div>", " ")
                .replaceAll("<[^>]*>", "")
                .replaceAll("[ \u3000]*\n[ \u3000]*", "\n")
                .trim();
    }
}
