/*
 * A random-match screen: a start button plays a media service and spinning ring while one stranger
 * is requested from the server, then the reply is revealed as a profile card after a 4-second
 * delay. The button's own text is the state machine: "开始" starts a search, "取消" cancels it, and
 * "抢陌" opens the calling screen for the matched stranger. An online match gets a 5-second
 * countdown that restarts the search when it ends, while an offline match gets a dialog to call or
 * search again. A shared-preference stop flag, set on cancel and cleared on start, is re-read when
 * a reply arrives so that a late reply is ignored.
 */
package com.lorvario.icalldate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.approach.ApproachCallingActivity;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.MediaService;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.ApproachDialog;
import com.lorvario.icalldate.view.dialog.SelectDialog;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Server replies arrive through the handler field, countdown ticks through mhandler, and the
 * delayed reveal through timeHandler; all three are cleared on cancel or destroy.
 */
public class ApproachedFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and reused across view re-creation, so the view state and listeners survive
	 * tab switches.
	 */
	private View rootView;
	private LinearLayout ll_select;
	private TextView tv_number, tv_time, tv_prop;
	private ImageView img_circle, img_default, img_sex;
	private Button btn_start;
	private CircularImage img_head;
	private LinearLayout ll_content, ll_info, ll_age;
	private GifImageView gif_img;
	private RelativeLayout rl_approach;
	/**
	 * Created fresh by each decrease call; older instances are cancelled before a new search or
	 * call.
	 */
	private Timer timer;
	/**
	 * Tick counter read and changed from the Timer thread; its current value becomes the message
	 * code sent to mhandler.
	 */
	private int jishi = 5;
	private TextView tv_name, tv_age, tv_area, tv_theme;
	/**
	 * Last matched stranger, filled from the reply's value object and passed as extras to the
	 * calling activity.
	 */
	private String nickName, age, sex, headImg, region, sign, phoneNumber;
	/**
	 * False while the 5-second countdown runs, which makes mhandler show each tick in tv_time.
	 */
	private boolean increase = true;
	private boolean isStop = false;
	/**
	 * Null until a match is received; holds the 4-second reveal runnable so cancel and onDestroy
	 * can drop it.
	 */
	private Handler timeHandler;
	private Intent mediaIntent;
	private ApproachDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews runs only on the first creation; later calls reuse the same views and
		// listeners.
		if (rootView == null) {
			System.out.println("onCreateView");
			rootView = inflater.inflate(R.layout.activity_approach, null);
			initViews(rootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Also builds the media service intent used by every start and stop below, and fills the
	 * counters from cached preferences, falling back to "1234" and "1.7:1" when no server reply
	 * has been stored yet.
	 */
	private void initViews(View v) {
		mediaIntent = new Intent(getActivity(), MediaService.class);
		ll_select = (LinearLayout) v.findViewById(R.id.ll_select);
		ll_select.setOnClickListener(this);
		img_circle = (ImageView) v.findViewById(R.id.img_circle);
		tv_number = (TextView) v.findViewById(R.id.tv_number);
		tv_prop = (TextView) v.findViewById(R.id.tv_prop);
		tv_number.setText(SharedPreferenceUtil.getInstance(getActivity()).getString("icall_totalNum", "1234") + "人在随机呼");
		tv_prop.setText("男女比例 " + SharedPreferenceUtil.getInstance(getActivity()).getString("icall_proportion", "1.7:1"));
		btn_start = (Button) v.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		img_head = (CircularImage) v.findViewById(R.id.img_head);
		img_default = (ImageView) v.findViewById(R.id.img_default);
		ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
		ll_info = (LinearLayout) v.findViewById(R.id.ll_info);
		ll_age = (LinearLayout) v.findViewById(R.id.ll_age);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_age = (TextView) v.findViewById(R.id.tv_age);
		tv_area = (TextView) v.findViewById(R.id.tv_area);
		tv_theme = (TextView) v.findViewById(R.id.tv_theme);
		img_sex = (ImageView) v.findViewById(R.id.img_sex);
		tv_time = (TextView) v.findViewById(R.id.tv_time);
		gif_img = (GifImageView) v.findViewById(R.id.gif_img);
		rl_approach = (RelativeLayout) v.findViewById(R.id.rl_approach);
	}

	/**
	 * Loads the given animation resource onto the ring image; the linear interpolator keeps the
	 * spin at a constant speed instead of easing in and out.
	 */
	private void rotation(int anim) {
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			img_circle.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select:
			SelectDialog selDialog = new SelectDialog(getActivity());
			selDialog.show();
			break;

		case R.id.btn_start:
			// Cancel path: stops the sound and the pending reveal, then restores the idle layout.
			if (btn_start.getText().toString().equals("取消")) {
				getActivity().stopService(mediaIntent);
				gif_img.setVisibility(View.GONE);
				if (timeHandler != null) {
					// Without this, a reveal queued before cancel would still show a stranger card
					// 4 seconds later.
					timeHandler.removeCallbacksAndMessages(null);
					timeHandler = null;
				}
				// A reply already in flight re-reads this flag in the handler and is dropped, so
				// cancel takes effect even after the request was sent.
				SharedPreferenceUtil.getInstance(getActivity()).putBoolean("icall_approach_isStop", true, true);
				MainActivity.fragmentTabHost.setVisibility(View.VISIBLE);
				ll_select.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.GONE);
				// timer is null if no online match was ever revealed.
				if (timer != null) {
					timer.cancel();
				}
				img_circle.clearAnimation();
				img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle);
				img_default.setVisibility(View.VISIBLE);
				ll_info.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.GONE);
				ll_age.setVisibility(View.GONE);
				btn_start.setText("开始");
				tv_number.setText(SharedPreferenceUtil.getInstance(getActivity()).getString("icall_totalNum", "1234") + "人在随机呼");
				tv_prop.setText("男女比例 " + SharedPreferenceUtil.getInstance(getActivity()).getString("icall_proportion", "1.7:1"));
			} else if (btn_start.getText().toString().equals("开始")) {
				gif_img.setVisibility(View.VISIBLE);
				getActivity().startService(mediaIntent);
				SharedPreferenceUtil.getInstance(getActivity()).putBoolean("icall_approach_isStop", false, true);
				// The tab bar stays hidden for the whole search and is shown again only by cancel.
				MainActivity.fragmentTabHost.setVisibility(View.GONE);
				ll_select.setVisibility(View.GONE);
				btn_start.setText("取消");
				img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle2);
				rotation(R.anim.rotation);
				getOneStranger();
				tv_number.setText("请稍后,正在为您匹配");
				tv_prop.setText(SharedPreferenceUtil.getInstance(getActivity()).getString("icall_totalNum", "1234") + "人在随机呼  " + "男女比例 "
						+ SharedPreferenceUtil.getInstance(getActivity()).getString("icall_proportion", "1.7:1"));
			} else if (btn_start.getText().toString().equals("抢陌")) {
				if (timer != null) {
					timer.cancel();
				}
				if (timeHandler != null) {
					timeHandler.removeCallbacksAndMessages(null);
					timeHandler = null;
				}
				Intent intent = new Intent(getActivity(), ApproachCallingActivity.class);
				intent.putExtra("name", nickName);
				intent.putExtra("sex", sex);
				intent.putExtra("age", age);
				intent.putExtra("headImg", headImg);
				intent.putExtra("region", region);
				intent.putExtra("sign", sign);
				intent.putExtra("phonenumber", phoneNumber);
				// Request code 100; onActivityResult ignores it and reacts only to result code 30.
				startActivityForResult(intent, 100);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Preference values are stored as indices and sent one higher: a stored age index 0 becomes
	 * "1", and a missing key (-1) becomes "0". The sex default is 2 and the user's own number is
	 * prefixed with "86". The reply comes back on handler as GET_ONE_STRANGER.
	 */
	private void getOneStranger() {
		String sex = String.valueOf(SharedPreferenceUtil.getInstance(getActivity()).getInt("icall_sex", 2));
		String age = String.valueOf(SharedPreferenceUtil.getInstance(getActivity()).getInt("icall_ages", -1) + 1);
		String distance = String.valueOf(SharedPreferenceUtil.getInstance(getActivity()).getInt("icall_distances", -1) + 1);
		String longitude = ICallApplication.mapX;
		String latitude = ICallApplication.mapY;
		HttpRequestUtil.GetOneStranger(getActivity(), sex, age, distance, "86" + ICallApplication.USERNAME, longitude, latitude, handler);
	}

	/**
	 * This handler overrides dispatchMessage, so it sees every message directly. Runnables posted
	 * to it would not run. A reply that comes back after the fragment has left its activity is
	 * dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Reply to the counters request made in onResume; on success the values are cached so
			// later idle screens show them.
			if (msg.what == ICallApplication.GET_APPROACH_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					// errcode is compared as a string, so a numeric 0 in the JSON is read as "0"
					// by getString.
					if (errorCode.equals("0")) {
						String totalNumber = js.getJSONObject("value").getString("totalNum");
						String proportion = js.getJSONObject("value").getString("proportion");
						tv_number.setText(totalNumber + "人在随机呼");
						tv_prop.setText("男女比例 " + proportion);
						SharedPreferenceUtil.getInstance(getActivity()).putString("icall_totalNum", totalNumber, true);
						SharedPreferenceUtil.getInstance(getActivity()).putString("icall_proportion", proportion, true);
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == ICallApplication.GET_ONE_STRANGER) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String errmsg = js.getString("errmsg");
					// Read at reply time, not request time, because the user may have pressed
					// cancel while the request was in flight.
					isStop = SharedPreferenceUtil.getInstance(getActivity()).getBoolean("icall_approach_isStop", false);
					if (errorCode.equals("0") && !isStop) {
						String isOnline = js.getJSONObject("value").getString("isonline");
						// Matched with contains, so a value holding both digits, such as "10",
						// takes this online branch.
						if (isOnline.contains("1")) {
							sex = js.getJSONObject("value").getString("sex");
							age = js.getJSONObject("value").getString("age");
							headImg = js.getJSONObject("value").getString("headImg");
							region = js.getJSONObject("value").getString("region");
							nickName = js.getJSONObject("value").getString("nickName");
							sign = js.getJSONObject("value").getString("sign");
							phoneNumber = js.getJSONObject("value").getString("account");
							tv_number.setText("人来了,正在连接中...");
							timeHandler = new Handler();
							// After 4000 ms the ring stops, the card is shown, the button becomes
							// "抢陌" and a 5-second countdown starts; if the countdown ends
							// untouched, mhandler searches again.
							timeHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									getActivity().stopService(mediaIntent);
									gif_img.setVisibility(View.GONE);
									img_default.setVisibility(View.GONE);
									img_circle.clearAnimation();
									img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle);
									ll_info.setVisibility(View.GONE);
									ll_content.setVisibility(View.VISIBLE);
									ll_age.setVisibility(View.VISIBLE);
									btn_start.setText("抢陌");
									decrease();
									tv_time.setVisibility(View.VISIBLE);
									setInfo(nickName, age, region, sign, sex);
									Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/" + headImg);
								}
							}, 4000);
						} else if (isOnline.contains("0")) {
							tv_number.setText("人来了,正在连接中...");
							phoneNumber = js.getJSONObject("value").getString("account");
							sex = js.getJSONObject("value").getString("sex");
							age = js.getJSONObject("value").getString("age");
							headImg = js.getJSONObject("value").getString("headImg");
							region = js.getJSONObject("value").getString("region");
							nickName = js.getJSONObject("value").getString("nickName");
							sign = js.getJSONObject("value").getString("sign");
							timeHandler = new Handler();
							timeHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									getActivity().stopService(mediaIntent);
									gif_img.setVisibility(View.GONE);
									img_default.setVisibility(View.GONE);
									img_circle.clearAnimation();
									img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle);
									Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/" + headImg);
									ll_info.setVisibility(View.GONE);
									ll_content.setVisibility(View.VISIBLE);
									ll_age.setVisibility(View.VISIBLE);
									setInfo(nickName, age, region, sign, sex);
									dialog = new ApproachDialog(getActivity());
									// The dialog cannot be dismissed by touch or back, so one of
									// its two buttons must be used.
									dialog.setCanceledOnTouchOutside(false);
									dialog.setCancelable(false);
									dialog.show();
									dialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(getActivity(), ApproachCallingActivity.class);
											intent.putExtra("name", nickName);
											intent.putExtra("sex", sex);
											intent.putExtra("age", age);
											intent.putExtra("headImg", headImg);
											intent.putExtra("region", region);
											intent.putExtra("sign", sign);
											// The first two characters of the account are replaced
											// with "33", so an account "86123" is sent as "33123";
											// the online path passes the account unchanged.
											intent.putExtra("phonenumber", "33" + phoneNumber.substring(2));
											startActivityForResult(intent, 100);
											dialog.dismiss();
										}
									});
									dialog.getBtn_cancel().setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// Declining starts a new search right away with the
											// same filters.
											startFind();
											dialog.dismiss();
										}
									});
								}
							}, 4000);

						}
					} else {
						// Reached on a non-zero errcode and also on any reply that arrives after
						// cancel; either way errmsg is toasted.
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If the reply is not valid JSON, the raw reply text itself is toasted.
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Sex "0" selects the female backgrounds; any other value, including an empty one, selects the
	 * male ones.
	 */
	private void setInfo(String name, String age, String area, String sign, String sex) {
		tv_name.setText(name);
		tv_age.setText(age);
		tv_area.setText(area);
		tv_theme.setText(sign);
		if (sex.equals("0")) {
			ll_age.setBackgroundResource(R.drawable.headpic_female);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_female);
		} else {
			ll_age.setBackgroundResource(R.drawable.headpic_male);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_male);
		}
	}

	/**
	 * Receives one message per second from the Timer, with the counter value as the message code.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// decrease sends 5, 4, 3, 2, 1, 0 at 0 to 5 seconds, so this branch fires about 5
			// seconds after the reveal. It cancels the timer so no negative ticks follow, and it
			// restarts the search as the start button does.
			if (msg.what == 0) {
				tv_time.setVisibility(View.GONE);
				getActivity().startService(mediaIntent);
				timer.cancel();
				gif_img.setVisibility(View.VISIBLE);
				img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle2);
				ll_age.setVisibility(View.GONE);
				ll_info.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.GONE);
				tv_number.setText("请稍后,正在为您匹配");
				rotation(R.anim.rotation);
				btn_start.setText("取消");
				getOneStranger();
			} else {
				// Values other than 0 are shown only during the countdown mode.
				if (!increase) {
					tv_time.setText(msg.what + "");
				}
			}
		};
	};

	/**
	 * Post-decrement sends the current value before lowering it, so the first tick shows 5 at once
	 * and six ticks reach 0.
	 */
	public void decrease() {
		increase = false;
		jishi = 5;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mhandler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);

	}

	public void increase() {
		increase = true;
		jishi = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mhandler.sendEmptyMessage(jishi++);
			}
		}, 0, 1000);

	}

	/**
	 * The start branch plus a reset of the card views. Used by the dialog's cancel button and by a
	 * returning calling screen.
	 */
	private void startFind() {
		gif_img.setVisibility(View.VISIBLE);
		ll_content.setVisibility(View.GONE);
		ll_info.setVisibility(View.VISIBLE);
		tv_time.setVisibility(View.GONE);
		ll_age.setVisibility(View.GONE);
		getActivity().startService(mediaIntent);
		// Clears the stop flag so the next reply is accepted by the handler.
		SharedPreferenceUtil.getInstance(getActivity()).putBoolean("icall_approach_isStop", false, true);
		MainActivity.fragmentTabHost.setVisibility(View.GONE);
		ll_select.setVisibility(View.GONE);
		btn_start.setText("取消");
		img_circle.setBackgroundResource(R.drawable.headpic_dashan_circle2);
		rotation(R.anim.rotation);
		getOneStranger();
		tv_number.setText("请稍后,正在为您匹配");
		tv_prop.setText(SharedPreferenceUtil.getInstance(getActivity()).getString("icall_totalNum", "1234") + "人在随机呼  " + "男女比例 "
				+ SharedPreferenceUtil.getInstance(getActivity()).getString("icall_proportion", "1.7:1"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 30 from the calling screen starts a new search; any other result leaves the
		// revealed card as it is.
		if (resultCode == 30) {
			System.out.println("onActivityResult");
			startFind();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		System.out.println("onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		System.out.println("onPause");
		super.onStop();
	}

	@Override
	public void onResume() {
		// Refreshes the online count and ratio each time the fragment becomes visible; the reply
		// updates the labels and the cache.
		HttpRequestUtil.GetApproachInfo(getActivity(), handler);
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before its handler is cleared, so no new tick can be queued after
		// the clear.
		img_circle.clearAnimation();
		if (timer != null) {
			timer.cancel();
		}
		// Queued ticks, replies and a pending reveal are removed so none of them reach the views
		// after this fragment is destroyed.
		mhandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		if (timeHandler != null) {
			timeHandler.removeCallbacksAndMessages(null);
		}
		// Stops the media service in case a search was still playing when the fragment was
		// destroyed.
		getActivity().stopService(mediaIntent);
		super.onDestroy();
	}
}
