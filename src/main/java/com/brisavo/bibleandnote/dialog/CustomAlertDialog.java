/*
 * Shows a question with confirm and cancel buttons in the app's own layout. Builder collects the
 * message, labels and listeners; show() creates an anonymous CustomAlertDialog whose onCreate
 * reads those builder fields when the dialog is created, wires both buttons and closes the dialog
 * after either one.
 */
package com.brisavo.bibleandnote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brisavo.bibleandnote.CommonSettings;
import com.brisavo.bibleandnote.R;

/**
 * Adds nothing of its own; all content comes from the builder's anonymous subclass.
 */
public class CustomAlertDialog extends Dialog {
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		
	}

	/**
	 * Builds a themed question with a confirm and a cancel button.
	 */
	public static class Builder {
		private Context context;
		private int theme;

		/**
		 * Used only to look up the default ok and cancel strings.
		 */
		CommonSettings commonSettings;
		
		String message;
		String positiveButtonText;
		String negativeButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context, int theme) {
			commonSettings = (CommonSettings) context.getApplicationContext();
			this.context = context;
			this.theme = theme;
		}

		public void show() {
			// Each call builds a new dialog, so one builder can be shown more than once.
			new CustomAlertDialog(context, theme) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					// A final local, so the anonymous listeners can dismiss this dialog.
					final DialogInterface dialogInterface = this;
					
					setContentView(R.layout.default_dialog);
					setTitle(null);
					// A touch outside closes the dialog without calling either listener.
					setCanceledOnTouchOutside(true);
					
					((TextView) findViewById(R.id.MessageBox)).setText(message);
					
					// Without custom text the buttons fall back to the ok and cancel strings.
					if( positiveButtonText != null ) {
						((Button) findViewById(R.id.confirmButton)).setText(positiveButtonText);
					} else {
						((Button) findViewById(R.id.confirmButton)).setText(commonSettings.getResources().getString(R.string.ok));
					}
					// No null check here, so a positive listener must be set before this button is
					// pressed.
					findViewById(R.id.confirmButton).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The listener receives BUTTON_POSITIVE and runs before the dialog
							// closes, so callers need not dismiss it themselves.
							positiveButtonClickListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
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
							// Without a listener the cancel button only closes the dialog.
							if( negativeButtonClickListener != null )
								negativeButtonClickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
							dialogInterface.dismiss();
						}
					});

				}
			}.show();
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * A null text keeps the default ok label.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
			// The listener is required even when the text is null; see the confirm button's
			// handler.
			positiveButtonText = text;
			positiveButtonClickListener = onClickListener;
			return this;
		}

		/**
		 * A null text keeps the default cancel label.
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
			negativeButtonText = text;
			// May be null; the cancel button then only closes the dialog.
			negativeButtonClickListener = onClickListener;
			return this;
		}
	}
}
