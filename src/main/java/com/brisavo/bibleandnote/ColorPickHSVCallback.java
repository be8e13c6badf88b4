/*
 * Interface for receiving a colour change as an HSV float array.
 */
package com.brisavo.bibleandnote;

public interface ColorPickHSVCallback {
	public void onChangeColor(float[] hsv);
}
