/*
 * Edits search conditions, age, distance and sex, plus a do-not-disturb switch, all stored through
 * SharedPreferenceUtil under icall_ keys. onCreate loads the string arrays and saved choices,
 * initViews marks them on screen, and taps change the fields. OK writes age, distance and sex
 * back, while Cancel closes without saving them. Age and distance are picked in a ListDialog whose
 * index comes back on dismiss. The disturb box acts at once: each tap sends a request, shows a
 * progress dialog that the handler closes on any message, and saves the box state without waiting
 * for OK.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择检索条件对话框
 * 
 */
public class SelectDialog extends Dialog implements View.OnClickListener {

	private Button btn_cancel;
	private Button btn_ok;
	private Context context;
	private Button btn_age;
	private Button btn_arround;
	private static int style = R.style.dialog_activity;
	private MyProgressDialog myProgressDialog;
	private String[] ages;
	private String[] distances;
	private TextView tv_age;
	private TextView tv_arround;
	private String age;
	private String distance;
	/**
	 * Indexes into ages and distances, -1 for no choice; loaded in onCreate and saved on OK.
	 */
	private int age_position = -1;
	private int distance_position = -1;
	private LinearLayout ll_male;
	private LinearLayout ll_female;
	private LinearLayout ll_dialog;
	private CheckBox cb_disturb;
	/**
	 * 1 means male, 0 female and 2 neither, going by which tile initViews highlights for each
	 * value.
	 */
	private int sex = 2;

	/**
	 * Null until onCreate has run, since initViews looks the button up there.
	 */
	public Button getBtn_ok() {
		return btn_ok;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public SelectDialog(Context context) {
		super(context, style);
		this.context = context;
	}

	/**
	 * Differs from the one-argument form only by turning off closing on an outside touch.
	 */
	public SelectDialog(Context context, String message) {
		super(context, style);
		this.context = context;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		ages = context.getResources().getStringArray(R.array.age_arrays);
		distances = context.getResources().getStringArray(
				R.array.distance_arrays);
		// Reading the saved positions here makes each new dialog start from the saved choices, not
		// from edits cancelled earlier.
		age_position = SharedPreferenceUtil.getInstance(context).getInt(
				"icall_ages", -1);
		distance_position = SharedPreferenceUtil.getInstance(context).getInt(
				"icall_distances", -1);
		sex = SharedPreferenceUtil.getInstance(context).getInt("icall_sex", 2);
		initViews();
	}

	private void initViews() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_age = (Button) findViewById(R.id.btn_age);
		btn_arround = (Button) findViewById(R.id.btn_arround);
		btn_cancel.setOnClickListener(this);
		btn_age.setOnClickListener(this);
		btn_arround.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_arround = (TextView) findViewById(R.id.tv_arround);
		ll_male = (LinearLayout) findViewById(R.id.ll_male);
		ll_female = (LinearLayout) findViewById(R.id.ll_female);
		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		ll_male.setOnClickListener(this);
		ll_female.setOnClickListener(this);
		cb_disturb = (CheckBox) findViewById(R.id.cb_disturb);
		cb_disturb.setChecked(SharedPreferenceUtil.getInstance(context)
				.getBoolean("icall_disturb", false));
		cb_disturb.setOnClickListener(this);
		// Highlights the saved sex: 2 shows both tiles plain, 1 the male tile, any other value the
		// female tile.
		if (SharedPreferenceUtil.getInstance(context)
				.getInt("icall_sex", 2) == 2) {
			ll_male.setBackgroundResource(R.drawable.male);
			ll_female.setBackgroundResource(R.drawable.female);
		} else if (SharedPreferenceUtil.getInstance(context).getInt(
				"icall_sex", 2) == 1) {
			ll_male.setBackgroundResource(R.drawable.male_h);
			ll_female.setBackgroundResource(R.drawable.female);
		} else {
			ll_male.setBackgroundResource(R.drawable.male);
			ll_female.setBackgroundResource(R.drawable.female_h);
		}

		System.out.println("age =="
				+ SharedPreferenceUtil.getInstance(context).getInt(
						"icall_ages", -1));
		System.out
				.println("distance =="
						+ SharedPreferenceUtil.getInstance(context).getInt(
								"icall_distances", -1));
		// A saved index goes straight into the current array, so it must stay below the array's
		// length or an ArrayIndexOutOfBoundsException follows.
		if (SharedPreferenceUtil.getInstance(context).getInt("icall_ages", -1) != -1) {
			tv_age.setText(ages[SharedPreferenceUtil.getInstance(context)
					.getInt("icall_ages", -1)]);
		}
		if (SharedPreferenceUtil.getInstance(context).getInt("icall_distances",
				-1) != -1) {
			tv_arround.setText(distances[SharedPreferenceUtil.getInstance(
					context).getInt("icall_distances", -1)]);
		}

	}

	@Override
	public void dismiss() {
		if (this != null) {
			super.dismiss();
		}
	}

	/**
	 * Bound to the looper of the thread that builds the dialog. Any message closes the progress
	 * dialog, and only DO_NOT_DISTURB replies are parsed, as JSON with errcode and errmsg.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.DO_NOT_DISTURB) {
				String responce = (String) msg.obj;
				System.out.println(responce);
				try {
					JSONObject js = new JSONObject(responce);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					// errcode "0" passes silently and any other code shows errmsg as a toast; a
					// missing key or bad JSON is only printed.
					if (!errorCode.equals("0")) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.dismiss();
			break;
		// A tap toggles a tile between highlighted and plain and is ignored while the other tile
		// is highlighted: from 2, female gives 0, female again gives 2, and male while at 0 does
		// nothing.
		case R.id.ll_female:
			if (sex != 1) {
				if (sex == 0) {
					ll_female.setBackgroundResource(R.drawable.female);
					sex = 2;
				} else {
					ll_female.setBackgroundResource(R.drawable.female_h);
					sex = 0;
				}
			}
			break;
		case R.id.ll_male:
			if (sex != 0) {
				if (sex == 1) {
					ll_male.setBackgroundResource(R.drawable.male);
					sex = 2;
				} else {
					ll_male.setBackgroundResource(R.drawable.male_h);
					sex = 1;
				}
			}
			break;
		// Only age, distance and sex are saved here; the disturb flag was saved when the box was
		// tapped.
		case R.id.btn_ok:
			SharedPreferenceUtil.getInstance(context).putInt("icall_ages",
					age_position, true);
			SharedPreferenceUtil.getInstance(context).putInt(
					"icall_distances", distance_position, true);
			SharedPreferenceUtil.getInstance(context).putInt("icall_sex",
					sex, true);
			this.dismiss();
			break;
		case R.id.btn_age:
			final ListDialog listDialog = new ListDialog(context, ages);
			// Starts from the current choice, so backing out without a tap keeps it.
			listDialog.setPosition(age_position);
			listDialog.show();
			listDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Runs however the list closes. With no choice before or now (-1),
							// the layout's text stays.
							if (listDialog.getPosition() != -1) {
								tv_age.setText(ages[listDialog.getPosition()]);
								age_position = listDialog.getPosition();
							}
						}
					});
			break;
		case R.id.btn_arround:
			final ListDialog listDialog2 = new ListDialog(context, distances);
			// Same flow as the age picker, for distance.
			listDialog2.setPosition(distance_position);
			listDialog2.show();
			listDialog2
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listDialog2.getPosition() != -1) {
								tv_arround.setText(distances[listDialog2
										.getPosition()]);
								distance_position = listDialog2.getPosition();
							}
						}
					});
			break;
		case R.id.cb_disturb:
			// isChecked already holds the new state when the click listener runs, so checking
			// sends "1" and unchecking "0", with 86 prefixed to USERNAME.
			if (cb_disturb.isChecked()) {
				// Each tap replaces the field, so the handler closes only the latest progress
				// dialog.
				myProgressDialog = new MyProgressDialog(context);
				myProgressDialog.show();
				HttpRequestUtil.DoNotDisturb(context, "86"
						+ ICallApplication.USERNAME, "1", handler);
				// The flag is saved at once, whatever the reply says.
				SharedPreferenceUtil.getInstance(context).putBoolean(
						"icall_disturb", true, true);
			} else {
				myProgressDialog = new MyProgressDialog(context);
				myProgressDialog.show();
				HttpRequestUtil.DoNotDisturb(context, "86"
						+ ICallApplication.USERNAME, "0", handler);
				SharedPreferenceUtil.getInstance(context).putBoolean(
						"icall_disturb", false, true);
			}
			break;
		}
	}
}
