/*
 * Sets up the app process and holds its shared static state: on startup it creates working folders
 * on external storage, starts watching the system contacts, and configures the image loader
 * singleton. The many public static fields act as globals for other classes. They include request
 * ID codes, login values, call-log and contact caches, the list of open activities, media paths
 * and a five-thread pool. None of these fields is final apart from the two constants, so any class
 * can read or overwrite them. isContactChange is set only by the contacts observer here, and is
 * never cleared in this class.
 */
package com.lorvario.icalldate;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorvario.icalldate.utils.bean.ContactCallBean;
import com.valriren.smartphone.NgnApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Because it is the process-wide Application object, the static state below lasts as long as the
 * process, not as long as any single screen.
 */
public class ICallApplication extends NgnApplication{
	public static final String ADSLOADED = "ads.has.loaded.finish";

	/*
	 * The number of request ID
	 * 请求的编号
	 */
	public static int LOGIN = 1, REGISTER = 2, CODE = 3,
			ONE_KEY_REGISTER = 4,FIND_PASSWORD = 5,CHANGE_PASSWORD = 6,
			IS_REGISTER = 7;
	/*
	 * user Info module the number of request ID
	 * 个人信息模块的请求编号
	 */
	public static int UPLOAD_CONTACT = 1, MODIFY_INFO = 2, QUERY_INFO = 10,
			GET_TAOCAN = 11, ZHIFUBAO = 12,
			RECHARGE_INFO = 13, RECHARGE_RECORDS = 15,GET_INVITE_MSG=14,INVITE_CALL_BACK=68,
			RECHARGE_Ads = 16;
	/*
	 * Multiple call module the number of ID request
	 * 多方通话模块的请求编号
	 */
	public static int MUTIL_CALL = 3, MUTIL_CALL_START = 4, MUTIL_CALL_STOP = 5, MUTIL_CALL_ADD=9,
			MUTIL_CALL_QUERY = 6, MUTIL_CALL_MODIFY = 7,MUTIL_CALL_GLOBAL=37,MUTIL_CALL_RECORDS=17,
			RECHARGE_HUIFUBAO = 18;

	/**
	 * The request groups above reuse the same numbers, so an ID does not identify a request
	 * without its group: UPLOAD_CONTACT and LOGIN are both 1, and MUTIL_CALL and CODE are both 3.
	 */
	public static int ABOUT_APP = 19,GET_AREA=20,GET_USER_STATE=21;

	public static int GET_REGISTER_USER=22;

	public static int GET_APPROACH_INFO=23;

	public static int DO_NOT_DISTURB=24;

	public static int GET_ONE_STRANGER = 25,GET_ONLINE_STATE = 26;
	public static int ONLINE_UPDATE = 27;
	public static int FEED_BACK = 28;
	public static int ACCOUNT_BANLANCE = 29;
	public static int GET_SHARE_CONTENT = 30;
	public static int MODIFY_PWD = 31;
	public static int GET_CALLLOG = 36;
	
	public static int CARD_RECHARGE = 39;

	public static int SHARE_CALLBACK = 41;

	public static int GET_COST_DETAILS = 42;

	public static int AUTO_SHOW_CONTENT = 43;

	public static int ABOUT_US = 44;

	public static int HELP_CENTER = 45;

	public static int IS_REMIND = 46;

	public static int BIND_ACCOUNT = 47;

	public static int MY_MESSAGE = 48;

	public static int AUTO_CODE = 49;

	public static int MUTIL_CALL_RECORDINGS = 50;

	public static int GET_SKIN_LIST = 51;

	public static int UNZIP_SUCCESS = 52;

	public static int CALL_BACK = 53;

	public static int GET_CITY = 54;

	public static int FEED_BACK_TRIP = 55;

	public static int MODIFY_INFO_TRIP = 56;

	public static int POST_TRIP = 57;

	public static int GET_CITY_POST = 58;

	public static int GET_POST_NUMBER = 59;

	public static int QUERY_POST = 60;

	public static int GET_TRIP_ADS = 61;

	public static int APPLY_FOR_PEERS = 62;

	public static int CANCEL_PEERS = 63;

	public static int QUERY_PEERS = 64;

	public static int ASK_THE_FELLOW = 65;

	public static int TRAVEL_UPDATE = 66;

	public static int GET_KEFU = 67;

	public static int POST_DATE = 69;

	public static int GET_CITY_LIST = 70;

	public static int POST_DATE_TRAVEL = 71;

	public static int GET_DATE_INFO = 73;

	public static int FILTER_DATE_INFO = 74;

	public static int GET_JUMP_URL = 75;

	public static int GET_MY_DATE = 76;

	public static int DELETE_MY_DATE = 77;

	public static int STOP_MY_DATE = 78;

	public static int GET_BROWSER_INFO = 79;

	public static int GET_COMMENT_INFO = 80;

	public static int GET_SIGN_UP_INFO = 81;

	public static int SEND_COMMENT = 82;

	public static int BROWSER_INCREASE = 83;

	public static int SIGN_UP = 84;

	public static int CANCEL_SIGN_UP = 85;

	public static int QUERY_DATE_INFO = 86;

	//是否为通话管家登陆	0：标识为通话管家登陆	1：标识为通行证登陆
	public static String type = "0";

	/*
	 * 用户编号
	 */
	public static String userId = "0";
	
	/*
	 * 通道编号
	 */
	public static String channelId = "0";

	/*
	 * 用户名
	 */
	public static String USERNAME = "";
	/*
	 * 密码
	 */
	public static String PASSWORD = "";

	public static final int NotificationCode = 148;

	//用于判断是自动登陆还是手动点击登陆
	public static boolean Flag = true;

	/**
	 * Call-log entries are held as a list of inner lists. The field is static, so whatever is
	 * stored here is shared by every screen.
	 */
	public static List<List<ContactCallBean>> mCallLoglist = new ArrayList<List<ContactCallBean>>();
	/*
	 * 格式化后的联系人信息
	 */
	public static Map<String, String> CONTACTS = new HashMap<String, String>();

	public static boolean isCalllogResume = true;

	public static boolean isFirst = true;
	
	/**
	 * mObserver sets this to true on any change under the contacts URI, and nothing in this class
	 * sets it back to false.
	 */
	public static boolean isContactChange = false;
	/*
	 * 活动集合
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	
	/*
	 * 当前多方通话编号
	 */
	public static String MutilCallID = "";

	/*
	 * 多方通话界面是否被改变
	 */
	public static boolean isChanged = false;
	/*
	 * 多方通话界面是否被删除
	 */
	public static int isDeleted = 0;

	//--------------地图
	public static String mapX = "31.568981";
	public static String mapY = "120.332240";
	public static String address = "";


	//--------------图片路径
	/*
	 * 图片路径
	 */
	//拍照
	public static String tempPath=Environment.getExternalStorageDirectory().getPath()+"/icalldate/temp/";
	//录像
	public static String videoPath = Environment.getExternalStorageDirectory().getPath()+"/icalldate/video/";
	//图片
	public static String picPath = Environment.getExternalStorageDirectory().getPath()+"/icalldate/pic";

	//是否开启声音或者震动
	public static boolean IsVoiceOn = true;
	public static boolean IsVibrateOn = true;

	//线程池
	public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

	/**
	 * super.onCreate() runs first so the base application is initialised before the folders, the
	 * observer and the image loader are set up.
	 */
	public void onCreate(){
		super.onCreate();
		// The three paths are read from Environment when the class loads, not here. Only the temp,
		// video and sendAudio folders are created in this method; picPath is not.
		File f = new File(tempPath);
		File f1 = new File(videoPath);
		// mkdirs also creates the parent icalldate folder if it is missing, so no separate call is
		// needed for it. The result of each mkdirs call is ignored.
		File f2 = new File(Environment.getExternalStorageDirectory().getPath()+"/icalldate/sendAudio/");
		if(!f2.exists()){
			System.out.println("f2 create");
			f2.mkdirs();
		}
		if (!f.exists()) {
			System.out.println("f create");
			f.mkdirs();
		}
		if(!f1.exists()){
			f1.mkdirs();
		}
		//内容改变
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
		// This runs last. ImageLoader.getInstance() has to be initialised before any image is
		// displayed.
		initImageLoader();
	}

	/*
	 * 监听联系人
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		// The observer's Handler is built with no Looper, so it uses the Looper of the thread that
		// created the Application, normally the main thread. onChange is therefore delivered
		// there, and it only flips a flag.
		@Override
		public void onChange(boolean selfChange) {
			Log.i("GYCallListenService", "Catact");
			isContactChange = true;
		}
	};

	/**
	 * This builds a single configuration and initialises the global ImageLoader with it. Calling
	 * it again would try to re-initialise the singleton.
	 */
	private void initImageLoader() {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
		// These are the sizes the builder uses. Images are decoded to at most 480x800 and saved to
		// disk as JPEG at quality 75. The memory cache is 2*1024*1024 = 2,097,152 bytes and evicts
		// by usage frequency. The disk cache under cacheDir is 50*1024*1024 = 52,428,800 bytes.
		// Three loader threads run at Thread.NORM_PRIORITY - 2 = 3. LIFO order serves the newest
		// requests first. The connect timeout is 5000 ms and the read timeout is 30000 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
