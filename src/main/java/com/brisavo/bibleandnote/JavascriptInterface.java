/*
 * Holds the reading position and verse selection state for BibleandNoteActivity, shared through
 * the application-wide CommonSettings. Position calls update the current verse, and savePosition
 * also writes it to SharedPreferences. verseSelected toggles a verse in the activity's verseList
 * and tells the activity whether the selection menu should be shown.
 */
package com.brisavo.bibleandnote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class JavascriptInterface {
	private CommonSettings commonSettings = null;
	private Context context = null;

	public JavascriptInterface(Context context) {
		this.context = context;		
		this.commonSettings = (CommonSettings) context.getApplicationContext();
	}
	
	/**
	 * Changes only the in-memory verse; the stored preferences are left as they are.
	 */
	public void updatePosition(int verse) {
		commonSettings.verse = verse;
	}

	/**
	 * Saves book, chapter, verse and totalChapter together, so the stored position stays
	 * consistent as a set.
	 */
	public void savePosition(int verse) {
		commonSettings.verse = verse;

		// record pref
		SharedPreferences mySetting = PreferenceManager
				.getDefaultSharedPreferences(commonSettings);
		SharedPreferences.Editor mySettingEditor = mySetting.edit();

		mySettingEditor.putInt("book", commonSettings.book);
		mySettingEditor.putInt("chapter", commonSettings.chapter);
		mySettingEditor.putInt("verse", commonSettings.verse);
		mySettingEditor.putInt("totalChapter", commonSettings.totalChapter);

		mySettingEditor.commit();
	}

	public boolean verseSelected(String _verse) {
		try {
			// The argument is 1-based, so "3" maps to verseList[2]. A non-numeric string, an index
			// out of range, or a context that is not the activity all end in the catch, which
			// returns false with nothing toggled.
			int verse = Integer.valueOf(_verse) - 1;

			// Each flip moves selectedVerseCount by one, keeping it equal to the number of true
			// entries. For example, from a count of 0, selecting "5" sets index 4 and raises the
			// count to 1, which sends VISIBLE_CHECKMENU; selecting "5" again returns the count to
			// 0 and sends INVISIBLE_CHECKMENU.
			if (((BibleandNoteActivity) context).verseList[verse]) {
				((BibleandNoteActivity) context).verseList[verse] = false;

				((BibleandNoteActivity) context).selectedVerseCount--;
			} else {
				((BibleandNoteActivity) context).verseList[verse] = true;

				((BibleandNoteActivity) context).selectedVerseCount++;
			}

			// tell the activity whether any verse is selected or none
			if(((BibleandNoteActivity) context).selectedVerseCount>0) {
				((BibleandNoteActivity) context).myHandler.sendEmptyMessage(((BibleandNoteActivity) context).VISIBLE_CHECKMENU);
			}
			else {
				((BibleandNoteActivity) context).myHandler.sendEmptyMessage(((BibleandNoteActivity) context).INVISIBLE_CHECKMENU);				
			}

			// Returns the verse's new selection state after the toggle.
			return ((BibleandNoteActivity) context).verseList[verse];
		} catch (Exception e) {}

		return false;
	}
}
