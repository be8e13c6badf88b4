package com.brisavo.bibleandnote.datatype;

/**
 * One history row: where the reader was and when.
 */
public class HistoryData {
	private int id, book, chapter, verse, totalChapter;
	private String date;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public int getBook() { return book; }
	public void setBook(int book) { this.book = book; }

	public int getChapter() { return chapter; }
	public void setChapter(int chapter) { this.chapter = chapter; }

	public int getVerse() { return verse; }
	public void setVerse(int verse) { this.verse = verse; }

	public int getTotalChapter() { return totalChapter; }
	public void setTotalChapter(int totalChapter) { this.totalChapter = totalChapter; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
