/*
 * Lists the phone's contacts with a checkbox each and gathers the ticked ones when Complete is
 * tapped. Selection lives on the ContactBean objects: a row tap flips the bean's flag and the
 * adapter redraws the tick from it. Loading runs in QueryContacts; its handler reads the saved
 * file, keeps each contact for which shows returns true and refreshes the list. shows and onChosen
 * are the two hooks a subclass overrides to filter the list and decide what to do with the choice.
 */
package com.lorvario.icalldate.mutilcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.FileUtils;
import com.lorvario.icalldate.utils.QueryContacts;
import com.lorvario.icalldate.utils.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the members of a multi-party call from the phone's contacts. The chosen ones go to
 * MutilCallingActivity as "contactbean".
 */
public class ChooseContactActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter, the row taps and the Complete button; it is changed only on the UI
	 * thread, inside the loading handler.
	 */
	private List<ContactBean> contactList = new ArrayList<ContactBean>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contact);
		((TextView) findViewById(R.id.title_name)).setText("选择成员");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Chosen members keep the order of the list.
				ArrayList<ContactBean> chosen = new ArrayList<ContactBean>();
				for (ContactBean bean : contactList) {
					if (bean.isSelected()) {
						chosen.add(bean);
					}
				}
				// With nothing ticked, the screen stays open and only a toast is shown.
				if (chosen.size() == 0) {
					Toast.makeText(ChooseContactActivity.this, "请选择通话成员", Toast.LENGTH_SHORT).show();
				} else {
					onChosen(chosen);
				}
			}
		});
		ListView lv_add_contact = (ListView) findViewById(R.id.lv_add_contact);
		adapter = new ContactAdapter();
		lv_add_contact.setAdapter(adapter);
		lv_add_contact.setOnItemClickListener(this);
		// QueryContacts reads the phone's contacts into contact.out and then sends message 1.
		new QueryContacts(this, new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Every message appends the file's contacts again without clearing the list first,
				// so a second message would list each contact twice.
				for (ContactBean bean : FileUtils.getContact(ChooseContactActivity.this, "contact.out")) {
					if (shows(bean)) {
						contactList.add(bean);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}).start();
	}

	/** Whether a contact may be chosen. */
	protected boolean shows(ContactBean bean) {
		return true;
	}

	/** Starts the call with the chosen members. */
	protected void onChosen(ArrayList<ContactBean> chosen) {
		// The list goes in as a parcelable extra under contactbean; finishing means back from the
		// call does not return here.
		Intent intent = new Intent(this, MutilCallingActivity.class);
		intent.putParcelableArrayListExtra("contactbean", chosen);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView has no header rows, so position indexes contactList directly.
		ContactBean bean = contactList.get(position);
		bean.setSelected(!bean.isSelected());
		adapter.notifyDataSetChanged();
	}

	class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the previous contact's values, so name, number and tick are all
			// set on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_lv_item_contact, parent, false);
			}
			ContactBean bean = contactList.get(position);
			((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(bean.getName());
			((TextView) convertView.findViewById(R.id.tv_contact_phone)).setText(bean.getE164());
			((CheckBox) convertView.findViewById(R.id.isselected)).setChecked(bean.isSelected());
			return convertView;
		}
	}
}
