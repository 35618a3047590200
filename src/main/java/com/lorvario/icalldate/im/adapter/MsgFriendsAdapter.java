/*
 * Shows recent conversations, where each entry is either a group chat or a friend, in rows built
 * from my_friend_list_item. formatPY gives each friend a capital first letter (the pinyin initial
 * for a Chinese first character) and stores it as the friend's typeName. It also records the first
 * position of each letter in alphaIndexer and personIndexer. It runs in the first two constructors
 * and again after every notifyDataSetChanged. getView draws groups with the default head, the
 * group name and an unread badge. Friends get age, constellation, a sex icon, a server avatar, a
 * name and an unread badge. Constellation texts come from a separate list that is read in reverse
 * order of position.
 */
package com.lorvario.icalldate.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.bean.RecentConnFriend;
import com.valriren.taojinim.bean.RecentConnGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 联系人列表页面adapter
 */
public class MsgFriendsAdapter extends BaseAdapter {
	private List<RecentConnEntity> recentConnFriends;
	private Context context;
	private ArrayList<FriendsInfor> friends = new ArrayList<FriendsInfor>();
	private ListView mlistView;

	// 联系人list中添加首字母头,存放存在的首字母和首字母对应的position
	private HashMap<String, Integer> alphaIndexer;

	private HashMap<String, String> personIndexer;
	private String xingzuo="0";
	private List<String> xingzuo_list=new ArrayList<String>();
	private int max=0;

	private static final int CONTACT_PROVINCE = 0;
	private static final int CONTACT_PROVINCE_FRIEND = 1;
	private int width=0;
	private String sex="0";

	public MsgFriendsAdapter(Context context, ListView listView,
			List<RecentConnEntity> contact_province) {
		super();
		this.context = context;
		this.recentConnFriends = contact_province;
		this.mlistView = listView;
		alphaIndexer = new HashMap<String, Integer>();
		personIndexer = new HashMap<String, String>();
		formatPY();
		// Copies the friend infos held by ICallService when the adapter is built; later changes
		// there are not seen.
		friends.addAll(ICallService.getInstance().getFriendsInfors());

	}

	public MsgFriendsAdapter(Context context, ListView listView,
			List<RecentConnEntity> recentConnFriends,List<String> xingzuo_lists) {
		super();
		this.context = context;
		this.recentConnFriends = recentConnFriends;
		this.mlistView = listView;
		this.xingzuo_list=xingzuo_lists;
		alphaIndexer = new HashMap<String, Integer>();
		personIndexer = new HashMap<String, String>();
		formatPY();
		friends.addAll(ICallService.getInstance().getFriendsInfors());

	}

	/**
	 * This constructor does not call formatPY.
	 */
	public MsgFriendsAdapter(Context context,
			List<RecentConnEntity> contact_province) {
		super();
		this.context = context;
		this.recentConnFriends = contact_province;
		alphaIndexer = new HashMap<String, Integer>();
		personIndexer = new HashMap<String, String>();
		friends.addAll(ICallService.getInstance().getFriendsInfors());
	}

	/**
	 * Both maps are only ever added to, so after a rerun a letter keeps the first position
	 * recorded for it. Group entries are skipped and never get an index.
	 */
	private void formatPY() {
		for (int i = 0; i < recentConnFriends.size(); i++) {
			if (recentConnFriends.get(i) instanceof RecentConnGroup) {
				continue;
			}
			String realName = ((RecentConnFriend) recentConnFriends.get(i))
					.getFriendsInfor().getRealName();
			if (realName == null || realName.equals("")
					|| realName.equals("null")) {
				// Empty, missing or literal "null" names fall back to "#", so they are grouped
				// under "#".
				realName = "#";
			}
			String py = "";
			if (!TextUtils.isEmpty(realName)) {
				if (isChinese(realName.charAt(0))) {
					// 是汉字,转换为拼音首字母
					String[] pinyinArray = PinyinHelper
							.toHanyuPinyinStringArray(realName.charAt(0));
					if (pinyinArray != null) {
						// Takes the first reading of the character. For example "张三" gives
						// "zhang1" and so "Z", and "abc" gives "A" through the branch below. A
						// null result from pinyin4j falls back to "#".
						py = String.valueOf(pinyinArray[0].charAt(0)).toUpperCase();
					} else {
						py = "#";
					}
				} else {
					py = String.valueOf(realName.charAt(0)).toUpperCase();
				}
				((RecentConnFriend) recentConnFriends.get(i))
				.getFriendsInfor().setTypeName(py);
			}

			if (!alphaIndexer.containsKey(py)) {
				// 将新出现的字母放进HashMap，并将position也保存起来
				alphaIndexer.put(py, i);
				personIndexer.put(String.valueOf(i), py);
			}
		}
	}

	/**
	 * 设置添加字母
	 */
	@Override
	public void notifyDataSetChanged() {
		// The super call comes first, so the list redraws before the index is rebuilt from the
		// current data.
		super.notifyDataSetChanged();
		formatPY();
	}

	@Override
	public int getCount() {
		return recentConnFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return recentConnFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType can return, or the list's view recycling
		// breaks; both types still use the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String lastMsgTime = recentConnFriends.get(position).getLastMsgTime();
		// Only an entry whose last message time is exactly "abc" gets type 0; everything else,
		// including null, is type 1.
		if (lastMsgTime != null && lastMsgTime.equals("abc")) {
			return CONTACT_PROVINCE;
		} else {
			return CONTACT_PROVINCE_FRIEND;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_friend_list_item,
					null);
			holder = new Holder();
			holder.img_head = (CircularImage) convertView
					.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.img_sex = (ImageView) convertView
					.findViewById(R.id.img_sex);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_constellation = (TextView) convertView
					.findViewById(R.id.tv_constellation);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		RecentConnEntity recentConnEntity = recentConnFriends.get(position);
		// 群组: 群名和未读数
		if (recentConnEntity instanceof RecentConnGroup) {
			holder.img_head.setImageResource(R.drawable.headpic_call);
			holder.img_sex.setBackgroundResource(0);
			holder.tv_age.setText("");
			holder.tv_constellation.setVisibility(View.GONE);
			String groupName = ((RecentConnGroup) recentConnEntity).getChatGroupEntity().getGroupName();
			holder.tv_name.setText(TextUtils.isEmpty(groupName) ? "群聊" : groupName);
			holder.tv_number.setText(String.valueOf(recentConnEntity.getUnReadMsgCount()));
			holder.tv_number.setVisibility(recentConnEntity.getUnReadMsgCount() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		// 普通用户
		RecentConnFriend recentConnFriend = (RecentConnFriend) recentConnEntity;
		
		// Any exception in this block is swallowed, so the avatar, name and unread badge below are
		// still drawn.
		try {
			String age = recentConnFriend.getFriendsInfor().getAge();
			holder.tv_age.setText(age);
			System.out.println("xb  xingzuo_list.size()=="+xingzuo_list.size());
			System.out.println("xb  xingzuo_list=="+xingzuo_list);
			if(xingzuo_list.size()>0){
			for(int i=0;i<xingzuo_list.size();i++){
				// The index is size - position - 1, so position 0 reads the last element. For
				// example size 5, position 1 reads index 3. A value of "0" hides the constellation
				// view.
				if(xingzuo_list.get(xingzuo_list.size()-position-1).equals("0")||"0"==xingzuo_list.get(xingzuo_list.size()-position-1)){
					holder.tv_constellation.setVisibility(View.GONE);
				}else{
					holder.tv_constellation.setVisibility(View.VISIBLE);
					holder.tv_constellation.setText(xingzuo_list.get(xingzuo_list.size()-position-1));
				}
			}
			}
			
			 sex = recentConnFriend.getFriendsInfor().getSex();
			System.out.println("sex111=="+sex);
			// A literal "null" sex is treated as "0", which shows the male icon.
			if (sex.equals("null")||"null"==sex||sex.equals(null)||sex==null||"null".equals(sex)) {
				sex="0";
			}
			System.out.println("sex222=="+sex);
			if (sex.equals("0")||"0"==sex) {
				holder.img_sex
						.setBackgroundResource(R.drawable.date_male);
			} else  {
				// "1" shows the female icon; any other value leaves the icon from the recycled row
				// in place.
				if (sex.equals("1")||"1"==sex) {
					holder.img_sex
							.setBackgroundResource(R.drawable.date_female);
				}
			                  
			}
		} catch (Exception e) {
		}
	

		// 设置头像信息
		if (recentConnFriend.getFriendsInfor().getDownloadUrl() != null
				&& recentConnFriend.getFriendsInfor().getDownloadUrl()
						.length() > 10) {
			// The tag is set only for download paths longer than 10 characters; shorter or missing
			// paths leave whatever tag the recycled view had.
			holder.img_head.setTag(recentConnFriend.getFriendsInfor()
					.getDownloadUrl());
		}

		holder.img_head.setImageResource(R.drawable.headpic_call);
		// The default head is shown first. A server load starts only when the tag equals this
		// row's own path, so a tag left from an earlier row does not load another user's avatar
		// here.
		if (holder.img_head.getTag() != null) {
			if (holder.img_head.getTag().equals(
					recentConnFriend.getFriendsInfor().getDownloadUrl()))
				//头像显示
				Utils.displayImage(holder.img_head, "http://203.0.113.10:8080/icextension/"
						+ recentConnFriend.getFriendsInfor().getDownloadUrl());
		}

		// Chat types 1 and 2 get the same name text, with "未知" plus the user id when the real name
		// is empty. Other types keep the recycled row's name.
		if (recentConnEntity.getChatType() == 1) {
			String likeName = recentConnFriend.getFriendsInfor().getRealName();
			if (likeName != null && !"".equals(likeName)) {
				holder.tv_name.setText(likeName);
			}else{
				holder.tv_name.setText("未知" + recentConnFriend.getUserid());
			}

		} else if (recentConnEntity.getChatType() == 2) {
			String likeName = recentConnFriend.getFriendsInfor().getRealName();
			if (likeName != null && !"".equals(likeName)) {
				holder.tv_name.setText(likeName);
			}else{
				holder.tv_name.setText("未知" + recentConnFriend.getUserid());
			}
		}

		int n = recentConnEntity.getUnReadMsgCount();
		System.out.println("unReadMsgCount=="+n);
		if (n > 0) {
			holder.tv_number.setText(String.valueOf(n));
			holder.tv_number.setVisibility(View.VISIBLE);
		} else {
			holder.tv_number.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Holder {
		CircularImage img_head;
		TextView tv_name;
		TextView tv_number;
		ImageView img_sex;
		TextView  tv_age; 
		TextView  tv_constellation;
	}

	/**
	 * 时间的格式化显示
	 * 
	 * @param time
	 * @return
	 */
	private String formatTime(String time) {
		// Input must match yyyy-MM-dd HH:mm:ss. Same-day times get a period prefix plus HH:mm.
		// Earlier days of the current week get the weekday plus HH:mm. Other dates this year get
		// month and day, and older ones get year and month.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat sdf4 = new SimpleDateFormat("yy年MM月");
		Date date = null;
		try {
			date = sdf1.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		// DAY_OF_WEEK - 1 gives Sunday as 0, which the two checks below move to 7 so weeks run
		// Monday=1 to Sunday=7.
		int currentWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		calendar.setTime(date);
		int date_day = calendar.get(Calendar.DAY_OF_MONTH);
		int date_month = calendar.get(Calendar.MONTH);
		int date_year = calendar.get(Calendar.YEAR);
		int date_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (currentWeek == 0) {
			currentWeek = 7;
		}
		if (date_week == 0) {
			date_week = 7;
		}

		String str = "";
		if ((currentDay == date_day) && (currentMonth == date_month)
				&& (currentYear == date_year)) { // 当天的显示时间
			// Read after setTime, so this is the message's hour. For example 05:30 gives 凌晨, 12:00
			// gives 中午 and 19:00 gives 晚上.
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			String pm = "";
			if (hour <= 5) {
				pm = "凌晨";
			} else if (hour <= 8) {
				pm = "早上";
			} else if (hour <= 12) {
				pm = "中午";
			} else if (hour <= 18) {
				pm = "下午";
			} else {
				pm = "晚上";
			}
			str = pm + sdf2.format(date);
		} else if ((currentYear == date_year) && (currentMonth == date_month)
				&& (currentDay - date_day) < currentWeek) { // 显示为星期几 星期五
			String week = "";
			switch (date_week) {
			case 1:
				week = "周一";
				break;
			case 2:
				week = "周二";
				break;
			case 3:
				week = "周三";
				break;
			case 4:
				week = "周四";
				break;
			case 5:
				week = "周五";
				break;
			case 6:
				week = "周六";
				break;
			case 7:
				week = "周末";
				break;
			}
			str = week + sdf2.format(date);
		} else if ((currentYear == date_year)) { // 显示为月日 10月10日
			str = sdf3.format(date);
		} else {
			str = sdf4.format(date);
		}
		return str;
	}

	/**
	 * 判断是否汉字
	 */
	private static boolean isChinese(char c) {
		// Any character from U+0391 to U+FFE5 counts as Chinese and is sent to pinyin4j; formatPY
		// turns a null result into "#".
		return c >= '\u0391' && c <= '\uffe5';
	}
}
