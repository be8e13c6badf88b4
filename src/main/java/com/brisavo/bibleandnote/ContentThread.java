/*
 * Builds the HTML page for one chapter on a background thread and hands it to the activity's
 * WebView. run first reads the highlighted verses from the note database and builds a header
 * holding CSS taken from CommonSettings and a page script. It then queries the bible table of one
 * translation file, or two in the parallel modes, chosen by viewMode, and appends one block of
 * markup per verse to content. Before the text is built it resets the activity's per-verse
 * selection flags and count. The page load and the button captions are set through runOnUiThread,
 * and progress and result are reported as handler messages.
 */
package com.brisavo.bibleandnote;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;

import com.brisavo.bibleandnote.database.DataBaseController;
import com.brisavo.bibleandnote.database.NoteDataBaseController;

import java.util.Arrays;

//성경 한 장의 모든 구절 읽기 
public class ContentThread extends Thread {
	/**
	 * Supplies the handler, message constants, WebView, selection fields and views that run reads
	 * and changes.
	 */
	private BibleandNoteActivity bibleandNoteActivity;
	/**
	 * The application object cast to CommonSettings; it holds the book, chapter, verse, view mode,
	 * translation file names and styling values that run reads.
	 */
	private CommonSettings commonSettings;
	/**
	 * Holds the style sheet and page script. On DOMContentLoaded, init scrolls to
	 * commonSettings.verse and applies the highlight list. setScroll scrolls by autoScrollSpeed
	 * pixels every 50 ms until pageYOffset stops changing, and toggleScroll starts or stops that
	 * loop. The script calls updatePosition, savePosition and verseSelected on
	 * window.javascriptInterface, so the WebView must expose an object under that name.
	 */
	private String header = new String();
	/**
	 * Starts empty when the thread is constructed and grows only by concatenation in run, one
	 * markup block per verse.
	 */
	private String content = new String();
	/**
	 * Closes the text div that both header versions leave open, then body and html.
	 */
	private String footer = new String();
	
	/**
	 * The cast of getApplicationContext throws ClassCastException if the application object is not
	 * a CommonSettings.
	 */
	public ContentThread(BibleandNoteActivity activity) {
		// 메인액티비티 초기화
		bibleandNoteActivity = activity;
		// 어플리케이션 변수 초기화
		commonSettings = (CommonSettings) bibleandNoteActivity
				.getApplicationContext();
	}

	// html을 생성한다.
	public void run() {
		// When storage is not mounted, no page is built and the same REFRESH_FAILURE as a database
		// failure is sent.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// 밑줄친 구절 알아오기
			NoteDataBaseController noteDataBaseController = NoteDataBaseController.getInstance(bibleandNoteActivity);
			// Put inside a single-quoted literal in init. setHighlights splits it on '|' and
			// passes each piece to getElementsByClassName, so a piece highlights only the elements
			// whose class list holds that exact name, such as the "_5_" class each verse span
			// carries.
			String highlightedVerses = noteDataBaseController.getHighlightedVerses();
			// The note database is closed before any bible database is opened.
			noteDataBaseController.close();
			
			// 시편일 경우 장대신 편으로 표현한다.
			String chapterLetter;
			// chapterLetter is assigned once on each branch, so it is effectively final and the
			// anonymous Runnable below can capture it for the chapter title.
			if(commonSettings.book != 19)
				chapterLetter = "장";
			else
				chapterLetter = "편";

			// 1장이면서 책 제목 출력 설정일 때만 책 제목 부분 추가
			if (commonSettings.chapter == 1 && commonSettings.printBookTitle == true) {
				// The book title is added only for chapter 1 when printBookTitle is set. bookTitle
				// is indexed with book - 1, so book is 1-based. verseScrollTo scrolls to 0 when
				// asked for verse 1, so the title stays in view. Both header versions hold the
				// same script and must be kept in step.
				header = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
						//body, div, span 등 태그에 의해 생겨난 불필요한 여백 0으로
						+ "<html><head><style type=\"text/css\">"
						+ "body { margin:0; padding:0; background-color:transparent; } "
						+ "hr { visibility:hidden; height:" + commonSettings.verseHeight + "px; margin:0px; } "
						+ ".centered { display:table; margin-top:30px; margin-bottom:40px; margin-left:auto; margin-right:auto; } "
						+ ".booktitle { font-size:34px; color:" + commonSettings.textColor + "; font-weight:bold; } "
						+ ".text { font-size:" + commonSettings.textSize + "px; color:" + commonSettings.textColor +
						         "; line-height:" + commonSettings.lineHeight + "px; padding:" + commonSettings.paddingTop + "px " + commonSettings.paddingRight + "px " + commonSettings.paddingBottom + "px " + commonSettings.paddingLeft + "px; letter-spacing:" + commonSettings.letterSpacing + "px; word-spacing:" + commonSettings.wordSpacing + "px; } "
						+ ".parallelText { color:" + commonSettings.parallelTextColor + ";} "
						+ ".highlighted { background-color:" + commonSettings.highlightColor + "; } "
						+ ".clicked { background-color:" + commonSettings.clickedColor + " !important; }"
						//{{각주 label}}
						+ ".label-note { display: inline-block; background-color: #e55d7a; line-height: 16px; border-radius: 3px; white-space: nowrap; vertical-align: baseline; padding: 2px 20px; margin: 3px 0 0 0; font-size: smaller; letter-spacing: 1px; font-weight: bold; color: white; text-shadow: 0 -1px 0 rgba(0, 0, 0, 0.3); }"
						//{{각주 label}} 숨김
						+ ".label-none { display: none; }"
						+ "</style>"
						+ "<script type=\"text/javascript\">"
						+ "var timeoutID = null; "
						+ "function init(){ verseScrollTo(" + commonSettings.verse + "); setHighlights('" + highlightedVerses + "'); } "
						+ "function updatePosition(){ for(var i=1; document.getElementById(i); i++){ if(window.pageYOffset <= document.getElementById(i).offsetTop){ window.javascriptInterface.updatePosition(i); break; } } } "
						// 스크롤 위치 저장.
						+ "function savePosition(){ for(var i=1; document.getElementById(i); i++){ if(window.pageYOffset <= document.getElementById(i).offsetTop){ window.javascriptInterface.savePosition(i); break; } } } "
						+ "function verseScrollTo(verse){ if(document.getElementById(verse)) window.scrollTo(0, (verse == 1) ? 0 : document.getElementById(verse).offsetTop); } "
						+ "function selectElement(x, y) { var e = document.elementFromPoint(x, y); "
						+ " while(e != null) { if(e.className.indexOf('_') != -1) { var verse = e.className.replace(/.*_(\\d+)_.*/ig, '$1'); var elements = document.getElementsByClassName('_' + verse + '_'); var state = window.javascriptInterface.verseSelected(verse); "
						+ " if(state) { for(var i = 0; i < elements.length; i++) { elements[i].className += ' clicked'; } } else { for(var i = 0; i < elements.length; i++) { elements[i].className = elements[i].className.split(' clicked').join(''); } } break; } else { e = e.parentElement; } } } "
						+ "function clearSelections() { var elements = document.getElementsByClassName('clicked'); while( elements.length ) { elements[0].className = elements[0].className.split(' clicked').join(''); elements = document.getElementsByClassName('clicked'); } } "
						+ "function setHighlight(verseName) { var elements = document.getElementsByClassName(verseName); for(var i=0; i < elements.length; i++) elements[i].className = elements[i].className + ' highlighted'; } "
						+ "function setHighlights(verseNames){ clearHighlights(); var verses = verseNames.split('|'); for(var i in verses){ setHighlight(verses[i]); } } "
						+ "function clearHighlights(){ var elements = document.getElementsByClassName('highlighted'); while( elements.length ) { elements[0].className = elements[0].className.split(' highlighted').join(''); elements = document.getElementsByClassName('highlighted'); } } "
						+ "function setScroll(previousPosision){ if( previousPosision != window.pageYOffset ){ timeoutID = window.clearTimeout(timeoutID); timeoutID = window.setTimeout('setScroll(' + window.pageYOffset + ')', 50); window.scrollBy(0, " + commonSettings.autoScrollSpeed + "); } else { timeoutID = window.clearTimeout(timeoutID); } } "
						+ "function toggleScroll(){ if( timeoutID ){ timeoutID = window.clearTimeout(timeoutID); } else { setScroll(); } } "
						// DOM이 모두 로드되면 init()실행.
						+ "if(document.addEventListener) { document.addEventListener('DOMContentLoaded', function() { document.removeEventListener('DOMContentLoaded', arguments.callee, false); init(); }, false); } "
						+ " if(document.attachEvent) { document.attachEvent('onreadystatechange', function() { if(document.readyState === 'complete') { document.detachEvent('onreadystatechange', arguments.callee); init(); } }); }"
						+ "</script>"
						+ "</head>"
						+ "<body>"
						+ "<div class=\"text\">"
						+ "<div class=\"centered\" align=\"center\">"
						+ "<span class=\"booktitle\">" + commonSettings.bookTitle[commonSettings.book - 1] + "</span>"
						+ "</div>";
			}
			else
				header = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
						//body, div, span 등 태그에 의해 생겨난 불필요한 여백 0으로
						+ "<html><head><style type=\"text/css\">"
						+ "body { margin:0; padding:0; background-color:transparent; }"
						+ "hr { visibility:hidden; height:" + commonSettings.verseHeight + "px; margin:0px; }"
						+ ".text { font-size:" + commonSettings.textSize + "px; color:" + commonSettings.textColor +
						         "; line-height:" + commonSettings.lineHeight + "px; padding:" + commonSettings.paddingTop + "px " + commonSettings.paddingRight + "px " + commonSettings.paddingBottom + "px " + commonSettings.paddingLeft + "px; letter-spacing:" + commonSettings.letterSpacing + "px; word-spacing:" + commonSettings.wordSpacing + "px;}"
						+ ".parallelText { color:" + commonSettings.parallelTextColor + ";}"
						+ ".highlighted { background-color:" + commonSettings.highlightColor + "; }"
						+ ".clicked { background-color:" + commonSettings.clickedColor + " !important; }"
						//{{각주 label}}
						+ ".label-note { display: inline-block; background-color: #e55d7a; line-height: 16px; border-radius: 3px; white-space: nowrap; vertical-align: baseline; padding: 2px 20px; margin: 3px 0 0 0; font-size: smaller; letter-spacing: 1px; font-weight: bold; color: white; text-shadow: 0 -1px 0 rgba(0, 0, 0, 0.3); }"
						//{{각주 label}} 숨김
						+ ".label-none { display: none; }"
						+ "</style>"
						+ "<script type=\"text/javascript\">"
						+ "var timeoutID = null; "
						+ "function init(){ verseScrollTo(" + commonSettings.verse + "); setHighlights('" + highlightedVerses + "'); } "
						+ "function updatePosition(){ for(var i=1; document.getElementById(i); i++){ if(window.pageYOffset <= document.getElementById(i).offsetTop){ window.javascriptInterface.updatePosition(i); break; } } } "
						// 스크롤 위치 저장.
						+ "function savePosition(){ for(var i=1; document.getElementById(i); i++){ if(window.pageYOffset <= document.getElementById(i).offsetTop){ window.javascriptInterface.savePosition(i); break; } } } "
						+ "function verseScrollTo(verse){ if(document.getElementById(verse)) window.scrollTo(0, (verse == 1) ? 0 : document.getElementById(verse).offsetTop); } "
						+ "function selectElement(x, y) { var e = document.elementFromPoint(x, y); "
						+ " while(e != null) { if(e.className.indexOf('_') != -1) { var verse = e.className.replace(/.*_(\\d+)_.*/ig, '$1'); var elements = document.getElementsByClassName('_' + verse + '_'); var state = window.javascriptInterface.verseSelected(verse); "
						+ " if(state) { for(var i = 0; i < elements.length; i++) { elements[i].className += ' clicked'; } } else { for(var i = 0; i < elements.length; i++) { elements[i].className = elements[i].className.split(' clicked').join(''); } } break; } else { e = e.parentElement; } } } "
						+ "function clearSelections() { var elements = document.getElementsByClassName('clicked'); while( elements.length ) { elements[0].className = elements[0].className.split(' clicked').join(''); elements = document.getElementsByClassName('clicked'); } } "
						+ "function setHighlight(verseName) { var elements = document.getElementsByClassName(verseName); for(var i=0; i < elements.length; i++) elements[i].className = elements[i].className + ' highlighted'; } "
						+ "function setHighlights(verseNames){ clearHighlights(); var verses = verseNames.split('|'); for(var i in verses){ setHighlight(verses[i]); } } "
						+ "function clearHighlights(){ var elements = document.getElementsByClassName('highlighted'); while( elements.length ) { elements[0].className = elements[0].className.split(' highlighted').join(''); elements = document.getElementsByClassName('highlighted'); } } "
						+ "function setScroll(previousPosision){ if( previousPosision != window.pageYOffset ){ timeoutID = window.clearTimeout(timeoutID); timeoutID = window.setTimeout('setScroll(' + window.pageYOffset + ')', 50); window.scrollBy(0, " + commonSettings.autoScrollSpeed + "); } else { timeoutID = window.clearTimeout(timeoutID); } } "
						+ "function toggleScroll(){ if( timeoutID ){ timeoutID = window.clearTimeout(timeoutID); } else { setScroll(); } } "
						// DOM이 모두 로드되면 init()실행.
						+ "if(document.addEventListener) { document.addEventListener('DOMContentLoaded', function() { document.removeEventListener('DOMContentLoaded', arguments.callee, false); init(); }, false); } "
						+ " if(document.attachEvent) { document.attachEvent('onreadystatechange', function() { if(document.readyState === 'complete') { document.detachEvent('onreadystatechange', arguments.callee); init(); } }); }"
						+ "</script>"
						+ "</head>"
						+ "<body>"
						+ "<div class=\"text\">";
			// The footer is the same for every view mode and for both header versions.
			footer = "</div></body></html>";

			// 나란히 보기
			if (commonSettings.viewMode.equals("portraitParallelView")) {
				// db연결2개만들어 놓고
				DataBaseController dataBaseController;
				// In portrait parallel mode each verse takes two table rows: the number and
				// current text, then an empty cell and the comparison text. An hr spacer follows,
				// and its height is verseHeight.
				try {
					// The current translation's controller is closed before the comparison file is
					// opened with the same variable.
					dataBaseController = DataBaseController.getInstance(
							bibleandNoteActivity, commonSettings.currentBibleFile);
					// The query has no ORDER BY, so verses are laid out in the order the rows come
					// back.
					Cursor cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);

					// totalVerse and verseList follow the current translation's row count, with
					// one false flag per verse. selectedVerseCount is zeroed, so no selection
					// carries over from the previous chapter. This happens before any text is
					// built, even if a later step fails.
					commonSettings.totalVerse = cursor.getCount();
					bibleandNoteActivity.verseList = new boolean[commonSettings.totalVerse];
					Arrays.fill(bibleandNoteActivity.verseList, false);
					bibleandNoteActivity.selectedVerseCount = 0;

					// 진행다이얼로그를 활성화
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INVISIBLE_CHECKMENU);

					// Indexes both arrays and ends equal to the number of current-translation rows
					// read.
					int verseCount = 0;

					// verse[i] opens a row and holds the bold number cell; verseContent[i] holds
					// the text cell and closes that row.
					String verse[] = new String[cursor.getCount()];
					String verseContent[] = new String[cursor.getCount()];

					// The verse number goes into the span id and the class "_n_"; for verse 3 that
					// is id="3" class="_3_". updatePosition and savePosition walk ids 1, 2, 3…
					// until one is missing and report the first verse whose top is at or below
					// pageYOffset. For example, with pageYOffset 500 and verse 7 at offsetTop 520,
					// verse 7 is reported if no earlier verse is at or below 500.
					while (cursor.moveToNext()) {
						verse[verseCount] = "<div style=\"display:table-row;\">"
								+ "<div style=\"display:table-cell; padding-right:10px;\"><B>"
								+ cursor.getString(0) + "</B></div>";
						// The post-increment moves to the next slot only after both array entries
						// for this row are written.
						verseContent[verseCount++] = "<div style=\"display:table-cell;\"><span id=\""
								+ cursor.getString(0) + "\" class=\"_" + cursor.getString(0) + "_\">"
								+ cursor.getString(1) + "</span></div></div>";
					}
					// The cursor and controller are closed before the second getInstance call
					// reuses both variables.
					cursor.close();
					dataBaseController.close();

					// The same book and chapter are read from the comparison translation.
					dataBaseController = DataBaseController.getInstance(
							bibleandNoteActivity, commonSettings.comparisonBibleFile);
					cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);
					// Sized by the comparison row count, which can differ from verseCount.
					String parallelVerse[] = new String[cursor.getCount()];
					String parallelContent[] = new String[cursor.getCount()];
					int parallelBibleVerseCount = 0;

					while (cursor.moveToNext()) {
						// Comparison spans get the "_n_" class but no id. selectElement and
						// setHighlight, which match on class, mark both translations of a verse,
						// while scrolling by id follows only the current translation.
						parallelVerse[parallelBibleVerseCount] = "<div style=\"display:table-row;\">"
								+ "<div style=\"display:table-cell; padding-right:10px;\"><B>"
								+ cursor.getString(0) + "</B></div>";
						parallelContent[parallelBibleVerseCount++] = "<div class=\"parallelText\" style=\"display:table-cell;\"><span class=\"_"
								+ cursor.getString(0) + "_\">" + cursor.getString(1) + "</span></div></div>";
					}
					cursor.close();
					dataBaseController.close();
					// The merge depends on which translation has more verses in this chapter.
					if (verseCount == parallelBibleVerseCount) {
						// Equal counts: each verse gives the current row, then a row with an empty
						// number cell and the comparison text, then the hr spacer.
						for (int i = 0; i < verseCount; i++) {
							content = content + verse[i] + verseContent[i]
							// 빈 셀 뒤에 대조 번역을 출력한다.
									+ "<div style=\"display:table-row;\">"
									+ "<div style=\"display:table-cell;\"></div>"
									+ parallelContent[i] + "<hr>";
						}
					} else if (verseCount > parallelBibleVerseCount) {
						// Current translation longer: with 25 current and 24 comparison verses, i
						// = 0..23 get both rows and i = 24 gets only its current row and hr.
						for (int i = 0; i < verseCount; i++) {
							// Guards the comparison array, which has only parallelBibleVerseCount
							// entries.
							if (i < parallelBibleVerseCount)
								content = content
										+ verse[i]
										+ verseContent[i]
										// 빈 셀 뒤에 대조 번역을 출력한다.
										+ "<div style=\"display:table-row;\">"
										+ "<div style=\"display:table-cell;\"></div>"
										+ parallelContent[i] + "<hr>";
							else
								content = content + verse[i] + verseContent[i]
										+ "<hr>";
						}

					} else {
						// Comparison longer: the first loop pairs every current verse with the
						// comparison verse at the same index.
						for (int i = 0; i < verseCount; i++) {
							content = content + verse[i] + verseContent[i]
							// 빈 셀 뒤에 대조 번역을 출력한다.
									+ "<div style=\"display:table-row;\">"
									+ "<div style=\"display:table-cell;\"></div>"
									+ parallelContent[i] + "<hr>";
						}
						// The leftover comparison verses use parallelVerse for their own number
						// cell. With 24 current and 25 comparison verses, i = 24 adds one row that
						// has no id.
						for (int i = verseCount; i < parallelBibleVerseCount; i++) {
							content = content + parallelVerse[i] + parallelContent[i]
									+ "<hr>";
						}
					}
				} catch (Exception e) {
					// 에러가 발생하면 메세지창 출력
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_FAILURE);
				}
			}

			// 가로 보기
			else if (commonSettings.viewMode.equals("landscapeParallelView")) {
				// db연결2개만들어 놓고
				DataBaseController dataBaseController;
				// In landscape parallel mode each verse is a single table row: the number cell,
				// the current text at 50% width, then the comparison text at 50% width.
				try {
					dataBaseController = DataBaseController.getInstance(
							bibleandNoteActivity, commonSettings.currentBibleFile);
					Cursor cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);

					// Same selection reset as in portrait mode, sized by the current translation's
					// row count.
					commonSettings.totalVerse = cursor.getCount();
					bibleandNoteActivity.verseList = new boolean[commonSettings.totalVerse];
					Arrays.fill(bibleandNoteActivity.verseList, false);
					bibleandNoteActivity.selectedVerseCount = 0;

					// 진행다이얼로그를 활성화
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INVISIBLE_CHECKMENU);

					int verseCount = 0;

					String verse[] = new String[cursor.getCount()];
					String verseContent[] = new String[cursor.getCount()];

					while (cursor.moveToNext()) {
						// Unlike portrait mode, the number cell has no right padding, because the
						// text cells carry padding-left.
						verse[verseCount] = "<div style=\"display:table-row;\">"
								+ "<div style=\"display:table-cell;\"><B>"
								+ cursor.getString(0) + "</B></div>";
						// verseContent leaves the row open; the merge step adds the comparison
						// cell and the closing "</div>".
						verseContent[verseCount++] = "<div style=\"display:table-cell; width:50%; padding-left:10px;\"><span id=\""
								+ cursor.getString(0) + "\" class=\"_" + cursor.getString(0) + "_\">"
								+ cursor.getString(1) + "</span></div>";
					}
					cursor.close();
					dataBaseController.close();

					dataBaseController = DataBaseController.getInstance(
							bibleandNoteActivity, commonSettings.comparisonBibleFile);
					cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);
					String parallelVerse[] = new String[cursor.getCount()];
					String parallelContent[] = new String[cursor.getCount()];
					int parallelBibleVerseCount = 0;

					while (cursor.moveToNext()) {
						parallelVerse[parallelBibleVerseCount] = "<div style=\"display:table-row;\">"
								+ "<div style=\"display:table-cell;\"><B>"
								+ cursor.getString(0) + "</B></div>";
						// The comparison cell does not close the row either; the merge closes it
						// after this cell.
						parallelContent[parallelBibleVerseCount++] = "<div class=\"parallelText\" style=\"display:table-cell; width:50%; padding-left:10px;\"><span class=\"_"
								+ cursor.getString(0) + "_\">" + cursor.getString(1) + "</span></div>";
					}
					cursor.close();
					dataBaseController.close();
					// Equal counts: number, current cell and comparison cell, then the row is
					// closed and the hr spacer added.
					if (verseCount == parallelBibleVerseCount) {
						for (int i = 0; i < verseCount; i++) {
							content = content + verse[i] + verseContent[i]
									+ parallelContent[i] + "</div><hr>";
						}
					} else if (verseCount > parallelBibleVerseCount) {
						// Current translation longer: verses past the comparison count get an
						// empty 50% cell, so the current text keeps the same column width.
						for (int i = 0; i < verseCount; i++) {
							if (i < parallelBibleVerseCount)
								content = content
										+ verse[i]
										+ verseContent[i]
										+ parallelContent[i]
										+ "</div><hr>";
							else {
								// The empty cell is followed by "</div>" to close the row that
								// verse[i] opened.
								content = content
										+ verse[i]
										+ verseContent[i]
										+ "<div style=\"display:table-cell; width:50%; padding-left:10px;\"></div></div><hr>";
							}
						}

					} else {
						// Comparison longer: the first loop pairs every current verse by index.
						for (int i = 0; i < verseCount; i++) {
							content = content + verse[i] + verseContent[i]
									+ parallelContent[i] + "</div><hr>";
						}
						// Each extra comparison verse uses parallelVerse to open its row and show
						// its number, then an empty current-text cell, so the comparison text
						// stays in the right-hand column.
						for (int i = verseCount; i < parallelBibleVerseCount; i++) {
							content = content
									+ parallelVerse[i]
									+ "<div style=\"display:table-cell; width:50%; padding-left:10px;\"></div>" 
									+ parallelContent[i]
									+ "</div><hr>";
						}
					}
				} catch (Exception e) {
					// 에러가 발생하면 메세지창 출력
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_FAILURE);
				}
			}

			// 기본 보기
			else if (commonSettings.viewMode.equals("verseView")) {
				// Plain verse mode uses one bible file and builds each verse's markup directly,
				// without the arrays.
				DataBaseController dataBaseController;
				try {
					// 성경파일의 DB를 오픈
					dataBaseController = DataBaseController.getInstance(
							bibleandNoteActivity,
							commonSettings.currentBibleFile);
					// Same book and chapter query as in the parallel modes, against
					// currentBibleFile only.
					Cursor cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);
					// Selection flags are sized to this chapter's verse count and cleared, as in
					// the other modes.
					commonSettings.totalVerse = cursor.getCount();
					bibleandNoteActivity.verseList = new boolean[commonSettings.totalVerse];
					Arrays.fill(bibleandNoteActivity.verseList, false);
					bibleandNoteActivity.selectedVerseCount = 0;

					// 진행다이얼로그를 활성화
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INVISIBLE_CHECKMENU);

					// Each verse is one table row with the number and text cells, then an hr
					// spacer. getInt(0) prints the verse number as an integer in the label, id and
					// class.
					while (cursor.moveToNext()) {
						content = content
								+ "<div style=\"display:table-row;\"><div style=\"display:table-cell; padding-right:10px;\"><B>"
								+ cursor.getInt(0) + "</B></div>"
								+ "<div style=\"display:table-cell;\"><span id=\""
								+ cursor.getInt(0) + "\" class=\"_" + cursor.getInt(0) + "_\">"
								+ cursor.getString(1) + "</span></div></div><hr>";
					}
					cursor.close();
					dataBaseController.close();
				} catch (Exception e) {
					// 에러가 발생하면 메세지창 출력
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_FAILURE);
				}
			}

			// 외국어 성경의 한줄 보기
			else {
				// Any exception in a view mode sends REFRESH_FAILURE and leaves content as far as it
				// got. Selection state may already have been reset by then.
				try {
					// 성경파일의 DB를 오픈
					DataBaseController dataBaseController = DataBaseController
							.getInstance(bibleandNoteActivity,
									commonSettings.currentBibleFile);
					// The else branch covers any viewMode that is not one of the three names
					// checked above.
					Cursor cursor = dataBaseController.selectQuery(
							"select verse, content FROM bible WHERE book="
									+ commonSettings.book + " AND chapter="
									+ commonSettings.chapter);

					// Same selection reset as in the other modes.
					commonSettings.totalVerse = cursor.getCount();
					bibleandNoteActivity.verseList = new boolean[commonSettings.totalVerse];
					Arrays.fill(bibleandNoteActivity.verseList, false);
					bibleandNoteActivity.selectedVerseCount = 0;

					// 진행다이얼로그를 활성화
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.INVISIBLE_CHECKMENU);

					// Verses flow inline with no rows or hr spacers: a bold number, an ideographic
					// space (U+3000), the span and another U+3000. The id and "_n_" class are
					// still set, so scrolling, selection and highlights work as in the other
					// modes.
					while (cursor.moveToNext()) {
						content = content
								+ "<B>"
								+ cursor.getInt(0)
								+ "</B>\u3000<span id=\""
								+ cursor.getInt(0) + "\" class=\"_" + cursor.getInt(0) + "_\">"
								+ cursor.getString(1) + "</span>\u3000";
					}
					// Closed only when the loop finishes; an exception earlier jumps to the catch.
					cursor.close();
					dataBaseController.close();
				} catch (Exception e) {
					// 에러가 발생하면 메세지창 출력
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_FAILURE);
				}
			}

			// The WebView and the buttons are touched only on the UI thread. This also runs after
			// a caught database error, so whatever part of content was built is still loaded and
			// REFRESH_SUCCESS is still sent.
			bibleandNoteActivity.runOnUiThread(new Runnable() {
				// header, content and footer are read here on the UI thread, after the background
				// code has finished writing them. clearView empties the WebView before the new
				// page is loaded with base URL "BibleandNote" and a null history URL. The
				// ListButton caption is formatted from TitleFormatInRead with the book title at
				// index book - 1, the chapter number and chapterLetter, in that order. In both
				// parallel modes the TranslationButton shows the two file names on separate lines;
				// otherwise it shows only the current one. REFRESH_SUCCESS is sent last, after the
				// load has been requested.
				public void run() {
					// webview를 초기화
					bibleandNoteActivity.mainContent.clearView();

					// webview에 html출력
					bibleandNoteActivity.mainContent.loadDataWithBaseURL(
							"BibleandNote", header + content + footer,
							"text/html", "utf-8", null);

					// text바꾸기. "요한계시록 3장"
					((Button) bibleandNoteActivity.findViewById(R.id.ListButton))
							.setText(String.format(commonSettings.getString(R.string.TitleFormatInRead),
									commonSettings.bookTitle[commonSettings.book - 1], commonSettings.chapter, chapterLetter));

					// text바꾸기. "개정개역" or "개역개정\nKJV" 나란히 볼때
					if(commonSettings.viewMode.equals("portraitParallelView") || commonSettings.viewMode.equals("landscapeParallelView"))
						((Button) bibleandNoteActivity
								.findViewById(R.id.TranslationButton))
								.setText(commonSettings.currentBibleFile + "\n" + commonSettings.comparisonBibleFile);
					else
						((Button) bibleandNoteActivity
								.findViewById(R.id.TranslationButton))
								.setText(commonSettings.currentBibleFile);

					// 진행다이얼로그를 비활성화
					bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_SUCCESS);
				}
			});
		}
		else
			bibleandNoteActivity.myHandler.sendEmptyMessage(bibleandNoteActivity.REFRESH_FAILURE);
	}
}
