/*
 * Binds DateInfo records to date_info_item rows that combine a user card (avatar, nickname, age,
 * constellation, distance, sex badge) with an optional date block. The constructor loads two
 * string arrays from resources once. getView then uses the item's numeric style and datetype
 * strings as indices into those arrays. Rows are recycled through a ViewHolder stored as the view
 * tag. The date block, its counters and its divider lines are hidden when the item has no datetype
 * and made visible again otherwise, so a recycled row never keeps the wrong visibility.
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
 * 约会筛选结果列表适配器
 *
 */
public class FilterResultAdapter extends BaseAdapter {
	private List<DateInfo> list = null;
	private Context context;
	//类型数组
	private String[] DATETYPES;
	/**
	 * Indexed by the item's datetype value, while DATETYPES is indexed by its style value.
	 */
	private String[] DATESTYLES;
	public FilterResultAdapter(Context context, List<DateInfo> list) {
		// The arrays are read once here rather than per row; their order must match the numeric
		// codes held in style and datetype.
		DATETYPES = context.getResources().getStringArray(R.array.datetype_arrays);//类型数组
		DATESTYLES = context.getResources().getStringArray(R.array.datestyle_arrays);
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
		// The id is the position, so it does not follow an item across list changes.
		return position;
	}
	
	class ViewHolder{
		RelativeLayout rl_date;//约会信息布局
		RelativeLayout rl_number;//报名人数和浏览人数布局
		/**
		 * Divider views that are shown and hidden together with the date block.
		 */
		View line1;
		View line2;
		ImageView img_point1;//评论、报名、浏览三行左边的三个点
		ImageView img_point2;
		ImageView img_icon;//评论、报名、浏览三行左边的图标
		TextView tv_date_style;//约会方式
		TextView tv_datetype;//约会类型
		TextView tv_destination;//目的地
		TextView tv_msg;//约会信息
		TextView tv_browse_num;//多少人浏览过
		TextView tv_comment;//多少条评论
		TextView tv_sign_up;//多少人报名
		//用户信息
		CircularImage img_headpic;//用户头像
		TextView tv_nickname;//用户昵称
		ImageView img_sex;//性别图标
		TextView tv_distance;//距离
		TextView tv_constellation;//星座
		TextView tv_age;//年龄
		/**
		 * Background container behind img_sex; its drawable follows the same sex test as the icon.
		 */
		RelativeLayout rl_sex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			ViewHolder holder_Contact = new ViewHolder();
			// Inflated without a parent; all lookups happen once here, so later binds only read
			// the holder.
			convertView = View.inflate(context,
					R.layout.date_info_item, null);
			holder_Contact.img_headpic = (CircularImage) convertView
					.findViewById(R.id.img_headpic);//用户头像
			holder_Contact.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);//用户昵称
		    holder_Contact.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);//距离
		    holder_Contact.tv_constellation = (TextView) convertView
					.findViewById(R.id.tv_constellation);//星座
		    holder_Contact.tv_age = (TextView) convertView.findViewById(R.id.tv_age);//年龄
		    holder_Contact.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);//性别图标
		    holder_Contact.rl_sex = (RelativeLayout)convertView.findViewById(R.id.rl_sex);
		    holder_Contact.rl_date = (RelativeLayout) convertView
					.findViewById(R.id.rl_date);//约会信息布局
		    holder_Contact.rl_number = (RelativeLayout) convertView.findViewById(R.id.rl_number);//报名人数和浏览人数布局
		    holder_Contact.line1 = convertView.findViewById(R.id.line1);
		    holder_Contact.line2 = convertView.findViewById(R.id.line2);
			holder_Contact.tv_date_style = (TextView) convertView.findViewById(R.id.tv_date_style);//约会方式
			holder_Contact.tv_destination = (TextView) convertView.findViewById(R.id.tv_destination);//目的地
			holder_Contact.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);//约会信息
			holder_Contact.tv_datetype = (TextView) convertView.findViewById(R.id.tv_datetype);//约会类型
			holder_Contact.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);//评论、报名、浏览三行左边的图标
			holder_Contact.img_point1 = (ImageView) convertView.findViewById(R.id.img_point1);//评论、报名、浏览三行左边的三个点
			holder_Contact.img_point2 = (ImageView) convertView.findViewById(R.id.img_point2);
			holder_Contact.tv_browse_num = (TextView) convertView.findViewById(R.id.tv_browse_num);//多少人浏览过
			holder_Contact.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);//多少条评论
			holder_Contact.tv_sign_up = (TextView) convertView.findViewById(R.id.tv_sign_up);//多少人报名
			convertView.setTag(holder_Contact);
		}	
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		DateInfo bean = (DateInfo) getItem(position);
		// Null and empty both count as no datetype; with none, parsing, the counters and the icons
		// are skipped entirely, so style may hold anything in that case.
		if (bean.getDatetype() == null || bean.getDatetype().equals("")) {// 没有约会类型时隐藏约会信息
			holder.rl_number.setVisibility(View.GONE);
			holder.rl_date.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);
			holder.tv_date_style.setVisibility(View.GONE);
		} else {
			// Visibility is reset in this branch because a recycled row may have been hidden by
			// the branch above.
			holder.rl_number.setVisibility(View.VISIBLE);
			holder.rl_date.setVisibility(View.VISIBLE);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			
			holder.tv_date_style.setVisibility(View.VISIBLE);
			// Style and datetype must be numeric strings within the array bounds. As on the
			// square, style "1" shows DATETYPES[1] (the kind) and datetype "2" DATESTYLES[2].
			int style = Integer.parseInt(bean.getStyle());
			// tv_date_style is filled from DATESTYLES through datetype, while tv_datetype comes
			// from DATETYPES through style, so each view's name matches its array rather than the
			// field it reads.
			holder.tv_date_style.setText(DATESTYLES[Integer.parseInt(bean.getDatetype())]);
			holder.tv_datetype.setText(DATETYPES[style]);
			// Each counter is concatenated with a fixed suffix; for example, a count of 12 renders
			// as 12人看过.
			holder.tv_browse_num.setText(bean.getCount() + "人看过");
			holder.tv_comment.setText(bean.getComment() + "条评论");
			holder.tv_sign_up.setText(bean.getNum() + "人报名");
			
			// Styles "0" to "3" each pair an icon with one point colour, and that colour is used
			// for both points.
			switch (bean.getStyle()) {
			case "0":
				holder.img_icon.setBackgroundResource(R.drawable.icon_eat);
				holder.img_point1.setBackgroundResource(R.drawable.orange_point);
				holder.img_point2.setBackgroundResource(R.drawable.orange_point);
				break;
			case "1":
				holder.img_icon.setBackgroundResource(R.drawable.icon_film);
				holder.img_point1.setBackgroundResource(R.drawable.rose_point);
				holder.img_point2.setBackgroundResource(R.drawable.rose_point);
				break;
			case "2":
				holder.img_icon.setBackgroundResource(R.drawable.icon_sing);
				holder.img_point1.setBackgroundResource(R.drawable.yellow_point);
				holder.img_point2.setBackgroundResource(R.drawable.yellow_point);
				break;
			case "3":
				holder.img_icon.setBackgroundResource(R.drawable.icon_travel);
				holder.img_point1.setBackgroundResource(R.drawable.blue_point);
				holder.img_point2.setBackgroundResource(R.drawable.blue_point);
				break;
			// This branch is reached for any style text other than the four cases, for example
			// "4", or "03", which parses to 3 above but matches no case label; no drawables are
			// set then.
			default:
				break;
			}
		}
		
		// User fields are bound for every row, whether or not the date block is shown.
		holder.tv_nickname.setText(bean.getNickName());
		holder.tv_age.setText(bean.getAge());
		holder.tv_constellation.setText(bean.getConstellation());
		// The distance text is whatever Utils.getDistance returns, followed by km.
		holder.tv_distance.setText(Utils.getDistance(bean.getDistance()) + "km");
		// The destination is set even when the date block is hidden; it must be non-null for trim,
		// which strips surrounding whitespace.
		holder.tv_destination.setText(bean.getDestination().trim());
		holder.tv_msg.setText(bean.getMsg());
		//用户头像
		Utils.displayImage(holder.img_headpic, "http://203.0.113.10:8080/icextension/" + bean.getUrl());
		//设置性别
		if(bean.getSex().equals("0")){
			// This is the same rule as in the browser list: only sex "0" selects the female
			// drawables.
			holder.rl_sex.setBackgroundResource(R.drawable.female_bg);
			holder.img_sex.setBackgroundResource(R.drawable.date_female);	
		}else{
			holder.rl_sex.setBackgroundResource(R.drawable.male_bg);
			holder.img_sex.setBackgroundResource(R.drawable.date_male);
		}

		return convertView;
	}
	
	/**
	 * Replaces the list reference only; notifyDataSetChanged must be called afterward to rebind
	 * the rows.
	 */
	public void setList(List<DateInfo> list) {
		this.list = list;
	}
	
}
