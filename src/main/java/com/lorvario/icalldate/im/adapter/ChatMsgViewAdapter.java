/*
 * Binds a chat's message list to a ListView and picks one of twelve row layouts for each message:
 * sent and received text, image, voice, video, file and location. getItemViewType turns the stored
 * message type into a row type, and a text whose body splits into a label, a latitude and a
 * longitude becomes a location row. getView inflates a layout and tags a view holder for that type
 * the first time, then fills in the avatar, time, name and content on every call. Text is
 * HTML-escaped, and each emoticon text becomes an image tag that the ImageGetter resolves to a
 * drawable by name. Group chats load the member list once in the constructor and look up each
 * sender's avatar and nickname in it. Voice clips play through play(), which owns the MediaPlayer
 * field.
 */
package com.lorvario.icalldate.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.esaypage.MapActivity;
import com.lorvario.icalldate.im.esaypage.ShowPictureActivity;
import com.lorvario.icalldate.utils.BitmapUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.List;

/**
 * 聊天消息adapter类，用来列出聊天列表
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. Rows read it when they are bound, and click handlers read it
	 * again when clicked, through the position they captured.
	 */
	private List<ChatMsgEntity> coll; // 消息对象数组
	private Context mcontext; // 运行上下文
	private MediaPlayer mediaPlayer;
	
	/**
	 * Emoticon texts. Index i maps to the drawable named f_static_ plus i padded to three digits,
	 * so index 7 gives f_static_007 and index 23 gives f_static_023.
	 */
	private String[] imageMsgs; // 表情装换
	private boolean isGroupChat = false;//是否为 群聊
	private FriendsInfor singleTalkFriendInfo;

	/**
	 * Filled only for group chats, with the IM client's members of the group whose id is friendid,
	 * and null otherwise. getAndSetGroupHead must therefore run only when isGroupChat is true, and
	 * every call in getView is inside such a check.
	 */
	private List<ChatGroupMemberEntity> chatGroupMemberEntities;

	/**
	 * Avatar path of the local user, appended to the server base path. It is used only when longer
	 * than 10 characters; otherwise the default avatar stays.
	 */
	private String myhead;
	
	/**
	 * Avatar path of the other person in a single chat. The same rule applies: it is loaded only
	 * when longer than 10 characters.
	 */
	private String friendhead;
	
	/**
	 * In a group chat this is the group id passed to getGroupMembers.
	 */
	private String friendid;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			String[] imageMsgs, boolean isGroupChat, String myHeadPic,String friendHeadPic,String friendid) {
		this.coll = coll;
		this.mcontext = context;
		this.imageMsgs = imageMsgs;
		this.isGroupChat = isGroupChat;
		this.myhead = myHeadPic;
		this.friendhead = friendHeadPic;
		this.friendid = friendid;
		if (isGroupChat) {
			chatGroupMemberEntities = ImClient.getInstance(context)
					.getImFriendsService().getGroupMembers(ICallApplication.USERNAME, friendid);
		}
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * The row index serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps the stored message type to a row type. Values 0 to 9 pass through unchanged. Text rows
	 * 0 (sent) and 1 (received) become 10 and 11 when the body holds a location.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		int msgtype = entity.getMessageType();
		// 文字消息中含有三段内容时视为位置消息
		if(msgtype==1){
			// For example, "Main St@@_31.23@@_121.47" gives three parts: label, latitude,
			// longitude. "Main St@@_31.23@@_" gives only two, because split drops trailing empty
			// strings, so it stays a text row, as does one whose latitude or longitude is no number.
			String[] temp = entity.getMessage().split("@@_");
			if (temp.length == 3 && areNumbers(temp[1], temp[2])) {
				msgtype = 11;
			}
		}
		else if(msgtype==0){
			// The same check for a sent text, which becomes location row 10.
			String[] temp = entity.getMessage().split("@@_");
			if(temp.length==3 && areNumbers(temp[1], temp[2])){
				msgtype = 10;
			}
		}
		return msgtype;
	}

	/** Whether both parts read as numbers, as a location's latitude and longitude must. */
	private boolean areNumbers(String latitude, String longitude) {
		try {
			Double.parseDouble(latitude);
			Double.parseDouble(longitude);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Must exceed every value getItemViewType returns, here 0 to 11. The ListView then hands back
	 * only a recycled view inflated for the same type, which is what lets each branch below cast
	 * getTag() to its own holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * Works in two passes on the same itemViewType. The first pass inflates a layout and stores a
	 * new holder as its tag, only when no recycled view was given. The second pass reads the
	 * holder back from the tag and binds this message. Only one of the twelve holder locals is
	 * used per call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder_msgFrom holder_msgFrom = null;
		ViewHolder_msgTo holder_msgTo = null;
		ViewHolder_locationFrom holder_locationFrom = null;
		ViewHolder_locationTo holder_locationTo = null;
		ViewHolder_imageFrom holder_imageFrom = null;
		ViewHolder_imageTo holder_imageTo = null;
		ViewHolder_voiceFrom holder_voiceFrom = null;
		ViewHolder_voiceTo holder_voiceTo = null;
		ViewHolder_videoFrom holder_videoFrom = null;
		ViewHolder_videoTo holder_videoTo = null;
		ViewHolder_fileFrom holder_fileFrom = null;
		ViewHolder_fileTo holder_fileTo = null;
		
		// Written to the shared field, which the voice click handlers also overwrite. The rest of
		// this call reads it as the current row's message.
		entity = coll.get(position);
		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			// Layout and holder pairs by row type: 1 and 0 text, 11 and 10 location, 3 and 2
			// image, 5 and 4 voice, 9 and 8 file, 7 and 6 video. Received layouts find the avatar
			// as headpic, sent ones as iv_icon.
			if (itemViewType == 1) {
				holder_msgFrom = new ViewHolder_msgFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_messagefrom, null);
				holder_msgFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_msgFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				// The name view is looked up only in group chats. In single chats tv_name stays
				// null, and the binding code touches it only when isGroupChat is true.
				if (isGroupChat)
					holder_msgFrom.tv_name = (TextView) convertView
							.findViewById(R.id.tv_message_name);
				holder_msgFrom.tv_message = (TextView) convertView
						.findViewById(R.id.chat_item_message);
				convertView.setTag(holder_msgFrom);
			} else if (itemViewType == 0) {
				holder_msgTo = new ViewHolder_msgTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_messageto, null);
				holder_msgTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_msgTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_msgTo.tv_message = (TextView) convertView
						.findViewById(R.id.chat_item_message);
				convertView.setTag(holder_msgTo);
			} else if (itemViewType == 11) {
				holder_locationFrom = new ViewHolder_locationFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_locatonfrom, null);

				if (isGroupChat)
					holder_locationFrom.tv_name = (TextView) convertView
							.findViewById(R.id.tv_message_name);
				holder_locationFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				holder_locationFrom.location = (ImageView) convertView
						.findViewById(R.id.img_location);
				holder_locationFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_locationFrom.tv_message = (TextView) convertView
						.findViewById(R.id.chat_item_message);
				convertView.setTag(holder_locationFrom);
			} else if (itemViewType == 10) {
				holder_locationTo = new ViewHolder_locationTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_locationto, null);
				holder_locationTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_locationTo.location = (ImageView) convertView
						.findViewById(R.id.img_location);
				holder_locationTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_locationTo.tv_message = (TextView) convertView
						.findViewById(R.id.chat_item_message);
				convertView.setTag(holder_locationTo);
			} else if (itemViewType == 3) {
				holder_imageFrom = new ViewHolder_imageFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_imagefrom, null);
				holder_imageFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				holder_imageFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				if(isGroupChat)holder_imageFrom.tv_name = (TextView) convertView
						.findViewById(R.id.tv_message_name);
				holder_imageFrom.iv_image = (ImageView) convertView
						.findViewById(R.id.chat_item_image);
				holder_imageFrom.ll_loading = (LinearLayout) convertView
						.findViewById(R.id.ll_loading);
				convertView.setTag(holder_imageFrom);
			} else if (itemViewType == 2) {
				holder_imageTo = new ViewHolder_imageTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_imageto, null);
				holder_imageTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_imageTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_imageTo.iv_image = (ImageView) convertView
						.findViewById(R.id.chat_item_image);
				holder_imageTo.tv_sendPercent = (TextView) convertView
						.findViewById(R.id.tv_sendpercent);
				holder_imageTo.ll_sending = (LinearLayout) convertView
						.findViewById(R.id.ll_sending);
				convertView.setTag(holder_imageTo);
			} else if (itemViewType == 5) {
				holder_voiceFrom = new ViewHolder_voiceFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_voicefrom, null);
				holder_voiceFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_voiceFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				if (isGroupChat)
					holder_voiceFrom.tv_name = (TextView) convertView
							.findViewById(R.id.tv_message_name);
				holder_voiceFrom.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_chat_item_voice);
				convertView.setTag(holder_voiceFrom);
			} else if (itemViewType == 4) {
				 holder_voiceTo = new ViewHolder_voiceTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_voiceto, null);
				holder_voiceTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_voiceTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_voiceTo.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_chat_item_voice);
				convertView.setTag(holder_voiceTo);
			}
			else if (itemViewType == 9) {
				holder_fileFrom = new ViewHolder_fileFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_filefrom, null);
				holder_fileFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				holder_fileFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				if (isGroupChat)
					holder_fileFrom.tv_name = (TextView) convertView
							.findViewById(R.id.tv_message_name);
				holder_fileFrom.tv_filepath =(TextView) convertView
				.findViewById(R.id.tv_filepath);
				holder_fileFrom.ll_loading = (LinearLayout) convertView
						.findViewById(R.id.ll_loading);
				convertView.setTag(holder_fileFrom);
			} else if (itemViewType == 8) {
				holder_fileTo = new ViewHolder_fileTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_fileto, null);
				holder_fileTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_fileTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_fileTo.tv_filepath=(TextView) convertView
				.findViewById(R.id.tv_filepath);
				holder_fileTo.tv_sendPercent=(TextView) convertView
				.findViewById(R.id.tv_sendpercent);
				holder_fileTo.ll_sending = (LinearLayout) convertView
						.findViewById(R.id.ll_sending);
				convertView.setTag(holder_fileTo);
			}
			else if (itemViewType == 7) {
				holder_videoFrom = new ViewHolder_videoFrom();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_videofrom, null);
				holder_videoFrom.headpic = (CircularImage) convertView
						.findViewById(R.id.headpic);
				holder_videoFrom.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				if (isGroupChat)
					holder_videoFrom.tv_name = (TextView) convertView
							.findViewById(R.id.tv_message_name);
				holder_videoFrom.iv_image = (ImageView) convertView
						.findViewById(R.id.chat_item_video);
				holder_videoFrom.iv_play = (ImageView) convertView
						.findViewById(R.id.chat_item_video_play);
				holder_videoFrom.ll_loading = (LinearLayout) convertView
						.findViewById(R.id.ll_loading);
				convertView.setTag(holder_videoFrom);
			} else if (itemViewType == 6) {
				holder_videoTo = new ViewHolder_videoTo();
				convertView = View.inflate(mcontext,
						R.layout.im_layout_item_videoto, null);
				holder_videoTo.headpic = (CircularImage) convertView
						.findViewById(R.id.iv_icon);
				holder_videoTo.tv_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder_videoTo.iv_image = (ImageView) convertView
						.findViewById(R.id.chat_item_video);
				holder_videoTo.tv_sendPercent = (TextView) convertView
						.findViewById(R.id.tv_sendpercent);
				holder_videoTo.ll_sending = (LinearLayout) convertView
						.findViewById(R.id.ll_sending);
				convertView.setTag(holder_videoTo);
			}
		}

		// Debug trace of each bound row. Any exception it raises is ignored.
		try {
			System.err.print(position + ":  ");
			System.err.println(entity.getFromName());

		} catch (Exception e) {

		}

		if (itemViewType == 1) {
			holder_msgFrom = (ViewHolder_msgFrom) convertView.getTag();
			if (isGroupChat) {
				try {
					holder_msgFrom.tv_name.setText(entity.getFromName());
				} catch (Exception e) {
					System.err
							.println("获取昵称失败.TYPE_MESSAGE_RECEIVE");
				}
				// Runs after the sender name is set, so a matching group member's nickname
				// replaces it. With no match, the default avatar and the sender name remain.
				getAndSetGroupHead(entity.getFromName(), entity.getFromuid(),
						holder_msgFrom.headpic, holder_msgFrom.tv_name);
			} else {
				// Reset first because a recycled view may still show the previous row's avatar.
				// The remote image replaces it only for a path longer than 10 characters, so
				// "a.jpg" keeps the default.
				holder_msgFrom.headpic.setImageResource(R.drawable.headpic_call);
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_msgFrom.headpic, "http://203.0.113.10:8080/icextension/"+friendhead);
					// click here is the field listener, whose onClick does nothing.
					holder_msgFrom.headpic.setOnClickListener(click);
					
				}
			}
			holder_msgFrom.tv_time.setText(entity.getDate());

			// The message is escaped and its emoticons turned into img tags, and getter resolves
			// each tag's source to a drawable. For example, "a<b :)" with ":)" at index 2 becomes
			// "a&lt;b <img src='f_static_002'>".
			holder_msgFrom.tv_message.setText(Html.fromHtml(
					toMessageHtml(entity.getMessage()), getter, null));
		}

		else if (itemViewType == 0) {
			holder_msgTo = (ViewHolder_msgTo) convertView.getTag();
			holder_msgTo.headpic.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_msgTo.headpic, "http://203.0.113.10:8080/icextension/"+myhead);
			}
			holder_msgTo.tv_time.setText(entity.getDate());
			holder_msgTo.tv_message.setText(Html.fromHtml(
					toMessageHtml(entity.getMessage()), getter, null));
		}

		else if (itemViewType == 11) {
			holder_locationFrom = (ViewHolder_locationFrom) convertView.getTag();
			if (isGroupChat) {
				try {
					holder_locationFrom.tv_name.setText(entity.getFromName());
				} catch (Exception e) {
					System.err
							.println("获取昵称失败.TYPE_MESSAGE_RECEIVE");
				}
			} else {
				holder_locationFrom.headpic
						.setImageResource(R.drawable.headpic_call);
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_locationFrom.headpic, "http://203.0.113.10:8080/icextension/"+friendhead);
				}
			}

			holder_locationFrom.tv_time.setText(entity.getDate());
			// A type 11 row only exists when the split gave three parts and the last two are
			// numbers, so temp[1] and temp[2] are present and parse on click.
			final String[] temp = entity.getMessage().split("@@_");

			// Only the label before the first separator is shown; the coordinates reach
			// MapActivity on tap.
			holder_locationFrom.tv_message.setText(temp[0]);
			holder_locationFrom.location
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(mcontext, MapActivity.class);
							Bundle b = new Bundle();
							System.err.println(temp[2] + "lng:lat" + temp[1]);
							// The map screen receives the third part as userLongitude and the
							// second part as userLatitude.
							b.putDouble("userLongitude",
									Double.parseDouble(temp[2]));
							b.putDouble("userLatitude",
									Double.parseDouble(temp[1]));
							it.putExtras(b);
							mcontext.startActivity(it);
						}
					});
		}

		else if (itemViewType == 10) {
			holder_locationTo = (ViewHolder_locationTo) convertView.getTag();

			holder_locationTo.headpic
					.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_locationTo.headpic, "http://203.0.113.10:8080/icextension/"+myhead);
			}

			holder_locationTo.tv_time.setText(entity.getDate());
			// Row 10 passed the same three-part numeric check in getItemViewType, so indexes 1 and
			// 2 exist here too.
			final String[] temp = entity.getMessage().split("@@_");

			holder_locationTo.tv_message.setText(temp[0]);
			holder_locationTo.location.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mcontext, MapActivity.class);
					Bundle b = new Bundle();
					System.err.println(temp[2] + "lng:lat" + temp[1]);
					b.putDouble("userLongitude", Double.parseDouble(temp[2]));
					b.putDouble("userLatitude", Double.parseDouble(temp[1]));
					it.putExtras(b);
					mcontext.startActivity(it);
				}
			});
		} else if (itemViewType == 3) {
			System.out.println("xbb TYPE_PIC_RECEIVE");
			holder_imageFrom = (ViewHolder_imageFrom) convertView.getTag();
			holder_imageFrom.headpic.setImageResource(R.drawable.headpic_call);
			holder_imageFrom.tv_time.setText(entity.getDate());
			if (isGroupChat) {
				try {
					holder_imageFrom.tv_name.setText(entity.getFromName());
				} catch (Exception e) {
					System.err
							.println("昵称获取失败.TYPE_PIC_RECEIVE");
				}
				getAndSetGroupHead(entity.getFromName(), entity.getFromuid(),
						holder_imageFrom.headpic, holder_imageFrom.tv_name);
			} else {
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_imageFrom.headpic, "http://203.0.113.10:8080/icextension/"+friendhead);
					holder_imageFrom.headpic.setOnClickListener(click);
				}
			}
			System.out.println("xbb entity.getFilePath()=="
					+ entity.getFilePath());
			System.out.println("xbb entity.getIsSending()=="
					+ entity.getIsSending());
			System.out.println("xbb ChatMsgEntity.SENDINGOVER=="
					+ ChatMsgEntity.SENDINGOVER);
			// A received image shows the decoded file only once the transfer is over. Until then
			// the loading bar and a placeholder picture are shown.
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER) {
				holder_imageFrom.ll_loading.setVisibility(View.GONE);
				holder_imageFrom.iv_image.setImageBitmap(BitmapUtil
						.picUtil(entity.getFilePath()));
			} else {
				holder_imageFrom.ll_loading.setVisibility(View.VISIBLE);
				holder_imageFrom.iv_image
						.setImageResource(R.drawable.favoritespic_pic);
			}
			// The handler re-reads the message through the captured position when clicked, so a
			// file path filled in after binding is used. A null path fails the second check, since
			// "".equals(null) is false.
			holder_imageFrom.iv_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = coll.get(position);
					if (!"".equals(entity.getFilePath())
							&& entity.getFilePath() != null) {
						Intent intent = new Intent(mcontext,
								ShowPictureActivity.class);
						Bundle b = new Bundle();
						b.putString("filepath", entity.getFilePath());
						intent.putExtras(b);
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else if (itemViewType == 2) {
			System.out.println("xbb TYPE_PIC_SEND");
			holder_imageTo = (ViewHolder_imageTo) convertView.getTag();
			holder_imageTo.headpic.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_imageTo.headpic, "http://203.0.113.10:8080/icextension/"+myhead);
			}

			holder_imageTo.tv_time.setText(entity.getDate());
			// A sent image is decoded from its local path on every bind, finished or not. The
			// sending bar below is set visible before the check, so a recycled view that an
			// earlier finished row left GONE shows it again.
			holder_imageTo.iv_image.setImageBitmap(BitmapUtil.picUtil(entity
					.getFilePath()));
			// 发送标志可见
			holder_imageTo.ll_sending.setVisibility(View.VISIBLE);
			// 当该消息已经发送完毕时,发送标志不可见
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER)
				holder_imageTo.ll_sending.setVisibility(View.GONE);
			// 为图片设置点击监听器
			holder_imageTo.iv_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = coll.get(position);
					if (!"".equals(entity.getFilePath())
							&& entity.getFilePath() != null) {
						Intent intent = new Intent(mcontext,
								ShowPictureActivity.class);
						Bundle b = new Bundle();
						b.putString("filepath", entity.getFilePath());
						intent.putExtras(b);
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else if (itemViewType == 5) {
			holder_voiceFrom = (ViewHolder_voiceFrom) convertView.getTag();
			// Final copy, so the bubble's click handler below can reach this row's voice icon.
			final ViewHolder_voiceFrom holderVoiceFrom = holder_voiceFrom;
			holder_voiceFrom.tv_time.setText(entity.getDate());
			holder_voiceFrom.headpic.setImageResource(R.drawable.headpic_call);
			if (isGroupChat) {
				try {
					holder_voiceFrom.tv_name.setText(entity.getFromName());
				} catch (Exception e) {
					System.err.println("获取昵称失败:TYPE_VOICE_RECEIVE");
				}
				getAndSetGroupHead(entity.getFromName(), entity.getFromuid(),
						holderVoiceFrom.headpic, holder_voiceFrom.tv_name);
			} else {
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_voiceFrom.headpic, "http://203.0.113.10:8080/icextension/"+friendhead);
					// This is the click field, not the local click, which is declared only further
					// down; the field's onClick does nothing.
					holder_voiceFrom.headpic.setOnClickListener(click);
				}
			}
			// Writes the clicked message into the shared entity field, swaps the icon's background
			// for the playing animation, starts it and plays the file. play() restores the still
			// icon when the clip ends.
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(final View v) {
					entity = coll.get(position);
					if (!"".equals(entity.getFilePath())) {
						v.setBackgroundResource(R.anim.chatfrom_playing);
						AnimationDrawable animDrawable = (AnimationDrawable) v
								.getBackground();
						animDrawable.start();
						play(entity.getFilePath(), animDrawable, v, true);

					} else {
						Toast.makeText(mcontext, "未找到文件！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			holder_voiceFrom.iv_voice.setOnClickListener(click);
			// The bubble passes taps on to the icon, so tapping either one plays the clip. If the
			// layout has no ll_voice_bg, findViewById returns null, the NullPointerException is
			// caught, and only the icon responds.
			try {
				View ll_voice = convertView.findViewById(R.id.ll_voice_bg);
				ll_voice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holderVoiceFrom.iv_voice.performClick();
					}
				});
			} catch (Exception e) {

			}
		} else if (itemViewType == 4) {
			holder_voiceTo = (ViewHolder_voiceTo) convertView.getTag();
			final ViewHolder_voiceTo holderVoiceTo = holder_voiceTo;
			holder_voiceTo.tv_time.setText(entity.getDate());
			holder_voiceTo.headpic.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_voiceTo.headpic, "http://203.0.113.10:8080/icextension/"+myhead);
			}

			// Same as the received case, but with the outgoing animation and isComingMsg set to
			// false, so the outgoing still icon comes back.
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(final View v) {
					entity = coll.get(position);
					if (!"".equals(entity.getFilePath())) {
						v.setBackgroundResource(R.anim.chatto_playing);
						AnimationDrawable animDrawable = (AnimationDrawable) v
								.getBackground();
						animDrawable.start();
						play(entity.getFilePath(), animDrawable, v, false);
					} else {
						Toast.makeText(mcontext, "未找到文件！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			holder_voiceTo.iv_voice.setOnClickListener(click);
			try {
				View ll_voice = convertView.findViewById(R.id.ll_voice_bg);
				ll_voice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holderVoiceTo.iv_voice.performClick();
					}
				});
			} catch (Exception e) {

			}
		} 
		else if (itemViewType == 9) {
			holder_fileFrom = (ViewHolder_fileFrom) convertView.getTag();
			ViewHolder_fileFrom holderFileFrom = holder_fileFrom;
			holder_fileFrom.tv_time.setText(entity.getDate());
			holder_fileFrom.headpic.setImageResource(R.drawable.headpic_call);
			if (isGroupChat) {
				try {
					holder_fileFrom.tv_name.setText(entity.getFromName());
				} catch (Exception e) {
					System.err.println("获取昵称失败:TYPE_FILE_RECEIVE");
				}
				getAndSetGroupHead(entity.getFromName(), entity.getFromuid(),
						holderFileFrom.headpic, holder_fileFrom.tv_name);
			} else {
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_fileFrom.headpic, "http://203.0.113.10:8080/icextension/"+friendhead);
					holder_fileFrom.headpic.setOnClickListener(click);
				}
			}
			// A received file's path is shown only once the transfer is over. Until then the
			// loading bar stays visible.
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER) {
				holder_fileFrom.ll_loading.setVisibility(View.GONE);
				holder_fileFrom.tv_filepath.setText(entity.getFilePath());
			} else {
				holder_fileFrom.ll_loading.setVisibility(View.VISIBLE);
			}
		} else if (itemViewType == 8) {
			holder_fileTo = (ViewHolder_fileTo) convertView.getTag();
			holder_fileTo.headpic.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_fileTo.headpic,  "http://203.0.113.10:8080/icextension/"+myhead);
			}
			holder_fileTo.tv_time.setText(entity.getDate());
			// 发送标志可见
			holder_fileTo.ll_sending.setVisibility(View.VISIBLE);
			//当该消息已经发送完毕时,发送标志不可见
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER){
				// The path text is written only once sending is over; the bar above was first
				// reset to visible for recycled views.
				holder_fileTo.ll_sending.setVisibility(View.GONE);
				holder_fileTo.tv_filepath.setText(entity.getFilePath());
			}
			
		} else if (itemViewType == 7) {
			holder_videoFrom = (ViewHolder_videoFrom) convertView.getTag();
			holder_videoFrom.tv_time.setText(entity.getDate());
			holder_videoFrom.headpic.setImageResource(R.drawable.headpic_call);
			if (isGroupChat) {
				holder_videoFrom.tv_name.setText(entity.getFromName());
				getAndSetGroupHead(entity.getFromName(), entity.getFromuid(),
						holder_videoFrom.headpic, holder_videoFrom.tv_name);
			} else {
				if (friendhead != null && friendhead.length() > 10) {
					Utils.displayImage(holder_videoFrom.headpic,  "http://203.0.113.10:8080/icextension/"+friendhead);
					holder_videoFrom.headpic.setOnClickListener(click);
				}
			}
			// A finished received video shows a thumbnail made from the file, plus the play mark.
			// Otherwise it shows the loading bar and a placeholder, with no play mark.
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER) {
				holder_videoFrom.ll_loading.setVisibility(View.GONE);
				holder_videoFrom.iv_image.setImageBitmap(BitmapUtil
						.getVideoThumbnail(mcontext, entity.getFilePath()));
				holder_videoFrom.iv_play.setVisibility(View.VISIBLE);
			} else {
				holder_videoFrom.ll_loading.setVisibility(View.VISIBLE);
				holder_videoFrom.iv_image
						.setImageResource(R.drawable.favoritesvideo_pic);
				holder_videoFrom.iv_play.setVisibility(View.GONE);
			}
			holder_videoFrom.iv_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = coll.get(position);
					if (!"".equals(entity.getFilePath())
							&& entity.getFilePath() != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri
								.parse("file://" + entity.getFilePath());
						intent.setDataAndType(uri, "video/*");
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			
		} else if (itemViewType == 6) {
			holder_videoTo = (ViewHolder_videoTo) convertView.getTag();
			holder_videoTo.headpic.setImageResource(R.drawable.headpic_call);
			if (myhead != null && myhead.length() > 10) {
				Utils.displayImage(holder_videoTo.headpic,  "http://203.0.113.10:8080/icextension/"+myhead);
			}
			holder_videoTo.tv_time.setText(entity.getDate());
			// The thumbnail is built from the local file on each bind, and the sending bar is
			// reset the same way as for sent images.
			holder_videoTo.iv_image.setImageBitmap(BitmapUtil
					.getVideoThumbnail(mcontext, entity.getFilePath()));
			// 发送标志可见
			holder_videoTo.ll_sending.setVisibility(View.VISIBLE);
			//当该消息已经发送完毕时,发送标志不可见
			if (entity.getIsSending() == ChatMsgEntity.SENDINGOVER)
				holder_videoTo.ll_sending.setVisibility(View.GONE);
			holder_videoTo.iv_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = coll.get(position);
					if (!"".equals(entity.getFilePath())
							&& entity.getFilePath() != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri
								.parse("file://" + entity.getFilePath());
						intent.setDataAndType(uri, "video/*");
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, "文件未找到！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Scans the members in order and stops at the first whose username equals uname or whose user
	 * id equals imid. If that member has a head picture, it is loaded into imageView. Any match
	 * has its nickname written into nameView, replacing the sender name the caller set. Errors
	 * setting the name are swallowed. With no match, neither view changes.
	 */
	private void getAndSetGroupHead(String uname, String imid,ImageView imageView, TextView nameView) {
		for (int j = 0; j < chatGroupMemberEntities
				.size(); j++) {
			if (chatGroupMemberEntities
					.get(j).getUsername().equals(uname)||chatGroupMemberEntities.get(j).getUserid().equals(imid)) {
				if (chatGroupMemberEntities
						.get(j).getHeadPic() != null) {
					System.err.println(chatGroupMemberEntities
							.get(j).getHeadPic());
					Utils.displayImage(
							imageView,
							"http://203.0.113.10:8080/icextension/"+ chatGroupMemberEntities
									.get(j).getHeadPic());

					final ChatGroupMemberEntity entity = chatGroupMemberEntities
							.get(j);
					final FriendsInfor friendsInfor = new FriendsInfor();
					friendsInfor.setUserId(entity.getUserid());
					friendsInfor.setDownloadUrl(entity.getHeadPic());
					friendsInfor.setRealName(entity.getNickname());
					friendsInfor.setSex(entity.getSex());
					friendsInfor.setProvince(entity.getProvince());
					friendsInfor.setTheme(entity
							.getTheme());
				}

				else {
					System.err.println("取出头像路径为空");
				}
				try {
					nameView.setText(chatGroupMemberEntities.get(j).getNickname());

				} catch (Exception e) {

				}
				break;
			}
		}
	}

	/**
	 * The current row's message. It is shared between getView and the voice click handlers, which
	 * overwrite it with the clicked row.
	 */
	private ChatMsgEntity entity;
	/**
	 * Listener attached to received avatars in single chats; its empty body means taps on them do
	 * nothing.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
		}

	};

	/**
	 * Looks up, by reflection, the static field of R.drawable with the given name and parses its
	 * string form, so "f_static_003" gives that drawable's id. A missing name or an access failure
	 * prints the trace and returns 0.
	 */
	public int getResourceId(String name) {
		try {
			// 根据资源ID的变量名获取资源ID的值
			return Integer.parseInt(R.drawable.class.getField(name).get(null)
					.toString());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Called by Html.fromHtml for each img tag, with the src value such as f_static_003. Bounds
	 * are set to the drawable's intrinsic size, because Html draws an inline image only within the
	 * bounds it has been given.
	 */
	private Html.ImageGetter getter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = mcontext.getResources().getDrawable(
					getResourceId(source));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	// 将消息中的表情文字替换为图片标签
	public String replace(String msg) {
		// Replaces each emoticon text with an img tag in index order, without escaping the rest;
		// null comes back as null. Where one emoticon text contains another, the earlier index
		// wins, since its text is already gone before the later one is tried.
		String result = msg;
		if (msg != null) {

			for (int i = 0; i < imageMsgs.length; i++) {
				if (i < 10) {

					result = result.replace(imageMsgs[i], "<img src='f_static_"
							+ "00" + i + "'>");
				} else {
					result = result.replace(imageMsgs[i], "<img src='f_static_"
							+ "0" + i + "'>");
				}
			}
			msg = result;
		}
		return msg;
	}

	// 将消息文字转义为HTML文本，并将表情文字替换为图片标签
	private String toMessageHtml(String msg) {
		if (msg == null) {
			return null;
		}
		// Escaping first makes user text like "<b>" show literally, so only the tags added
		// afterwards are parsed as HTML. Each emoticon text is escaped the same way, so one
		// containing <, > or & still matches the escaped message.
		String result = TextUtils.htmlEncode(msg);
		for (int i = 0; i < imageMsgs.length; i++) {
			String tag = "<img src='f_static_" + (i < 10 ? "00" : "0") + i + "'>";
			result = result.replace(TextUtils.htmlEncode(imageMsgs[i]), tag);
		}
		return result;
	}

	/**
	 * 播放语音
	 */
	public void play(String path, final AnimationDrawable animDrawable,
			final View v, final boolean isComingMsg) {
		// Each call creates a new player. prepare() loads the file synchronously on the calling
		// thread before start(). Exceptions from the data source or from prepare are printed, and
		// nothing is played.
		mediaPlayer = new MediaPlayer();
		try {
			// 根据录音路径播放
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// 为播放声音设置监听器
			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						// Runs when playback ends. It stops the animation, puts back the still
						// incoming or outgoing voice icon, and releases this player.
						@Override
						public void onCompletion(MediaPlayer mp) {
							// 停止语音播放的动画
							animDrawable.stop();
							// 将背景恢复为语音图标
							if (isComingMsg)
								v.setBackgroundResource(R.drawable.chatfrom_voice_playing);
							else
								v.setBackgroundResource(R.drawable.chatto_voice_playing);
							// 释放资源
							mp.release();
							// The field is cleared only if it still refers to the player that was
							// just released; a later play() may have replaced it.
							if (mediaPlayer == mp)
								mediaPlayer = null;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 文字消息
	 * 
	 */
	static class ViewHolder_msgFrom {
		/**
		 * Views found once at inflation and kept in the row's tag. tv_name is looked up only in
		 * group chats.
		 */
		CircularImage headpic;
		TextView tv_time;
		TextView tv_name;
		TextView tv_message;
	}

	static class ViewHolder_msgTo {
		/**
		 * Sent text rows have no name view.
		 */
		CircularImage headpic;
		TextView tv_message;
		TextView tv_time;
	}

	/**
	 * 
	 * 文件消息
	 */
	public static class ViewHolder_fileFrom {
		CircularImage headpic;
		TextView tv_time;
		TextView tv_name;
		TextView tv_filepath;
		/**
		 * Shown until the received file's transfer is over.
		 */
		public LinearLayout ll_loading;
	}

	public static class ViewHolder_fileTo {
		CircularImage headpic;
		/**
		 * Shown until the file's sending is over. tv_sendPercent is found at inflation, but
		 * getView writes nothing into it.
		 */
		public LinearLayout ll_sending;
		public TextView tv_sendPercent;
		TextView tv_time;
		TextView tv_filepath;
	}

	/**
	 * 
	 * 图片消息
	 * 
	 */
	public static class ViewHolder_imageFrom {
		CircularImage headpic;
		TextView tv_time;
		TextView tv_name;
		public ImageView iv_image;
		/**
		 * Visible while the received image is still arriving, together with the placeholder
		 * picture.
		 */
		public LinearLayout ll_loading;
	}

	public static class ViewHolder_imageTo {
		CircularImage headpic;
		ImageView iv_image;
		public LinearLayout ll_sending;
		public TextView tv_sendPercent;
		TextView tv_time;
	}

	/**
	 * 
	 * 位置消息
	 * 
	 */
	static class ViewHolder_locationFrom {
		CircularImage headpic;
		TextView tv_name;
		TextView tv_time;
		/**
		 * The map picture; tapping it opens MapActivity at the message's coordinates.
		 */
		ImageView location;
		TextView tv_message;
	}

	static class ViewHolder_locationTo {
		CircularImage headpic;
		ImageView location;
		TextView tv_message;
		TextView tv_time;
	}

	/**
	 * 
	 * 语音消息
	 * 
	 */
	static class ViewHolder_voiceFrom {
		CircularImage headpic;
		TextView tv_time;
		TextView tv_name;
		/**
		 * The icon whose background is swapped for the playing animation on tap and restored when
		 * the clip ends.
		 */
		ImageView iv_voice;
	}

	static class ViewHolder_voiceTo {
		CircularImage headpic;
		TextView tv_time;
		ImageView iv_voice;
	}

	/**
	 * 
	 * 视频消息
	 * 
	 */
	public static class ViewHolder_videoFrom {
		CircularImage headpic;
		TextView tv_time;
		TextView tv_name;
		public ImageView iv_image;
		/**
		 * Shown only for a finished video, next to its thumbnail.
		 */
		public ImageView iv_play;
		public LinearLayout ll_loading;
	}

	public static class ViewHolder_videoTo {
		CircularImage headpic;
		ImageView iv_image;
		public LinearLayout ll_sending;
		public TextView tv_sendPercent;
		TextView tv_time;
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

}
