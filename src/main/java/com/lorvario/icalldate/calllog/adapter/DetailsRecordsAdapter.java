/*
 * Lists one number's calls in the order given, one row per ContactCallBean. Each row shows an icon
 * and label for the kind of call, its start time to the minute, and its length through
 * Utils.formatSeconds.
 */
package com.lorvario.icalldate.calllog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.utils.bean.ContactCallBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.doubango.ngn.model.NgnHistoryEvent;

/** The calls of one number: kind, time and length of each. */
public class DetailsRecordsAdapter extends BaseAdapter {
	private List<ContactCallBean> list;
	private Context context;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DetailsRecordsAdapter(List<ContactCallBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, and every field is set on each bind, so a reused row never shows stale
		// values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.details_records_item, null);
		}
		// Times are in milliseconds: a call at 1,000,000 that ends at 1,095,000 gives (1,095,000 −
		// 1,000,000) / 1000 = 95 seconds for its length, and integer division drops any part of a
		// second.
		ContactCallBean bean = list.get(position);
		ImageView type = (ImageView) convertView.findViewById(R.id.call_type);
		TextView typeName = (TextView) convertView.findViewById(R.id.tv_type);
		// Any status other than Incoming or Missed is drawn as an outgoing call.
		if (bean.getCallType() == NgnHistoryEvent.StatusType.Incoming) {
			type.setImageResource(R.drawable.icon_incoming);
			typeName.setText("呼入");
		} else if (bean.getCallType() == NgnHistoryEvent.StatusType.Missed) {
			type.setImageResource(R.drawable.icon_missed);
			typeName.setText("未接");
		} else {
			type.setImageResource(R.drawable.icon_out_going);
			typeName.setText("呼出");
		}
		((TextView) convertView.findViewById(R.id.tv_time)).setText(format.format(new Date(bean.getCallTime())));
		((TextView) convertView.findViewById(R.id.tv_duration)).setText(Utils.formatSeconds((bean.getEndTime() - bean.getCallTime()) / 1000));
		return convertView;
	}
}
