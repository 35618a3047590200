/*
 * Binds a list of DateInfo records to rows of the browser_list_item layout, showing each person's
 * avatar, nickname, age, constellation and a sex badge. getView inflates a row only when it is not
 * given a recycled view. It caches that row's child views in a ViewHolder stored as the view tag,
 * then fills every field from the item at the given position. The list is shared by reference with
 * the caller and can be swapped through setList.
 */
package com.lorvario.icalldate.date.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.fragment.bean.DateInfo;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.util.List;

/**
 * 约会浏览过的人的适配器
 *
 */
public class BrowserAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; getCount and getItem read it directly, so it must be non-null
	 * before the adapter is attached.
	 */
	private List<DateInfo> list = null;

	public BrowserAdapter(Context context, List<DateInfo> list) {
		this.list = list;
		this.context = context;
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
		// The row id is just the position, so ids do not stay with an item when the list is
		// reordered or replaced.
		return position;
	}

	class ViewHolder {
		CircularImage img_head;// 用户头像
		TextView tv_name;// 昵称
		TextView tv_age;// 年龄
		TextView tv_constellation;// 星座
		ImageView img_sex;// 男女
		RelativeLayout rl_sex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			ViewHolder holder_Contact = new ViewHolder();
			convertView = View.inflate(context, R.layout.browser_list_item,
					null);
			holder_Contact.img_head = (CircularImage) convertView
					.findViewById(R.id.img_head);
			holder_Contact.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder_Contact.tv_age = (TextView) convertView
					.findViewById(R.id.tv_age);
			holder_Contact.tv_constellation = (TextView) convertView
					.findViewById(R.id.tv_constellation);
			holder_Contact.img_sex = (ImageView) convertView
					.findViewById(R.id.img_sex);
			holder_Contact.rl_sex = (RelativeLayout) convertView
					.findViewById(R.id.rl_sex);
			convertView.setTag(holder_Contact);
		}

		// This works for both new and recycled rows because every row built above carries its
		// holder as the tag.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		DateInfo bean = (DateInfo) getItem(position);
		holder.tv_name.setText(bean.getNickName());
		holder.tv_age.setText(bean.getAge());
		holder.tv_constellation.setText(bean.getConstellation());
		// getSex must be non-null; only "0" picks the female drawables, and every other value,
		// including an empty string, picks the male ones.
		if (bean.getSex().equals("0")) {
			holder.rl_sex.setBackgroundResource(R.drawable.female_bg);
			holder.img_sex.setBackgroundResource(R.drawable.date_female);
		} else {
			holder.rl_sex.setBackgroundResource(R.drawable.male_bg);
			holder.img_sex.setBackgroundResource(R.drawable.date_male);
		}
		// The stored url is a relative path, joined to a fixed server base to form the image
		// address.
		Utils.displayImage(holder.img_head,
				"http://203.0.113.10:8080/icextension/" + bean.getUrl());//传过来的图片的网络相对路径

		return convertView;
	}

	/**
	 * Replaces the backing list without notifying observers, so the caller must call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void setList(List<DateInfo> list) {
		this.list = list;
	}

}
