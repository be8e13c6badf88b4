/*
 * Builds a dialog with one text field and confirm and cancel buttons. An abstract Builder lets the
 * caller's subclass supply what each button does. create returns a dialog whose views are set up
 * only in its onCreate, so the hint and button texts are read when the dialog is first shown, not
 * when create is called. Each button hands the field to its callback and then dismisses.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.R;

public class CustomInputDialog extends Dialog {
	public CustomInputDialog(Context context, int theme) {
		super(context, theme);
		
	}

	/**
	 * Abstract, so every caller must implement both button callbacks; the outer dialog class adds
	 * nothing over Dialog.
	 */
	public static abstract class Builder {
		private Context context;
		private int theme;
		
		CommonSettings commonSettings;
		
		String hint;
		/**
		 * Assigned in onCreate; stays null until the dialog is shown.
		 */
		EditText editText;
		/**
		 * When these are null, the buttons fall back to the ok and cancel strings.
		 */
		String positiveButtonText;
		String negativeButtonText;
		DialogInterface dialogInterface;

		public Builder(Context context, int theme) {
			commonSettings = (CommonSettings) context.getApplicationContext();
			this.context = context;
			this.theme = theme;
		}

		public abstract void positiveButtonCallback(EditText et);
		public abstract void negativeButtonCallback(EditText et);

		public CustomInputDialog create() {
			CustomInputDialog dialog = new CustomInputDialog(context, theme) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					// Stored on the builder so the click listeners can dismiss. A second dialog
					// created from the same builder overwrites this and editText.
					dialogInterface = this;
					
					setContentView(R.layout.default_input_dialog);
					setTitle(null);
					setCanceledOnTouchOutside(true);
					
					editText = ((EditText) findViewById(R.id.InputBox));
					
					((TextView) findViewById(R.id.InputBox)).setHint(hint);

					if( positiveButtonText != null ) {
						((Button) findViewById(R.id.confirmButton)).setText(positiveButtonText);
					} else {
						((Button) findViewById(R.id.confirmButton)).setText(commonSettings.getResources().getString(R.string.ok));
					}
					findViewById(R.id.confirmButton).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The callback runs before dismiss, so it can still read the field's
							// text.
							positiveButtonCallback(editText);
							dialogInterface.dismiss();
						}
					});
					if( negativeButtonText != null ) {
						((Button) findViewById(R.id.cancelButton)).setText(negativeButtonText);
					} else {
						((Button) findViewById(R.id.cancelButton)).setText(commonSettings.getResources().getString(R.string.cancel));
					}
					findViewById(R.id.cancelButton).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							negativeButtonCallback(editText);
							dialogInterface.dismiss();
						}
					});

				}
			};
			return dialog;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		/**
		 * Each call creates a new dialog instance.
		 */
		public void show() {
			create().show();
		}

	}
}
