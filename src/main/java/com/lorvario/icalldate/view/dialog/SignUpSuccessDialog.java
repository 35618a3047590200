/*
 * Inflates the sign-up success layout in the app's dialog style and wires only its cancel button
 * to dismiss. The talk button is handed to the caller, so what it does, and whether the dialog
 * closes with it, is decided outside this class.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvario.icalldate.R;

/**
 * Tells that the sign-up for a date went through: a button to talk with the date's owner, whose
 * action the caller sets (getBtn_talk_about), and one that closes the dialog. The buttons exist
 * from show() on.
 */
public class SignUpSuccessDialog extends Dialog {
	private Button btn_talk_about;

	public SignUpSuccessDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_signup_success);
		// Kept in a field so that getBtn_talk_about can return it; the getter gives null until
		// onCreate has run.
		btn_talk_about = (Button) findViewById(R.id.btn_talk_about);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public Button getBtn_talk_about() {
		return btn_talk_about;
	}
}
