/*
 * Shows a screen with a title and a back row that finishes this activity, returning to whatever
 * started it. Both buttons open ChooseContactActivity with no extras.
 */
package com.lorvario.icalldate.mutilcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvario.icalldate.R;

public class MutilActivity extends Activity{
	
	private TextView title;
	private LinearLayout ll_back;
	private Button btn_more_call;
	private Button btn_begin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews runs, or every findViewById there returns null
		// and the first setText throws.
		setContentView(R.layout.fragment_mutil);
		initViews();
	}

	private void initViews() {
		title = (TextView) this.findViewById(R.id.title_name);
		title.setText("多方通话");
		btn_more_call = (Button) findViewById(R.id.btn_more_call);
		// Set visible in code whatever the layout declares, as is the back row below.
		btn_more_call.setVisibility(View.VISIBLE);
		btn_more_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MutilActivity.this, ChooseContactActivity.class));
			}
		});
		btn_begin = (Button) findViewById(R.id.btn_begin);
		btn_begin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MutilActivity.this, ChooseContactActivity.class));
			}
		});
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
