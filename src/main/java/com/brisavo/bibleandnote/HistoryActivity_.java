/*
 * Shows the stored reading history as a list, newest first, and hands the tapped entry's book,
 * chapter and verse back to the activity that started this one. onCreate builds the adapter and
 * listeners and loads the first page of up to 20 rows at once. Scrolling to the end calls
 * getMoreItems, which queries the next page after a delay and appends it. Both loads share
 * arrayList, itemNum and totalResultItem, and both set mLockListView, which the handler clears
 * after refreshing the adapter. Taps, deletes and clearing are refused while that lock is set.
 */
package com.brisavo.bibleandnote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.HistoryData;
import com.brisavo.bibleandnote.dialog.CustomAlertDialog;
import com.brisavo.bibleandnote.dialog.CustomProgressDialog;
import com.brisavo.bibleandnote.listadapter.ListAdapter;

import java.util.ArrayList;

/**
 * view history activity.
 *
 */
public class HistoryActivity_ extends Activity {

    /**
     * Message codes read by handler: a finished load refreshes the list, a failed one shows an
     * error; both dismiss the progress dialog and release the lock.
     */
    public final int UPDATE_LISTADAPTER = 0;
    public final int UPDATE_FAILURE = 1;

    public CommonSettings commonSettings;
    public HistoryActivity_ Main = this;
    public ListAdapter listAdapter;
    public ListView listView;
    public ArrayList<HistoryData> arrayList;
    public HistoryData data;
    /**
     * Number of rows the last query returned; only a full page of 20 lets the scroll listener ask
     * for more, so a short page ends paging.
     */
    public int totalResultItem = 0;
    /**
     * Rows loaded so far, used as the OFFSET of the next query. Single deletes decrement it so the
     * next page starts right after the remaining rows: with 40 loaded and one deleted it becomes
     * 39, and OFFSET 39 fetches the row that moved up.
     */
    public int itemNum = 0;
    /**
     * Set by both load methods and cleared by handler (or by the getFirstItems error path). While
     * true, loads, taps, long presses and the clear button are refused with a toast.
     */
    public boolean mLockListView = false;
    public CustomProgressDialog customProgressDialog;
    public Intent historyIntent;
    public LinearLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Main.setContentView(R.layout.history_layout);
        commonSettings = (CommonSettings) getApplicationContext();
        historyIntent = getIntent();
        listView = (ListView) findViewById(R.id.historyList);

        arrayList = new ArrayList<>();
        listAdapter = new ListAdapter(this, arrayList, R.layout.listitem_default) {
            @Override
            public String getItemTitle(ArrayList<?> arrayList, int position) {
                final HistoryData data = (HistoryData) arrayList.get(position);
                // The book field is treated as 1-based, so book 1 reads bookTitle[0]; the title
                // reads like "<title> 3:16".
                return commonSettings.bookTitle[data.getBook() - 1] + " "
                        + data.getChapter() + ":" + data.getVerse();
            }

            @Override
            public String getItemContent(ArrayList<?> arrayList, int position) {
                final HistoryData data = (HistoryData) arrayList.get(position);
                return data.getDate();
            }
        };

        listView.setBackgroundColor(Color.parseColor(commonSettings.listBackgroundColor));
        // Using the background color as cache hint keeps the list from drawing a different color
        // behind rows while scrolling.
        listView.setCacheColorHint(Color.parseColor(commonSettings.listBackgroundColor));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent_silver)));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);

        // Runs before the listeners below are attached, so the first page is already in arrayList
        // when they can fire.
        getFirstItems();

        findViewById(R.id.cleanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is also refused when commonSettings.checkDuplicatedClick(500) returns
                // false.
                if (mLockListView || !commonSettings.checkDuplicatedClick(500)) {
                    Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
                } else {
                    final CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme);
                    alert.setMessage(getResources().getString(R.string.message47));
                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final NoteDataBaseController db = NoteDataBaseController.getInstance(Main);
                            // Removes all history rows in the database before the in-memory list
                            // is emptied.
                            db.cleanHistory();
                            db.close();
                            try {
                                // Resetting the offset makes any later page query start again from
                                // the newest row.
                                itemNum = 0;
                                arrayList.clear();
                                listAdapter.notifyDataSetChanged();
                                Toast.makeText(Main, getResources().getString(R.string.message41), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!mLockListView) {
                    // The extras go onto the intent this activity was started with, which is then
                    // returned as the result.
                    historyIntent.putExtra("book", arrayList.get(position).getBook());
                    historyIntent.putExtra("chapter", arrayList.get(position).getChapter());
                    historyIntent.putExtra("verse", arrayList.get(position).getVerse());
                    historyIntent.putExtra("totalChapter", arrayList.get(position).getTotalChapter());
                    Main.setResult(RESULT_OK, historyIntent);
                    finish();
                } else {
                    Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                if (!mLockListView) {
                    final CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(Main, R.style.MyDialogTheme);
                    alert.setMessage(getResources().getString(R.string.message45));
                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final NoteDataBaseController db = NoteDataBaseController.getInstance(Main);
                            // Deletes by the row's database id; position is final so the dialog
                            // callback still sees the pressed row.
                            db.deleteHistory(arrayList.get(position).getId());
                            db.close();
                            try {
                                // update list
                                itemNum--;
                                // Removing the same index keeps arrayList in step with the
                                // database without reloading it.
                                arrayList.remove(position);
                                listAdapter.notifyDataSetChanged();
                                Toast.makeText(Main, getResources().getString(R.string.message41), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                } else {
                    Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
                }
                // consume the long press so the item click does not fire as well
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // reached end of the list.
                if (!mLockListView && totalResultItem == 20 && listAdapter.getCount() == (listView.getLastVisiblePosition() + 1)) {
                    // The dialog is dismissed by handler once the delayed query finishes or fails.
                    customProgressDialog = CustomProgressDialog.getInstance(Main);
                    customProgressDialog.show();
                    getMoreItems();
                }
            }
        });
    }

    /**
     * get first 20 records and show them on screen.
     */
    private void getFirstItems() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!mLockListView) {
                // The lock is cleared by the handler message, or below when this page fails, so
                // overlapping scroll events cannot start a second load and clicks are refused
                // while it is set.
                mLockListView = true;
                try {
                    listView.setSelection(0);
                    arrayList.clear();
                    // Both counters restart at zero, so the query below always reads OFFSET 0.
                    totalResultItem = itemNum = 0;
                    final NoteDataBaseController db = NoteDataBaseController.getInstance(Main);
                    // Newest entries come first because rows are ordered by id descending, and
                    // each page holds at most 20.
                    final Cursor cursor = db.selectQuery("SELECT id, book, chapter, verse, totalchapter, date FROM history ORDER BY id DESC LIMIT 20 OFFSET " + itemNum);
                    // Recorded before the loop so the scroll listener can tell whether this page
                    // was full.
                    totalResultItem = cursor.getCount();
                    while (cursor.moveToNext()) {
                        data = new HistoryData();
                        data.setId(cursor.getInt(0));
                        data.setBook(cursor.getInt(1));
                        data.setChapter(cursor.getInt(2));
                        data.setVerse(cursor.getInt(3));
                        data.setTotalChapter(cursor.getInt(4));
                        data.setDate(cursor.getString(5));
                        arrayList.add(data);
                        itemNum++;
                    }
                    cursor.close();
                    db.close();
                    // The lock stays set until handler processes this message on the main thread,
                    // after the current work returns.
                    handler.sendEmptyMessage(UPDATE_LISTADAPTER);
                } catch (Exception e) {
                    Toast.makeText(Main, getResources().getString(R.string.message02), Toast.LENGTH_SHORT).show();
                    // No message is sent on this path, so the lock must be released here or every
                    // later load and click would be refused.
                    mLockListView = false;
                }
            } else {
                Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
            // Without mounted external storage the history cannot be shown, so the activity closes
            // after the toast.
            finish();
        }
    }

    /**
     * get 20 more records after a short delay and add them to the end of list.
     */
    private void getMoreItems() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!mLockListView) {
                mLockListView = true;
                // The Handler is created on the calling (main) thread and the Thread object is
                // only passed as a Runnable, so run executes on the main thread after 300 ms
                // rather than on a new thread.
                new Handler().postDelayed(new Thread() {
                    public void run() {
                        try {
                            // get info about 20 more history records.
                            final NoteDataBaseController db = NoteDataBaseController.getInstance(Main);
                            // Same query as the first page, but itemNum now skips the rows already
                            // shown, so results are appended.
                            final Cursor cursor = db.selectQuery("SELECT id, book, chapter, verse, totalchapter, date FROM history ORDER BY id DESC LIMIT 20 OFFSET " + itemNum);
                            totalResultItem = cursor.getCount();
                            while (cursor.moveToNext()) {
                                data = new HistoryData();
                                data.setId(cursor.getInt(0));
                                data.setBook(cursor.getInt(1));
                                data.setChapter(cursor.getInt(2));
                                data.setVerse(cursor.getInt(3));
                                data.setTotalChapter(cursor.getInt(4));
                                data.setDate(cursor.getString(5));
                                arrayList.add(data);
                                itemNum++;
                            }
                            cursor.close();
                            db.close();
                            handler.sendEmptyMessage(UPDATE_LISTADAPTER);
                        } catch (Exception e) {
                            // Errors are reported through handler so the dialog is dismissed and
                            // the lock released on the same path as success.
                            handler.sendEmptyMessage(UPDATE_FAILURE);
                        }
                    }
                }, 300);
            } else {
                Toast.makeText(Main, getResources().getString(R.string.message14), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Main, getResources().getString(R.string.message01), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs on the main thread; it clears mLockListView and refreshes the list after a load.
     */
    final Handler handler = new Handler() {

        // Every case ends by clearing mLockListView, the only release for a load that reached the
        // message queue.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_LISTADAPTER:
                    listAdapter.notifyDataSetChanged();

                    // The check is needed because getFirstItems never creates the dialog, so it is
                    // still null after the first load.
                    if (customProgressDialog != null)
                        customProgressDialog.dismiss();
                    mLockListView = false;
                    break;
                case UPDATE_FAILURE:
                    // Old rows stay in the list on failure; only the toast tells the user the
                    // extra page did not load.
                    Toast.makeText(Main, getResources().getString(R.string.message20), Toast.LENGTH_SHORT).show();
                    if (customProgressDialog != null)
                        customProgressDialog.dismiss();
                    mLockListView = false;
                    break;
            }
        }
    };

}
