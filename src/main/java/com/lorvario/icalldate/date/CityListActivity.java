/*
 * Shows a progress dialog and asks HttpRequestUtil.GetCityList for the cities. When the reply
 * reaches handler, it fills the list from the same cities list that item clicks read.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Picks the destination of a trip from the server's cities; returns result 50 with "city". */
public class CityListActivity extends Activity {
	private ListView lv_city;
	private List<String> cities = new ArrayList<String>();
	private MyProgressDialog myProgressDialog;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; it
	 * dismisses the dialog whatever message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			myProgressDialog.dismiss();
			// Expects a GET_CITY_LIST message whose obj is the reply as JSON text; any other
			// message only closes the dialog.
			if (msg.what == ICallApplication.GET_CITY_LIST) {
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// An errcode of "0" shows the value array; any other code shows errmsg in a
					// toast and leaves the list empty.
					if (jsonObject.getString("errcode").equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							cities.add(jsonArray.getString(i));
						}
						lv_city.setAdapter(new ArrayAdapter<String>(CityListActivity.this, R.layout.city_item, R.id.tv_city, cities));
					} else {
						Toast.makeText(CityListActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// JSON that cannot be parsed is only logged, which leaves an empty list with
					// the dialog closed.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		((TextView) findViewById(R.id.title_name)).setText("选择目的地");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes cities directly, since the adapter was built on that same list.
				intent.putExtra("city", cities.get(position));
				setResult(50, intent);
				finish();
			}
		});
		myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		HttpRequestUtil.GetCityList(this, handler);
	}
}
