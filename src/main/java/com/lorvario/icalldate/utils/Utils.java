/*
 * Stateless helpers that the screens share. They compute calendar fields for a month or day some
 * offset from today and parse and format dates, numbers and call lengths. They show head pictures
 * through Universal Image Loader or the local file, clean up phone numbers and read preferences
 * and package data. They also place a SIP video call through the doubango engine. Each call reads
 * the clock or the system services afresh, so nothing is kept between calls.
 */
package com.lorvario.icalldate.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valriren.smartphone.Engine;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/** Static helpers the screens share: dates, numbers, images, the phone. */
public class Utils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; that field runs from Sunday at 1 to Saturday at
	 * 7, so the first entry is Sunday.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static Calendar monthsFromNow(int offset) {
		Calendar c = Calendar.getInstance();
		// The day is pinned to the 1st, so add moves only the month and the year. For example,
		// offset -1 in January gives December of the year before.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return c;
	}

	private static Calendar daysFromNow(int offset) {
		Calendar c = Calendar.getInstance();
		// Adding days rolls the month and the year over as needed: 31 December plus 1 gives 1
		// January of the next year.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/** Year of the month that is offset months from this one. */
	public static String getYear(int offset) {
		return String.valueOf(monthsFromNow(offset).get(Calendar.YEAR));
	}

	public static String getYear() {
		return getYear(0);
	}

	/** Month (1-12, not padded) of the month that is offset months from this one. */
	public static String getMounth(int offset) {
		return String.valueOf(monthsFromNow(offset).get(Calendar.MONTH) + 1);
	}

	public static String getMonth() {
		return getMounth(0);
	}

	/** Last day of the month that is offset months from this one. */
	public static String getEndDay(int offset) {
		// getActualMaximum counts leap years, so it gives 29 for February 2016 and 28 for February
		// 2015.
		return String.valueOf(monthsFromNow(offset).getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public static String getYear2(int dayOffset) {
		return String.valueOf(daysFromNow(dayOffset).get(Calendar.YEAR));
	}

	public static String getMounth2(int dayOffset) {
		return String.valueOf(daysFromNow(dayOffset).get(Calendar.MONTH) + 1);
	}

	public static String getDay(int dayOffset) {
		return String.valueOf(daysFromNow(dayOffset).get(Calendar.DAY_OF_MONTH));
	}

	public static String getWeek(int dayOffset) {
		// The day of week of the shifted day picks the name; a Monday has DAY_OF_WEEK 2 and so
		// gives index 1.
		return WEEK[daysFromNow(dayOffset).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Millis of a date written as "2015年3月9日9时30分"; 0 when it can't be read. */
	public static long getTime(String date) {
		try {
			// Single-letter pattern fields accept one or two digits, so both 3月 and 03月 parse. The
			// time zone is the device's default.
			return new SimpleDateFormat("yyyy年M月d日H时m分", Locale.CHINA).parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** A distance in km with two decimals. */
	public static String getDistance(double km) {
		return Retain2Decimal(km);
	}

	public static String Retain2Decimal(double value) {
		// new BigDecimal(double) takes the exact binary value before rounding. 1.005 is stored
		// slightly below its decimal value, so it gives 1.00, and 3 gives 3.00 because toString
		// keeps trailing zeros.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** A call's length in seconds as mm:ss, or HH:mm:ss from an hour on. */
	public static String formatSeconds(long seconds) {
		// Splits the seconds into whole hours, the minutes left over and the seconds left over.
		// 3725 gives 1, 2 and 5 and prints 01:02:05; 125 prints 02:05 with no hour field.
		long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static void displayImage(ImageView view, String url) {
		// The default head shows while loading, for a null or empty url, and on failure. Results
		// are cached in memory and on disk, so a repeated url can be served from the caches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headpic_call)
				.showImageForEmptyUri(R.drawable.headpic_call)
				.showImageOnFail(R.drawable.headpic_call)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/** Shows the signed-in user's own picture, saved at sign-in, or the default head. */
	public static void displayLocalImg(ImageView view) {
		File file = new File(Environment.getExternalStorageDirectory() + "/icalldate/headpic/"
				+ ICallApplication.USERNAME + "/headpic.jpg");
		// The file is decoded through ImageUtil.getBitmap, so a large picture is scaled down
		// before it is shown.
		if (file.exists()) {
			view.setImageBitmap(ImageUtil.getBitmap(file.getPath()));
		} else {
			view.setImageResource(R.drawable.headpic_call);
		}
	}

	/** The text between &lt;tag&gt; and &lt;/tag&gt;, or "" when the tag is absent. */
	public static String getXmlContent(String xml, String tag) {
		if (xml == null) {
			return "";
		}
		// Uses the first opening tag and the first closing tag. For "<code>123</code>" with tag
		// code, start is 0 and the text begins at 0 + 4 + 2 = 6, giving 123. A closing tag ahead
		// of the opening tag also gives an empty string.
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start) {
			return "";
		}
		return xml.substring(start + tag.length() + 2, end);
	}

	/** The bare national number: no spaces or dashes, no +86 or 86 in front. */
	public static String formatTelNum(String number) {
		if (number == null) {
			return "";
		}
		// Spaces and dashes are removed first, so the prefix checks see only digits: "+86
		// 138-1234-5678" becomes "13812345678".
		String n = number.replace(" ", "").replace("-", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("86") && n.length() > 11) {
			n = n.substring(2);
		}
		return n;
	}

	public static boolean isXiaoMi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Keeps the account last signed in by hand, for the next start. */
	public static void saveLoginInfo(Context context, String username, String password) {
		// Each key gets its own synchronous commit, so both are on disk before the method returns.
		SharedPreferenceUtil.getInstance(context).putString("login_username", username, true);
		SharedPreferenceUtil.getInstance(context).putString("login_password", password, true);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** A skin picture: &lt;storage&gt;/icall/skin/&lt;skin&gt;/&lt;fileName&gt;. */
	public static Drawable getDrawable(String fileName, int skin) {
		// The folder here is icall, not the icalldate folder used for head pictures.
		// createFromPath returns null when the file can't be decoded.
		return Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/icall/skin/" + skin + "/" + fileName);
	}

	/**
	 * Vibrates for 200 ms, which needs the VIBRATE permission.
	 */
	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline, and so does a network
		// that exists but is not yet connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Adds the contact that names the voice-code call, so that its ring shows who calls. */
	public static void AddContacts(Context context) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A raw contact with no account is inserted first. The two data rows after it point back
		// to it through back reference 0, the index of that first operation, so all three are
		// applied as one batch.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "呼我语音验证码来电").build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "13000000000").build());
		try {
			// Any failure, including a missing contacts permission, is only logged.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A video call to number ("86" + phone) over SIP, as an audio and video session of the engine;
	 * name is shown while it is placed. Without SIP registration nothing is placed.
	 */
	public static void makeVideoCall(Context context, String number, String phone, String name) {
		if (!Engine.getInstance().getSipService().isRegistered()) {
			Toast.makeText(context, "服务器未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// The SIP URI is built from the number and the configured P-CSCF host: number n and host h
		// give sip:n@h. An unset host leaves nothing after the @.
		String host = Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "");
		NgnAVSession.createOutgoingSession(NgnMediaType.AudioVideo).makeCall("sip:" + number + "@" + host);
		// The toast names the contact, or shows phone when name is null or empty.
		Toast.makeText(context, "正在视频呼叫 " + (name == null || name.length() == 0 ? phone : name), Toast.LENGTH_SHORT).show();
	}
}
