/*
 * Binds CommentBean entries to comment_list_item rows, showing the commenter's avatar, name and
 * message text. As in the other adapters, getView reuses recycled rows through a ViewHolder kept
 * in the view tag. It rewrites all three fields on every call, so no text from a previous item
 * stays on a reused row.
 */
package com.lorvario.icalldate.date.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.date.bean.CommentBean;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.util.List;

/**
 * 约会详情中的评论条目列表适配器
 *
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentBean> list = null;

	public CommentAdapter(Context context, List<CommentBean> list) {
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
		// Position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	class ViewHolder {
		CircularImage img_head;// 评论者头像
		TextView tv_name;// 评论者昵称
		TextView tv_msg;// 评论信息
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			ViewHolder holder_Contact = new ViewHolder();
			convertView = View.inflate(context, R.layout.comment_list_item,
					null);
			holder_Contact.img_head = (CircularImage) convertView
					.findViewById(R.id.img_head);
			holder_Contact.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder_Contact.tv_msg = (TextView) convertView
					.findViewById(R.id.tv_msg);
			convertView.setTag(holder_Contact);
		}

		// The tag is always a ViewHolder, because only the branch above creates rows.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		CommentBean bean = (CommentBean) getItem(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_msg.setText(bean.getMsg());
		// The head picture path is relative and is appended to a fixed server base before loading.
		Utils.displayImage(holder.img_head,
				"http://203.0.113.10:8080/icextension/" + bean.getHeadpic());

		return convertView;
	}

	/**
	 * Swaps the backing list only; notifyDataSetChanged must follow for the list view to rebind
	 * its rows.
	 */
	public void setList(List<CommentBean> list) {
		this.list = list;
	}

}
