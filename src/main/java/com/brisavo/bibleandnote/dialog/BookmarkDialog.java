/*
 * Saves one verse of the current book and chapter as a bookmark. The constructor loads bookmark
 * ids and titles as parallel lists from NoteDataBaseController, and onCreate shows the titles.
 * Tapping a title overwrites that bookmark; pressing Done in the edit box inserts a new one titled
 * with the trimmed text. Each database use gets an instance and closes it straight after, and both
 * paths dismiss the dialog and show the same toast.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.R;
import com.brisavo.bibleandnote.database.NoteDataBaseController;

import java.util.ArrayList;

public class BookmarkDialog extends Dialog {
	public Context context;
	public CommonSettings commonSettings;

	public int verse;
	public int checkedBookmark;
	public EditText editBox;
	public ListView bookmarkListView;
	public ArrayAdapter<String> bookmarkListAdapter;
	/**
	 * Parallel to bookmarkTitleList: a title's adapter position is the index of its id here.
	 */
	public ArrayList<Integer> bookmarkIdList;
	public ArrayList<String> bookmarkTitleList;
	
	public BookmarkDialog(Context context, int verse) {
		super(context, R.style.MyDialogTheme);
		
		commonSettings = (CommonSettings) context.getApplicationContext();
		this.context = context;

		this.verse = verse;
		
		//북마크 리스트 불러오기
		NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
        bookmarkIdList = noteDataBaseController.getBookmarkIdList();
        bookmarkTitleList = noteDataBaseController.getBookmarkTitleList();
        noteDataBaseController.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bookmark_dialog);
		setTitle(null);
		setCanceledOnTouchOutside(true);

		editBox = (EditText) findViewById(R.id.bookmarkEditBox);
		bookmarkListView = (ListView) findViewById(R.id.bookmarkListBox);
		findViewById(R.id.bookmarkBox).setFocusable(true);
		findViewById(R.id.bookmarkBox).setFocusableInTouchMode(true);
		
		bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		bookmarkListView.setHorizontalScrollBarEnabled(false);
		bookmarkListView.setVerticalScrollBarEnabled(false);
		
		bookmarkListAdapter = new ArrayAdapter<String>(context, R.layout.listitem_single_choice, bookmarkTitleList);
		bookmarkListView.setAdapter(bookmarkListAdapter);
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//북마크 업데이트
				NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
				// Position maps to an id through bookmarkIdList; book, chapter and totalChapter
				// are read from CommonSettings at tap time, not at construction.
				noteDataBaseController.updateBookmark(bookmarkIdList.get(position), commonSettings.book, commonSettings.chapter, verse, commonSettings.totalChapter);
				noteDataBaseController.close();
				
				dismiss();
				
				Toast.makeText(context, commonSettings.getResources().getString(R.string.message46), Toast.LENGTH_SHORT).show();
			}
		});

		editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				//북마크 추가
				if( actionId == EditorInfo.IME_ACTION_DONE && commonSettings.checkDuplicatedClick(500) ) {
					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
					noteDataBaseController.insertBookmark(commonSettings.book, commonSettings.chapter, verse, commonSettings.totalChapter, editBox.getText().toString().trim());
					noteDataBaseController.close();

					dismiss();
					
					Toast.makeText(context, commonSettings.getResources().getString(R.string.message46), Toast.LENGTH_SHORT).show();
				}
				
				// Returning false leaves the action unconsumed, so the editor's default handling
				// of it still runs.
				return false;
			}
		});
	}
}
