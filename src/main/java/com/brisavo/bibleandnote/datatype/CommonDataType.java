/*
 * Plain holder for one list row, read and written only through its getters and setters; ints not
 * set stay 0 and strings stay null.
 */
package com.brisavo.bibleandnote.datatype;

/**
 * One row of a note, highlight, bookmark or search result list. Each list fills only the
 * fields it shows.
 */
public class CommonDataType {
	/**
	 * totalChapter travels with book, chapter and verse when a row is returned as a place to open.
	 */
	private int id, book, chapter, verse, totalChapter;
	/**
	 * verses is the span text stored with a highlight, such as "4-5", while verse holds the single
	 * verse number.
	 */
	private String title, date, content, verses;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public int getBook() { return book; }
	public void setBook(int book) { this.book = book; }

	public int getChapter() { return chapter; }
	public void setChapter(int chapter) { this.chapter = chapter; }

	public int getVerse() { return verse; }
	public void setVerse(int verse) { this.verse = verse; }

	public String getVerses() { return verses; }
	public void setVerses(String verses) { this.verses = verses; }

	public int getTotalChapter() { return totalChapter; }
	public void setTotalChapter(int totalChapter) { this.totalChapter = totalChapter; }
}
