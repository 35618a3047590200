/*
 * Shows friend search results, one row per FriendsInfor, with an avatar and a real name in the
 * my_friend_list_item layout. The list is kept by reference, so callers that change it must call
 * notifyDataSetChanged.
 */
package com.lorvario.icalldate.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.ArrayList;

/**
 * 好友搜索adapter
 */
public class SearchResultsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FriendsInfor> list;
	public SearchResultsAdapter(Context context, ArrayList<FriendsInfor> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only the avatar and name views are looked up and cached in the tag; other views in the
		// shared layout are left as inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_friend_list_item, null);
			holder = new Holder();
			holder.img_head = (CircularImage) convertView
					.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		FriendsInfor bean = list.get(position);
		// The avatar loads only for paths longer than 10 characters, appended to the fixed server
		// base. Otherwise the default head is shown (no uri: displayImage shows it and cancels a
		// load still running for this recycled row).
		if (bean.getDownloadUrl() != null && bean.getDownloadUrl().length() > 10) {
			System.out.println(bean.getDownloadUrl());
			Utils.displayImage(holder.img_head , "http://203.0.113.10:8080/icextension/" + bean.getDownloadUrl());
		} else {
			Utils.displayImage(holder.img_head, null);
		}
		// Set on every bind, so a recycled row never shows the previous result's name.
		holder.tv_name.setText(bean.getRealName());
		return convertView;
	}

	class Holder {
		CircularImage img_head;
		TextView tv_name;
	}
}
