/*
 * Shows a message with one confirm button, configured through a Builder. The builder's fields are
 * read only in the dialog's onCreate, so setter calls made before the dialog is first shown still
 * take effect. Clicking confirm calls the optional listener with BUTTON_POSITIVE, then dismisses.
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

public class CustomMessageDialog extends Dialog {
	public CustomMessageDialog(Context context, int theme) {
		super(context, theme);
		
	}

	public static class Builder {
		private Context context;
		private int theme;

		CommonSettings commonSettings;
		
		String message;
		/**
		 * When null, the button shows R.string.ok.
		 */
		String confirmButtonText;
		DialogInterface.OnClickListener confirmButtonClickListener;

		public Builder(Context context, int theme) {
			commonSettings = (CommonSettings) context.getApplicationContext();
			this.context = context;
			this.theme = theme;
		}

		public CustomMessageDialog create() {
			CustomMessageDialog dialog = new CustomMessageDialog(context, theme) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					// Captured so the click listeners can pass this dialog to the listener and
					// dismiss it.
					final DialogInterface dialogInterface = this;
					
					setContentView(R.layout.default_message_dialog);
					setTitle(null);
					setCanceledOnTouchOutside(true);
					
					((TextView) findViewById(R.id.MessageBox)).setText(message);
					
					if( confirmButtonText != null ) {
						((Button) findViewById(R.id.confirmButton)).setText(confirmButtonText);
					} else {
						((Button) findViewById(R.id.confirmButton)).setText(commonSettings.getResources().getString(R.string.ok));
					}
					// Without a listener, the button only dismisses.
					if( confirmButtonClickListener != null ) {
						findViewById(R.id.confirmButton).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The listener runs before dismiss.
								confirmButtonClickListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
								dialogInterface.dismiss();
							}
						});
					} else {
						findViewById(R.id.confirmButton).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogInterface.dismiss();
							}
						});
					}

				}
			};
			return dialog;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setConfirmButton(String text, DialogInterface.OnClickListener onClickListener) {
			confirmButtonText = text;
			confirmButtonClickListener = onClickListener;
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
