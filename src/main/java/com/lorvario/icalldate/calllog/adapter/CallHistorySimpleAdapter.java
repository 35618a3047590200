/*
 * Draws each group from its first entry and keeps the adapter's list and the shared
 * ICallApplication.mCallLoglist in step when calls are deleted. A subclass supplies itemClick.
 * setKeyWord changes the highlighted prefix, but the change only shows when rows are next drawn,
 * since only getView reads the keyword.
 */
package com.lorvario.icalldate.calllog.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.calllog.CalllogDetailsActivity;
import com.lorvario.icalldate.calllog.DeleteListener;
import com.lorvario.icalldate.utils.bean.ContactCallBean;
import com.lorvario.icalldate.view.dialog.DeleteDialog;
import com.valriren.smartphone.util.MyEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.doubango.ngn.model.NgnHistoryEvent;

/**
 * The call log: one row a number (its calls newest first), the typed digits marked in the number.
 * A tap hands the number to itemClick, the details button opens that number's calls, a long press
 * offers to delete the number's calls or the whole log.
 */
public abstract class CallHistorySimpleAdapter extends BaseAdapter {
	/**
	 * Each inner list holds one number's calls, and the entry at index 0 is drawn for the row, so
	 * no inner list may be empty.
	 */
	private List<List<ContactCallBean>> groups;
	private String keyword;
	private Context context;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public CallHistorySimpleAdapter(List<List<ContactCallBean>> groups, String keyword, Context context) {
		this.groups = groups;
		this.keyword = keyword;
		this.context = context;
	}

	public abstract void itemClick(String number);

	public void setKeyWord(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated without a parent and are reused as the list scrolls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calltype_listitem, null);
		}
		final List<ContactCallBean> group = groups.get(position);
		// Example: a group of three calls named Ann shows "Ann(3)", while a single call shows just
		// the name; the icon is incoming, missed or, for any other status, outgoing.
		final ContactCallBean last = group.get(0);
		((ImageView) convertView.findViewById(R.id.call_type)).setImageResource(
				last.getCallType() == NgnHistoryEvent.StatusType.Incoming ? R.drawable.icon_incoming
						: last.getCallType() == NgnHistoryEvent.StatusType.Missed ? R.drawable.icon_missed : R.drawable.icon_out_going);
		((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(group.size() > 1 ? last.getName() + "(" + group.size() + ")" : last.getName());
		SpannableString number = new SpannableString(last.getTelNum());
		// Colors only a leading match: the keyword "138" on 13812345678 colors the first three
		// digits, while an empty keyword, or a match further into the number, colors nothing.
		if (keyword.length() > 0 && last.getTelNum().startsWith(keyword)) {
			number.setSpan(new ForegroundColorSpan(0xFFF12972), 0, keyword.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.tv_contact_phone)).setText(number);
		((TextView) convertView.findViewById(R.id.tv_contact_time)).setText(format.format(new Date(last.getCallTime())));
		// Listeners are set on every bind because a reused row would otherwise keep acting on the
		// group it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClick(last.getTelNum());
			}
		});
		convertView.findViewById(R.id.btn_log_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CalllogDetailsActivity.class);
				// The group is copied into an ArrayList, the type that putParcelableArrayListExtra
				// takes.
				intent.putParcelableArrayListExtra("contantbean", new ArrayList<ContactCallBean>(group));
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new DeleteDialog(context, new DeleteListener() {
					@Override
					public void deleteItem() {
						// Each call's history event is deleted from the call history service
						// before the group leaves both lists; the list is then redrawn.
						for (ContactCallBean bean : group) {
							MyEngine.getInstance().getCallHistoryService().deleteCallHistory(bean.getEvent());
						}
						groups.remove(group);
						ICallApplication.mCallLoglist.remove(group);
						notifyDataSetChanged();
					}

					@Override
					public void deleteAll() {
						// Clears the whole call history, not only the rows shown, and then empties
						// both lists.
						MyEngine.getInstance().getCallHistoryService().deleteAllCallHistory();
						groups.clear();
						ICallApplication.mCallLoglist.clear();
						notifyDataSetChanged();
					}
				}).show();
				// Returning true consumes the long press, so the row's click does not fire as
				// well.
				return true;
			}
		});
		return convertView;
	}
}
