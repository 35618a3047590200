/*
 * Runs the host's screen for a multi-party call: it creates a meeting (or resumes a stored one)
 * through HTTP requests, shows members in a grid and sends per-member and whole-meeting control
 * requests. Each request is given handler, and its reply comes back as a Message whose what picks
 * a branch. That branch parses the errcode/errmsg JSON, shows a toast and updates views or flags.
 * SIP call events arrive through receiver, which marks the call connected or offline and starts an
 * elapsed-time thread. Once the meeting starts, a Timer posts a tick every 5 seconds, and each
 * tick queries meeting info so member states in contactList stay current. modifyType and
 * globalType record which action a pending reply belongs to, and selPosition records which grid
 * cell the member-panel clicks act on.
 */
package com.lorvario.icalldate.mutilcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.QueryContacts;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.utils.bean.ContactBean;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.Engine;
import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.util.MyEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutilCallingActivity extends Activity implements View.OnClickListener {
	
	private MemberAdapter mAdapter;
	private GridView mGridView;
	private List<ContactBean> contactList = null;//成员列表
	/**
	 * -1 until a call-service call with it throws; the catch blocks then replace it with
	 * getmSessionid() and retry.
	 */
	private long sessionid = -1; 
	private CircularImage img_head;// 通话主持人头像
	private TextView host;// 通话图标
	private TextView tv_host;// 通话主持人
	private TextView tv_call_state;// 通电话时间
	private TextView tv_number;// 通话成员人数
	private TextView tv_mutil_state; 
	private ImageView img_circle;
	private Button btn_handup;// 挂断
	private Button btn_chat, btn_mute, btn_add;
	private Button img_mute, img_speaker, btn_record;
	private RelativeLayout rl_mutilcalling, rl_title;// 点击组成员整个屏幕装布局
	private LinearLayout ll_mutil_calling;
	private LinearLayout ll_member_control, ll_member_recall;// 除去主持人点击后会出现的两个布局
	private LinearLayout ll_all_control;// 点击空白处会出现的布局
	private LinearLayout ll_host_recall;// 点击主持人后会出现的布局
	private LinearLayout ll_member_silence, ll_member_mute, ll_member_kickout;
	/**
	 * Index into contactList of the tapped grid cell, or -1 for none. Member-panel clicks read
	 * contactList at this index.
	 */
	private int selPosition = -1;
	/**
	 * Loop condition of every TimeThread; onDestroy clears it so those threads stop after their
	 * current second.
	 */
	private boolean isCallPage = true;
	/**
	 * One Timer for the whole screen. Hang-up and onDestroy cancel it, and a cancelled
	 * java.util.Timer accepts no further schedule calls.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Number of the member whose kick-out request is pending; a non-empty value is what lets the
	 * MUTIL_CALL_MODIFY case 5 hide the panels.
	 */
	private String deleteNumber = "";
	/**
	 * Set by the member-panel clicks before their request: 1 ban, 2 unban, 3 mute, 4 unmute, 5
	 * kick out; the reply branch picks its toast from it.
	 */
	private int modifyType = 0;// 0=不是禁言、静音或者踢出会议
	/**
	 * Set by the bottom buttons before their request: 1/2 start/stop recording, 3/4 ban/unban all,
	 * 5/6 mute/unmute all.
	 */
	private int globalType = 0;
	private boolean isSpeaker = true;
	private boolean isConnected = false;// 是否建立连接
	/**
	 * Sent with every periodic meetingInfo query; CONNECTED sets it to "0" and TERMINATED back to
	 * "1".
	 */
	private String isRecall = "1";// 用于查询会议信息
	private boolean isRecord = true;// 为true时点击开始录音
	private boolean isChat = true;// 是否是允许发言状态
	private boolean isMute = true;// 是否是允许问答状态
	private MyProgressDialog myProgressDialog;
	/**
	 * These three are filled while parsing the meetingInfo reply and are reused on each poll.
	 */
	private JSONObject child = null;
	private JSONObject jsObject = null;
	private JSONArray jsArray = null;
	
	
	/**
	 * Created during construction on the main thread, so every branch runs there and may update
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply to the addMem request sent from onCreate: on success errmsg carries the
			// meeting ID. The ID is kept both in memory and in per-user preferences, so a later
			// launch can resume it, and startMeeting is then requested for it.
			if (msg.what == ICallApplication.MUTIL_CALL) {
				String obj = (String) msg.obj;
				System.out.println("MUTIL_CALL ==" + obj);
				try {
					JSONObject js = new JSONObject(obj);
					String code = js.getString("errcode");
					String value = js.getString("errmsg");
					if (code.equals("0")) {
						ICallApplication.MutilCallID = value;
						SharedPreferenceUtil.getInstance(MutilCallingActivity.this).putString("icall_mutilcallID_"+ICallApplication.USERNAME, value, true);//通话ID
						HttpRequestUtil.StartMutilCall("startMeeting", ICallApplication.MutilCallID, handler);
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MutilCallingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == ICallApplication.MUTIL_CALL_START) {
				String obj = (String) msg.obj;
				System.out.println("MUTIL_CALL_START" + obj);
				try {
					JSONObject js = new JSONObject(obj);
					String code = js.getString("errcode");
					String value = js.getString("errmsg");
					// The meeting has started, so periodic status polling begins now.
					if (code.equals("0")) {
						QueryMutilCalling();
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MutilCallingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == ICallApplication.MUTIL_CALL_STOP) {
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				String obj = (String) msg.obj;
				System.out.println(obj);
				try {
					JSONObject js = new JSONObject(obj);
					String code = js.getString("errcode");
					String value = js.getString("errmsg");
					// Hang up with the current session id. If that throws, fetch the engine's
					// session id and try once more, finishing the screen if that also fails.
					if (code.equals("0")) {
						try {
							MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
						} catch (Exception e) {
							e.printStackTrace();
							sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
							try {
								MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
							} catch (Exception e2) {
								finish();
								e2.printStackTrace();
							}
						}
						// Only a successful stop clears the stored meeting ID; otherwise onCreate
						// will restore it on the next launch.
						SharedPreferenceUtil.getInstance(MutilCallingActivity.this).putString("icall_mutilcallID_"+ICallApplication.USERNAME, "", true);//通话ID
						finish();
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MutilCallingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == ICallApplication.MUTIL_CALL_QUERY) {// 查询通话信息
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				String obj = (String) msg.obj;
				System.out.println("query result==" + obj);
				try {
					jsObject = new JSONObject(obj);
					String code = jsObject.getString("errcode");
					String value = jsObject.getString("errmsg");
					// Element 0 of value is the host, so members start at index 1. With 3 local
					// members and a 4-element array, entries 1..3 are matched against contacts by
					// phonenumber. Any differing state is copied in and the grid is redrawn once.
					// With 4 local members and a 4-element array nothing is updated.
					if (code.equals("0")) {
						jsArray = jsObject.getJSONArray("value");
						int jsonsize = jsArray.length();// 当前通话成员(包括第一个主持人)
						int mysize = contactList.size();//本地通话成员
						if(mysize!=0 && mysize+1==jsonsize){//本地和服务器端的通话人数一致才更新状态
							boolean isChange = false;
							for (int i = 1; i < jsonsize; i++) {
								child = jsArray.getJSONObject(i);
								for (int j = 0; j < mysize; j++) {
									if(contactList.get(j).getE164().equals(child.getString("phonenumber"))){//确认同一个人
										if(contactList.get(j).getState() != child.getInt("state")){//确认状态不同才刷新
											isChange = true;
											contactList.get(j).setState(child.getInt("state"));
										}
									}
								}
							}
							if(isChange)
							{
								mAdapter.notifyDataSetChanged();
							}
						}
						
						
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MutilCallingActivity.this,  obj, Toast.LENGTH_SHORT).show();
				}
			}  else if (msg.what == ICallApplication.MUTIL_CALL_MODIFY) {
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				String obj = (String) msg.obj;
				System.out.println("result1==" + obj);
				try {
					JSONObject js = new JSONObject(obj);
					String code = js.getString("errcode");
					String value = js.getString("errmsg");
					if (code.equals("0")) {
						// modifyType holds whatever the latest member-control click set, so the
						// toast follows that click.
						switch (modifyType) {
						case 1:
							Toast.makeText(MutilCallingActivity.this, "TA将无法发言，再点击可解除", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(MutilCallingActivity.this, "解除禁言", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(MutilCallingActivity.this, "TA将无法听到您说话，再点击可解除", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(MutilCallingActivity.this, "解除静音", Toast.LENGTH_SHORT).show();
							break;
						case 5:
							// Only a kick-out sets deleteNumber, so this guards against a stale
							// modifyType. showVisibility(1) hides the member panels and clears the
							// selection.
							if (!deleteNumber.equals("")) {
								showVisibility(1);
								deleteNumber = "";
								Toast.makeText(MutilCallingActivity.this, "TA已被请出", Toast.LENGTH_SHORT).show();
							}
							break;

						}
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MutilCallingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				if (Utils.isNetworkAvailable(MutilCallingActivity.this)) {
					if (!Engine.getInstance().getSipService().isRegistered()) {
						host.setBackgroundResource(R.drawable.bg_not_connect);
						tv_mutil_state.setText("已离线...");
					}
					HttpRequestUtil.QueryMutilCall("meetingInfo", ICallApplication.MutilCallID, isRecall, handler);
				} else {
					Toast.makeText(MutilCallingActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
					host.setBackgroundResource(R.drawable.bg_not_connect);
					tv_mutil_state.setText("已离线...");
					isConnected = false;
				}
			} else if (msg.what == ICallApplication.QUERY_INFO) {
				String obj = (String) msg.obj;
				System.out.println(obj);
				try {
					JSONObject jsonObject = new JSONObject(obj);
					String errcode = jsonObject.getString("errcode");
					System.out.println("errcode==" + errcode);
					if (errcode.equals("0")) {
						String headpic = jsonObject.getJSONObject("value").getString("headImg");
						String nickname = jsonObject.getJSONObject("value").getString("nickName");
						if (!nickname.equals(SharedPreferenceUtil.getInstance(MutilCallingActivity.this).getString("icall_name_"+ICallApplication.USERNAME, "guest"))) {
							tv_host.setText(nickname);
							SharedPreferenceUtil.getInstance(MutilCallingActivity.this).putString("icall_name_"+ICallApplication.USERNAME, nickname, true);
						}
						System.out.println("headpic ==" + "http://203.0.113.10:8080/icextension/" + headpic);
						Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/" + headpic);
						
					}
				} catch (Exception e) {

				}
			} else if (msg.what == ICallApplication.MUTIL_CALL_ADD) {
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				String obj = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(obj);
					String errcode = jsonObject.getString("errcode");
					String value = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			} else if (msg.what == ICallApplication.MUTIL_CALL_GLOBAL) {
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				String obj = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(obj);
					String errcode = jsonObject.getString("errcode");
					String value = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						// globalType is set by the button that sent the request. isRecord, isChat
						// and isMute change only here, after a successful reply, so a failed
						// request leaves the button as it was.
						switch (globalType) {
						case 1:
							Toast.makeText(MutilCallingActivity.this, "开始录音", Toast.LENGTH_SHORT).show();
							isRecord = false;
							btn_record.setBackgroundResource(R.drawable.icon_recording);
							break;
						case 2:
							Toast.makeText(MutilCallingActivity.this, "停止录音", Toast.LENGTH_SHORT).show();
							btn_record.setBackgroundResource(R.drawable.icon_record);
							isRecord = true;
							break;
						case 3:
							Toast.makeText(MutilCallingActivity.this, "所有成员无法发言，再点击可解除", Toast.LENGTH_SHORT).show();
							isChat = false;
							btn_chat.setBackgroundResource(R.drawable.btn_silent_selector);
							break;
						case 4:
							Toast.makeText(MutilCallingActivity.this, "解除禁言", Toast.LENGTH_SHORT).show();
							isChat = true;
							btn_chat.setBackgroundResource(R.drawable.btn_chat_selector);
							break;
						case 5:
							Toast.makeText(MutilCallingActivity.this, "所有成员将无法听到您说话，再点击可解除", Toast.LENGTH_SHORT).show();
							btn_mute.setBackgroundResource(R.drawable.btn_remove_mute_selector);
							isMute = false;
							break;
						case 6:
							Toast.makeText(MutilCallingActivity.this, "解除静音", Toast.LENGTH_SHORT).show();
							btn_mute.setBackgroundResource(R.drawable.btn_mute_selector);
							isMute = true;
							break;
						}
					} else {
						Toast.makeText(MutilCallingActivity.this, value, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			} else if (msg.what == ICallApplication.GET_REGISTER_USER) {
				String obj = (String) msg.obj;
				System.out.println(obj);
				List<ContactBean> mContactList = new ArrayList<ContactBean>();
				JSONObject js;
				try {
					js = new JSONObject(obj);
					String code = js.getString("errcode");
					int total = js.getInt("total");
					if (!code.equals("0") || total <= 0) {
						return;
					}
					JSONArray jsArray = js.getJSONArray("value");
					int jsonsize = jsArray.length();
					for (int i = 0; i < jsonsize; i++) {
						JSONObject child = jsArray.getJSONObject(i);
						ContactBean bean = new ContactBean();
						String phonenumber = child.getString("account");
						String headpic = child.getString("headImg");
						bean.setE164(phonenumber);
						bean.setHeadPic(headpic);
						mContactList.add(bean);
						
						//添加头像
						for (int j = 0; j < contactList.size(); j++) {
							if (phonenumber.equals(contactList.get(j).getE164())) {
								contactList.get(j).setHeadPic(headpic);
							}
						}
					}
					
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Replaced by a fresh Message on every timer tick.
	 */
	private Message message = handler.obtainMessage();
	

	/**
	 * The order matters: the stored meeting ID is restored first, and contactList is read from the
	 * intent before initViews, because the adapter and the member count use it. The receiver is
	 * registered before any call request goes out. The intent must carry extras, since reStart is
	 * read from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mutil_calling);
		if(!SharedPreferenceUtil.getInstance(MutilCallingActivity.this).getString("icall_mutilcallID_"+ICallApplication.USERNAME, "").equals("")){
			ICallApplication.MutilCallID = SharedPreferenceUtil.getInstance(MutilCallingActivity.this).getString("icall_mutilcallID_"+ICallApplication.USERNAME, "");
		}
		contactList = this.getIntent().getParcelableArrayListExtra("contactbean");
		initViews();
		initBottomLayout();
		
		HttpRequestUtil.QueryInfo(MutilCallingActivity.this, "86" + ICallApplication.USERNAME, handler);

		
		IntentFilter filter = new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		this.registerReceiver(receiver, filter);
		
		// A non-empty reStart resumes an existing meeting by polling only. Otherwise addMem
		// creates a meeting with the host's number and the chosen contacts, and its reply leads to
		// startMeeting.
		if (getIntent().getExtras().getString("reStart") != null && !getIntent().getExtras().getString("reStart").equals("")) {
			//查询会议信息,并开始更新当前会议
			QueryMutilCalling();
			
		} else {
			// 添加成员，获取会议ID
			HttpRequestUtil.MutilCall("addMem", "86" + ICallApplication.USERNAME, "86" + ICallApplication.USERNAME, contactList, "000000", handler);
		}

		/**
		 * 获取通话人列表的注册头像
		 */
		getRegisterUsers();
	}
	
	/**
	 * 获取通话人列表的注册头像
	 */
	private void getRegisterUsers() {
		// Nothing is requested when the intent had no contact list. Once QueryContacts messages
		// the inner handler, the contact numbers are joined with commas, e.g. "111" and "222" give
		// "111,222". That key goes in the GetRegisterUser request, and the inner handler's
		// remaining queued messages are dropped.
		if (contactList != null) {
			new QueryContacts(MutilCallingActivity.this, new Handler() {
				public void handleMessage(android.os.Message msg) {
					
					String key = "";
					for (int i = 0, size = contactList.size(); i < size; i++) {
						ContactBean bean = contactList.get(i);
						if ("".equals(key)) {
							key = key + bean.getE164();
						} else {
							key = key + "," + bean.getE164();
						}
					}
					HttpRequestUtil.GetRegisterUser(MutilCallingActivity.this, "86" + ICallApplication.USERNAME, key, handler);
					removeCallbacksAndMessages(null);//用完关闭
				};
			}).start();
		}
	}

	/**
	 * 定时查询会议状态
	 */
	private void QueryMutilCalling() {
		// The TimerTask runs on the Timer's background thread, so it only posts what=1 to handler,
		// where the network check and the query run on the main thread. Each call schedules
		// another task, so two calls give two ticks per 5-second period.
		task = new TimerTask() {
			@Override
			public void run() {
				message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 10, 5000);// 延迟10毫秒，每5秒执行一次
	}

	/**
	 * contactList must be non-null here, because the adapter and the "n / 30" member count both
	 * read it.
	 */
	private void initViews() {
		// 组成员列表
		mGridView = (GridView) findViewById(R.id.grid_mutil);
		mAdapter = new MemberAdapter(this, contactList);
		mGridView.setAdapter(mAdapter);

		// 头像和上方的主持人布局
		img_head = (CircularImage) findViewById(R.id.img_head);
		img_circle = (ImageView) findViewById(R.id.img_circle);
		rl_mutilcalling = (RelativeLayout) findViewById(R.id.rl_mutilcalling);
		rl_mutilcalling.setOnClickListener(this);
		img_head.setOnClickListener(this);
		host = (TextView) findViewById(R.id.host);
		tv_host = (TextView) findViewById(R.id.tv_host);// 主持人,显示的是主持人名字
		
		tv_host.setText(SharedPreferenceUtil.getInstance(MutilCallingActivity.this).getString("icall_name_"+ICallApplication.USERNAME, "guest"));
		tv_call_state = (TextView) findViewById(R.id.tv_call_state);// 计时器
		tv_number = (TextView) findViewById(R.id.tv_number);// 显示通话成员人数(注意可以变化)
		tv_number.setText("当前通话成员 " + contactList.size() + " / 30 人");
		tv_mutil_state = (TextView) findViewById(R.id.tv_mutil_state);// 显示通话状态

		// 最下边的四个按钮布局
		btn_handup = (Button) findViewById(R.id.btn_handup);
		btn_handup.setOnClickListener(this);
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_mute = (Button) findViewById(R.id.btn_mute);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_chat.setOnClickListener(this);
		btn_mute.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		// 正下方的按钮布局
		img_mute = (Button) findViewById(R.id.img_mute);
		img_speaker = (Button) findViewById(R.id.img_speaker);
		btn_record = (Button) findViewById(R.id.btn_record);
		img_mute.setOnClickListener(this);
		img_speaker.setOnClickListener(this);
		btn_record.setOnClickListener(this);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_mutil_calling = (LinearLayout) findViewById(R.id.ll_mutil_calling);
		
	}

	private void initBottomLayout() {
		ll_member_control = (LinearLayout) findViewById(R.id.ll_member_control);
		ll_member_recall = (LinearLayout) findViewById(R.id.ll_member_recall);
		ll_all_control = (LinearLayout) findViewById(R.id.ll_all_control);
		ll_host_recall = (LinearLayout) findViewById(R.id.ll_host_recall);
		ll_host_recall.setOnClickListener(this);
		ll_member_recall.setOnClickListener(this);

		ll_member_silence = (LinearLayout) findViewById(R.id.ll_member_silence);
		ll_member_mute = (LinearLayout) findViewById(R.id.ll_member_mute);
		ll_member_kickout = (LinearLayout) findViewById(R.id.ll_member_kickout);
		ll_member_silence.setOnClickListener(this);
		ll_member_mute.setOnClickListener(this);
		ll_member_kickout.setOnClickListener(this);
	}

	/**
	 * Switches between the bottom panels. 0 shows only the host ring, 1 the whole-meeting
	 * controls, 2 the member controls, 3 the member recall and 4 the host ring with host recall.
	 * Modes 0, 1 and 4 also clear the member selection and redraw the grid to remove its ring.
	 * Modes 2 and 3 keep the selection, which a grid tap has just set.
	 */
	private void showVisibility(int t) {
		switch (t) {
		case 0:// 选中主持人，隐藏底部布局
			img_circle.setVisibility(View.VISIBLE);
			ll_host_recall.setVisibility(View.GONE);
			ll_member_control.setVisibility(View.GONE);
			ll_member_recall.setVisibility(View.GONE);
			ll_all_control.setVisibility(View.GONE);
			if (selPosition != -1) {
				selPosition = -1;
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 1:// 底部全局控制布局
			img_circle.setVisibility(View.INVISIBLE);
			ll_host_recall.setVisibility(View.GONE);
			ll_member_control.setVisibility(View.GONE);
			ll_member_recall.setVisibility(View.GONE);
			ll_all_control.setVisibility(View.VISIBLE);
			if (selPosition != -1) {
				selPosition = -1;
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 2:// 除去主持人，点击成员后分布局（显示：控制）
			img_circle.setVisibility(View.INVISIBLE);
			ll_host_recall.setVisibility(View.GONE);
			ll_member_control.setVisibility(View.VISIBLE);
			ll_member_recall.setVisibility(View.GONE);
			ll_all_control.setVisibility(View.GONE);
			break;
		case 3:// 除去主持人，点击成员后分布局（显示：重呼）
			img_circle.setVisibility(View.INVISIBLE);
			ll_host_recall.setVisibility(View.GONE);
			ll_member_control.setVisibility(View.GONE);
			ll_member_recall.setVisibility(View.VISIBLE);
			ll_all_control.setVisibility(View.GONE);
			break;
		case 4:// 选中主持人，显示重呼主持人布局
			img_circle.setVisibility(View.VISIBLE);
			ll_host_recall.setVisibility(View.VISIBLE);
			ll_member_control.setVisibility(View.GONE);
			ll_member_recall.setVisibility(View.GONE);
			ll_all_control.setVisibility(View.GONE);
			if (selPosition != -1) {
				selPosition = -1;
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Returns false without calling the Activity's own handling, so the back key does not close
	 * the screen. Leaving goes through the hang-up button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mutilcalling:
			showVisibility(1);
			break;
		// When the call is connected, tapping the host only shows its ring; otherwise it also
		// offers the host-recall panel.
		case R.id.img_head:
			if (isConnected) {
				showVisibility(0);
			} else {
				showVisibility(4);
			}
			break;
		// The timer is cancelled first so no poll overlaps the stop. With a meeting ID the screen
		// waits for the stopMeeting reply, which hangs up and finishes; without one it finishes at
		// once.
		case R.id.btn_handup:
			if (timer != null) {
				timer.cancel();
			}
			if (!TextUtils.isEmpty(ICallApplication.MutilCallID)) {
			
				myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
				myProgressDialog.show();
				HttpRequestUtil.StopMutilCall("stopMeeting", ICallApplication.MutilCallID, handler);
			} else {
				finish();
			}
			break;
		case R.id.img_speaker:// 免提
			try {
				// The toast names the state being switched to, and the flag is flipped before the
				// engine is told. If isSpeaker is true, "关闭免提" is shown and false is sent.
				if (isSpeaker) {
					Toast.makeText(MutilCallingActivity.this, "关闭免提", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MutilCallingActivity.this, "开启免提", Toast.LENGTH_SHORT).show();
				}
				isSpeaker = !isSpeaker;
				
				MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, isSpeaker);
				
			} catch (Exception e) {
				// No call session to switch yet: the speaker is routed directly, as the toast says.
				setSpeakerphoneOn(isSpeaker);
			}
			break;
		// Request code 100; onActivityResult acts only on result code 20 from that screen.
		case R.id.btn_add:// 添加成员
			Intent intent = new Intent(MutilCallingActivity.this, MutilCallAddActivity.class);
			intent.putParcelableArrayListExtra("selectedList", (ArrayList<? extends Parcelable>) contactList);
			this.startActivityForResult(intent, 100);
			break;
		case R.id.img_mute:// 静音：麦克风静音
			// Reads the microphone state for the session and sets the opposite. If that throws,
			// for example while sessionid is still -1, the engine's session id is stored and the
			// toggle is repeated without a toast.
			try {
				
				System.out.println("!sessionid:"+sessionid);
				boolean isMicMute = MyEngine.getInstance().getPhoneCallService().isMicrophoneMute(sessionid);
				System.out.println("!!isMicrophoneMute:"+isMicMute);
				if (isMicMute) {
					MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false);
					Toast.makeText(MutilCallingActivity.this, "解除静音", Toast.LENGTH_SHORT).show();
				} else {
					MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true);
					Toast.makeText(MutilCallingActivity.this, "所有成员将无法听到您说话，再点击可解除", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				System.err.println("sessionid is "+sessionid);
				try {
					sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
					System.err.println("sessionid is "+sessionid);
					if(MyEngine.getInstance().getPhoneCallService().isMicrophoneMute(sessionid)){
						MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false);
					}else {
						MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true);
					}
					
				} catch (Exception e2) {
					System.err.println("sessionid is "+sessionid +" but is wraning");
				}

			}
			break;
		case R.id.btn_record:// 录音
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			// The request code sent depends on isRecord. That flag changes only in the
			// MUTIL_CALL_GLOBAL branch, so until a success reply each tap sends the same code.
			if (isRecord) {
				globalType = 1;
				HttpRequestUtil.GlobalControl("meetingGlobl", "4", ICallApplication.MutilCallID, handler);
			} else {
				globalType = 2;
				HttpRequestUtil.GlobalControl("meetingGlobl", "40", ICallApplication.MutilCallID, handler);
			}
			break;
		case R.id.ll_host_recall:// 重新呼叫主持人
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			// Same meetingInfo request as a poll tick, but with "1" as its flag whatever isRecall
			// holds. The reply goes through the MUTIL_CALL_QUERY branch, which dismisses this
			// dialog.
			HttpRequestUtil.QueryMutilCall("meetingInfo", ICallApplication.MutilCallID, "1", handler);
			break;
		case R.id.ll_member_silence:// 禁言与解除禁言
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			// selPosition must point at a member. The member panels appear only after a grid tap
			// sets it, and showVisibility cases 0, 1 and 4 hide them and reset it to -1.
			ContactBean bean = contactList.get(selPosition);
			// The local speaker flag is flipped when the request is sent; the MUTIL_CALL_MODIFY
			// branch only shows the toast chosen by modifyType.
			if (bean.isSpeaker()) {
				modifyType = 2;
				bean.setSpeaker(false);
				HttpRequestUtil.ModifyMutilCall("bannedMem", bean.getE164(), "10", ICallApplication.MutilCallID, handler);
			} else {
				modifyType = 1;
				bean.setSpeaker(true);
				HttpRequestUtil.ModifyMutilCall("bannedMem", bean.getE164(), "1", ICallApplication.MutilCallID, handler);
			}
			break;
		case R.id.ll_member_mute:// 静音与解除静音
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			ContactBean bean1 = contactList.get(selPosition);
			// As with banning, isMute is flipped at send time and modifyType picks the later
			// toast.
			if (bean1.isMute()) {
				modifyType = 4;
				bean1.setMute(false);// 暂时设置为说话的状态
				HttpRequestUtil.ModifyMutilCall("bannedMem", bean1.getE164(), "30", ICallApplication.MutilCallID,
						handler);
			} else {
				modifyType = 3;
				bean1.setMute(true);
				HttpRequestUtil.ModifyMutilCall("bannedMem", bean1.getE164(), "3", ICallApplication.MutilCallID,
						handler);
			}

			break;
		case R.id.ll_member_kickout:// 移出会议
			ContactBean bean3 = contactList.get(selPosition);
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			modifyType = 5;
			// Remembered so the reply branch can close the member panels once the server confirms.
			deleteNumber = bean3.getE164();
			HttpRequestUtil.ModifyMutilCall("bannedMem", bean3.getE164(), "6", ICallApplication.MutilCallID, handler);
			break;
		case R.id.ll_member_recall:// 重新呼叫成员
			// Re-invites only the selected member. Without a meeting ID nothing is sent and no
			// dialog appears.
			ContactBean bean2 = contactList.get(selPosition);
			List<ContactBean> list = new ArrayList<ContactBean>();
			list.add(bean2);
			if (!ICallApplication.MutilCallID.equals("")) {
				myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
				myProgressDialog.show();
				HttpRequestUtil.AddMutilCall("inviteMem", list, ICallApplication.MutilCallID, handler);
			}
			break;
		case R.id.btn_chat:// 禁言与解除禁言
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			// isChat, like isMute below, changes only after a successful reply, so the code sent
			// follows the last confirmed state.
			if (isChat) {
				globalType = 3;
				HttpRequestUtil.GlobalControl("meetingGlobl", "1", ICallApplication.MutilCallID, handler);
			} else {
				globalType = 4;
				HttpRequestUtil.GlobalControl("meetingGlobl", "10", ICallApplication.MutilCallID, handler);
			}
			break;
		case R.id.btn_mute:// 静音与解除静音
			myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
			myProgressDialog.show();
			if (isMute) {
				globalType = 5;
				HttpRequestUtil.GlobalControl("meetingGlobl", "3", ICallApplication.MutilCallID, handler);
			} else {
				globalType = 6;
				HttpRequestUtil.GlobalControl("meetingGlobl", "30", ICallApplication.MutilCallID, handler);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only result code 20 is handled and requestCode is not checked; data must then carry
	 * "addlist". New contacts are appended, a new adapter shows the longer list, and only the
	 * added contacts are invited when a meeting ID exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20 == resultCode) {
			List<ContactBean> addList = data.getParcelableArrayListExtra("addlist");
			contactList.addAll(addList);
			mAdapter = new MemberAdapter(this, contactList);
			mGridView.setAdapter(mAdapter);
			tv_number.setText("当前通话成员 " + contactList.size() + " / 30 人");
			if (!ICallApplication.MutilCallID.equals("")) {
				myProgressDialog = new MyProgressDialog(MutilCallingActivity.this);
				myProgressDialog.show();
				HttpRequestUtil.AddMutilCall("inviteMem", addList, ICallApplication.MutilCallID, handler);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Registered from onCreate on the main thread, so onReceive runs there and may update views.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NgnInviteEventArgs.ACTION_INVITE_EVENT)) {
				System.out.println("join invite_event broadcast!");
				NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
				String terminateInfo = args.getPhrase();
				System.out.println("terminateInfo:::" + terminateInfo);
				try {
					System.out.println("args.getEventType() " + args.getEventType());
					switch (args.getEventType()) {
					// Incoming calls are accepted automatically, retrying once with the engine's
					// session id if the stored one fails.
					case INCOMING:
						try {
							MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
						} catch (Exception e) {
							e.printStackTrace();
							sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
							try {
								MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						break;
					case INPROGRESS:
						break;
					case RINGING:
						try {
							MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, true);
						} catch (Exception e) {
						}
						break;
					// Marks the host online and makes later polls send "0". Each CONNECTED event
					// starts another TimeThread, and its handler writes the elapsed time into
					// tv_call_state.
					case CONNECTED:
						{
							System.out.println("CONNECTED");
							isRecall = "0";
							isConnected = true;
							host.setBackgroundResource(R.drawable.bg_online);
							tv_mutil_state.setText("会议中...");
							try {
								MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, true);
							} catch (Exception e) {
							}
							new TimeThread(new Handler() {
								public void handleMessage(android.os.Message msg) {
									tv_call_state.setText((String) msg.obj);
								};
							}).start();
						}
						break;
					// Only marks the host offline and restores the recall flag; the screen stays
					// open.
					case TERMINATED:
						System.out.println("terminated");
						isRecall = "1";
						isConnected = false;
						try {
							System.err.println("Line 310 here. will finish the activity.");
						} catch (Exception e) {
							e.printStackTrace();
						}
						host.setBackgroundResource(R.drawable.bg_not_connect);
						tv_mutil_state.setText("已离线...");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	};

	/**
	 * Stops the receiver, the poll timer and, through isCallPage, the time threads. The in-memory
	 * meeting ID is cleared, but the stored copy survives unless a stop succeeded. Queued handler
	 * messages are dropped.
	 */
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (timer != null) {
			timer.cancel();
		}
		isCallPage = false;
		ICallApplication.MutilCallID = "";
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Direct audio routing used when the call service cannot switch the speaker. Below SDK 5 it
	 * uses setRouting. Otherwise it calls setSpeakerphoneOn, briefly in MODE_IN_CALL and then back
	 * to MODE_NORMAL when useSetModeToHackSpeaker() is true.
	 */
	private void setSpeakerphoneOn(boolean speakerOn) {
		AudioManager audiomanager = NgnApplication.getAudioManager();
		if (NgnApplication.getSDKVersion() < 5) {
			audiomanager.setRouting(AudioManager.MODE_IN_CALL, speakerOn ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE,AudioManager.ROUTE_ALL);
		}else {
				if (NgnApplication.useSetModeToHackSpeaker()) {
					audiomanager.setMode(AudioManager.MODE_IN_CALL);
					audiomanager.setSpeakerphoneOn(speakerOn);
					audiomanager.setMode(AudioManager.MODE_NORMAL);
				}else {
							audiomanager.setSpeakerphoneOn(speakerOn);
				}
		}
	}
	
	/**
	 * Holds the same list object as the activity, so state and picture changes made in the handler
	 * appear on notifyDataSetChanged.
	 */
	class MemberAdapter extends BaseAdapter {

		private List<ContactBean> contactList;
		private Context context;

		public MemberAdapter(Context context, List<ContactBean> contactList) {
			this.context = context;
			this.contactList = contactList;
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return contactList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Item ids are simply positions.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_member_item, parent, false);
				viewHolder.img_item = (CircularImage) convertView.findViewById(R.id.img_item);
				viewHolder.img_circle = (ImageView) convertView.findViewById(R.id.img_circle);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The status label and background are reset before the state check, so a recycled cell
			// never keeps the previous member's status.
			final ContactBean bean = contactList.get(position);
			viewHolder.name.setText(bean.getName());
			viewHolder.img_circle.setVisibility(View.INVISIBLE);
			/**
			 * 头像的重用机制导致了头像紊乱，需要使用tag进行记录
			 */
			if (bean.getHeadPic() != null && bean.getHeadPic().length() > 10) {
				viewHolder.img_item.setTag(bean.getHeadPic());
			}
			viewHolder.img_item.setImageResource(R.drawable.headpic_call);
			if (viewHolder.img_item.getTag() != null && viewHolder.img_item.getTag().equals(bean.getHeadPic())) {
				Utils.displayImage(viewHolder.img_item, "http://203.0.113.10:8080/icextension/" + bean.getHeadPic());
			}
			viewHolder.tv_state.setText("未接通");
			viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
			// States 2, 1, 3, 4, 5 and 7 have their own label; any other value, such as 0 or 6,
			// shows "未接通".
			if (bean.getState() == 2) {// 在线
				viewHolder.tv_state.setText("在线");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
			} else if (bean.getState() == 1) {// 连接中
				viewHolder.tv_state.setText("连接中");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
			} else if (bean.getState() == 3) {// 未接通
				viewHolder.tv_state.setText("未接通");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
			} else if (bean.getState() == 4) {// 已断线
				viewHolder.tv_state.setText("已断线");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_handup);
			} else if (bean.getState() == 5) {// 已禁言
				viewHolder.tv_state.setText("已禁言");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
			} else if (bean.getState() == 7) {// 已静音
				viewHolder.tv_state.setText("已静音");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
			} else {
				viewHolder.tv_state.setText("未接通");
				viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
			}
			// Tapping a member selects it and opens recall for state 4 or the control panel
			// otherwise. The redraw moves the selection ring.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selPosition = position;
					if (bean.getState() == 4) {
						showVisibility(3);
					} else {
						showVisibility(2);
					}
					notifyDataSetChanged();
				}
			});
			// Repeats the status for the selected cell and swaps panels when a poll changed its
			// state. For example, if the selected member goes from 2 to 4 while controls are open,
			// they are replaced by the recall panel. A swap happens only when the other panel is
			// visible.
			if (selPosition == position) {
				viewHolder.img_circle.setVisibility(View.VISIBLE);
				if (bean.getState() == 2) {// 在线
					viewHolder.tv_state.setText("在线");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
					if (ll_member_recall.getVisibility() == View.VISIBLE) {
						ll_member_recall.setVisibility(View.GONE);
						ll_member_control.setVisibility(View.VISIBLE);
					}
				} else if (bean.getState() == 1) {// 连接中
					viewHolder.tv_state.setText("连接中");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
					if (ll_member_recall.getVisibility() == View.VISIBLE) {
						ll_member_recall.setVisibility(View.GONE);
						ll_member_control.setVisibility(View.VISIBLE);
					}
				} else if (bean.getState() == 3) {// 未接通
					viewHolder.tv_state.setText("未接通");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
					if (ll_member_recall.getVisibility() == View.VISIBLE) {
						ll_member_recall.setVisibility(View.GONE);
						ll_member_control.setVisibility(View.VISIBLE);
					}
				} else if (bean.getState() == 4) {// 已断线
					viewHolder.tv_state.setText("已断线");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_handup);
					if (ll_member_control.getVisibility() == View.VISIBLE) {
						ll_member_control.setVisibility(View.GONE);
						ll_member_recall.setVisibility(View.VISIBLE);
					}
				} else if (bean.getState() == 5) {// 已禁言
					viewHolder.tv_state.setText("已禁言");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
					if (ll_member_recall.getVisibility() == View.VISIBLE) {
						ll_member_recall.setVisibility(View.GONE);
						ll_member_control.setVisibility(View.VISIBLE);
					}
				} else if (bean.getState() == 7) {// 已静音
					viewHolder.tv_state.setText("已静音");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_online);
					if (ll_member_recall.getVisibility() == View.VISIBLE) {
						ll_member_recall.setVisibility(View.GONE);
						ll_member_control.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.tv_state.setText("未接通");
					viewHolder.tv_state.setBackgroundResource(R.drawable.bg_not_connect);
				}
			} else {
				viewHolder.img_circle.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			public CircularImage img_item;
			public ImageView img_circle;
			public TextView name;
			public TextView tv_state;
		}
	}

	/**
	 * 作用：用于制作计时器类 使用：计时器Handler-->创建新线程 -- new TimeThread(Handler).start(); isCallPage为false时线程结束
	 */
	class TimeThread extends Thread {
		/**
		 * Main-thread handler that receives each formatted elapsed time as msg.obj.
		 */
		private Handler handler;
		private SimpleDateFormat msdf;

		public TimeThread(Handler handler) {
			msdf = new SimpleDateFormat("mm:ss");
			this.handler = handler;
		}

		/**
		 * Time is measured from when the thread starts, not from the first post. About once a
		 * second it sends the elapsed time until isCallPage becomes false; an interrupted sleep
		 * simply posts early.
		 */
		public void run() {
			long firsttime = System.currentTimeMillis();
			while (isCallPage) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				long callingtime = System.currentTimeMillis() - firsttime;
				Message msg = new Message();
				msg.obj = TimeFormat(callingtime);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Formats only the minute and second fields of the elapsed millis, e.g. 125000 gives
		 * "02:05". Above an hour the whole hours are prefixed, so 3725000 gives "1:" plus "02:05".
		 */
		private Object TimeFormat(long callingtime) {
			if (callingtime > 3600000) {// 如果大于一小时
				return callingtime / 3600000 + ":" + msdf.format(new Date(callingtime));
			}
			return msdf.format(new Date(callingtime));
		}
	}

}
