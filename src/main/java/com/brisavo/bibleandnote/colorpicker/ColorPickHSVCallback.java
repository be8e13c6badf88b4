/*
 * Callback that receives a chosen color as an HSV float array.
 */
package com.brisavo.bibleandnote.colorpicker;

public interface ColorPickHSVCallback {
	public void onChangeColor(float[] hsv);
}
