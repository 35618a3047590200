/*
 * Shows the given strings in a list and closes on the first tap, storing the tapped index in
 * position. A caller can set a starting position first and read it back from a dismiss listener.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvario.icalldate.R;

/**
 * 列表选择对话框
 * 
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private static int style = R.style.dialog_activity;
	private Context context;
	private ListView lv_ages;
	private String[] arrays;
	private MyListAdapter adapter;
	/**
	 * Index of the last tapped row; unchanged when the dialog closes without a tap, such as by the
	 * back key.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ListDialog(Context context) {
		super(context, style);
		this.context = context;
	}
	
	public ListDialog(Context context,String[] arrays) {
		super(context, style);
		this.context = context;
		this.arrays = arrays;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ages);
		lv_ages = (ListView) findViewById(R.id.lv_ages);
		adapter = new MyListAdapter(context,arrays);
		lv_ages.setAdapter(adapter);
		lv_ages.setOnItemClickListener(this);
	}

	@Override
	public void dismiss() {
		if (this != null) {
			super.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored before dismiss so that a dismiss listener reads the new index.
		setPosition(position);
		this.dismiss();
	}

}
