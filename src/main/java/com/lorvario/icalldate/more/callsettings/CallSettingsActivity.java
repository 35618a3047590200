/*
 * Binds two checkboxes to two boolean preferences. Each box starts from the stored value, or true
 * when none is stored, and every toggle writes the new value straight back under the matching key.
 */
package com.lorvario.icalldate.more.callsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

/**
 * @ClassName: CallSettingsActivity
 * @Description: 语音通话设置: answer the platform's call back by itself (icall_call_back) and
 *               show the caller's own number (icall_auto_show); the call screens read both, on
 *               by default.
 */
public class CallSettingsActivity extends Activity implements OnCheckedChangeListener {

	private CheckBox cb_callback;
	private CheckBox cb_auto_show;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_call_settings);
		((TextView) findViewById(R.id.title_name)).setText("语音通话设置");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cb_callback = (CheckBox) findViewById(R.id.cb_callback);
		cb_auto_show = (CheckBox) findViewById(R.id.cb_auto_show);
		// The listeners are attached only after these setChecked calls, so loading the stored
		// state does not write it back.
		cb_callback.setChecked(SharedPreferenceUtil.getInstance(this).getBoolean("icall_call_back", true));
		cb_auto_show.setChecked(SharedPreferenceUtil.getInstance(this).getBoolean("icall_auto_show", true));
		cb_callback.setOnCheckedChangeListener(this);
		cb_auto_show.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Any button other than cb_callback is taken to be cb_auto_show, so a third box wired to
		// this listener would overwrite icall_auto_show.
		SharedPreferenceUtil.getInstance(this).putBoolean(
				button.getId() == R.id.cb_callback ? "icall_call_back" : "icall_auto_show", isChecked, true);
	}
}
