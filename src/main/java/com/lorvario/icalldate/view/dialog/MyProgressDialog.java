/*
 * A progress dialog drawn with its own layout holding one message TextView, which cannot be closed
 * by touching outside it.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvario.icalldate.R;

/**
 * 自定义加载提示框
 *
 */

public class MyProgressDialog extends ProgressDialog{
	private static int style = R.style.dialog;
	private TextView define_progress_msg;
	private String message = "正在加载...";
	
	public MyProgressDialog(Context context) {
		super(context, style);
		setCanceledOnTouchOutside(false);
	}
	
	public MyProgressDialog(Context context,String message) {
		super(context, style);
		this.message = message;
		setCanceledOnTouchOutside(false);
	}
	
	public void setProgressMessage(String message2) {
		// The TextView exists only after onCreate, which runs on the first show, so earlier calls
		// are ignored.
		if (this.define_progress_msg != null) {
			this.define_progress_msg.setText(message2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprogressdialog);
		define_progress_msg = (TextView) findViewById(R.id.define_progress_msg);
	}
	@Override
	public void dismiss() {
		if (this != null) {
			super.dismiss();
		}
	}
}
