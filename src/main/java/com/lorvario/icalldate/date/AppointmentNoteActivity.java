/*
 * Lets the user pick a date description from a preset list chosen by the "date_type" extra, or
 * type one, and returns it to the caller. The inner adapter draws the list rows and shows a hook
 * image on the row at selPosition. Tapping a row updates selPosition and redraws the list. The
 * complete button sends the chosen text back under "description" with result code 30, which
 * EatFragment's onActivityResult matches. Cancel just finishes without setting a result.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.R;

public class AppointmentNoteActivity extends Activity implements View.OnClickListener,
AdapterView.OnItemClickListener{
	
	private TextView title,tv_cancel,tv_complete;
	private EditText et_content;
	private ListView lv_date_info;
	private DateNoteAdapter adapter;
	private String[] contents;
	/**
	 * selPosition is -1 until a row is tapped, and nothing resets it afterwards; type selects
	 * which string array fills the list.
	 */
	private int selPosition=-1,type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_note);
		// getExtras() must be non-null and carry "date_type"; EatFragment passes 0.
		type=getIntent().getExtras().getInt("date_type");
		initViews();
	}
	
	private void initViews(){
		title=(TextView) findViewById(R.id.title_name);
		title.setText("约会说明");
		findViewById(R.id.ll_back).setVisibility(View.GONE);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		tv_complete=(TextView) findViewById(R.id.tv_complete);
		tv_cancel.setVisibility(View.VISIBLE);
		tv_complete.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		
		et_content=(EditText) findViewById(R.id.et_content);
		
		lv_date_info=(ListView) findViewById(R.id.lv_date_info);
		
		// Values 0 to 3 each pick one preset string array for the list.
		switch (type) {
		case 0:
			contents=getResources().getStringArray(R.array.date_note_arrays);
			break;
			
		case 1:
			contents=getResources().getStringArray(R.array.date_film_arrays);
			break;
		case 2:
			contents=getResources().getStringArray(R.array.date_sing_arrays);
			break;
		case 3:
			contents=getResources().getStringArray(R.array.date_travel_arrays);
			break;

		default:
			break;
		}
		
		adapter=new DateNoteAdapter(this,contents);
		
		lv_date_info.setAdapter(adapter);
		
		lv_date_info.setOnItemClickListener(this);
	}
	
	class DateNoteAdapter extends BaseAdapter{
		
		private String[] list;
		private Context context;

		public DateNoteAdapter(Context context,String[] list){
			this.list=list;
			this.context=context;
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
			return position;
		}
		
		class ViewHolder{
			TextView tv_name;
			ImageView img_hook;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// The row's views are inflated and cached in a ViewHolder tag only for a new row;
			// recycled rows reuse the cached holder.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(context, R.layout.date_note_item, null);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.img_hook=(ImageView) convertView.findViewById(R.id.img_hook);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(list[position]);
			// Visibility is set in both branches because a recycled row may still show the hook
			// from the position it displayed before.
			if(selPosition==position){
				holder.img_hook.setVisibility(View.VISIBLE);
			}else{
				holder.img_hook.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public void setList(String[] list){
			this.list=list;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消
		case R.id.tv_cancel:
			finish();
			break;
		//完成
		case R.id.tv_complete:
			// This fails only when no row is chosen and the text box is empty. A chosen row wins
			// over typed text, so with row 2 tapped and "abc" typed the result is contents[2].
			if(selPosition==-1&&TextUtils.isEmpty(et_content.getText().toString())){
				Toast.makeText(this, "请选择一个或填写约会说明", Toast.LENGTH_SHORT).show();
				return;
			}
			String content;
			if(selPosition!=-1){
				content=contents[selPosition];
			}else{
				content=et_content.getText().toString();
			}
			
			Intent intent=new Intent();
			intent.putExtra("description", content);
			// Result code 30 is the value EatFragment.onActivityResult checks before reading
			// "description".
			setResult(30, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selPosition=position;
		// All visible rows are redrawn, so the hook moves to the tapped position.
		adapter.notifyDataSetChanged();
	}

}
