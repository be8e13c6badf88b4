/*
 * Runs on a background thread to prepare the bible text files and the note database, then reports
 * to BibleandNoteActivity through its myHandler. When external storage is mounted, it makes sure
 * the bible directory exists. Unless both configured bible files exist and the stored translation
 * version is "2.9.5", it rebuilds two bible files by joining seven asset parts each, then saves
 * their names in SharedPreferences and in the shared CommonSettings. It then brings the note
 * database up to LASTEST_NOTEDATABASE_VERSION by stepping from version 0 to 1 to 2. A failure in
 * the first stage sends INITIALIZATION_THREAD_FAILURE but does not stop the database stage.
 */
package com.brisavo.bibleandnote;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brisavo.bibleandnote.database.NoteDataBaseController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/*
 * load default bible on initialization
 */
public class InitializationThread extends Thread {
	/**
	 * Target schema version for the migration chain in run(); it must equal the last value passed
	 * to setNoteDataBaseVersion, or the chain would run again on every start.
	 */
	private final int LASTEST_NOTEDATABASE_VERSION = 2;
	
	private BibleandNoteActivity bibleandNoteActivity = null; 
	private CommonSettings commonSettings = null;  

	public InitializationThread(BibleandNoteActivity bibleandNoteActivity) {
		this.bibleandNoteActivity = bibleandNoteActivity;
		// Requires the application class to be CommonSettings; otherwise the cast throws while the
		// thread is being built.
		this.commonSettings = (CommonSettings) bibleandNoteActivity.getApplicationContext();
	}

	/**
	 * INITIALIZATION_THREAD_FAILURE reports a failure. INITIALIZATION_THREAD_SUCCESS is still sent
	 * after a failed extraction or migration, so the activity can get the failure and then the
	 * success.
	 */
	public void run() {
		// Without mounted external storage, nothing is prepared and only the failure message is
		// sent, never the success message.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			SharedPreferences mySetting = PreferenceManager.getDefaultSharedPreferences(commonSettings);
			SharedPreferences.Editor mySettingEditor = mySetting.edit();

			{				
				// There is one slot per asset part, so the array length of 7 sets how many parts
				// are read for each bible. The same slots are reused for the second bible.
				InputStream[] inputStream = new InputStream[7];
				BufferedInputStream[] bufferedInputStream = new BufferedInputStream[7];
				BufferedOutputStream bufferedOutputStream = null;
				// The label lets the existence check leave the try block early; finally still
				// runs, and then the database stage runs.
				extraction:
				try {
					//create bible path
					new File(mySetting.getString("defaultPath", commonSettings.defaultPath)).mkdir();
										
					//if all bible files are exist, break
					if (new File(mySetting.getString("defaultPath", commonSettings.defaultPath)+mySetting.getString("currentBibleFile", commonSettings.currentBibleFile)).isFile()
							&& new File(mySetting.getString("defaultPath", commonSettings.defaultPath)+mySetting.getString("comparisonBibleFile", commonSettings.comparisonBibleFile)).isFile()
							&& mySetting.getString("defaultTranslationVersion", "1.0.0").equals("2.9.5")) {
						// When the check passes, the bibles are skipped and the settings are left
						// untouched.
						break extraction;
						
					}
					
					// File names are appended straight to defaultPath with no separator added, so
					// any trailing separator must already be part of defaultPath.
					bufferedOutputStream = new BufferedOutputStream (
							new FileOutputStream(new File(mySetting.getString("defaultPath", commonSettings.defaultPath)+"개역한글판")));
						
					//extract krv
					{
						AssetManager assetManager = commonSettings.getResources().getAssets(); 
						byte[] buffer = new byte[1024];
						int read = 0;				
						for(int i = 0; i < inputStream.length; i++) {
							// With i running from 0 to 6, the asset names are krv.001 through
							// krv.007. They are appended in that order into one output file, so
							// the order of the parts sets the content.
							inputStream[i] = assetManager.open("krv.00"+String.valueOf(i+1));							
							bufferedInputStream[i] = new BufferedInputStream(inputStream[i]);

							// Each read returns up to 1024 bytes, and exactly that count is
							// written; -1 marks the end of the current part.
							while((read = bufferedInputStream[i].read(buffer, 0, 1024)) != -1) {								
								bufferedOutputStream.write(buffer, 0, read);
							}
							
							bufferedOutputStream.flush();
						}
					}
					
					// The finished first file is closed before its stream is replaced.
					bufferedOutputStream.close();
					bufferedOutputStream = new BufferedOutputStream (
							new FileOutputStream(new File(mySetting.getString("defaultPath", commonSettings.defaultPath)+"KJV")));
					
					//extract kjv
					{
						AssetManager assetManager = commonSettings.getResources().getAssets(); 
						byte[] buffer = new byte[1024];										
						int read = 0;
						
						for(int i = 0; i < inputStream.length; i++) {
							// Closes the krv part in this slot before the kjv part takes it.
							bufferedInputStream[i].close();
							inputStream[i] = assetManager.open("kjv.00"+String.valueOf(i+1));							
							bufferedInputStream[i] = new BufferedInputStream(inputStream[i]);

							while((read = bufferedInputStream[i].read(buffer, 0, 1024)) != -1) {								
								bufferedOutputStream.write(buffer, 0, read);
							}
							
							bufferedOutputStream.flush();
						}
					}

					//update shared preference
					mySettingEditor.putString("currentBibleFile", "개역한글판");
					// The in-memory settings are updated along with the preferences, so the
					// running app sees the new file names without reading the preferences again.
					commonSettings.currentBibleFile = "개역한글판";

					mySettingEditor.putString("comparisonBibleFile", "KJV");
					commonSettings.comparisonBibleFile = "KJV";					
					
					// All the puts are saved together by the commit below. If any extraction step
					// throws first, nothing is saved, the version check fails on the next run, and
					// extraction is repeated.
					mySettingEditor.putString("defaultTranslationVersion", "2.9.5");
					
					//commit setting
					mySettingEditor.commit();
				}
				catch(Exception e) {
					// report the failure to the activity
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INITIALIZATION_THREAD_FAILURE);
				}
				finally  {
					// Each stream in every slot, and its buffered wrapper, is closed if set. Close
					// errors are ignored so that one failing stream does not keep the rest open.
					for(int i = 0; i < inputStream.length; i++) {
						try {
							if(inputStream[i] != null)
								inputStream[i].close();
						} catch (Exception e) {}

						try {
							if(bufferedInputStream[i] != null)
								bufferedInputStream[i].close();
						} catch (Exception e) {}
					}
					try {
						if(bufferedOutputStream != null)
							bufferedOutputStream.close();
					} catch (Exception e) {}

					inputStream = null;
					bufferedInputStream = null;
				}
				
			}
			
			/*
			 * create note database
			 */		
			NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(bibleandNoteActivity);
			try	{
				// A version-0 database goes through both steps in one pass: the first block sets
				// version 1, so the second block then runs and sets 2. A database at 2 skips
				// everything, and any other value matches neither block and is left as it is.
				if(noteDataBaseController.getNoteDataBaseVersion() != LASTEST_NOTEDATABASE_VERSION) {
					if(noteDataBaseController.getNoteDataBaseVersion() == 0) {
						//note table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS note(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date TEXT, content TEXT)");
						//update note table if needed
						if(!noteDataBaseController.isDefinedSchema("note", "title")) {
							// CREATE TABLE IF NOT EXISTS leaves an older note table unchanged, so
							// the title column is added here when that table lacks it.
							noteDataBaseController.executeQuery("ALTER TABLE note ADD COLUMN title TEXT");								
						}

						//highlight table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS highlight(id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, verses TEXT NOT NULL, content TEXT NOT NULL)");
						//highlighted_verse table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS highlighted_verse(highlight_id INTEGER NOT NULL, book INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, PRIMARY KEY(highlight_id, book, chapter, verse))");

						//insert previous favorite to highlights
						if(noteDataBaseController.isDefinedSchema("favorite")) {
							// Each favorite row becomes a one-verse highlight whose verses text is
							// that single verse number.
							noteDataBaseController.executeQuery("INSERT INTO highlight(book, chapter, verse, verses, content) SELECT book, chapter, verse, verse, content FROM favorite");
							// Every highlight row gets one highlighted_verse row keyed by its own
							// id.
							noteDataBaseController.executeQuery("INSERT INTO highlighted_verse(highlight_id, book, chapter, verse) SELECT id, book, chapter, verse FROM highlight");
						
							noteDataBaseController.executeQuery("DROP TABLE favorite");
						}						
						
						//tag table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS tag(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
						//update tag table if needed
						if(!noteDataBaseController.isDefinedSchema("tag", "name")) {
							// An older tag table without a name column is renamed out of the way
							// so that the new table can be created. Its id and tag_name are then
							// copied into id and name.
							noteDataBaseController.executeQuery("ALTER TABLE tag RENAME TO old_tag");
																				
							//create new table
							noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS tag(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
							//copy old to new
							noteDataBaseController.executeQuery("INSERT INTO tag(id, name) SELECT id, tag_name FROM old_tag");					
							//delete old table
							noteDataBaseController.executeQuery("DROP TABLE old_tag");
						}
					
						//linked_tag table
						if(noteDataBaseController.isDefinedSchema("tagconnection")) {
							// Renaming keeps the existing note-tag links instead of starting an
							// empty table.
							noteDataBaseController.executeQuery("ALTER TABLE tagconnection RENAME TO linked_tag");
						}
						else {
							noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS linked_tag(note_id INTEGER NOT NULL, tag_id INTEGER NOT NULL, PRIMARY KEY(note_id, tag_id))");
						}
												
						//history table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, totalchapter INTEGER NOT NULL, date TEXT)");
						//bookmark table 
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, totalchapter INTEGER NOT NULL, date TEXT, title TEXT)");

						//triggering on removing note		
						noteDataBaseController.executeQuery("DROP TRIGGER IF EXISTS delete_note");
						// The DROP just above makes this CREATE replace any older trigger of the
						// same name rather than be skipped. Deleting a note removes its linked_tag
						// rows.
						noteDataBaseController.executeQuery("CREATE TRIGGER IF NOT EXISTS delete_note DELETE ON note BEGIN DELETE FROM linked_tag WHERE note_id = OLD.id; END");
						//triggering on removing tag		
						noteDataBaseController.executeQuery("DROP TRIGGER IF EXISTS delete_tag");
						// Deleting a tag removes its linked_tag rows.
						noteDataBaseController.executeQuery("CREATE TRIGGER IF NOT EXISTS delete_tag DELETE ON tag BEGIN DELETE FROM linked_tag WHERE tag_id = OLD.id; END");
						
						//triggering on delete highlight		
						noteDataBaseController.executeQuery("DROP TRIGGER IF EXISTS delete_highlight");
						// Deleting a highlight removes its highlighted_verse rows.
						noteDataBaseController.executeQuery("CREATE TRIGGER IF NOT EXISTS delete_highlight DELETE ON highlight BEGIN DELETE FROM highlighted_verse WHERE highlight_id = OLD.id; END");

						//triggering on delete highlighted_verse
						noteDataBaseController.executeQuery("DROP TRIGGER IF EXISTS delete_highlighted_verse");
						// Deleting any one highlighted_verse row also removes its highlight and
						// every other verse row of that highlight, so no highlight is left with
						// only part of its verses.
						noteDataBaseController.executeQuery("CREATE TRIGGER IF NOT EXISTS delete_highlighted_verse DELETE ON highlighted_verse BEGIN DELETE FROM highlight WHERE id = OLD.highlight_id; DELETE FROM highlighted_verse WHERE highlight_id = OLD.highlight_id; END");
					
						// This is set only after every version-0 step succeeds. An exception
						// before it leaves the version at 0, so the next run begins this step
						// again.
						noteDataBaseController.setNoteDataBaseVersion(1);
					}
					
					if(noteDataBaseController.getNoteDataBaseVersion() == 1) {
						//linked_note table
						noteDataBaseController.executeQuery("CREATE TABLE IF NOT EXISTS linked_note(note_id INTEGER NOT NULL, book INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, PRIMARY KEY(note_id, book, chapter, verse))");
						//triggering on delete note		
						noteDataBaseController.executeQuery("DROP TRIGGER IF EXISTS delete_note_link");
						// Deleting a note also removes its verse links from linked_note.
						noteDataBaseController.executeQuery("CREATE TRIGGER IF NOT EXISTS delete_note_link DELETE ON note BEGIN DELETE FROM linked_note WHERE note_id = OLD.id; END");
						
						noteDataBaseController.setNoteDataBaseVersion(2);
					}
				}
			}
			catch(Exception e) {			
				// report the failure to the activity
				bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INITIALIZATION_THREAD_FAILURE);
			}
			finally {
				// The controller is closed whether the migration finished or threw.
				if(noteDataBaseController != null)
					noteDataBaseController.close();
			}
						
			// tell the activity that initialization has finished
			bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INITIALIZATION_THREAD_SUCCESS);
		}
		else
			// report the failure to the activity
			bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INITIALIZATION_THREAD_FAILURE);
	}
}
