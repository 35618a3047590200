/*
 * Offers a delete-one choice and a clear-all choice. Either choice closes this dialog and opens a
 * ConfirmDialog whose OK button calls the matching DeleteListener method. Views are bound in
 * onCreate, where a background image from the current skin folder on external storage may replace
 * the default one.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.calllog.DeleteListener;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;

import java.io.File;

/**
 * 删除对话框
 * 
 */
public class DeleteDialog extends Dialog implements android.view.View.OnClickListener {
	private static int style = R.style.dialog_activity;
	private Context context;
	private LinearLayout ll_delete;	private LinearLayout ll_clear;
	private LinearLayout ll_dialog;//背景
	/**
	 * Set only by the two-argument constructor; both confirmation OK handlers call it.
	 */
	private DeleteListener listener;

	public DeleteDialog(Context context) {
		super(context, style);
		this.context = context;
	}
	
	public DeleteDialog(Context context,DeleteListener listener) {
		super(context, style);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		ll_delete.setOnClickListener(this);
		ll_clear.setOnClickListener(this);
		initSkins();
	}

	private void initSkins() {
		// The skin number from preferences, 1 by default, picks the folder, e.g. <external
		// storage>/icall/skin/1/; the background changes only when dialog_delete_bg.jpg exists
		// there.
		int index = SharedPreferenceUtil.getInstance(context).getInt("curSkin", 1);
		String str = Environment.getExternalStorageDirectory()
				+ "/icall/skin/"
				+ index + "/";
		File file = new File(str+"dialog_delete_bg.jpg");
		if (file.exists()) {
			ll_dialog.setBackgroundDrawable(Utils.getDrawable("dialog_delete_bg.jpg", index));
		}
	}

	@Override
	public void dismiss() {
		if (this != null) {
			super.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_delete:
			// The confirmation is shown and this dialog closed before the OK listener is attached;
			// OK runs deleteItem and then closes the confirmation.
			final ConfirmDialog dialog = new ConfirmDialog(context,
					context.getString(R.string.delete_one_item));
			dialog.show();
			this.dismiss();
			dialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.deleteItem();
					dialog.dismiss();
				}
			});
			
			break;
		case R.id.ll_clear :
			// Same flow as the single delete, ending in deleteAll.
			final ConfirmDialog dialog2 = new ConfirmDialog(context,
					context.getString(R.string.delete_all));
			dialog2.show();
			this.dismiss();
			dialog2.getBtn_ok().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.deleteAll();
					dialog2.dismiss();
				}
			});
			break;
		}
	}
}
