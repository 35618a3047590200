/*
 * Adapts a string array to a list. Each position maps to its string, its id is the position
 * itself, and each row is a plain TextView styled in code.
 */
package com.lorvario.icalldate.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** One line of text a choice, for ListDialog. */
public class MyListAdapter extends BaseAdapter {
	private final Context context;
	private final String[] items;

	public MyListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array reads as an empty list instead of failing.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one. Every property is set again below, so a
		// reused row keeps none of its old text.
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		// 12 dp of padding, turned into pixels by the screen density.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setTextSize(16);
		text.setTextColor(0xff333333);
		text.setText(items[position]);
		return text;
	}
}
