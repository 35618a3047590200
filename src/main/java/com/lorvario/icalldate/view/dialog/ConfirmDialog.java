/*
 * Keeps the message from the constructor and puts it into the layout when the dialog is created.
 * Cancel is wired to dismiss here. The OK button is left to the caller, who must set its listener
 * after show() and dismiss the dialog itself if needed.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvario.icalldate.R;

/**
 * Asks to confirm: the message, an OK button whose action the caller sets (getBtn_ok) and a
 * cancel button that closes the dialog. The buttons exist from show() on.
 */
public class ConfirmDialog extends Dialog {
	/**
	 * One style shared by every instance, DeleteConfirmDialog included. It is static so the
	 * constructor can pass it to super before any instance field exists.
	 */
	private static int style = R.style.dialog;
	private String message;
	private Button btn_ok;

	public ConfirmDialog(Context context, String message) {
		super(context, style);
		// Stored instead of shown at once, because the text view exists only after onCreate has
		// inflated the layout.
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_confirm);
		((TextView) findViewById(R.id.tv_content)).setText(message);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public Button getBtn_ok() {
		return btn_ok;
	}
}
