/*
 * Collects date-search filters (content type, time, age range, sex and occupation) and starts
 * FilterResultActivity with them as string extras. onCreate loads three string arrays from
 * resources, then initViews binds the screen and builds three wheel pickers. Each picker is
 * inflated from the same choose-type layout and shown in its own PopupWindow. Wheel listeners
 * store the picked item and a shifted index in fields, and each picker's own complete button
 * copies the item into its row and closes the popup. Occupation comes back through
 * onActivityResult, and the title-bar complete button turns the stored indexes into the extras
 * that are sent.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.date.adapter.FilterResultAdapter;
import com.lorvario.icalldate.view.WheelView;

import java.util.Arrays;

/**
 * One onClick, switched on view id, serves the sex options, the four filter rows, the post button
 * and the title-bar cancel and complete views.
 */
public class FilterDateActivity extends Activity implements OnClickListener {

	private PopupWindow popupWindow, popupWindow2, popupWindow3;

	private LinearLayout ll_male, ll_female, ll_all;

	private TextView tv_male, tv_female, tv_all, tv_date_content,
			tv_date_time, tv_age, tv_work, title, tv_cancel, tv_complete;

	private Button btn_post;

	private RelativeLayout rl_date_content, rl_date_time, rl_age, rl_work;

	private View dialogView, dialogView2, dialogView3;

	private WheelView wv_content, wv_time, wv_ages;

	/**
	 * Holds the last item picked on each wheel. It stays empty until that wheel's listener fires,
	 * and the dialog complete buttons then show the array's first entry instead.
	 */
	private String content = "";
	private String time = "";
	private String age = "";
	private String sex = "";
	private String job = "";

	private FilterResultAdapter adapter;

	private String[] date_contents;
	private String[] times;
	private String[] ages;
	private String[] works;
	
	/**
	 * Holds the wheel position minus one, as stored by the listeners. A value of 0 is both the
	 * starting value and what the title-bar complete case sends as no filter.
	 */
	private int content_index = 0;
	private int time_index = 0;
	private int age_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_date);
		// The arrays must be loaded before initViews, because the dialog builders pass them to the
		// wheels.
		date_contents = getResources().getStringArray(
				R.array.date_content_arrays);
		ages = getResources().getStringArray(R.array.date_age_arrays);
		times = getResources().getStringArray(R.array.date_time_arrays);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("筛选约会");
		findViewById(R.id.ll_back).setVisibility(View.GONE);

		ll_male = (LinearLayout) findViewById(R.id.ll_male);
		ll_female = (LinearLayout) findViewById(R.id.ll_female);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);

		ll_male.setOnClickListener(this);
		ll_female.setOnClickListener(this);
		ll_all.setOnClickListener(this);

		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		tv_all = (TextView) findViewById(R.id.tv_all);

		btn_post = (Button) findViewById(R.id.btn_post);
		btn_post.setOnClickListener(this);

		rl_date_content = (RelativeLayout) findViewById(R.id.rl_date_content);
		rl_date_time = (RelativeLayout) findViewById(R.id.rl_date_time);
		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);

		rl_date_content.setOnClickListener(this);
		rl_date_time.setOnClickListener(this);
		rl_age.setOnClickListener(this);
		rl_work.setOnClickListener(this);

		tv_date_content = (TextView) findViewById(R.id.tv_date_content);
		tv_date_time = (TextView) findViewById(R.id.tv_date_time);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_work = (TextView) findViewById(R.id.tv_work);
		
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		// These are the title-bar cancel and complete views, sent to onClick. The complete buttons
		// inside the picker dialogs are different views, found in each dialog's own layout.
		tv_cancel.setVisibility(View.VISIBLE);
		tv_complete.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(this);
		tv_complete.setOnClickListener(this);

		// Each builder inflates its own copy of the dialog layout, so the three wheels and their
		// complete buttons are separate views.
		initContentDialogView();
		initTimeDialogView();
		initAgeDialogView();
	}

	private void initContentDialogView() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_type,
				null);

		wv_content = (WheelView) dialogView.findViewById(R.id.main_wv);
		wv_content.setOffset(1);
		wv_content.setItems(Arrays.asList(date_contents));
		wv_content.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity",
						"selectedIndex: " + selectedIndex + ", item: " + item);
				content = item;
				// The reported index is stored minus one, and the title-bar complete case
				// subtracts one more. Example: a reported index of 3 stores 2 here, which later
				// sends type "1".
				content_index = selectedIndex - 1;
			}
		});

		// This local lookup in the dialog view hides the field of the same name, which holds the
		// title-bar button.
		TextView tv_complete = (TextView) dialogView
				.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If the wheel never moved, content is still empty and the row shows
				// date_contents[0]. content_index then stays 0, so no type filter is sent.
				if (content.equals("")) {
					tv_date_content.setText(date_contents[0]);
				} else {
					tv_date_content.setText(content);
				}
				popupWindow.dismiss();
			}
		});
		// The window is created empty. Its content view, size and background are set in onClick
		// each time the row is tapped.
		popupWindow = new PopupWindow(FilterDateActivity.this);
	}

	/**
	 * Same wiring as the content picker, over the times array, writing time and time_index.
	 */
	private void initTimeDialogView() {
		dialogView2 = getLayoutInflater().inflate(R.layout.dialog_choose_type,
				null);
		wv_time = (WheelView) dialogView2.findViewById(R.id.main_wv);
		wv_time.setOffset(1);
		wv_time.setItems(Arrays.asList(times));
		wv_time.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity",
						"selectedIndex: " + selectedIndex + ", item: " + item);
				time = item;
				time_index = selectedIndex - 1;
			}
		});

		TextView tv_complete = (TextView) dialogView2
				.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (time.equals("")) {
					tv_date_time.setText(times[0]);
				} else {
					tv_date_time.setText(time);
				}
				popupWindow2.dismiss();
			}
		});
		popupWindow2 = new PopupWindow(FilterDateActivity.this);
	}

	/**
	 * Same wiring again, over the ages array, writing age and age_index.
	 */
	private void initAgeDialogView() {
		dialogView3 = getLayoutInflater().inflate(R.layout.dialog_choose_type,
				null);
		wv_ages = (WheelView) dialogView3.findViewById(R.id.main_wv);
		wv_ages.setOffset(1);
		wv_ages.setItems(Arrays.asList(ages));
		wv_ages.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity",
						"selectedIndex: " + selectedIndex + ", item: " + item);
				age = item;
				age_index = selectedIndex - 1;
			}
		});

		TextView tv_complete = (TextView) dialogView3
				.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (age.equals("")) {
					tv_age.setText(ages[0]);
				} else {
					tv_age.setText(age);
				}
				popupWindow3.dismiss();
			}
		});
		popupWindow3 = new PopupWindow(FilterDateActivity.this);
	}

	/**
	 * Only result code 10 is handled, and the request code is not checked. The returned index is
	 * stored minus one as a string: index 3 gives job "2", while index 0 or below clears the job
	 * filter. The row shows the returned work text in every case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 10) {
			String work = data.getStringExtra("work");
			int index = data.getExtras().getInt("index");
			tv_work.setText(work);
			if (index > 0) {
				job = index - 1 + "";
			} else {
				job = "";
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_male:
			// These are the sex codes sent as the "sex" extra: "2" here, "1" for the female option
			// and empty for all. Each case marks its own option with filter_bg and white text and
			// resets the other two.
			sex = "2";
			ll_male.setBackgroundResource(R.drawable.filter_bg);
			ll_female.setBackgroundDrawable(null);
			ll_all.setBackgroundDrawable(null);
			tv_male.setTextColor(Color.parseColor("#ffffff"));
			tv_female.setTextColor(Color.parseColor("#444443"));
			tv_all.setTextColor(Color.parseColor("#444443"));
			break;
		case R.id.ll_female:
			sex = "1";
			ll_male.setBackgroundDrawable(null);
			ll_female.setBackgroundResource(R.drawable.filter_bg);
			ll_all.setBackgroundDrawable(null);
			tv_male.setTextColor(Color.parseColor("#444443"));
			tv_female.setTextColor(Color.parseColor("#ffffff"));
			tv_all.setTextColor(Color.parseColor("#444443"));
			break;
		case R.id.ll_all:
			sex = "";
			ll_male.setBackgroundDrawable(null);
			ll_female.setBackgroundDrawable(null);
			ll_all.setBackgroundResource(R.drawable.filter_bg);
			tv_male.setTextColor(Color.parseColor("#444443"));
			tv_female.setTextColor(Color.parseColor("#444443"));
			tv_all.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.rl_date_content:
			// Before each show, the popup gets its content, full-screen size and touch settings,
			// then appears centered over the tapped row. The time and age cases repeat this with
			// their own window and view.
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_date_time:
			popupWindow2.setContentView(dialogView2);
			popupWindow2.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow2.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow2.setTouchable(true);
			popupWindow2.setOutsideTouchable(false);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_age:
			popupWindow3.setContentView(dialogView3);
			popupWindow3.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow3.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow3.setTouchable(true);
			popupWindow3.setOutsideTouchable(false);
			popupWindow3.setBackgroundDrawable(new BitmapDrawable());
			popupWindow3.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		// The occupation is picked in OccupationActivity, and its answer arrives in
		// onActivityResult.
		case R.id.rl_work:
			Intent intent = new Intent(FilterDateActivity.this,
					OccupationActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_post:
			Intent btn_intent = new Intent(FilterDateActivity.this,
					PostDateActivity.class);
			startActivity(btn_intent);
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_complete:
			// These locals hide the fields of the same names and are built from the stored
			// indexes, not from the picked text. A stored 0 gives an empty string and anything
			// else gives the index minus one, so a stored 4 sends "3".
			String type;
			if (content_index == 0) {
				type = "";
			} else {
				type = content_index - 1 + "";
			}
			
			String time;
			if (time_index == 0) {
				time = "";
			} else {
				time = time_index - 1 + "";
			}
			
			String age;
			if (age_index == 0) {
				age = "";
			} else {
				age = age_index - 1 + "";
			}
			// The results screen opens on top of this one; this activity is not finished.
			Intent complete_intent = new Intent(FilterDateActivity.this,
					FilterResultActivity.class);
			complete_intent.putExtra("type", type);
			complete_intent.putExtra("time", time);
			complete_intent.putExtra("sex", sex);
			complete_intent.putExtra("age", age);
			complete_intent.putExtra("job", job);
			startActivity(complete_intent);
			break;
		}
	}

}
