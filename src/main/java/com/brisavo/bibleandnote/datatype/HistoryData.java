package com.brisavo.bibleandnote.datatype;

/**
 * One history row: where the reader was and when. It uses the book, chapter, verse,
 * totalChapter, id and date fields of a list row.
 */
public class HistoryData extends CommonDataType {
}
