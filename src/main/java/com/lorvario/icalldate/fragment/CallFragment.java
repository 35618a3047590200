/*
 * Dial-pad screen that builds a phone number from on-screen keys and filters a call-log list by
 * the typed digits. onCreateView inflates the layout once and reuses the cached view after that.
 * onResume loads data in the background: contacts first and then the call log when the list is
 * empty, or only the call log when ICallApplication.isCalllogResume is set. fillListView hands the
 * result to the adapter. Every edit of the number field runs MyInputNumTextWatcher, which
 * re-filters the list through notifylistview and swaps the title for the number field.
 */
package com.lorvario.icalldate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.calllog.adapter.CallHistorySimpleAdapter;
import com.lorvario.icalldate.contact.ContactActivity;
import com.lorvario.icalldate.mutilcall.MutilActivity;
import com.lorvario.icalldate.utils.QueryCalllog;
import com.lorvario.icalldate.utils.QueryContacts;
import com.lorvario.icalldate.utils.bean.ContactCallBean;

import java.util.ArrayList;
import java.util.List;

public class CallFragment extends Fragment implements View.OnClickListener,MainActivity.ShowKeyboard{

	
	/**
	 * Static, so other classes can reach it; it always points at the field of the most recently
	 * built view.
	 */
	public static EditText et_number;
	private View rootView;
	private Button btn_user;
	private Button key_0;
	private Button key_1;
	private Button key_2;
	private Button key_3;
	private Button key_4;
	private Button key_5;
	private Button key_6;
	private Button key_7;
	private Button key_8;
	private Button key_9;
	private Button key_xin;
	private Button key_jin;
	private Button btn_del;
	private Button btn_contact;
	private Button btn_mutil;
	private Button btn_dial;
	private LinearLayout ll_dialLayout;
	private ListView lv_calllog;
	//展示的列表
	private List<List<ContactCallBean>> callLoglist = new ArrayList<>();
	//原始列表
	private List<List<ContactCallBean>> firstlist;
	/**
	 * Last prefix applied by notifylistview; onResume reloads data only while it is empty.
	 */
	private String keyword = "";
	private CallHistorySimpleAdapter adapter;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view and its listeners are built only once and then reused each time the
		// fragment's view is recreated.
		if(rootView ==null){
		System.out.println("onCreateView");
		rootView = inflater.inflate(R.layout.fragment_call, null);
		initViews(rootView);
		initDialLayout(rootView);
		}
		// A view can have only one parent, and the container would throw if the cached view were
		// still attached, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void initViews(View v) { 
		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("通话记录");
		v.findViewById(R.id.ll_back).setVisibility(View.GONE);
		btn_user = (Button) v.findViewById(R.id.btn_user);
		btn_user.setVisibility(View.VISIBLE);
		btn_user.setOnClickListener(this);
		ll_dialLayout =(LinearLayout) v.findViewById(R.id.dial_layout);
		ll_dialLayout.setOnClickListener(this);
		et_number = (EditText) v.findViewById(R.id.dial_number);
		// The cursor is still tracked, so onClick can insert keypad digits at the selection.
		et_number.setInputType(InputType.TYPE_NULL);//禁止软件盘的弹出
		et_number.addTextChangedListener(new MyInputNumTextWatcher());
		btn_dial = (Button) v.findViewById(R.id.btn_dial);
		btn_del = (Button) v.findViewById(R.id.btn_del);
		btn_mutil = (Button) v.findViewById(R.id.btn_mutil);
		btn_contact = (Button) v.findViewById(R.id.btn_contact);
		btn_dial.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		btn_mutil.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		// Returning false leaves the long press unconsumed, so a normal click may follow; the
		// delete case then finds the text empty and does nothing.
		btn_del.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				et_number.setText("");
				return false;
			}
		});
		lv_calllog = (ListView) v.findViewById(R.id.lv_maincall_calllog);

	}
	
	private void initDialLayout(View v) { 
		key_0 = (Button) v.findViewById(R.id.key_0);
		key_1 = (Button) v.findViewById(R.id.key_1);
		key_2 = (Button) v.findViewById(R.id.key_2);
		key_3 = (Button) v.findViewById(R.id.key_3);
		key_4 = (Button) v.findViewById(R.id.key_4);
		key_5 = (Button) v.findViewById(R.id.key_5);
		key_6 = (Button) v.findViewById(R.id.key_6);
		key_7 = (Button) v.findViewById(R.id.key_7);
		key_8 = (Button) v.findViewById(R.id.key_8);
		key_9 = (Button) v.findViewById(R.id.key_9);
		key_jin = (Button) v.findViewById(R.id.key_jin);
		key_xin = (Button) v.findViewById(R.id.key_xin);
		key_0.setOnClickListener(this);
		key_1.setOnClickListener(this);
		key_2.setOnClickListener(this);
		key_3.setOnClickListener(this);
		key_4.setOnClickListener(this);
		key_5.setOnClickListener(this);
		key_6.setOnClickListener(this);
		key_7.setOnClickListener(this);
		key_8.setOnClickListener(this);
		key_9.setOnClickListener(this);
		key_jin.setOnClickListener(this);
		key_xin.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		System.out.println("CallFragment onresume");
			if (keyword.equals("")) {
				if (callLoglist.size() != 0 && callLoglist != null) {
					// The flag is cleared before querying, so each time it is set it triggers only
					// one refresh.
					if (ICallApplication.isCalllogResume) {
						System.out.println("isCalllogResume");
						ICallApplication.isCalllogResume = false;
						// The Handler is created on the main thread, so fillListView runs where it
						// may touch views; removeCallbacksAndMessages drops anything still queued
						// after the first message.
						new QueryCalllog(getActivity(), new Handler() {
							@Override
							public void handleMessage(android.os.Message msg) {
								fillListView(ICallApplication.mCallLoglist);
								removeCallbacksAndMessages(null);
							};
						}).start();
					}

				} else {
					System.out.println("callLoglist==0");
					//查询联系人
					new QueryContacts(getActivity(), new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							//查询通话记录
							new QueryCalllog(getActivity(),
									new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											fillListView(ICallApplication.mCallLoglist);
											removeCallbacksAndMessages(null);
										};
									}).start();
							removeCallbacksAndMessages(null);
						};
					}).start();
				}
			}
		super.onResume();
	}

	/**
	 * firstlist keeps the unfiltered source, and callLoglist is the list the adapter holds. The
	 * adapter is created once with that list, so later loads only refill it and notify.
	 */
	private void fillListView(List<List<ContactCallBean>> calllogList) {
		firstlist = calllogList;
		callLoglist.clear();
		callLoglist.addAll(firstlist);
		if (adapter == null) {
			adapter = new CallHistorySimpleAdapter(callLoglist, keyword,getActivity()) {

				@Override
				public void itemClick(String number) {
					// Moves the cursor to the end so the next key press appends, because onClick
					// inserts at the selection start.
					et_number.setText(number);
					Editable etable = et_number.getText();
					if(etable instanceof Spannable){
					Spannable spanText = (Spannable)etable;
					Selection.setSelection(spanText, etable.length());
					}

				}
			};
			lv_calllog.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		// Digits typed while the log loaded filter it now.
		notifylistview();

	}
	
	/**
	 * Rebuilds callLoglist from firstlist, keeping groups whose first entry's number starts with
	 * the typed text. For example, "13" keeps "13800" and drops "15900", and empty text keeps
	 * every group. firstlist is set before the adapter exists, so it is non-null here, and each
	 * group needs at least one entry.
	 */
	private void notifylistview(){
		if(adapter!=null){
			keyword=et_number.getText().toString();
			callLoglist.clear();
			for (int i = 0,size=firstlist.size(); i <size; i++) {
				List<ContactCallBean> beans = firstlist.get(i);
				if (beans.get(0).getTelNum().startsWith(keyword)) {
					callLoglist.add(beans);
				}
			}
			adapter.setKeyWord(keyword);
			adapter.notifyDataSetChanged();
		}
	}
	
	class MyInputNumTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
			notifylistview();
			// Each pass overwrites the visibility, and after notifylistview every remaining group
			// matches, so the list ends up visible. If no groups remain, the loop does not run and
			// the visibility stays as it was.
			for (int i = 0, size = callLoglist.size(); i < size; i++) {
				if (callLoglist.get(i).get(0).getTelNum().startsWith(et_number.getText().toString())) {
					lv_calllog.setVisibility(View.VISIBLE);
				}else{
					lv_calllog.setVisibility(View.GONE);
				}
			}
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Whitespace-only text counts as empty, so the title shows again. This runs before
			// afterTextChanged.
			String num = et_number.getText().toString().trim();
			if("".equals(num)){
				et_number.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
			}else{
				title.setVisibility(View.GONE);
				et_number.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each key inserts at the cursor. For example, with "1358" and the cursor at index 2, key
		// 7 gives "13758". Every insert fires the text watcher.
		int mInputIndex = et_number.getSelectionStart();
		switch (v.getId()) {
		case R.id.key_1:
			et_number.getEditableText().insert(mInputIndex, "1");
			break;
		case R.id.key_2:
			et_number.getEditableText().insert(mInputIndex, "2");
			break;
		case R.id.key_3:
			et_number.getEditableText().insert(mInputIndex, "3");
			break;
		case R.id.key_4:
			et_number.getEditableText().insert(mInputIndex, "4");
			break;
		case R.id.key_5:
			et_number.getEditableText().insert(mInputIndex, "5");
			break;
		case R.id.key_6:
			et_number.getEditableText().insert(mInputIndex, "6");
			break;
		case R.id.key_7:
			et_number.getEditableText().insert(mInputIndex, "7");
			break;
		case R.id.key_8:
			et_number.getEditableText().insert(mInputIndex, "8");
			break;
		case R.id.key_9:
			et_number.getEditableText().insert(mInputIndex, "9");
			break;
		case R.id.key_xin:
			et_number.getEditableText().insert(mInputIndex, "*");
			break;
		case R.id.key_0:
			et_number.getEditableText().insert(mInputIndex, "0");
			break;

		case R.id.key_jin:
			et_number.getEditableText().insert(mInputIndex, "#");
			break;

		case R.id.btn_dial:
			// The emptiness check uses the untrimmed text, while the trimmed number goes to
			// CallingActivity under the "phonenumber" extra.
			if (TextUtils.isEmpty(et_number.getText().toString())) {
				Toast.makeText(getActivity(), "号码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						CallingActivity.class);
				intent.putExtra("phonenumber", et_number.getText().toString()
						.trim());
				startActivity(intent);
				// Clearing the field fires the watcher, which resets the filter to the full list.
				et_number.setText("");
			}
			break;
		case R.id.btn_contact:
			startActivity(new Intent(getActivity(), ContactActivity.class));
			break;
		// Same destination as btn_contact.
		case R.id.btn_user:
			startActivity(new Intent(getActivity(), ContactActivity.class));
			break;
		case R.id.btn_del:
			// Removes the character before the selection start through the selection end. For
			// example, "1234" with the cursor at 4 calls delete(3,4) and leaves "123"; with a
			// selection of 1..3 it deletes 0..3, and with the cursor at 0 nothing is removed.
			int selectionStart = et_number.getSelectionStart();
			int selectionEnd = et_number.getSelectionEnd();
			if (et_number.getText().length() > 0 && selectionStart > 0) {
				et_number.getText().delete(selectionStart - 1, selectionEnd);
			}
			break;
		case R.id.btn_mutil:
			startActivity(new Intent(getActivity(), MutilActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * ll_dialLayout is assigned in initViews, so this needs onCreateView to have run first.
	 */
	@Override
	public void show(boolean isShow) {
		if(isShow){
			ll_dialLayout.setVisibility(View.VISIBLE);
		}else{
			ll_dialLayout.setVisibility(View.GONE);
		}
		
	}
	

	
}
