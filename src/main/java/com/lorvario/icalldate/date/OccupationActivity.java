/*
 * Shows a list of occupations and hands the tapped one back to the calling activity. onCreate
 * loads the job_arrays2 string array into WORKS before initViews runs, because both the adapter
 * and the click handler read that array. The adapter takes its row count from the array. Each
 * row's label and coloured badge, however, come from a fixed switch on the row position. The value
 * returned to the caller is therefore WORKS[position], which lines up with the shown label only
 * while the array order matches positions 0 to 12 of that switch.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.R;

public class OccupationActivity extends Activity{
	private TextView title;
	private ListView lv_occupation;
	private OccupationAdapter adapter;
	private String[] WORKS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_occupation);
		// Must run before initViews, since the adapter is built from WORKS and the item click
		// reads it by position.
		WORKS = getResources().getStringArray(R.array.job_arrays2);
		initViews();
	}
	
	private void initViews() {
		title = (TextView)findViewById(R.id.title_name);
		title.setText("职业");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives no work or index
				// extras.
				finish();
			}
		});
		
		lv_occupation = (ListView)findViewById(R.id.lv_occupation);
		adapter = new OccupationAdapter(this,WORKS);
		lv_occupation.setAdapter(adapter);
		// Returns the tapped row with result code 10: "work" holds WORKS[position] and "index"
		// holds the position. For example, tapping the fourth row sends WORKS[3] and index 3, then
		// closes the screen.
		lv_occupation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("work", WORKS[position]);
				intent.putExtra("index", position);
				setResult(10,intent);
				finish();
			}
		});
	}
	
	/**
	 * getCount and getItem follow the backing string array, while getView writes each row's text
	 * from the position alone.
	 */
	class OccupationAdapter extends BaseAdapter{
		private Context context;
		private String[] list;
		/**
		 * Replaces the backing array without notifying the list; getCount and getItem read the new
		 * array on their next call.
		 */
		public void setList(String[] list) {
			this.list = list;
		}
		public OccupationAdapter(Context context,String[] list){
			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.length;
		}
		@Override
		public Object getItem(int position) {
			return list[position];
		}
		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder_Contact = null;
			// A row is inflated and its two text views cached in a ViewHolder tag only when the
			// list passes no recycled view; later calls get the same holder back through getTag.
			if(convertView==null){
				holder_Contact = new ViewHolder();
				convertView = View.inflate(context, R.layout.occupation_item, null);
				holder_Contact.tv_icon = (TextView)convertView.findViewById(R.id.tv_icon);
				holder_Contact.tv_work = (TextView)convertView.findViewById(R.id.tv_work);
				convertView.setTag(holder_Contact);
			}
			holder_Contact = (ViewHolder)convertView.getTag();
			// a recycled row may still carry the hidden icon of row 0
			holder_Contact.tv_icon.setVisibility(View.VISIBLE);
			// Row text is picked by position, not read from list. Position 0 hides the badge, and
			// rows 1 to 12 set badge text, badge colour and label. Neighbouring rows share a
			// colour value, e.g. rows 1 to 3 use the same one.
			switch (position) {
				case 0:
					holder_Contact.tv_icon.setVisibility(View.INVISIBLE);
					holder_Contact.tv_work.setText("不限");
					break;
				case 1:
					holder_Contact.tv_icon.setText("IT");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#8CBDE7"));
					holder_Contact.tv_work.setText("计算机/互联网/通信");
					break;
				case 2:
					holder_Contact.tv_icon.setText("制造");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#8CBDE7"));
					holder_Contact.tv_work.setText("生产/工艺/制造");
					break;
				case 3:
					holder_Contact.tv_icon.setText("医疗");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#8CBDE7"));
					holder_Contact.tv_work.setText("医疗/护理/制药");
					break;
				case 4:
					holder_Contact.tv_icon.setText("金融");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#E8AB50"));
					holder_Contact.tv_work.setText("金融/银行/投资/保险");
					break;
				case 5:
					holder_Contact.tv_icon.setText("商业");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#E8AB50"));
					holder_Contact.tv_work.setText("商业/服务业/个体经营");
					break;
				case 6:
					holder_Contact.tv_icon.setText("文化");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#EC875F"));
					holder_Contact.tv_work.setText("文化/广告/传媒");
					break;
				case 7:
					holder_Contact.tv_icon.setText("艺术");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#EC875F"));
					holder_Contact.tv_work.setText("娱乐/艺术/表演");
					break;
				case 8:
					holder_Contact.tv_icon.setText("法律");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#ABD3CB"));
					holder_Contact.tv_work.setText("律师/法务");
					break;
				case 9:
					holder_Contact.tv_icon.setText("教育");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#ABD3CB"));
					holder_Contact.tv_work.setText("教育/培训");
					break;
				case 10:
					holder_Contact.tv_icon.setText("行政");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#ABD3CB"));
					holder_Contact.tv_work.setText("公务员/行政/事业单位");
					break;
				case 11:
					holder_Contact.tv_icon.setText("模特");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#C1ACDE"));
					holder_Contact.tv_work.setText("模特");
					break;
				case 12:
					holder_Contact.tv_icon.setVisibility(View.VISIBLE);
					holder_Contact.tv_icon.setText("空姐");
					holder_Contact.tv_icon.setBackgroundColor(Color.parseColor("#C1ACDE"));
					holder_Contact.tv_work.setText("空姐");
					break;
			}
			return convertView;
		}
		/**
		 * Caches the badge and label views of one row, so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView tv_icon;
			TextView tv_work;
		}
		
	}

}
