/*
 * Caches one progress dialog showing the progress_dialog layout: getInstance reuses it while
 * called with an equal context and builds a new one when the context changes.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brisavo.bibleandnote.R;

public class CustomProgressDialog extends Dialog {
	private static CustomProgressDialog _dialog;
	private static Context _context;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static final CustomProgressDialog getInstance(Context context) {
		// Switching context replaces the cached dialog without dismissing the old one.
		if (_dialog == null || !context.equals(_context)) {
			_context = context;
			_dialog = new CustomProgressDialog(context, R.style.MyProgressDialogTheme) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					setContentView(R.layout.progress_dialog);
					setTitle(null);

				}
			};
		}
		return _dialog;
	}
}
