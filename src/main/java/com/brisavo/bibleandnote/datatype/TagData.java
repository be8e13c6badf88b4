/*
 * Mutable holder for a tag's id, name and checked flag; until set they are 0, null and false.
 */
package com.brisavo.bibleandnote.datatype;

/**
 * One tag. state is whether it is checked for the current note; the note and tag dialogs
 * share and change these objects.
 */
public class TagData {
	private int id; private String name; private boolean state;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/**
	 * The flag is read and flipped in place, so every holder of the same object sees the change.
	 */
	public boolean isState() { return state; }
	public void setState(boolean state) { this.state = state; }
}
