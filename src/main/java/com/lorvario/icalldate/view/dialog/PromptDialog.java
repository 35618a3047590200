/*
 * Inflates the prompt layout in the app's dialog style. Its only action is the OK button, which
 * dismisses it, so the caller just calls show() and attaches nothing.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvario.icalldate.R;

/** A word of caution shown over a date's details, closed by its OK button. */
public class PromptDialog extends Dialog {

	public PromptDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
