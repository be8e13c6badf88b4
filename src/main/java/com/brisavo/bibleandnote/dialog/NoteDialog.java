/*
 * A full-screen dimmed editor for one note. It opens blank, on an existing entry of the activity
 * list, or prefilled with quoted text. The constructor picks the mode and copies the note's
 * fields. onCreate styles the views from CommonSettings, fills them for the mode, fixes the note
 * id and loads the tag list for that id. The tag button hands that same list to TagDialog, whose
 * confirm sets the TagData states that save reads. Save and delete write through
 * NoteDataBaseController, then edit the opening NoteActivity_ directly: its arrayList, item count
 * and adapter.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.NoteActivity_;
import com.brisavo.bibleandnote.R;
import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.TagData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoteDialog extends Dialog {

	/**
	 * Modes set by whichever constructor ran. They decide how onCreate fills the views, whether
	 * delete removes a stored row, and whether save inserts or updates.
	 */
	public static final int BLANK = 0;
	public static final int MODIFY = 1;
	public static final int QUOTATION = 2;

	public CommonSettings commonSettings;
	public Context context;
	/**
	 * Stays BLANK unless the position or quotation constructor runs.
	 */
	public int mode = BLANK;
	/**
	 * Database id of the note. For BLANK and QUOTATION it is taken from the note sequence in
	 * onCreate, before any row exists, and save links tags with it.
	 */
	public int id;
	/**
	 * Index of this note in the activity's arrayList; only set and used in MODIFY mode.
	 */
	public int position;
	public String title;
	public String date;
	/**
	 * Starting text of the editor. Delete and back compare the editor against it to decide whether
	 * to ask before discarding.
	 */
	public String content;

	public LinearLayout noteSection;
	public EditText titleBox;
	public TextView dateBox;
	public TextView tagBox;
	public EditText editBox;

	/**
	 * Tags with per-note checked states, shared by reference with TagDialog. Save links every
	 * entry whose state is set.
	 */
	public ArrayList<TagData> tagList;
	
	public NoteDialog(Context context) {
		// The translucent no-title theme and the dim flag set in onCreate make the dialog an
		// overlay on the activity.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The application object must be a CommonSettings, or this cast throws ClassCastException.
		this.commonSettings = (CommonSettings) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Opens a stored note. The context must be a NoteActivity_, and position must be a valid index
	 * into its arrayList.
	 */
	public NoteDialog(Context context, int position) {
		this(context);
		this.mode = MODIFY;
		this.id = ((NoteActivity_) context).arrayList.get(position).getId();
		this.position = position;
		this.title = ((NoteActivity_) context).arrayList.get(position).getTitle();
		this.date = ((NoteActivity_) context).arrayList.get(position).getDate();
		this.content = ((NoteActivity_) context).arrayList.get(position).getContent();
	}
	
	// 검색내용 이어쓰기
	public NoteDialog(Context context, String quotation) {
		this(context);
		this.mode = QUOTATION;
		this.content = quotation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fresh LayoutParams carry only FLAG_DIM_BEHIND. A dimAmount of 0.8 sits between 0, no
		// dimming, and 1, fully dark.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.note_dialog);
		setTitle(null);

		noteSection = (LinearLayout) findViewById(R.id.noteSection);
		titleBox = (EditText) findViewById(R.id.titleBox);
		dateBox = (TextView) findViewById(R.id.dateBox);
		tagBox = (TextView) findViewById(R.id.tagBox);
		editBox = (EditText) findViewById(R.id.editBox);

		// Colors are stored in the settings as strings. Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		noteSection.setBackgroundColor(Color.parseColor(commonSettings.noteBackgroundColor));
		titleBox.setTextSize(commonSettings.noteTitleTextSize);
		titleBox.setTextColor(Color.parseColor(commonSettings.noteTitleTextColor));
		dateBox.setTextSize(commonSettings.noteDateTextSize);
		dateBox.setTextColor(Color.parseColor(commonSettings.noteDateTextColor));
		editBox.setTextSize(commonSettings.noteTextSize);
		editBox.setLineSpacing(0.0f, commonSettings.noteLineHeight);
		editBox.setTextColor(Color.parseColor(commonSettings.noteTextColor));
		// One controller serves the mode setup and the tag lookup below, and is closed right after
		// them.
		NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(this.context);

		switch (mode) {
		case BLANK:
			// A new note shows a placeholder date string; the real timestamp is made only at save.
			dateBox.setText(commonSettings.getResources().getString(R.string.DateStringInNote));
			findViewById(R.id.tagBox).setVisibility(View.GONE);
			// Takes the next value of the note sequence as this note's id, so tags can be loaded
			// now and linked at save before the row exists.
			id = noteDataBaseController.getNextSequence("note");
			break;
		case MODIFY:
			// Lets the section itself take focus.
			noteSection.setFocusable(true);
			noteSection.setFocusableInTouchMode(true);
			titleBox.setText(title);
			dateBox.setText(date);
			editBox.setText(content);
			String appliedTags = noteDataBaseController.getAppliedTags(id);
			// An empty string from getAppliedTags hides the tag line rather than showing a blank
			// row.
			if (appliedTags.length() > 0) {
				tagBox.setText(appliedTags);
			} else {
				tagBox.setVisibility(View.GONE);
			}
			break;
		case QUOTATION:
			editBox.setText(content);
			dateBox.setText(commonSettings.getResources().getString(R.string.DateStringInNote));
			findViewById(R.id.tagBox).setVisibility(View.GONE);
			id = noteDataBaseController.getNextSequence("note");
			break;
		}

		// Runs after id is settled in every mode, so the loaded states belong to that id.
		tagList = noteDataBaseController.getSelectedTagList(id);
		noteDataBaseController.close();
		
		// 삭제버튼
		findViewById(R.id.delImageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every button action here is gated by checkDuplicatedClick; save passes 1000
				// instead of 250.
				if(commonSettings.checkDuplicatedClick(250)) {
					// Only MODIFY has a stored row to delete; the other modes treat delete as
					// discarding the draft.
					if (mode != BLANK && mode != QUOTATION) {
						new CustomAlertDialog.Builder(context, R.style.MyDialogTheme)
								.setMessage(commonSettings.getResources().getString(R.string.message15))
								.setPositiveButton(commonSettings.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
											noteDataBaseController.deleteNote(id);
											noteDataBaseController.close();
											((NoteActivity_) context).itemNum--;
											((NoteActivity_) context).arrayList.remove(position);
											((NoteActivity_) context).listAdapter.notifyDataSetChanged();
											// By this point the activity's item count, its list
											// entry at position and its adapter already match the
											// deleted row.
											dialog.dismiss();
											dismiss();
											Toast.makeText(context, commonSettings.getResources().getString(R.string.message16), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											Toast.makeText(context, commonSettings.getResources().getString(R.string.message17), Toast.LENGTH_SHORT).show();
										}
									}
								})
								.setNegativeButton(commonSettings.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else {
						// Unchanged text closes at once; any edit asks for confirmation first.
						if (!editBox.getText().toString().equals(content)) {
							new CustomAlertDialog.Builder(context, R.style.MyDialogTheme)
									.setMessage(commonSettings.getResources().getString(R.string.message07))
									.setPositiveButton(commonSettings.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											dismiss();
										}
									})
									.setNegativeButton(commonSettings.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						} else {
							dismiss();
						}
					}
				}
			}
		});

		// 태그버튼
		findViewById(R.id.tagImageButton).setOnClickListener(new View.OnClickListener() {
			// TagDialog gets this dialog and the shared tagList. Its confirm therefore edits the
			// states that save reads and redraws this dialog's tag line.
			public void onClick(View v) {
				(new TagDialog(context, NoteDialog.this, tagList)).show();
			}
		});

		// 공유버튼
		findViewById(R.id.shareImageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(commonSettings.checkDuplicatedClick(250)) {
					// An empty editor shows message10 instead of sharing; the copy button does the
					// same.
					if (editBox.getText().length() > 0) {
						// ACTION_SEND of type text/plain carries the editor text. It is shown
						// through a chooser, with the subject and title left blank.
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, editBox.getText().toString());
						sharingIntent.putExtra(Intent.EXTRA_TITLE, "");
						sharingIntent.setType("text/plain");
						context.startActivity(Intent.createChooser(sharingIntent, commonSettings.getResources().getString(R.string.shareMenu)));
					} else {
						Toast.makeText(context, commonSettings.getResources().getString(R.string.message10), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 복사버튼
		findViewById(R.id.copyImageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(commonSettings.checkDuplicatedClick(250)) {
					if (editBox.getText().length() > 0) {
						// Uses the ClipboardManager imported from android.text, whose setText
						// takes plain text.
						ClipboardManager myClipboard = (ClipboardManager) commonSettings.getSystemService(Context.CLIPBOARD_SERVICE);
						myClipboard.setText(editBox.getText().toString());
						Toast.makeText(context, commonSettings.getResources().getString(R.string.message24), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, commonSettings.getResources().getString(R.string.message10), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 저장버튼
		findViewById(R.id.addImageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The wider 1000 window, against 250 on the other buttons, guards against a double
				// save.
				if(commonSettings.checkDuplicatedClick(1000)) {
					if (editBox.getText().toString().length() > 0) {
						try {
						// A 24-hour timestamp down to seconds. Only inserts use it; updateNote is
						// given no date.
						String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
						NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);

						switch (mode) {
						case BLANK:
							noteDataBaseController.insertNote(titleBox.getText().toString().trim(), currentDate, editBox.getText().toString().trim());
							break;
						case MODIFY:
							// The update keeps the id. All tag links of the note are then cleared,
							// so the loop below writes the current set afresh.
							noteDataBaseController.updateNote(id, titleBox.getText().toString().trim(), editBox.getText().toString().trim());
							noteDataBaseController.cleanLinkedTag(id);
							break;
						case QUOTATION:
							noteDataBaseController.insertNote(titleBox.getText().toString().trim(), currentDate, editBox.getText().toString().trim());
							break;
						}

						// Links each checked tag to id. For a new note, id is the sequence value
						// taken in onCreate.
						for (TagData tagData: tagList) {
							if (tagData.isState()) {
								noteDataBaseController.insertXrefNoteTag(id, tagData.getId());
							}
						}
						noteDataBaseController.close();

						// QUOTATION has no case here, so the activity list is not refreshed after
						// a quoted note is inserted.
						switch (mode) {
						// A new note resets the activity's query options and reloads its first
						// page of notes.
						case BLANK:
							((NoteActivity_) context).clearQueryOptions(true);
							((NoteActivity_) context).getFirstItems();
							break;
						// An edit patches the cached list entry in place and notifies the adapter
						// instead of reloading.
						case MODIFY:
							((NoteActivity_) context).arrayList.get(position).setTitle(titleBox.getText().toString().trim());
							((NoteActivity_) context).arrayList.get(position).setContent(editBox.getText().toString().trim());
							((NoteActivity_) context).listAdapter.notifyDataSetChanged();
							break;
						}
						// Dismiss and the success toast run only if every database call above
						// returned without throwing.
						dismiss();
						Toast.makeText(context, commonSettings.getResources().getString(R.string.message08), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(context, commonSettings.getResources().getString(R.string.message09), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, commonSettings.getResources().getString(R.string.message10), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Becomes true when a confirm box takes over the back key, so super.onKeyDown is skipped
		// and the dialog stays open.
		boolean preventKeyFunction = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!editBox.getText().toString().equals(content)) {
				// If this check rejects the press, preventKeyFunction stays false and back falls
				// through to super.onKeyDown without asking.
				if (commonSettings.checkDuplicatedClick(250)) {
					new CustomAlertDialog.Builder(context, R.style.MyDialogTheme)
							.setMessage(commonSettings.getResources().getString(R.string.message07))
							.setPositiveButton(commonSettings.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dismiss();
								}
							})
							.setNegativeButton(commonSettings.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					preventKeyFunction = true;
				}
			}
		}
		if (!preventKeyFunction) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
		
}
