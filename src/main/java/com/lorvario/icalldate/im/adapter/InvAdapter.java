/*
 * Shows a list of invitations, one row per entry, using the my_friend_list_item layout with a
 * name, an avatar and either an "added" label or an accept button. Each entry's isFriend() decides
 * which of the two appears. Pressing accept first sends an empty message with what=0 to the
 * Handler given at construction, then asks the IM client's chat service to add that entry's uid as
 * a friend of IMGlobalEnv.FromUid. The list is kept by reference, so callers that change it must
 * call notifyDataSetChanged.
 */
package com.lorvario.icalldate.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.bean.InvitationBean;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;

public class InvAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InvitationBean> list;
	/**
	 * Reassigned on every getView call, so it only holds the current row's views while that call
	 * runs.
	 */
	private Holder holder;
	private Handler handler;
	public InvAdapter(Context context, ArrayList<InvitationBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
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
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_friend_list_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_head = (CircularImage) convertView.findViewById(R.id.img_head);
			holder.btn_accept = (Button)convertView.findViewById(R.id.btn_accept);
			holder.tv_added = (TextView)convertView.findViewById(R.id.tv_added);
			convertView.setTag(holder);
		}
		
		holder = (Holder)convertView.getTag();
		
		final InvitationBean friend = list.get(position);
		holder.tv_name.setText(friend.getLikename());
		// Both branches set both views, so a recycled row never keeps the previous entry's label
		// or button state.
		if(friend.isFriend()){
			holder.tv_added.setVisibility(View.VISIBLE);
			holder.btn_accept.setVisibility(View.GONE);
		}else{
			holder.tv_added.setVisibility(View.GONE);
			holder.btn_accept.setVisibility(View.VISIBLE);
		}
		// A new listener replaces the old one on every bind, so a recycled button always acts on
		// the entry now shown.
		holder.btn_accept.setOnClickListener(new View.OnClickListener() {
			Message msg;
			@Override
			public void onClick(View v) {
				// The message goes out before the add-friend request, so the handler hears of the
				// tap even if that request fails.
				handler.sendEmptyMessage(0);
				//添加好友
				ImClient.getInstance(context).getImChatService().addFriend(IMGlobalEnv.FromUid, friend.getUid(),"");
			}
		});
		Utils.displayImage(holder.img_head, friend.getHeadPic());
		return convertView;
	}

	class Holder {
		TextView tv_name;
		CircularImage img_head;
		ImageView img_sex;
		TextView tv_age;
		TextView tv_constellation;
		RelativeLayout rl_sex;
		Button btn_accept;
		TextView tv_added;
	}
}
