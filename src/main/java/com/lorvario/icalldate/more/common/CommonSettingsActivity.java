/*
 * One checkbox drives both notification flags together; the screen reads and writes the static
 * fields directly and stores nothing itself.
 */
package com.lorvario.icalldate.more.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;

/**
 * @ClassName: CommonSettingsActivity
 * @Description: 常规设置: the message reminder, the sound and vibration that new-message
 *               notifications make (ICallApplication.IsVoiceOn and IsVibrateOn).
 */
public class CommonSettingsActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_common_settings);
		((TextView) findViewById(R.id.title_name)).setText("常规设置");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CheckBox cb_message_remind = (CheckBox) findViewById(R.id.cb_message_remind);
		// The box is checked if either flag is on, so with sound on and vibration off it shows
		// checked; the listener is set only afterwards, so this initial state changes no flag.
		cb_message_remind.setChecked(ICallApplication.IsVoiceOn || ICallApplication.IsVibrateOn);
		cb_message_remind.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Both flags always get the same value, so in that example unchecking turns both
				// off and checking again turns vibration on too.
				ICallApplication.IsVoiceOn = isChecked;
				ICallApplication.IsVibrateOn = isChecked;
			}
		});
	}
}
