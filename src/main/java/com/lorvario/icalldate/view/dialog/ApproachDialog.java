/*
 * Shows the approach layout in a dialog with the app's dialog style and hands out its two buttons
 * so the caller can attach both actions. Neither button gets a listener here, so the dialog closes
 * only when the caller dismisses it or the user cancels it with the back key.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.lorvario.icalldate.R;

/** The stranger found is offline: call anyway (OK) or search again (cancel). The buttons exist from show() on. */
public class ApproachDialog extends Dialog {
	private Button btn_ok, btn_cancel;

	public ApproachDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_approach);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * This class sets no listener on the OK button, so the caller's listener must dismiss the
	 * dialog itself if it should close.
	 */
	public Button getBtn_ok() {
		return btn_ok;
	}

	public Button getBtn_cancel() {
		return btn_cancel;
	}
}
