/*
 * A tag picker with two uses: choosing tags for a NoteDialog, or choosing tags that filter the
 * note list of NoteActivity_. tagList, tagNameList and checkList are parallel lists indexed by
 * list row, and adding or deleting a tag changes all three at the same position. tagNameList is
 * loaded from the database on its own, so its order must match tagList. checkList holds pending
 * toggles: confirm copies them into the TagData states, and cancel rebuilds them from those
 * states. Adding and deleting write to the database at once, whether or not confirm follows.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.brisavo.bibleandnote.NoteActivity_;
import com.brisavo.bibleandnote.R;
import com.brisavo.bibleandnote.database.NoteDataBaseController;
import com.brisavo.bibleandnote.datatype.TagData;

import java.util.ArrayList;

public class TagDialog extends Dialog {

	/**
	 * In NOTE mode the dialog edits the tag states of a NoteDialog's list; in LIST mode it builds
	 * a tag filter for the activity.
	 */
	public static final int NOTE = 0;
	public static final int LIST = 1;
	
	public CommonSettings commonSettings;
	public Context context;
	public NoteDialog noteDialog;
	public int mode;
	public ListView tagListView;
	/**
	 * In NOTE mode this is the very list NoteDialog owns, so state changes made here are what the
	 * note saves.
	 */
	public ArrayList<TagData> tagList;
	public ArrayList<String> tagNameList;
	/**
	 * Pending checked flags, one per row. The tagList states change only on confirm, add or
	 * delete.
	 */
	public ArrayList<Boolean> checkList;
	public EditText editBox;
	public ArrayAdapter<String> tagListAdapter;
	public int id;

	/**
	 * Filter use. It loads every tag from the database, and noteDialog stays null; it is read only
	 * in NOTE mode.
	 */
	public TagDialog(Context context) {
		super(context, R.style.MyDialogTheme);
		this.commonSettings = (CommonSettings) context.getApplicationContext();
		this.context = context;
		NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(this.context);
		this.tagList = noteDataBaseController.getTagList();
		noteDataBaseController.close();
		this.mode = LIST;
	}

	/**
	 * Note use. There is no database read here; tagList comes from NoteDialog with its states
	 * already set for that note.
	 */
	public TagDialog(Context context, NoteDialog noteDialog, ArrayList<TagData> tagList) {
		super(context, R.style.MyDialogTheme);
		commonSettings = (CommonSettings) context.getApplicationContext();
		this.context = context;
		this.noteDialog = noteDialog;
		this.tagList = tagList;
		this.mode = NOTE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_dialog);
		setTitle(null);
		setCanceledOnTouchOutside(true);

		editBox = (EditText) findViewById(R.id.tagEditBox);
		tagListView = (ListView) findViewById(R.id.tagListBox);

		// Lets the container take focus.
		findViewById(R.id.tagBox).setFocusable(true);
		findViewById(R.id.tagBox).setFocusableInTouchMode(true);
		tagListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		tagListView.setHorizontalScrollBarEnabled(false);	
		tagListView.setVerticalScrollBarEnabled(false);
		NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
		// Names are fetched apart from tagList; adapter row i is treated as tagList entry i.
		tagNameList = noteDataBaseController.getTagNameList();
		noteDataBaseController.close();
		tagListAdapter = new ArrayAdapter<String>(context, R.layout.listitem_multiple_choice, tagNameList);
		tagListView.setAdapter(tagListAdapter);

		checkList = new ArrayList<Boolean>();
		// Initial checks follow the stored states, for the visible rows and for checkList alike.
		for (int i=0; i<tagList.size(); i++) {
			tagListView.setItemChecked(i, tagList.get(i).isState());
			checkList.add(tagList.get(i).isState());
		}
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
				// In multiple-choice mode the ListView toggles its own check on a click; this line
				// mirrors the toggle into checkList.
				checkList.set(position, !checkList.get(position));
			}
		});

		tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new CustomAlertDialog.Builder(context, R.style.MyDialogTheme)
						.setMessage(commonSettings.getResources().getString(R.string.message27))
						.setPositiveButton(commonSettings.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								try {
									NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
									// Deletes by the id of tagList entry position, then removes
									// that row from all three lists so their indices stay aligned.
									noteDataBaseController.deleteTag(tagList.get(position).getId());
									noteDataBaseController.close();
									tagList.remove(position);
									tagNameList.remove(position);
									tagListAdapter.notifyDataSetChanged();
									checkList.remove(position);
									// Re-applies the checks because later rows shifted up by one.
									// It also commits every pending toggle into the TagData
									// states.
									for (int i=0; i<checkList.size(); i++) {
										tagListView.setItemChecked(i, checkList.get(i));
										tagList.get(i).setState(checkList.get(i));
									}
									if (mode == NOTE) {
										// Each checked name gets a leading ", " and substring(2)
										// drops the first one. For example, checked A and C give
										// ", A, C", then "A, C".
										String tagName = "";
										for (TagData tagData: tagList) {
											if (tagData.isState()) {
												tagName += ", " + tagData.getName();
											}
										}
										if (tagName.length() > 0) {
											((TextView) noteDialog.findViewById(R.id.tagBox)).setText(tagName.substring(2));
											noteDialog.findViewById(R.id.tagBox).setVisibility(View.VISIBLE);
										} else {
											noteDialog.findViewById(R.id.tagBox).setVisibility(View.GONE);
										}
									}
									Toast.makeText(context, commonSettings.getResources().getString(R.string.message28), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(context, commonSettings.getResources().getString(R.string.message29), Toast.LENGTH_SHORT).show();
								}
							}
						}).show();
				// Returning true consumes the long press, so it is not also handled as a click
				// toggle.
				return true;
			}
		});

		editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A blank name adds no tag.
				if ((actionId == EditorInfo.IME_ACTION_DONE) && editBox.getText().toString().trim().length() > 0 && commonSettings.checkDuplicatedClick(500)) {
					TagData tagData = new TagData();
					NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(context);
					// The new id is read from the tag sequence before insertTag runs, and
					// insertTag is given only the name.
					tagData.setId(noteDataBaseController.getNextSequence("tag"));
					tagData.setName(editBox.getText().toString().trim());
					// A new tag starts unchecked and is appended as the last row of all three
					// lists.
					tagData.setState(false);
					noteDataBaseController.insertTag(tagData.getName()); 
					noteDataBaseController.close();
					tagList.add(tagData);
					tagNameList.add(tagData.getName());
					tagListAdapter.notifyDataSetChanged();
					checkList.add(false);
					// As with delete, this loop also commits pending toggles into tagList.
					for (int i=0; i<checkList.size(); i++) {
						tagListView.setItemChecked(i, checkList.get(i));
						tagList.get(i).setState(checkList.get(i));
					}
					editBox.setText(null);
					Toast.makeText(context, commonSettings.getResources().getString(R.string.message30), Toast.LENGTH_SHORT).show();
				}
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});

		findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(commonSettings.checkDuplicatedClick(500)) {
					// Commits the pending toggles into the TagData states; in NOTE mode these
					// states sit in the NoteDialog's list.
					for (int i=0; i<checkList.size(); i++) {
						tagListView.setItemChecked(i, checkList.get(i));
						tagList.get(i).setState(checkList.get(i));
					}
					switch (mode) {
					case NOTE:
						String tagName = "";
						for (TagData tagData: tagList) {
							if (tagData.isState()) {
								tagName += ", " + tagData.getName();
							}
						}
						if (tagName.length() > 0) {
							((TextView) noteDialog.findViewById(R.id.tagBox)).setText(tagName.substring(2));
							noteDialog.findViewById(R.id.tagBox).setVisibility(View.VISIBLE);
						} else {
							noteDialog.findViewById(R.id.tagBox).setVisibility(View.GONE);
						}
						break;
					case LIST:
						// With nothing checked, the filter is left unchanged and the dialog simply
						// closes. Otherwise the checked ids go into an IN clause that joins note
						// with linked_tag, and the first page is reloaded with it.
						if (checkList.contains(true)) {
							String tagSearchCondition = new String();
							// Each checked id is prefixed with a comma, and replaceFirst removes
							// the first one. For example, ids 3 and 7 give ",3,7", then "3,7".
							for (int i=0; i<checkList.size(); i++) {
								if (checkList.get(i)) {
									tagSearchCondition += "," + tagList.get(i).getId();
								}
							}
							tagSearchCondition = tagSearchCondition.replaceFirst(",", "");
							((NoteActivity_) context).clearQueryOptions(true);
							((NoteActivity_) context).tagActivated = true;
							((NoteActivity_) context).tagButton.setImageResource(R.drawable.icon_cancel);
							((NoteActivity_) context).searchCondition = " , linked_tag WHERE ( note.id = linked_tag.note_id ) AND linked_tag.tag_id IN (" + tagSearchCondition + ") ";
							((NoteActivity_) context).getFirstItems();
						}
						break;
					}
					dismiss();
				}
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Discards pending toggles: checkList and the row checks are rebuilt from the
				// unchanged TagData states.
				checkList = new ArrayList<Boolean>();
				for (int i=0; i<tagList.size(); i++) {
					tagListView.setItemChecked(i, tagList.get(i).isState());
					checkList.add(tagList.get(i).isState());
				}
				dismiss();
			}
		});
	}

}
