/*
 * Runs a chat screen for one friend, group or stranger, chosen by the CHAT_TYPE intent extra,
 * which decides whether friendsInfor or chatGroupEntity is set and which send and call actions are
 * offered. An outgoing message is built as a ChatMsgEntity, saved through the IM message service
 * to get a row id, appended to mDataArrays and shown, and passed to the chat service for delivery.
 * Incoming events reach onMessage as a map keyed by "cmd"; they are appended to the same list or
 * update a visible row's progress. Voice notes are recorded while the talk button is held, with a
 * background thread that counts time and posts volume updates to imgHandle. onStart reloads the
 * whole history each time the screen becomes visible, and onStop ends the chat session.
 */
package com.lorvario.icalldate.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.im.adapter.ChatMsgViewAdapter;
import com.lorvario.icalldate.im.esaypage.FriendSettingsActivity;
import com.lorvario.icalldate.im.esaypage.GroupSettingsActivity;
import com.lorvario.icalldate.im.esaypage.MapActivity;
import com.lorvario.icalldate.mutilcall.MutilCallingActivity;
import com.lorvario.icalldate.utils.AudioRecorder2Mp3Util;
import com.lorvario.icalldate.utils.BitmapUtil;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.TimeUtils;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.utils.bean.ContactBean;
import com.lorvario.icalldate.view.dialog.AppDialog;
import com.valriren.smartphone.Engine;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.service.impl.ImStorageService;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.ImageCompressUtil;
import com.valriren.taojinim.util.Logger;
import com.valriren.taojinim.util.MyDate;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.doubango.ngn.sip.NgnAVSession;

public class MessageIntoActivity extends Activity implements View.OnClickListener,
		IMessageListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * Intent extra key read in onCreate; a missing extra means CHAT_TYPE_FRIEND. The three values
	 * below pick the branch taken throughout: group chats use chatGroupEntity, and friend and
	 * stranger chats use friendsInfor.
	 */
	public static final String CHAT_TYPE = "chattype";
	public static final int CHAT_TYPE_FRIEND = 10;
	public static final int CHAT_TYPE_GROUP = 20;
	public static final int CHAT_TYPE_STRANGER = 30;

	private Button btn_board, press, btn_user,btn_im_dial;
	private Button btn_expression;
	private Button more,yuyin;
	/**
	 * Recording overlay, created anew by showVoiceDialog on each press and dismissed by either
	 * stop path.
	 */
	private Dialog dialog;
	private static final String TAG = MessageIntoActivity.class
			.getCanonicalName();

	/**
	 * Stranger-only bar with add-friend and block actions. initView shows it for strangers and
	 * hides it again when the id matches an online friend.
	 */
	private LinearLayout ll_not_friend,ll_add_friend,ll_shield;
	private ImageView dialog_img;

	/**
	 * Static, so the recording state, elapsed time and volume are shared by every instance of this
	 * screen and outlive it. The touch listener sets RECORD_ING on press, and a stop moves it to
	 * RECODE_END, or to RECORD_NO when the recording was too short. The timing loop runs only
	 * while the state is RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 记录录音状态  
	private static final int RECORD_NO = 0; // 不在录音  
	private static final int RECORD_ING = 1; // 正在录音  
	private static final int RECODE_END = 2; // 完成录音  
	/**
	 * Reset to 0 by the timing thread and raised by 0.2 on every 200 ms tick, so five ticks give
	 * about 1.0 second.
	 */
	private static float recodeTime = 0.0f; // 录音的时间  
	/**
	 * Last level read from util.getRate(). It is written on the timing thread, read on the main
	 * thread by setDialogImage, and reset to 0 after each recording.
	 */
	private static double voiceValue = 0.0; // 麦克风获取的音量值  
	/**
	 * Integer.MAX_VALUE seconds, so the time-limit branch of the timing loop is not reached by a
	 * recording of any practical length.
	 */
	private static final int MAX_TIME = Integer.MAX_VALUE; // 最长录制时间，单位秒  
	private static final int MIN_TIME = 1; // 最短录制时间，单位秒，录制时间过短则不发送 
	
	/**
	 * Latest timing thread. A new one starts on each press and ends by itself once RECODE_STATE
	 * leaves RECORD_ING.
	 */
	private Thread recordThread;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread and the
	 * timing thread sends all its UI work here. what 0 is the time-limit stop, which tears down
	 * the recorder like a release but sends nothing; what 1 redraws the volume image.
	 */
	Handler imgHandle = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 0:  
                if (RECODE_STATE == RECORD_ING) {  
                    RECODE_STATE = RECODE_END;  
                    if (dialog.isShowing()) {  
                        dialog.dismiss();  
                    }  
                    // Stops and converts the recording, cleans files with cleanFile(1), closes the
                    // recorder and nulls it, so the next press builds a fresh
                    // AudioRecorder2Mp3Util with new file names.
                    util.stopRecordingAndConvertFile();
                    util.cleanFile(1);
                    util.close();
                    util = null;
                    if (recodeTime < MIN_TIME) {  
                        showWarnToast();  
                        RECODE_STATE = RECORD_NO;  
                    } else {
                    	Toast.makeText(MessageIntoActivity.this, "录音时间：" + (int)recodeTime, Toast.LENGTH_LONG).show();
                    }  
                }  
                break;  
            case 1:  
                setDialogImage();  
                break;  
            default:  
                break;  
            }  
        }  
    };
    
    /**
     * Builds a new full-screen, title-less dialog each time and keeps its image view in dialog_img
     * for setDialogImage. The touch listener calls this before mythread, so dialog_img is in place
     * before the first what 1 update arrives.
     */
    void showVoiceDialog() {
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.my_dialog);

        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);

        dialog.show();
    }

    /**
     * 录音计时线程  
     */
    private Runnable ImgThread = new Runnable() {  
        // Loops while recording. Every 200 ms it adds 0.2 s, samples the recorder level when util
        // is set and posts what 1. Once recodeTime reaches MAX_TIME it posts what 0 instead, and
        // the handler then ends the recording and with it this loop.
        public void run() {
            recodeTime = 0.0f;  
            while (RECODE_STATE == RECORD_ING) {
            	if (recodeTime >= MAX_TIME) {
            		imgHandle.sendEmptyMessage(0);
            	} else {
            		try {
						Thread.sleep(200); // 采样的时间间隔
						recodeTime += 0.2;
						// Checked again after the sleep because a release during the sleep has
						// already ended the recording and nulled util.
						if (RECODE_STATE == RECORD_ING) {
							if(util != null) {
								voiceValue = util.getRate();
							}
							imgHandle.sendEmptyMessage(1);
						}
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            	}
            }  
        }  
    };
    
    /**
     * Starts a new timing thread for the recording that has just begun.
     */
    void mythread() {  
        recordThread = new Thread(ImgThread);  
        recordThread.start();  
    }
    
    /**
     * Builds a centred toast from code, with the short-recording icon above white text; both stop
     * paths show it when a press lasts less than MIN_TIME.
     */
    void showWarnToast() {  
        Toast toast = new Toast(MessageIntoActivity.this);  
        LinearLayout linearLayout = new LinearLayout(MessageIntoActivity.this);  
        linearLayout.setOrientation(LinearLayout.VERTICAL);  
        linearLayout.setPadding(20, 20, 20, 20);  
  
        // 定义一个ImageView  
        ImageView imageView = new ImageView(MessageIntoActivity.this);  
        imageView.setImageResource(R.drawable.voice_to_short); // 图标  
  
        TextView mTv = new TextView(MessageIntoActivity.this);  
        mTv.setText("时间太短   录音失败");  
        mTv.setTextSize(14);  
        mTv.setTextColor(Color.WHITE);  
  
        // 将ImageView与TextView 加到linearLayout  
        linearLayout.addView(imageView);  
        linearLayout.addView(mTv);  
        linearLayout.setGravity(Gravity.CENTER);  
        linearLayout.setBackgroundResource(R.drawable.record_bg);  
  
        toast.setView(linearLayout);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.show();  
    }  
    /**
     * 根据音量设置dialog图片
     */
    void setDialogImage() {  
        if (voiceValue < 20.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_01);  
        } else if (voiceValue > 20.0 && voiceValue < 40.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_02);  
        } else if (voiceValue > 40.0 && voiceValue < 60.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_03);  
        } else if (voiceValue > 60.0 && voiceValue < 80.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_04);  
        } else if (voiceValue > 80.0 && voiceValue < 100.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_05);  
        } else if (voiceValue > 100.0 && voiceValue < 120.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_06);  
        } else if (voiceValue > 120.0 && voiceValue < 140.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_07);  
        } else if (voiceValue > 140.0 && voiceValue < 160.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_08);  
        } else if (voiceValue > 160.0 && voiceValue < 180.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_09);  
        } else if (voiceValue > 180.0 && voiceValue < 200.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_10);  
        } else if (voiceValue > 200.0 && voiceValue < 220.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_11);  
        } else if (voiceValue > 220.0 && voiceValue < 240.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_12);  
        } else if (voiceValue > 240.0 && voiceValue < 260.0) {  
            dialog_img.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 260.0) {
            dialog_img.setImageResource(R.drawable.record_animate_14);  
        }  
    }  

	/**
	 * Request code that onActivityResult handles by finishing the chat when the result is
	 * RESULT_OK.
	 */
	private static final int DELETE_GROUP_RESULT = 10;
	
	/**
	 * Indicator dots for the two emotion pages, in page order; EmotionPageListener highlights the
	 * dot whose index equals the selected page.
	 */
	private List<View> dots;
	/**
	 * Index of the visible emotion page, 0 or 1; getface uses it to choose between imageIdP1 and
	 * imageIdP2.
	 */
	private int currentPage;
	private ViewPager mEmotionViewPager;

	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Backing list handed to ChatMsgViewAdapter in initData. Row positions in mListView index
	 * straight into it, which updateSendPercent, the download handler and the delete dialog rely
	 * on.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private Button mBtnSend;
	private EditText mEditTextContent;

	private int currentChatType;

	private TextView isIMonline;
	/**
	 * For a friend or stranger chat this is set from the intent; a group chat sets chatGroupEntity
	 * instead.
	 */
	private FriendsInfor friendsInfor;
	private ChatGroupEntity chatGroupEntity;
	/**
	 * Refilled from the friends service on each group dial tap.
	 */
	private List<ChatGroupMemberEntity> chatGroupMemberEntities;

	/**
	 * Created in initData with the pattern yyyy-MM-dd HH:mm:ss; MyMessageSortComParator parses
	 * message dates with it.
	 */
	private SimpleDateFormat format;

	/**
	 * Output file handed to the camera, read back in onActivityResult. It is cleared after a
	 * cancelled photo or a sent picture.
	 */
	private String tempChatSendFilePath;
	/**
	 * Output path set by getOutputMediaFileUri and used when a video result carries no data; it is
	 * cleared after a successful video result.
	 */
	private String tempVideoSavePath;
	private InputMethodManager imm;

	public NgnAVSession mSession;

	private LinearLayout ll_file, ll_videocall, llSendPic,ll_photo, llVoiceCall, llLocation, llEmotion,
			llMore, llVoiceCall2,ll_videocall2, llLocation2;
	/**
	 * view is the panel toggled by the more button: moremenu for friends and groups,
	 * moremenu_letter for strangers. moremenu2 is the emotion panel.
	 */
	private View view, moremenu2;

	private TextView tv_shield,mFriendName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageinto);

		Intent intent = getIntent();
		// A group chat may also pass shouldTalk=false, which hides istalk_layout.
		currentChatType = intent.getIntExtra(CHAT_TYPE, CHAT_TYPE_FRIEND);
		if (currentChatType == CHAT_TYPE_FRIEND) {
			friendsInfor = (FriendsInfor) intent
					.getSerializableExtra("friendsInfor");
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			chatGroupEntity = (ChatGroupEntity) intent
					.getSerializableExtra("chatGroupEntity");
			try {
				boolean isTalk = intent.getBooleanExtra("shouldTalk", true);
				if (!isTalk) {
					findViewById(R.id.istalk_layout).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (currentChatType == CHAT_TYPE_STRANGER) {
			friendsInfor = (FriendsInfor) intent
					.getSerializableExtra("friendsInfor");
		}

		// Must come after the intent is read, because initView branches on currentChatType and
		// reads friendsInfor or chatGroupEntity.
		initView();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registered here and again in onResume, as a screen opened on top takes the client's one
		// listener, so that onMessage appends incoming messages to this screen's list. onDestroy
		// unregisters it.
		ImClient.getInstance(this).registerMessageListener(this);

		// Opens the chat session and marks stored unread messages with this peer or group as read.
		// Friend and group ids are parsed as int and a stranger's as double. In the friend branch
		// any exception, such as a non-numeric id, is swallowed.
		if (currentChatType == CHAT_TYPE_FRIEND) {
			try {
				ImClient.getInstance(this)
						.getImChatService()
						.startChat(this,
								Integer.parseInt(friendsInfor.getUserId()));
				ImClient
						.getInstance(this)
						.getImMessageService()
						.changeUnReadMsg2Read(ICallApplication.USERNAME,
								friendsInfor.getUserId());
			} catch (Exception e) {
			}
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			ImClient.getInstance(this)
					.getImChatService()
					.startChat(this,
							Integer.parseInt(chatGroupEntity.getGroupId()));
			ImClient
					.getInstance(this)
					.getImMessageService()
					.changeUnReadMsg2Read(ICallApplication.USERNAME,
							chatGroupEntity.getGroupId());
		} else if (currentChatType == CHAT_TYPE_STRANGER) {
			ImClient
					.getInstance(this)
					.getImChatService()
					.startChat(this,
							Double.parseDouble(friendsInfor.getUserId()));
			ImClient
					.getInstance(this)
					.getImMessageService()
					.changeUnReadMsg2Read(ICallApplication.USERNAME,
							friendsInfor.getUserId());
		}
		
		// Fills imageMsgMap, which getface reads when an emotion is tapped.
		initImageMsg();
		
		initOnLineState();
	}
	
	private void initOnLineState(){
		isIMonline = (TextView) findViewById(R.id.im_not_online);
		if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
			isIMonline.setVisibility(View.GONE);
		} else {
			isIMonline.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps each emotion drawable id to its text code; initImageMsg fills it.
	 */
	private Map<Integer, String> imageMsgMap = new HashMap<Integer, String>();
	
	/**
	 * Pairs the drawable arrays with imageMsg in order. Page-one ids take codes from index 0, and
	 * page-two ids take codes offset by imageIdP1.length (32), so imageIdP2[0], f_static_032, gets
	 * imageMsg[32].
	 */
	private void initImageMsg() {
		int lenght = imageIdP1.length;
		for (int i = 0; i < lenght; i++) {
			imageMsgMap.put(imageIdP1[i], imageMsg[i]);
		}

		for (int i = 0; i < imageIdP2.length; i++) {
			imageMsgMap.put(imageIdP2[i], imageMsg[lenght + i]);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		initData();
	}

	/**
	 * Finds and wires the controls, sets the title, and chooses which actions appear for the chat
	 * type. A friend or stranger title falls back from the real name to the phone number, then to
	 * "未知" followed by the user id.
	 */
	public void initView() {
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.message_content_listView);
		mBtnSend = (Button) findViewById(R.id.send_message_button);
		mListView.setOnItemLongClickListener(this);
		mBtnSend.setOnClickListener(this);
		mFriendName = (TextView) findViewById(R.id.title_name);
		
		//好友详细 增加黑名单
		tv_shield = (TextView) findViewById(R.id.tv_shield);
		ll_not_friend = (LinearLayout) findViewById(R.id.ll_not_friend);
		ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);
		ll_shield = (LinearLayout) findViewById(R.id.ll_shield);
		ll_add_friend.setOnClickListener(this);
		ll_shield.setOnClickListener(this);
		if (currentChatType == CHAT_TYPE_FRIEND) {
			try{
				// Any exception here, for example a null friendsInfor, leaves the title unset.
				if (friendsInfor.getRealName() != null && !"".equals(friendsInfor.getRealName())) {
					mFriendName.setText(friendsInfor.getRealName());
				} else if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
					mFriendName.setText(friendsInfor.getPhoneNumber());
				}  else {
					mFriendName.setText("未知"+ friendsInfor.getUserId());
				}
			}catch(Exception e){
			}
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			// The member count for the title comes from the entity's member list. If reading it
			// throws, the count is fetched from the friends service instead. For example, a group
			// named Team with 5 members shows Team(5).
			String t ;
			try{
				t = chatGroupEntity.getChatGroupMembers().size()+"";
			}catch(Exception e){
				t =ImClient.getInstance(this).getImFriendsService().getGroupMembers(ICallApplication.USERNAME, chatGroupEntity.getGroupId()).size()+"";
			}
			System.out.println(t);
			mFriendName.setText(chatGroupEntity.getGroupName() + "(" + t+ ")");
			
			
		} else if (currentChatType == CHAT_TYPE_STRANGER) {
			// Starts as not a friend. The loop reverses that when the stranger's user id equals
			// the phone number of an entry in the online list. searchFriend then asks about this
			// id, and the SEARCH_FRIEND reply in onMessage fills userid, which the add and block
			// actions need.
			ll_not_friend.setVisibility(View.VISIBLE);
			isFriend = false;
			if (friendsInfor.getRealName() != null && !"".equals(friendsInfor.getRealName())) {
				mFriendName.setText(friendsInfor.getRealName());
			} else if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				mFriendName.setText(friendsInfor.getPhoneNumber());
			}  else {
				mFriendName.setText("未知"+ friendsInfor.getUserId());
			}
			 System.out.println("userid =="+friendsInfor.getUserId());
			List<FriendsInfor> friendList = IMGlobalEnv.onlineFriends;
			for (int i = 0; i < friendList.size(); i++) {
				if(friendsInfor.getUserId().equals(friendList.get(i).getPhoneNumber())){
					System.out.println("friendList.get(i).getUserId()=="+friendList.get(i).getUserId());
					ll_not_friend.setVisibility(View.GONE);
					isFriend = true;
				}
				
			}
			ImClient.getInstance(this).getImChatService()
					.searchFriend(friendsInfor.getUserId(),IMGlobalEnv.FromUid, 0);	
		}

		mEditTextContent = (EditText) findViewById(R.id.send_message_edittext);
		
		btn_board = (Button) findViewById(R.id.btn_board);
		btn_board.setOnClickListener(this);
		
		btn_expression = (Button) findViewById(R.id.btn_expression);
		btn_expression.setOnClickListener(this);

		more = (Button) findViewById(R.id.bt_more);
		more.setOnClickListener(this);
		
		yuyin = (Button) findViewById(R.id.btn_yuyin);
		yuyin.setOnClickListener(this);

		moremenu2 = (View) findViewById(R.id.moremenu2);//表情列表 

		btn_user = (Button) findViewById(R.id.btn_user);
		btn_im_dial = (Button) findViewById(R.id.btn_im_dial);
		btn_user.setVisibility(View.VISIBLE);
		btn_user.setOnClickListener(this);
		btn_im_dial.setVisibility(View.VISIBLE);
		btn_im_dial.setOnClickListener(this);
		
		llSendPic = (LinearLayout) findViewById(R.id.ll_sendpic);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		llVoiceCall = (LinearLayout) findViewById(R.id.ll_voicecall);
		llLocation = (LinearLayout) findViewById(R.id.ll_sendlocation);
		ll_file = (LinearLayout) findViewById(R.id.ll_file);
		ll_videocall = (LinearLayout) findViewById(R.id.ll_videocall);
		ll_videocall.setOnClickListener(this);
		llSendPic.setOnClickListener(this);
		ll_photo.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		llVoiceCall.setOnClickListener(this);
		llVoiceCall2 = (LinearLayout) findViewById(R.id.ll_voicecall2);
		llLocation2 = (LinearLayout) findViewById(R.id.ll_sendlocation2);
		ll_videocall2 = (LinearLayout) findViewById(R.id.ll_videocall2);
		llVoiceCall2.setOnClickListener(this);
		llLocation2.setOnClickListener(this);
		ll_videocall2.setOnClickListener(this);
		// Friend and group chats get the watcher that swaps the voice and send buttons, and groups
		// also lose the call and file entries. Strangers get the smaller menu and a send button
		// that stays visible, with the keyboard and voice toggles hidden and the picture entries
		// made invisible.
		if (currentChatType == CHAT_TYPE_FRIEND) {
			view = findViewById(R.id.moremenu);
			mEditTextContent.addTextChangedListener(new MyInputNumTextWatcher());
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			view = findViewById(R.id.moremenu);
			llVoiceCall.setVisibility(View.GONE);
			ll_videocall.setVisibility(View.GONE);
			ll_file.setVisibility(View.GONE);
			mEditTextContent.addTextChangedListener(new MyInputNumTextWatcher());
		} else if (currentChatType == CHAT_TYPE_STRANGER) {
			view = findViewById(R.id.moremenu_letter);
			btn_board.setVisibility(View.GONE);
			yuyin.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
			llSendPic.setVisibility(View.INVISIBLE);
			ll_photo.setVisibility(View.INVISIBLE);
		}
		mEmotionViewPager = (ViewPager) findViewById(R.id.emotion_pager);
		mEmotionViewPager.setAdapter(new EmotionPageViewAdapter(this));
		mEmotionViewPager.setOnPageChangeListener(new EmotionPageListener());
		
		// Order must match the pager's page order, because EmotionPageListener compares each dot's
		// index with the selected page.
		dots = new ArrayList<View>();
		ImageView iv1 = (ImageView) findViewById(R.id.wn_iv1);
		ImageView iv2 = (ImageView) findViewById(R.id.wn_iv2);
		dots.add(iv1);
		dots.add(iv2);

		press = (Button) findViewById(R.id.bt_say);//yuyin
		// Holding the button records: ACTION_DOWN starts a recording only when none is running,
		// and ACTION_UP or ACTION_CANCEL stops it. Returning false leaves the event to the
		// button's own handling.
		press.setOnTouchListener(new View.OnTouchListener() {  
  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN: 
					if (RECODE_STATE != RECORD_ING) {
						if (util == null) {
							// The raw and mp3 files are named from the current time in
							// milliseconds under getMp3Path. mp3Name and mp3Path are taken now
							// because util is nulled on release, before sendVoice runs.
							util = new AudioRecorder2Mp3Util(null, getMp3Path(System.currentTimeMillis()+".raw"), getMp3Path(System.currentTimeMillis()+".mp3"), System.currentTimeMillis() + ".mp3");
							mp3Name = util.getFileName();
							mp3Path = util.getPath();
						}
						// canClean is false only until the first recording on this screen; after
						// that, each start first calls cleanFile(3) on the recorder.
						if (canClean) {
							util.cleanFile(3);
						}
						util.startRecording();
						canClean = true;
						RECODE_STATE = RECORD_ING;  
						showVoiceDialog();
                    	mythread();
					}
					break; 				
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (RECODE_STATE == RECORD_ING) {  
						RECODE_STATE = RECODE_END;  
						if (dialog.isShowing()) {  
							dialog.dismiss();  
						}  
						// Same teardown as imgHandle's time-limit path, run here on the main
						// thread before the length check below.
						util.stopRecordingAndConvertFile();
						util.cleanFile(1);
						util.close();
						util = null;
						voiceValue = 0.0;
						// Recordings shorter than MIN_TIME (1 s) are not sent. recodeTime grows by
						// 0.2 per 200 ms tick, so a release after four ticks (0.8) only shows the
						// warning. A cancelled press is never sent.
						if (recodeTime < MIN_TIME) {  
							showWarnToast();  
							RECODE_STATE = RECORD_NO;  
						} else if (event.getAction() == MotionEvent.ACTION_UP) {  
							Toast.makeText(MessageIntoActivity.this, "录音时间：" + (int)recodeTime, Toast.LENGTH_LONG).show();
							sendVoice(mp3Path, mp3Name);
						}  
					}
					break;
				}
				return false;
			}  
		});
		
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
			public void onFocusChange(View v, boolean hasFocus) {  
				// Focusing the box hides both panels and sets moreMenuClosed and emotionMenuClosed back
				// to true, so the next tap on either button opens its panel.
				if (hasFocus == true) {
					System.out.println("xb 获取焦点");
					view.setVisibility(View.GONE);
					moremenu2.setVisibility(View.GONE);
					moreMenuClosed = true;
					emotionMenuClosed = true;
				} else {
					System.out.println("xb 失去焦点");
				}
			}  
		}); 
	}
	
	/**
	 * Dispatches clicks by view id. The voice and video call entries read friendsInfor, while the
	 * dial button in a group chat starts a multi-party call instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_im_dial:
			if (currentChatType == CHAT_TYPE_GROUP) {
				// Builds one ContactBean for each group member except the signed-in user
				// (ICallApplication.USERNAME), using the username as both number and name. With
				// members a, b and the user, two beans are passed on. If the fetch throws,
				// chatGroupMemberEntities keeps its previous value.
				try {
					chatGroupMemberEntities = ImClient.getInstance(this).getImFriendsService().getGroupMembers(ICallApplication.USERNAME, chatGroupEntity.getGroupId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(chatGroupMemberEntities.toString());
				List<ContactBean>  contactList = new ArrayList<ContactBean>();
				for (int i = 0; i < chatGroupMemberEntities.size(); i++) {
					System.out.println("phone=="+chatGroupMemberEntities.get(i).getUsername());
					if (!chatGroupMemberEntities.get(i).getUsername().equals(ICallApplication.USERNAME)) {
						ContactBean bean = new ContactBean();
						bean.setE164(chatGroupMemberEntities.get(i).getUsername());
						bean.setName(chatGroupMemberEntities.get(i).getUsername());
						contactList.add(bean);
					}
					
				}
				Intent intent2 = new Intent(this, MutilCallingActivity.class);
				intent2.putParcelableArrayListExtra("contactbean", (ArrayList<? extends Parcelable>) contactList);
				startActivity(intent2);
			} else	if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				if(Engine.getInstance().getSipService().isRegistered())
				{
					Intent intent2 = new Intent(this, CallingActivity.class);
					intent2.putExtra("phonenumber", "86"
							+ friendsInfor.getPhoneNumber());
					intent2.putExtra("phonetype", "huibo");
					startActivity(intent2);
				}
				else {
					Toast.makeText(this, "服务器未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "未知号码，无法呼叫", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_user:
			if (currentChatType == CHAT_TYPE_FRIEND) {
				Intent intent = new Intent(this,FriendSettingsActivity.class);
				intent.putExtra("friendsInfor", friendsInfor);
				intent.putExtra("isFriend", isFriend);
				startActivityForResult(intent, 100);
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				Intent intent = new Intent(this,GroupSettingsActivity.class);
				intent.putExtra("groupId", chatGroupEntity.getGroupId());
				intent.putExtra("groupCreator", chatGroupEntity.getGroupCreator());
				startActivityForResult(intent, 200);
			}else if (currentChatType == CHAT_TYPE_STRANGER) {
				Intent intent = new Intent(this,FriendSettingsActivity.class);
				intent.putExtra("friendsInfor", friendsInfor);
				intent.putExtra("isFriend", isFriend );
				startActivityForResult(intent, 100);
			}
			break;
		// The stored flag isblack_ plus the phone number sets the direction: true removes the user
		// from the server blacklist, false adds them. The server call and the label change need
		// userid from the SEARCH_FRIEND reply, while the stored flag flips even when userid is
		// still empty.
		case R.id.ll_shield:
			if(SharedPreferenceUtil.getInstance(MessageIntoActivity.this).getBoolean("isblack_"+friendsInfor.getPhoneNumber(), false)) {
				if(!userid.equals("")){ 
					ImClient.getInstance(this).getImChatService().removeBlackList(IMGlobalEnv.FromUid,userid);
					tv_shield.setText("屏蔽此人");
				}
				SharedPreferenceUtil.getInstance(MessageIntoActivity.this).putBoolean("isblack_"+friendsInfor.getPhoneNumber(), false, true);
			}else {
				if(!userid.equals("")) {
					ImClient.getInstance(this).getImChatService().addBlackList(IMGlobalEnv.FromUid,userid);
					tv_shield.setText("取消屏蔽");
				}
				SharedPreferenceUtil.getInstance(MessageIntoActivity.this).putBoolean("isblack_"+friendsInfor.getPhoneNumber(), true, true);
			}
			break;
			
		// Sends the request to userid as message type "73", with USERNAME, FromUid, NickName and
		// HeadPic joined by commas as the body. It goes out only while the IM client is online.
		case R.id.ll_add_friend:
			System.out.println("userid=="+userid);
			if(!userid.equals("")) {
				String addRequest = ICallApplication.USERNAME+","+IMGlobalEnv.FromUid+","+IMGlobalEnv.NickName+","+IMGlobalEnv.HeadPic;
				
				if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
					ImClient.getInstance(this).getImChatService().sendMeessage(userid, addRequest,"73");
					Toast.makeText(this, "已发送添加好友请求", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "IM服务器未连接", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(this, "添加好友失败", Toast.LENGTH_SHORT).show(); //userid为“”
			}
			break;
		case R.id.btn_expression:
			// Hides the keyboard and clears focus first. Clearing focus does not run the reset in
			// the focus listener, which acts only when focus is gained. When emotionMenuClosed is
			// true, this tap opens the emotion panel and hides the more panel; otherwise both are
			// hidden. The flag then flips.
			View view2 = getWindow().peekDecorView();
			if (view2 != null) { // 隐藏键盘
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
				
				mEditTextContent.clearFocus();
			} if (emotionMenuClosed == true) {
				view.setVisibility(View.GONE); // 点击多余选项不显示
				moremenu2.setVisibility(View.VISIBLE); // 点击表情显示
			} else {
				view.setVisibility(View.GONE); // 点击表情则隐藏多余选项
				moremenu2.setVisibility(View.GONE); // 点击表情不显示
			} emotionMenuClosed = !emotionMenuClosed;
			break;
		case R.id.bt_more:
			View view1 = getWindow().peekDecorView();
			if (view1 != null) { // 隐藏键盘
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
				
				mEditTextContent.clearFocus();
			} 
			// moreMenuClosed true means this tap opens the more panel; closing it also hides the
			// emotion panel.
			if (moreMenuClosed == true) {
				view.setVisibility(View.VISIBLE); // 点击更多选项显示
			} else {
				view.setVisibility(View.GONE); // 点击更多选项不显示
				moremenu2.setVisibility(View.GONE); // 点击更多选项表情也不显示
			} moreMenuClosed = !moreMenuClosed;
			break;
		// Switches between the text box and the hold-to-talk button; btn_board switches back.
		case R.id.btn_yuyin:
			mEditTextContent.setVisibility(View.GONE);
			press.setVisibility(View.VISIBLE);
			btn_board.setVisibility(View.VISIBLE);
			yuyin.setVisibility(View.GONE);
			break;
		case R.id.btn_board:
			mEditTextContent.setVisibility(View.VISIBLE);
			press.setVisibility(View.GONE);
			btn_board.setVisibility(View.GONE);
			yuyin.setVisibility(View.VISIBLE);
			break;
		case R.id.send_message_button:
			sendTextMessage();
			break;
		// The chosen image returns under CHAT_GET_IMAGE_ALBUM, where it is resolved to a path,
		// compressed and sent.
		case R.id.ll_sendpic://相册
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
        	intent.setType("image/*"); 
        	startActivityForResult(intent, CHAT_GET_IMAGE_ALBUM); 
			break;
		case R.id.ll_photo://拍照
			Intent intent1 = new Intent();
			intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a new image<millis>.jpg in the IM storage root. The path is
			// kept in tempChatSendFilePath for onActivityResult.
			tempChatSendFilePath = ImStorageService.getInstance(this)
			.getSDRootFolder()
					+ "image"
					+ System.currentTimeMillis()
					+ ".jpg";
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + tempChatSendFilePath));
			startActivityForResult(intent1, CHAT_GET_IMAGE_CAMERA);
			break;
		case R.id.ll_sendlocation:
			// Encodes the address and coordinates as address@@_mapX@@_mapY and sends them as
			// ordinary text by filling the input box. Any text already typed is replaced, and
			// sendTextMessage then clears the box.
			String message = ICallApplication.address + "@@_" + ICallApplication.mapX + "@@_" + ICallApplication.mapY;
			System.err.println("send message:" + message);
			mEditTextContent.setText(message);
			sendTextMessage();
			break;
		case R.id.ll_voicecall:
			if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				if(Engine.getInstance().getSipService().isRegistered())
				{
					Intent intent2 = new Intent(this, CallingActivity.class);
					intent2.putExtra("phonenumber", "86"
							+ friendsInfor.getPhoneNumber());
					intent2.putExtra("phonetype", "huibo");
					startActivity(intent2);
				}
				else {
					Toast.makeText(this, "服务器未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "未知号码，无法呼叫", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_videocall:
			// Video call to the 86-prefixed number, also passing the plain number and the real
			// name.
			Utils.makeVideoCall(this, "86" + friendsInfor.getPhoneNumber(), friendsInfor.getPhoneNumber(), friendsInfor.getRealName());
			break;
		case R.id.ll_voicecall2:
			// Same as ll_voicecall but without the phonetype extra.
			if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				if(Engine.getInstance().getSipService().isRegistered())
				{
					Intent intent2 = new Intent(this, CallingActivity.class);
					intent2.putExtra("phonenumber", "86"
							+ friendsInfor.getPhoneNumber());
					startActivity(intent2);
				}
				else {
					Toast.makeText(this, "服务器未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "未知号码，无法呼叫", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_sendlocation2:
			String message2 = ICallApplication.address + "@@_" + ICallApplication.mapX + "@@_" + ICallApplication.mapY;
			System.err.println("send message:" + message2);
			mEditTextContent.setText(message2);
			sendTextMessage();
			break;
		case R.id.ll_videocall2:
			Utils.makeVideoCall(this, "86" + friendsInfor.getPhoneNumber(), friendsInfor.getPhoneNumber(), friendsInfor.getRealName());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens MapActivity only when both coordinates are non-zero. A 0.0 in either one is treated as
	 * no uploaded location.
	 */
	public void showFriensOnMap(double longitude,double latitude) {
		if(longitude != 0.0&& latitude !=0.0){
			Intent intent = new Intent(this,MapActivity.class);
			Bundle b = new Bundle();
			b.putDouble("userLongitude", longitude);
			b.putDouble("userLatitude", latitude);
			intent.putExtras(b);
			startActivity(intent);
		} else {
			Toast.makeText(this, "该好友暂未上传坐标信息！", Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Offers either recording a clip, written to getOutputMediaFileUri with quality 0 and a
	 * 10240-byte size-limit extra, or picking an existing video. Results return under
	 * CHAT_GET_VIDEO_CAMERA or CHAT_GET_VIDEO.
	 */
	private void sendVideo() {
		String[] items = new String[] { "录制", "从本地选择" };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent1 = new Intent();
							intent1.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
							intent1.putExtra(MediaStore.EXTRA_OUTPUT,
									getOutputMediaFileUri());
							intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
									0);
							intent1.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10240);
							startActivityForResult(intent1,
									CHAT_GET_VIDEO_CAMERA);
							break;
						case 1:
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType("video/*");
							startActivityForResult(intent, CHAT_GET_VIDEO);
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Names the clip VID_ plus a yyyyMMdd_HHmmss timestamp plus .mp4 in the IM storage root. The
	 * VID_ prefix is kept by startSendVideo and read by the progress and download handlers.
	 */
	private Uri getOutputMediaFileUri() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());
		tempVideoSavePath = ImStorageService.getInstance(this)
				.getSDRootFolder()
				+ File.separator
				+ "VID_"
				+ timeStamp
				+ ".mp4";
		return Uri.parse("file://" + tempVideoSavePath);
	}

	/**
	 * Peer or group id whose history is loaded; set in initData. This is separate from userid,
	 * which holds the server id from SEARCH_FRIEND.
	 */
	private String userId;

	/**
	 * Empties the list and rebuilds it from storage. It restarts the chat session, parsing the id
	 * as double, loads stored messages with a limit of Integer.MAX_VALUE, creates a new adapter
	 * and scrolls to the last row.
	 */
	private void initData() {
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		mDataArrays.clear();
		
		if (currentChatType == CHAT_TYPE_FRIEND) {
			userId = friendsInfor.getUserId();
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			userId = chatGroupEntity.getGroupId();
		}else if (currentChatType == CHAT_TYPE_STRANGER) {
			userId = friendsInfor.getUserId();
		}
		ImClient.getInstance(MessageIntoActivity.this)
				.getImChatService()
				.startChat(MessageIntoActivity.this,
						Double.parseDouble(userId));

		List<ChatMsgEntity> dateEntities = ImClient
				.getInstance(this)
				.getImMessageService()
				.loadDefaultChatMsg(ICallApplication.USERNAME, userId,
						Integer.MAX_VALUE);

		if (dateEntities.size() > 0) {
			for (ChatMsgEntity chatMsgEntity : dateEntities) {
				// A stored message with an empty sender is given friendsInfor's user id.
				if ("".equals(chatMsgEntity.getFromuid())) {
					chatMsgEntity.setFromuid(friendsInfor.getUserId());
				}
				mDataArrays.add(chatMsgEntity);

				// 收到的离线图片、文件、视频已上传时，发送下载命令
				if ((chatMsgEntity.getMessageType() == 3
						|| chatMsgEntity.getMessageType() == 9
						|| chatMsgEntity.getMessageType() == 7)
						&& (chatMsgEntity.isRead() == 21)) {
					Logger.i(TAG, "------------send download command");
					String commandStr = chatMsgEntity.getCommand();
					// Friend chats pass 2 and group chats 3 as the last argument; for strangers no
					// command is sent. Types 3, 9 and 7 are the types onMessage gives to received
					// images, files and videos.
					if (currentChatType == CHAT_TYPE_FRIEND) {
						ImClient
								.getInstance(this)
								.getImChatService()
								.sendDownloadOffLineFileCmd(this,
										ICallApplication.USERNAME,
										commandStr,
										2);
					} else if (currentChatType == CHAT_TYPE_GROUP) {
						ImClient
								.getInstance(this)
								.getImChatService()
								.sendDownloadOffLineFileCmd(
										this,
										ICallApplication.USERNAME,
										commandStr,
										3);
					}
				}
			}
		}
		boolean isGroupChat = false;
		if (currentChatType == CHAT_TYPE_GROUP) {
			isGroupChat = true;
		}
		String headpic = "";
		String friendpic = "";
		try {
			//myHeadpic 自己的头像
			headpic = SharedPreferenceUtil.getInstance(MessageIntoActivity.this).getString("icall_headpic_" + ICallApplication.USERNAME );
			//friendpic 对方的头像
			friendpic= friendsInfor.getDownloadUrl();
		} catch (Exception e) {
		}
		// A new adapter is created on every load. headpic comes from the icall_headpic_ preference
		// for USERNAME and friendpic from friendsInfor. In a group chat friendsInfor is not set,
		// so the exception is swallowed and friendpic stays empty.
		mAdapter = new ChatMsgViewAdapter(MessageIntoActivity.this, mDataArrays,imageMsg,isGroupChat,headpic,friendpic,userId);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * Does nothing when the box is empty; whitespace still counts because the length is not
	 * trimmed. Otherwise it saves the entity, sends through the chat service, stores the returned
	 * row id on the entity, appends it, clears the box and scrolls to the end.
	 */
	private void sendTextMessage() {
		contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {

			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFromuid(IMGlobalEnv.FromUid);
			entity.setDate(MyDate.getDateEN());
			entity.setMessage(contString);
			entity.setMessageType(0);
			entity.setMsgType(false);
			entity.setSendMsg(true);

			long id = 0;
			if (currentChatType == CHAT_TYPE_FRIEND) {
				// Each of the three branches overwrites fromuid with the peer or group id,
				// replacing the FromUid set above.
				entity.setFromuid(friendsInfor.getUserId());
				entity.setToUid(friendsInfor.getUserId());
				entity.setChatMsgType(2);
				id = ImClient
						.getInstance(this)
						.getImMessageService()
						.saveChatMsg(this, ICallApplication.USERNAME,
								friendsInfor.getUserId(), entity);

				// Friends get sendMeessage, groups sendGroupMeessage with USERNAME, and strangers
				// sendMSMeessage.
				ImClient.getInstance(this).getImChatService()
						.sendMeessage(friendsInfor.getUserId(), contString);
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				entity.setFromuid(chatGroupEntity.getGroupId());
				entity.setToUid(chatGroupEntity.getGroupId());
				entity.setChatMsgType(0);

				id = ImClient
						.getInstance(this)
						.getImMessageService()
						.saveChatMsg(this, ICallApplication.USERNAME,
								chatGroupEntity.getGroupId(), entity);
								
				System.err.println("!!! send group msg - groupid:" + chatGroupEntity.getGroupId() + " imAccount:" + ICallApplication.USERNAME);
				
				ImClient.getInstance(this)
						.getImChatService()
						.sendGroupMeessage(chatGroupEntity.getGroupId(),
								ICallApplication.USERNAME, contString);
			} else if (currentChatType == CHAT_TYPE_STRANGER) {
				entity.setFromuid(friendsInfor.getUserId());
				entity.setToUid(friendsInfor.getUserId());
				entity.setChatMsgType(2);
				id = ImClient
						.getInstance(this)
						.getImMessageService()
						.saveChatMsg(this, ICallApplication.USERNAME,
								friendsInfor.getUserId(), entity);

				ImClient.getInstance(this).getImChatService()
						.sendMSMeessage(friendsInfor.getUserId(), contString);
			}
			entity.setId(String.valueOf(id));
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	
	//发送语音
	private void sendVoice(String Path, String Name) {
		try {
			ChatMsgEntity entity = new ChatMsgEntity();
			String chatid = "";
			if (currentChatType == CHAT_TYPE_FRIEND) {
				chatid = friendsInfor.getUserId();
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				chatid = chatGroupEntity.getGroupId();
			}
			// fromuid holds the peer or group id and toUid the user's own FromUid, as in the other
			// file senders.
			entity.setFromuid(chatid);
			entity.setToUid(IMGlobalEnv.FromUid);
			entity.setDate(MyDate.getDateEN());
			entity.setFilePath(Path);
			entity.setFileName(Name);
			entity.setFileType(2);
			entity.setMsgType(false);
			entity.setSendMsg(true);
			entity.setMessage(getString(R.string.valriren_im_msg_voice));
			entity.setMessageType(4);

			long id = ImClient.getInstance(this).getImMessageService()
					.saveChatMsg(this, ICallApplication.USERNAME, chatid, entity);

			entity.setId(String.valueOf(id));
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged(); 

			mListView.setSelection(mListView.getCount() - 1);

			if (currentChatType == CHAT_TYPE_FRIEND) {
				ImClient.getInstance(this).getImChatService()
						.sendFileMsg(Path, Name, chatid);
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				ImClient.getInstance(this).getImChatService()
						.sendGroupFile(Path, Name, chatid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param path
	 */
	private void sendPicture(String path) {
		try {
			ChatMsgEntity entity = new ChatMsgEntity();
			String chatid = "";
			if (currentChatType == CHAT_TYPE_FRIEND) {
				chatid = friendsInfor.getUserId();
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				chatid = chatGroupEntity.getGroupId();
			}

			entity.setFromuid(chatid);
			entity.setToUid(IMGlobalEnv.FromUid);
			entity.setDate(MyDate.getDateEN());
			entity.setMessage(path);
			entity.setMsgType(false);

			String fName = path.trim();
			File tempFile = new File(fName);

			String fileName = "image"
					+ TimeUtils.getFormatTimetemp("yyyyMMddHHmmss")
					+ tempFile.getName();
			entity.setFileName(fileName);
			entity.setFilePath(path);
			entity.setFileType(1);
			entity.setMessage(getString(R.string.valriren_im_msg_pic));
			entity.setSendMsg(true);
			entity.setMsgType(false);
			// The same isSending value 11 is set by the video and file senders before upload;
			// updateSendPercent later sets SENDINGOVER.
			entity.setIsSending(11);
			entity.setMessageType(2);

			long id = ImClient.getInstance(this).getImMessageService()
					.saveChatMsg(this, ICallApplication.USERNAME, chatid, entity);
			entity.setId(String.valueOf(id));
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mListView.setSelection(mListView.getCount() - 1);

			if (currentChatType == CHAT_TYPE_FRIEND) {
				ImClient.getInstance(this).getImChatService()
						.sendFileMsg(path, fileName, chatid);
			} else if (currentChatType == CHAT_TYPE_GROUP) {
				ImClient.getInstance(this).getImChatService()
						.sendGroupFile(path, fileName, chatid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新黑名单名称
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ImClient.getInstance(this).registerMessageListener(this);
		// For friend and stranger chats, the block label is read again from the stored isblack_
		// flag for the phone number.
		if (currentChatType == CHAT_TYPE_GROUP) {
			
		}else{
			if (SharedPreferenceUtil.getInstance(MessageIntoActivity.this).getBoolean("isblack_"+friendsInfor.getPhoneNumber(), false)) {
				tv_shield.setText("取消屏蔽");
			} else {
				tv_shield.setText("屏蔽此人");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImClient.getInstance(this).unRegisterMessageListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the chat session when the screen is hidden; initData in onStart opens it again.
		ImClient.getInstance(this).getImChatService().stopChat();
	}

	/**
	 * The 32 page-one emotion drawables. A grid position indexes this array directly, and the
	 * order must match the first 32 entries of imageMsg.
	 */
	private int[] imageIdP1 = { R.drawable.f_static_000,
			R.drawable.f_static_001, R.drawable.f_static_002,
			R.drawable.f_static_003, R.drawable.f_static_004,
			R.drawable.f_static_005, R.drawable.f_static_006,
			R.drawable.f_static_007, R.drawable.f_static_008,
			R.drawable.f_static_009, R.drawable.f_static_010,
			R.drawable.f_static_011, R.drawable.f_static_012,
			R.drawable.f_static_013, R.drawable.f_static_014,
			R.drawable.f_static_015, R.drawable.f_static_016,
			R.drawable.f_static_017, R.drawable.f_static_018,
			R.drawable.f_static_019, R.drawable.f_static_020,
			R.drawable.f_static_021, R.drawable.f_static_022,
			R.drawable.f_static_023, R.drawable.f_static_024,
			R.drawable.f_static_025, R.drawable.f_static_026,
			R.drawable.f_static_027, R.drawable.f_static_028,
			R.drawable.f_static_029, R.drawable.f_static_030,
			R.drawable.f_static_031 };

	/**
	 * The 32 page-two emotion drawables, paired with imageMsg entries 32 to 63.
	 */
	private int[] imageIdP2 = { R.drawable.f_static_032,
			R.drawable.f_static_033, R.drawable.f_static_034,
			R.drawable.f_static_035, R.drawable.f_static_036,
			R.drawable.f_static_037, R.drawable.f_static_038,
			R.drawable.f_static_039, R.drawable.f_static_040,
			R.drawable.f_static_041, R.drawable.f_static_042,
			R.drawable.f_static_043, R.drawable.f_static_044,
			R.drawable.f_static_045, R.drawable.f_static_046,
			R.drawable.f_static_047, R.drawable.f_static_048,
			R.drawable.f_static_049, R.drawable.f_static_050,
			R.drawable.f_static_051, R.drawable.f_static_052,
			R.drawable.f_static_053, R.drawable.f_static_054,
			R.drawable.f_static_055, R.drawable.f_static_056,
			R.drawable.f_static_057, R.drawable.f_static_058,
			R.drawable.f_static_059, R.drawable.f_static_060,
			R.drawable.f_static_061, R.drawable.f_static_062,
			R.drawable.f_static_063 };

	/**
	 * 64 text codes, one for each drawable f_static_000 to f_static_063 in order. initImageMsg and
	 * replace both rely on index i matching drawable number i.
	 */
	private String[] imageMsg = { "/:O", "/:-E", "/:*", "/):", "/8-)", "/:(",
			"/:$", "/:-X", "/:-Z", "/:’(", "/:-|", "/:@", "/:P", "/:D", "/:)",
			"/<D", "/<J", "/<H", "/<M", "/<QQ", "/<A", "/<L", "/<S", "/<K",
			"/<T", "/<$", "/<07", "/<06", "/<B", "/<F", "/<U", "/<V", "/<W",
			"/<Y1", "/<Y2", "/<%", "/<@@", "/<X", "/<I", "/<G", "/<!!", "/<~",
			"/<C", "/<Z", "/<*", "/<)", "/<OK", "/<NO", "/<00", "/<11", "/<12",
			"/<22", "/<33", "/<44", "/<55", "/<66", "/<77", "/<88", "/<99",
			"/<01", "/<02", "/<03", "/<04", "/<05" };

	/**
	 * Text last read by sendTextMessage; getface declares a local variable of the same name.
	 */
	private String contString;

	/**
	 * Looks up the code for the tapped cell on the current page and inserts it with its drawable.
	 * For example, position 3 with currentPage 1 gives imageIdP2[3], f_static_035, and its code
	 * imageMsg[35].
	 */
	public void getface(int position) {
		String contString = mEditTextContent.getText().toString();
		int tt = 0;
		if (currentPage == 0) {
			contString = imageMsgMap.get(imageIdP1[position]);
			tt = imageIdP1[position];
		} else if (currentPage == 1) {
			contString = imageMsgMap.get(imageIdP2[position]);
			tt = imageIdP2[position];
		}
		input(contString, tt);
	}

	/**
	 * 在输入框中插入表情
	 * 
	 * @param temp
	 * @param resourseID
	 */
	public void input(String temp, int resourseID) {
		int start = mEditTextContent.getSelectionStart();
		Drawable drawable = getResources().getDrawable(resourseID);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		SpannableString ss = new SpannableString(temp);
		ss.setSpan(span, 0, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		int startIndex = mEditTextContent.getText().toString().indexOf(temp);
		mEditTextContent.getText().insert(start, ss);
	}

	/**
	 * Request codes for onActivityResult, which also handles 100 and 200 from the friend and group
	 * settings screens and DELETE_GROUP_RESULT.
	 */
	private static final int CHAT_GET_IMAGE_ALBUM = 11;
	private static final int CHAT_GET_IMAGE_CAMERA = 12;
	private static final int CHAT_GET_VIDEO_CAMERA = 13;
	private static final int CHAT_GET_VIDEO = 14;
	private static final int CHAT_GET_FILE = 15;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHAT_GET_IMAGE_ALBUM) { 
			// A cancelled album pick only logs.
			if (resultCode != Activity.RESULT_OK) { 
				Log.e("获取结果","ActivityResult resultCode error"); 
				return; 
			} else {
				String path = ImageCompressUtil.compressImage(this,
						getPathFromUri(data));
				if (path == null) {
					Toast.makeText(this, "压缩图片失败,请重新选择！",
							Toast.LENGTH_SHORT).show();
				} else {
					sendPicture(path);
				}
			} 
		} else if (requestCode == CHAT_GET_IMAGE_CAMERA) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "拍照取消", Toast.LENGTH_SHORT).show();
				// Cleared so a later camera result cannot reuse a path from a cancelled shot.
				tempChatSendFilePath = null;
			} else {
				// If data is null or has no "filepath" extra, tempChatSendFilePath keeps the path
				// set when the camera was started.
				try {
					if (data.hasExtra("filepath"))
						tempChatSendFilePath = data.getStringExtra("filepath");
				} catch (Exception e) {
				}

				if (tempChatSendFilePath == null) {
					Toast.makeText(this, "获取图片失败，请重新拍照！",
							Toast.LENGTH_SHORT).show();
				} else {
					String path = null;
					// A file not ending in .jpg is renamed with .jpg appended before compression,
					// so image123 becomes image123.jpg. Compression then reads the renamed file.
					if (!tempChatSendFilePath.endsWith(".jpg")) {
						File file = new File(tempChatSendFilePath);
						file.renameTo(new File(tempChatSendFilePath + ".jpg"));
						path = ImageCompressUtil.compressImage(this,
								tempChatSendFilePath + ".jpg");
					} else {
						path = ImageCompressUtil.compressImage(this,
								tempChatSendFilePath);
					}
					 System.out.println("tempChatSendFilePath"+tempChatSendFilePath);
					 System.out.println("path=="+path);
					if (path == null) {
						Toast.makeText(this, "压缩图片失败,请重新选择！",
								Toast.LENGTH_SHORT).show();
					} else {
						sendPicture(path);
						tempChatSendFilePath = null;
					}
				}
			}
		} else if (requestCode == CHAT_GET_FILE) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "取消文件发送", Toast.LENGTH_SHORT).show();
			} else {
				// The path comes from the "filepath" extra and must pass isFileAvail before it is
				// sent.
				String filePath = data.getStringExtra("filepath");
				if (isFileAvail(filePath)) {
					startSendFile(filePath);
				}
			}
		} else if (requestCode == CHAT_GET_VIDEO) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "取消视频发送", Toast.LENGTH_SHORT).show();
				tempVideoSavePath = null;
			} else {
				String filePath;
				// A result with data is resolved through getPathFromUri; without data, the
				// tempVideoSavePath set before recording is used.
				if (data != null) {
					filePath = getPathFromUri(data);
				} else {
					filePath = tempVideoSavePath;
				}

				if (isFileAvail(filePath)) {
					startSendVideo(filePath);
				}
				tempVideoSavePath = null;
			}
		} else if (requestCode == CHAT_GET_VIDEO_CAMERA) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "取消视频录制", Toast.LENGTH_SHORT).show();
			} else {
				String filePath;
				if (data != null) {
					filePath = getPathFromUri(data);
				} else {
					filePath = tempVideoSavePath;
				}

				if (isFileAvail(filePath)) {
					startSendVideo(filePath);
				}
				tempVideoSavePath = null;
			}
		} else if (requestCode == DELETE_GROUP_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		} else if (requestCode == 100) {
			// After FriendSettingsActivity returns, ICallApplication.isDeleted decides: 1 closes
			// the chat, and 2 resets the flag to 0, empties the list and clears the stored history
			// with this user. Any other value does nothing.
			if(ICallApplication.isDeleted == 1){
				System.out.println("delete1");
				finish();
			}else if(ICallApplication.isDeleted == 2){
				System.out.println("delete2");
				ICallApplication.isDeleted=0;
				mDataArrays.clear();
				mAdapter.notifyDataSetChanged();
				ImClient
				.getInstance(this)
				.getImFriendsService().clearHistroyById(ICallApplication.USERNAME, friendsInfor.getUserId());
			}
		} else if (requestCode == 200 && resultCode == 200) {
			// Result code 200 from GroupSettingsActivity closes the chat.
			System.out.println("delete3");
			finish();
		}
	}

	/**
	 * Rejects a missing file (or a null path) or one over 10 MiB (1024 * 1024 * 10 = 10,485,760
	 * bytes), with a toast in each case.
	 */
	private boolean isFileAvail(String filePath) {
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			Toast.makeText(this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (file.length() > (1024 * 1024 * 10)) {
			Toast.makeText(this, "文件过大，超出限制", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Keeps the file's own name and adds VID_ when it is missing, so clip.mp4 becomes VID_clip.mp4
	 * and VID_x.mp4 stays as it is. updateSendPercent and the handlers in onMessage branch on that
	 * prefix; message type 6 is one of the three outgoing types tracked for progress.
	 */
	private void startSendVideo(String filePath) {
		ChatMsgEntity entity = new ChatMsgEntity();
		String chatid = "";
		if (currentChatType == CHAT_TYPE_FRIEND) {
			chatid = friendsInfor.getUserId();
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			chatid = chatGroupEntity.getGroupId();
		}
		entity.setFromuid(chatid);
		entity.setToUid(IMGlobalEnv.FromUid);
		entity.setDate(MyDate.getDateEN());
		entity.setMsgType(false);

		// A path without any slash gives lastIndexOf -1, so the substring starts at 0 and the
		// whole path is the name.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (!fileName.startsWith("VID_")) {
			fileName = "VID_" + fileName;
		}

		entity.setFileName(fileName);
		entity.setFilePath(filePath);
		entity.setMessage(getString(R.string.valriren_im_msg_video));
		entity.setIsSending(11);
		entity.setMessageType(6);
		long id = ImClient.getInstance(this).getImMessageService()
				.saveChatMsg(this, ICallApplication.USERNAME, chatid, entity);

		entity.setId(String.valueOf(id));

		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();

		mListView.setSelection(mListView.getCount() - 1);

		if (currentChatType == CHAT_TYPE_FRIEND) {
			ImClient.getInstance(this).getImChatService()
					.sendFileMsg(filePath, fileName, chatid);
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			ImClient.getInstance(this).getImChatService()
					.sendGroupFile(filePath, fileName, chatid);
		}
	}

	/**
	 * Names the upload FIL_ plus a yyyyMMdd_HHmmss timestamp plus the file's own name, so a.pdf
	 * becomes FIL_<time>a.pdf. Message type 8 is one of the outgoing types updateSendPercent
	 * tracks.
	 */
	private void startSendFile(String filePath) {
		ChatMsgEntity entity = new ChatMsgEntity();
		String chatid = "";
		if (currentChatType == CHAT_TYPE_FRIEND) {
			chatid = friendsInfor.getUserId();
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			chatid = chatGroupEntity.getGroupId();
		}
		entity.setFromuid(chatid);
		entity.setToUid(IMGlobalEnv.FromUid);
		entity.setDate(MyDate.getDateEN());

		entity.setMsgType(false);

		String fileName = "FIL_"
				+ TimeUtils.getFormatTimetemp("yyyyMMdd_HHmmss")
				+ filePath.substring(filePath.lastIndexOf("/") + 1);
		entity.setFileName(fileName);
		entity.setFilePath(filePath);
		entity.setMessage(getString(R.string.valriren_im_msg_file));
		entity.setIsSending(11);
		entity.setMessageType(8);

		long id = ImClient.getInstance(this).getImMessageService()
				.saveChatMsg(this, ICallApplication.USERNAME, chatid, entity);

		entity.setId(String.valueOf(id));
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();

		mListView.setSelection(mListView.getCount() - 1);

		if (currentChatType == CHAT_TYPE_FRIEND) {
			ImClient.getInstance(this).getImChatService()
					.sendFileMsg(filePath, fileName, chatid);
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			ImClient.getInstance(this).getImChatService()
					.sendGroupFile(filePath, fileName, chatid);
		}
	}

	/**
	 * Queries the MediaStore Images DATA column for the picked uri and returns the first row,
	 * using the same column for videos. When the query returns no cursor, the uri's own path is
	 * returned, as for a file uri.
	 */
	private String getPathFromUri(Intent data) {
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else {
			return uri.getPath();
		}
	}

	/**
	 * Orders messages by date parsed with format, which initData must already have created. If
	 * either date fails to parse, the two compare as equal.
	 */
	class MyMessageSortComParator implements Comparator<ChatMsgEntity> {

		@Override
		public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
			int s = 0;
			try {
				long ldate = format.parse(lhs.getDate()).getTime();
				long rdate = format.parse(rhs.getDate()).getTime();
				if (ldate > rdate) {
					s = 1;
				} else if (ldate < rdate) {
					s = -1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return s;
		}

	}

	@Override
	public void onMessage(Map<String, String> messageMap) {
		String msgCmd = messageMap.get("cmd");
		System.out.println("MESSAGE=="+messageMap);
		if ("MESSAGE".equals(msgCmd)) {
			String message = messageMap.get("msg");
			String time = messageMap.get("time");
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setMessage(message);
			chatMsgEntity.setDate(time);

			chatMsgEntity.setMessageType(1);
			mDataArrays.add(chatMsgEntity);
			mAdapter.notifyDataSetChanged();

			mListView.smoothScrollToPosition(mDataArrays.size() - 1);
		}else if ("MSMESSAGE".equals(msgCmd)) {
			String message = messageMap.get("msg");
			String time = messageMap.get("time");
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setMessage(message);
			chatMsgEntity.setDate(time);

			chatMsgEntity.setMessageType(1);
			mDataArrays.add(chatMsgEntity);
			mAdapter.notifyDataSetChanged();

			mListView.smoothScrollToPosition(mDataArrays.size() - 1);
		}else if ("GET_OFFLINE_FILE".equals(msgCmd)) {

			String fileName = messageMap.get("filename");

			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			// The name prefix sets the type: image gives 3, VID_ gives 7, and FIL_ or any other
			// name gives 9, so VID_clip.mp4 gives 7. FILE_DOWNLOAD_OVER later finds the row by
			// this same file name.
			if (fileName.startsWith("image")) {
				chatMsgEntity.setMessageType(3);
			} else if (fileName.startsWith("VID_")) {
				chatMsgEntity.setMessageType(7);
			} else if (fileName.startsWith("FIL_")) {
				chatMsgEntity.setMessageType(9);
			} else {
				chatMsgEntity.setMessageType(9);
			}

			chatMsgEntity.setFileName(fileName);
			chatMsgEntity.setDate(messageMap.get("time"));

			if (currentChatType == CHAT_TYPE_GROUP) {
				// In a group chat the row also carries the sender's nickname.
				String name = messageMap.get("nickname");
				chatMsgEntity.setFromName(name);
			}

			mDataArrays.add(chatMsgEntity);
			mAdapter.notifyDataSetChanged();

			mListView.smoothScrollToPosition(mDataArrays.size() - 1);
		} else if ("IMAGE_SEND_PERCENT".equals(msgCmd)) {
			// sendPercent is parsed as an int, so a non-numeric value throws NumberFormatException
			// out of onMessage.
			int percent = Integer.parseInt(messageMap.get("sendPercent"));
			String fileName = messageMap.get("filename");

			updateSendPercent(fileName, percent);
		} else if ("FILE_DOWNLOAD_OVER".equals(msgCmd)) {
			String fileName = messageMap.get("filename");
			String filepath = messageMap.get("filepath");

			// Scans only rows between the first and last visible positions, and row i is child i -
			// startPos of the list view. A match updates the entity's path and sending state, and
			// the last visible match supplies the view. The holder cast follows the name prefix:
			// VID_ means video, image means image, and anything else means file.
			View view = null;
			int startPos = mListView.getFirstVisiblePosition();
			int endPos = mListView.getLastVisiblePosition();
			for (int i = startPos; i <= endPos; i++) {
				ChatMsgEntity entity = mDataArrays.get(i);
				if ((entity.getMessageType() == 3
						|| entity.getMessageType() == 9 || entity
						.getMessageType() == 7)
						&& fileName.equals(entity.getFileName())) {
					view = mListView.getChildAt(i - startPos);
					entity.setFilePath(filepath);
					entity.setIsSending(ChatMsgEntity.SENDINGOVER);
				}
			}

			if (view != null) {
				// Downloaded videos get a thumbnail and images a decoded bitmap; for other files
				// only the loading bar is hidden.
				if (fileName.startsWith("VID_")) {
					ChatMsgViewAdapter.ViewHolder_videoFrom holder = (ChatMsgViewAdapter.ViewHolder_videoFrom) view
							.getTag();
					holder.ll_loading.setVisibility(View.GONE);
					holder.iv_image.setImageBitmap(BitmapUtil.getVideoThumbnail(this, filepath));
				} else if (fileName.startsWith("image")) {
					ChatMsgViewAdapter.ViewHolder_imageFrom holder = (ChatMsgViewAdapter.ViewHolder_imageFrom) view
							.getTag();
					holder.ll_loading.setVisibility(View.GONE);
					holder.iv_image.setImageBitmap(BitmapUtil.picUtil(filepath));
				} else {
					ChatMsgViewAdapter.ViewHolder_fileFrom holder = (ChatMsgViewAdapter.ViewHolder_fileFrom) view
							.getTag();
					holder.ll_loading.setVisibility(View.GONE);
				}

				mAdapter.notifyDataSetChanged();
			}
		} else if ("VOICE_RECEIVE_OVER".equals(msgCmd)) {
			String filepath = messageMap.get("filepath");//Voice 录音处理

			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			// The row takes the local time now, not a time from the map.
			chatMsgEntity.setMessageType(5);
			chatMsgEntity.setFilePath(filepath);
			chatMsgEntity.setDate(MyDate.getDateEN());
			mDataArrays.add(chatMsgEntity);

			mAdapter.notifyDataSetChanged();

			mListView.smoothScrollToPosition(mDataArrays.size() - 1);
		} else if ("GROUP_MSG".equals(msgCmd)) {
			String message = messageMap.get("msg");
			String time = messageMap.get("time");
			String name = messageMap.get("username");

			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setMessage(message);
			chatMsgEntity.setFromName(name);
			chatMsgEntity.setDate(time);

			chatMsgEntity.setMessageType(1);
			mDataArrays.add(chatMsgEntity);
			mAdapter.notifyDataSetChanged();

			mListView.smoothScrollToPosition(mDataArrays.size() - 1);
		} else if (msgCmd.equals("SEARCH_FRIEND")) {
			System.out.println("!!!!!"+messageMap.get("xns"));
			if(!messageMap.containsKey("error")){
				List<FriendsInfor> friendsList = new ArrayList<FriendsInfor>();
				
				Iterator<Map.Entry<String, String>> iter = messageMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey().toString();
					System.out.println(key);
					if(key.contains("userid")){
						String val = entry.getValue().toString();
						System.out.println(val);
						String[] temp = val.split("\\|");
						
						FriendsInfor bean = new FriendsInfor();
						bean.setUserId(temp[0]);
						bean.setPhoneNumber(temp[1]);
						try {
							bean.setRealName(temp[2]);
							if (temp[3] != null) {//签名
								bean.setTheme(temp[3]);
							}if (temp[4] != null) {//地点
								bean.setProvince(temp[4]);
							}if (temp[5] != null) {//性别
								bean.setSex(temp[5]);
							}if (temp[6] != null) {//头像
								bean.setDownloadUrl(temp[6]);
							} else {
								bean.setDownloadUrl("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
						friendsList.add(bean);
					}
				}
				// userid becomes the server id of the result whose phone number equals this chat's
				// friendsInfor user id. With several matches the last one wins; with none, userid
				// keeps its previous value.
				for (int i = 0; i < friendsList.size(); i++) {
					if(friendsList.get(i).getPhoneNumber().equals(friendsInfor.getUserId()))
						userid = friendsList.get(i).getUserId();
				}
			}
		} 
	}

	/**
	 * Finds the visible outgoing row of type 8, 2 or 6 with this file name and updates its holder,
	 * chosen by name prefix. Below 100 it shows the percentage, so 45 shows "45%". At 100 or above
	 * it hides the progress bar, marks the entity SENDINGOVER and refreshes the list.
	 */
	private void updateSendPercent(String fileName, int percent) {
		int position = 0;
		View view = null;
		int startPos = mListView.getFirstVisiblePosition();
		int endPos = mListView.getLastVisiblePosition();
		for (int i = startPos; i <= endPos; i++) {
			ChatMsgEntity entity = mDataArrays.get(i);
			if ((entity.getMessageType() == 8
					|| entity.getMessageType() == 2 || entity.getMessageType() == 6)
					&& entity.getFileName().equals(fileName)) {
				view = mListView.getChildAt(i - startPos);
				position = i;
			}
		}

		if (view != null) {
			if (fileName.startsWith("VID_")) {
				ChatMsgViewAdapter.ViewHolder_videoTo holder = (ChatMsgViewAdapter.ViewHolder_videoTo) view
						.getTag();
				if (percent >= 100) {
					holder.ll_sending.setVisibility(View.GONE);
					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mListView.getAdapter().getItem(position);
					chatMsgEntity.setIsSending(ChatMsgEntity.SENDINGOVER);
					mAdapter.notifyDataSetChanged();
				} else if (percent < 100) {
					if (view != null) {
						holder.ll_sending.setVisibility(View.VISIBLE);
						holder.tv_sendPercent.setText(percent + "%");
					}
				}
			} else if (fileName.startsWith("image")) {
				ChatMsgViewAdapter.ViewHolder_imageTo holder = (ChatMsgViewAdapter.ViewHolder_imageTo) view
						.getTag();
				if (percent >= 100) {
					holder.ll_sending.setVisibility(View.GONE);
					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mListView.getAdapter().getItem(position);
					chatMsgEntity.setIsSending(ChatMsgEntity.SENDINGOVER);
					mAdapter.notifyDataSetChanged();
				} else if (percent < 100) {
					holder.ll_sending.setVisibility(View.VISIBLE);
					holder.tv_sendPercent.setText(percent + "%");
				}
			} else {
				ChatMsgViewAdapter.ViewHolder_fileTo holder = (ChatMsgViewAdapter.ViewHolder_fileTo) view
						.getTag();
				if (percent >= 100) {
					holder.ll_sending.setVisibility(View.GONE);

					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mListView
							.getAdapter().getItem(position);
					chatMsgEntity
							.setIsSending(ChatMsgEntity.SENDINGOVER);

					mAdapter.notifyDataSetChanged();
				} else if (percent < 100) {
					holder.ll_sending.setVisibility(View.VISIBLE);
					holder.tv_sendPercent.setText(percent + "%");

					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mListView
							.getAdapter().getItem(position);
					chatMsgEntity
							.setIsSending(ChatMsgEntity.SENDINGOVER);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		AppDialog dialog = new AppDialog(MessageIntoActivity.this);
		dialog.setTitleImg(R.drawable.dialog_warning);
		if (currentChatType == CHAT_TYPE_FRIEND) {
			if (friendsInfor.getRealName() != null && !"".equals(friendsInfor.getRealName())) {
				dialog.setTitleStr(friendsInfor.getRealName());
			} else if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				dialog.setTitleStr(friendsInfor.getPhoneNumber());
			}  else {
				dialog.setTitleStr("未知"+ friendsInfor.getUserId());
			}
		} else if (currentChatType == CHAT_TYPE_GROUP) {
			dialog.setTitleStr(chatGroupEntity.getGroupName());
		}else if (currentChatType == CHAT_TYPE_STRANGER) {
			if (friendsInfor.getRealName() != null && !"".equals(friendsInfor.getRealName())) {
				dialog.setTitleStr(friendsInfor.getRealName());
			} else if (friendsInfor.getPhoneNumber() != null && !"".equals(friendsInfor.getPhoneNumber())) {
				dialog.setTitleStr(friendsInfor.getPhoneNumber());
			}  else {
				dialog.setTitleStr("未知"+ friendsInfor.getUserId());
			}
		}
		dialog.setContent(initDialogView(dialog,position));
		dialog.show();
		return true;
	}
	
	/**
	 * The delete button removes the row at the long-pressed position from the list, then deletes
	 * the stored message with that entity's id under the current peer or group. The position is
	 * captured when the dialog is built and read when the button is tapped.
	 */
	private View initDialogView(final AppDialog dialog, final int position) {
		View view = View.inflate(this, R.layout.msg_delete_clk_dialog, null);
		Button bn_deletemsg = (Button) view.findViewById(R.id.bn_deletemsg);
		bn_deletemsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				ChatMsgEntity chatMsgEntity = mDataArrays.get(position);
				mDataArrays.remove(chatMsgEntity);
				mAdapter.notifyDataSetChanged();
				
				if (currentChatType == CHAT_TYPE_FRIEND) {
					ImClient
					.getInstance(MessageIntoActivity.this)
					.getImMessageService()
					.deleteChatMsg(ICallApplication.USERNAME,
							friendsInfor.getUserId(),
							chatMsgEntity.getId());
				} else if (currentChatType == CHAT_TYPE_GROUP) {
					ImClient
					.getInstance(MessageIntoActivity.this)
					.getImMessageService()
					.deleteChatMsg(ICallApplication.USERNAME,
							chatGroupEntity.getGroupId(),
							chatMsgEntity.getId());
				} else if (currentChatType == CHAT_TYPE_STRANGER) {
					ImClient
					.getInstance(MessageIntoActivity.this)
					.getImMessageService()
					.deleteChatMsg(ICallApplication.USERNAME,
							friendsInfor.getUserId(),
							chatMsgEntity.getId());
				}
			}
		});
		return view;
	}

	/**
	 * Offers the same camera and album actions as the ll_photo and ll_sendpic entries, as a
	 * two-item list.
	 */
	private void showSendPicChooseDialog() {
		String[] items = new String[] { "拍照", "从相册选择" };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent1 = new Intent();
							intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							tempChatSendFilePath = ImStorageService
									.getInstance(MessageIntoActivity.this)
									.getSDRootFolder()
									+ "image"
									+ System.currentTimeMillis() + ".jpg";
							intent1.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.parse("file://" + tempChatSendFilePath));
							startActivityForResult(intent1,
									CHAT_GET_IMAGE_CAMERA);
							break;
						case 1:
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent,
									CHAT_GET_IMAGE_ALBUM);
							break;
						}
					}
				}).create().show();
	}
	
	/**
	 * Turns each text code into an img tag that names its drawable by index, padded to three
	 * digits: index 5 gives f_static_005 and index 35 gives f_static_035. This covers all 64
	 * indexes. Codes are replaced in array order, and null is returned unchanged.
	 */
	public String replace(String msg) {
		if (null != msg) {
			String msgTemp = msg;
			for (int i = 0; i < imageMsg.length; i++) {
				if (i < 10) {
					msgTemp = msgTemp.replace(imageMsg[i], "<img src='f_static_00" + i + "'>");
				} else {
					msgTemp = msgTemp.replace(imageMsg[i], "<img src='f_static_0" + i + "'>");
				}
			} msg = msgTemp;
		} return msg;
	}
	
	/**
	 * Shows one ImageView for each drawable id. getItem and getItemId return the position, which
	 * the grid listener passes on to getface.
	 */
	class EmotionGridAdapter extends BaseAdapter {
		private int[] resIds;

		public EmotionGridAdapter(int[] resIds) {
			this.resIds = resIds;
		}

		@Override
		public int getCount() {
			return resIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(MessageIntoActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(resIds[position]);
			return imageView;
		}
	}
	
	/**
	 * Builds both emotion pages in the constructor, each a grid over imageIdP1 or imageIdP2 whose
	 * taps call getface. instantiateItem and destroyItem add and remove these same cached views,
	 * and isViewFromObject uses the view itself as the page key.
	 */
	class EmotionPageViewAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();

		public EmotionPageViewAdapter(Activity context) {
			View view1 = LayoutInflater.from(context).inflate(
					R.layout.im_messageinto_emotion, null, true);
			GridView EmotionGridView1 = (GridView) view1
					.findViewById(R.id.gridView_emotion);
			EmotionGridView1
					.setOnItemClickListener(new GridView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// getface chooses the page from currentPage, not from which grid was
							// tapped; EmotionPageListener keeps the two in step.
							getface(position);
						}
					});
			EmotionGridView1.setAdapter(new EmotionGridAdapter(imageIdP1));
			views.add(view1);

			View view2 = LayoutInflater.from(context).inflate(
					R.layout.im_messageinto_emotion, null, true);
			GridView EmotionGridView2 = (GridView) view2
					.findViewById(R.id.gridView_emotion);
			EmotionGridView2
					.setOnItemClickListener(new GridView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							getface(position);
						}
					});
			EmotionGridView2.setAdapter(new EmotionGridAdapter(imageIdP2));
			views.add(view2);

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * Only page selection is handled: it stores the page index for getface and highlights the
	 * matching dot.
	 */
	class EmotionPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			for (int index = 0; index < dots.size(); index++) {
				if (arg0 == index) {
					dots.get(index).setBackgroundResource(
							R.drawable.shape_corner_press);
				} else {
					dots.get(index).setBackgroundResource(
							R.drawable.shape_corner_nor);
				}
			}
		}
	}
	
	/**
	 * Shows the send button when the trimmed input is non-empty and the voice button otherwise, so
	 * input of only spaces counts as empty. initView attaches it only for friend and group chats.
	 */
	class MyInputNumTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		};

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = mEditTextContent.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				
				//语音按钮与发送按钮切换
				yuyin.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.GONE);
			} else {
				//语音按钮与发送按钮切换
				yuyin.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Name and path of the latest recording, taken from the recorder when it is created and passed
	 * to sendVoice after a release.
	 */
	private String mp3Name;
	private String mp3Path;
	
	private boolean moreMenuClosed = true;//更多dialog的标识
	private boolean emotionMenuClosed = true;//表情dialog的标识
	/**
	 * False until the first recording starts on this screen; after that, each new recording first
	 * cleans the recorder's files.
	 */
	private boolean canClean = false;
	/**
	 * Current recorder, null between recordings. It is created on press, closed and nulled by
	 * either stop path, and read by the timing thread for the level.
	 */
	AudioRecorder2Mp3Util util=null;
	/**
	 * Places recordings under icalldate/sendAudio in external storage, so getMp3Path("1.mp3") ends
	 * in /icalldate/sendAudio/1.mp3.
	 */
	private  String getMp3Path(String fileName) {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/icalldate/sendAudio/"+ fileName;
    }
	/**
	 * Server user id found through SEARCH_FRIEND. It stays empty until a reply matches, and the
	 * add and block actions check for that.
	 */
	private String userid = "";
	/**
	 * True unless this is a stranger chat not matched to an online friend; it is passed to
	 * FriendSettingsActivity.
	 */
	private boolean isFriend = true;
	
}
