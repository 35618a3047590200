/*
 * Shows the device's contacts in two lettered sections: people found as registered accounts on the
 * server, and the remaining phone contacts. The last section list saved in contact2.out is shown
 * at once, and local contacts come from contact.out or a fresh QueryContacts run. getRegisterUsers
 * sends their numbers to the server, and mHandler builds the account section from the reply
 * through addUserList. A PhoneSectionWorker thread then appends the phone section, saves the
 * result and posts it back so the adapter is rebound. Search, invites and call setup use the same
 * mHandler and share mContactList and the progress dialog field.
 */
package com.lorvario.icalldate.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.call.CallingOutActivity;
import com.lorvario.icalldate.fragment.CallFragment;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.FileUtils;
import com.lorvario.icalldate.utils.QueryContacts;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.utils.bean.ContactBean;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Activity implements
		OnItemClickListener {

	private Button btn_search;
	private Button btn_add;
	private Button btn_del;
	private EditText ed_search;
	private ListView lv_search;
	private RelativeLayout rl_contact;
	private TextView tv_none;
	private RelativeLayout rl_title;
	private TextView title;
	/**
	 * Section sort order: "#" first, then A to Z, 27 entries in all. A contact whose type name
	 * matches none of them is never placed in a section.
	 */
	private String[] mAbcStringList = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * The full section list, header beans included. It is the list the search scans; the adapter
	 * shows a separate copy of it.
	 */
	private List<ContactBean> mContactList = new ArrayList<ContactBean>();
	private ContactAdapter mContactAdapter;
	/**
	 * Reused on every keystroke and handed straight to the search adapter, so clearing it also
	 * empties that adapter.
	 */
	private List<ContactBean> searchedLists = new ArrayList<ContactBean>();
	/**
	 * Sections cached in contact2.out by an earlier run, or null when there are none yet. Only the
	 * nullness is checked again later, to decide whether a failed reply still builds the phone
	 * section.
	 */
	private List<ContactBean> sortList = null;

	private Context mContext;
	private ListView mContactListView = null;
	private View rootView;
	private View headView;
	/**
	 * Hold the tapped row's number between a click and the server reply in mHandler that needs it.
	 */
	private String phoneNumber, inviteNumber;
	/**
	 * Server accounts from the last register-user reply, made unique by account number.
	 */
	private List<ContactBean> numberList = new ArrayList<ContactBean>();
	/**
	 * Local contacts whose number matched a server account, retyped as account rows.
	 */
	private List<ContactBean> userList = new ArrayList<ContactBean>();
	/**
	 * Raw local contacts from contact.out. PhoneSectionWorker polls this field until it is
	 * non-null.
	 */
	private List<ContactBean> contactList = null;
	private ImageView img_kefu;
	private TextView tv_kefu;
	private LinearLayout ll_kefu;
	public static final int ERROR_GET_CONTACT_DATA = 0;
	public static final int SUCCESS_GET_CONTACT_DATA = 1;
	public static final int SUCCESS_GET_CONTACT_DATA_FROM_LOCAL = 2;
	private MyProgressDialog progressDialog;
	/**
	 * Whether the register-user request runs behind a progress dialog; false once a cached list is
	 * already on screen.
	 */
	private boolean isShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initViews();
	}

	private void initViews() {

		mContext = this;
		// The cached sections and the raw contacts are read before any view is set up, so the
		// branch at the end of this method can choose between them.
		sortList = FileUtils.getContact(ContactActivity.this, "contact2.out");
		contactList = FileUtils.getContact(ContactActivity.this, "contact.out");
		title = (TextView) findViewById(R.id.title_name);
		title.setText("联系人");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContactActivity.this.finish();
			}
		});

		ed_search = (EditText) findViewById(R.id.ed_contact_search);
		ed_search.addTextChangedListener(new ContactSearchWatcher());
		mContactListView = (ListView) findViewById(R.id.lv_contact_contacts);
		lv_search = (ListView) findViewById(R.id.lv_contact_searched);
		lv_search.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

		});
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		tv_none = (TextView) findViewById(R.id.contact_none);
		rl_title = (RelativeLayout) findViewById(R.id.app_title);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_add = (Button) findViewById(R.id.btn_add_contact);
		btn_del = (Button) findViewById(R.id.contact_search_del);
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_add_contact).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_add_contact).setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent intent3 = new Intent(Intent.ACTION_INSERT);
						intent3.setType("vnd.android.cursor.dir/person");
						intent3.setType("vnd.android.cursor.dir/contact");
						intent3.setType("vnd.android.cursor.dir/raw_contact");
						startActivity(intent3);
					}
				});
		// Enters search mode: the title and both title buttons are hidden and the search bar is
		// shown.
		findViewById(R.id.btn_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						title.setVisibility(View.GONE);
						findViewById(R.id.btn_search).setVisibility(View.GONE);
						findViewById(R.id.btn_add_contact).setVisibility(
								View.GONE);
						findViewById(R.id.contact_search_layout).setVisibility(
								View.VISIBLE);
					}
				});
		// With text present, a first tap clears it, and the watcher then restores the full list. A
		// second tap on an empty field leaves search mode.
		findViewById(R.id.contact_search_del).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(ed_search.getText().toString())) {
							ed_search.setText("");
							tv_none.setVisibility(View.GONE);
						} else {
							tv_none.setVisibility(View.GONE);
							title.setVisibility(View.VISIBLE);
							findViewById(R.id.btn_search).setVisibility(
									View.VISIBLE);
							findViewById(R.id.btn_add_contact).setVisibility(
									View.VISIBLE);
							findViewById(R.id.contact_search_layout)
									.setVisibility(View.GONE);
						}
					}
				});

		// The header row sits above both sections; its click starts CallingActivity with a fixed
		// number.
		headView = getLayoutInflater().inflate(R.layout.layout_kefu, null);
		img_kefu = (ImageView) headView.findViewById(R.id.img_kefu);
		tv_kefu = (TextView) headView.findViewById(R.id.tv_kefu);
		ll_kefu = (LinearLayout) headView.findViewById(R.id.ll_kefu);
		ll_kefu.setVisibility(View.VISIBLE);
		ll_kefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactActivity.this,
						CallingActivity.class);
				intent.putExtra("phonenumber", "051000000000");
				startActivity(intent);
			}
		});

		// The header is added before any adapter is set, which older platform versions require.
		// setAdapter(null) leaves the list empty until data arrives.
		mContactListView.addHeaderView(headView);
		mContactListView.setAdapter(null);
		mContactListView.setOnItemClickListener(this);

		// A missing contact2.out cache means nothing can be shown yet, so the list is fetched with
		// a progress dialog. Otherwise the cache is shown at once. It is refreshed silently
		// (isShow false) only while ICallApplication.isFirst is set, which is then cleared. When
		// the contacts have changed, onResume loads them afresh instead, so they are loaded once.
		if (sortList == null) {
			isShow = true;
			if (!ICallApplication.isContactChange) {
				getRegisterUsers();
			}
		} else {
			// The adapter gets its own copy of the cache, so later rebuilds of mContactList don't
			// change what is on screen until a new snapshot is handed over.
			mContactList.clear();
			List<ContactBean> resultList = new ArrayList<ContactBean>();
			resultList.clear();
			resultList.addAll(sortList);
			mContactList.addAll(sortList);
			if (mContactAdapter == null) {
				mContactAdapter = new ContactAdapter(resultList);
				mContactAdapter.setList(resultList);
				mContactListView.setAdapter(mContactAdapter);
			} else {
				mContactAdapter.notifyDataSetChanged();
			}
			isShow = false;
			if (ICallApplication.isFirst == true) {
				if (!ICallApplication.isContactChange) {
					getRegisterUsers();
				}
				ICallApplication.isFirst = false;
			}
		}
	}

	/**
	 * Sends every local contact number to the server to learn which are registered accounts. When
	 * contactList is null, a QueryContacts run is started first, and the same request is made from
	 * its callback. Either way, the reply reaches mHandler as GET_REGISTER_USER.
	 */
	private void getRegisterUsers() {

		if (contactList != null) {
			// Numbers are joined with commas, e.g. contacts "111" and "222" give "111,222".
			String tels = "";
			int size = contactList.size();
			for (int i = 0; i < size; i++) {
				ContactBean bean = contactList.get(i);
				if ("".equals(tels)) {
					tels = tels + bean.getE164();
				} else {
					tels = tels + "," + bean.getE164();
				}
			}
			if (isShow) {
				progressDialog = new MyProgressDialog(ContactActivity.this);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			// The user's account is sent with a "86" prefix. The reply comes back on mHandler.
			HttpRequestUtil.GetRegisterUser(ContactActivity.this, "86"
					+ ICallApplication.USERNAME, tels, mHandler);

		} else {
			// No contact.out was read yet, so the contacts are queried first and the request is
			// sent from the callback.
			QueryContacts queryContacts = new QueryContacts(
					ContactActivity.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {

							contactList = FileUtils.getContact(
									ContactActivity.this, "contact.out");
							String tels = "";
							int size = contactList.size();
							for (int i = 0; i < size; i++) {
								ContactBean bean = contactList.get(i);
								if ("".equals(tels)) {
									tels = tels + bean.getE164();
								} else {
									tels = tels + "," + bean.getE164();
								}
							}

							// Unlike the branch above, a new dialog is made only when none is
							// showing, so repeated callbacks don't stack dialogs.
							if (isShow
									&& (progressDialog == null || !progressDialog.isShowing())) {
								progressDialog = new MyProgressDialog(
										ContactActivity.this);
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							}

							HttpRequestUtil.GetRegisterUser(
									ContactActivity.this, "86"
											+ ICallApplication.USERNAME, tels,
									mHandler);
							// Drops reports already queued on this handler, so a burst of them
							// sends one request.
							removeCallbacksAndMessages(null);
						}
					});
			queryContacts.start();
		}

	}

	/**
	 * Runs on the main thread and receives every server reply, plus the worker's finished list.
	 * Each reply branch dismisses the progress dialog before parsing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == ERROR_GET_CONTACT_DATA) {
				Toast.makeText(mContext, "获取联系人数据失败", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == SUCCESS_GET_CONTACT_DATA_FROM_LOCAL) {
				// The worker's finished sections become mContactList. The adapter shows a snapshot
				// of it: built on the first load, handed the new snapshot on later ones.
				mContactList = (List<ContactBean>) msg.obj;
				List<ContactBean> resultList = new ArrayList<ContactBean>();
				resultList.clear();
				resultList.addAll(mContactList);
				if (mContactAdapter == null) {
					mContactAdapter = new ContactAdapter(resultList);
					mContactAdapter.setList(resultList);
					mContactListView.setAdapter(mContactAdapter);
				} else {
				mContactAdapter.setList(resultList);
				mContactAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == ICallApplication.GET_REGISTER_USER) {
				// Dismissed first, so a parse failure below never leaves the dialog up.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					// getString and getInt throw if either key is missing, before mContactList is
					// touched.
					int total = jsonObject.getInt("total");
					// The sections are rebuilt from this reply, so the shown or cached ones go first.
					mContactList.clear();
					// Success is errcode "0" exactly.
					if (errcode.equals("0")) {
						if (total > 0) {
							numberList.clear();
							JSONArray jsonArray = jsonObject
									.getJSONArray("value");
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject child = jsonArray.getJSONObject(i);
								ContactBean bean = new ContactBean();
								String number = child.getString("account");
								String headpic = child.getString("headImg");
								bean.setE164(number);
								bean.setHeadPic(headpic);
								numberList.add(bean);
							}
							System.out.println("numberList==" + numberList);
							// 去除重复元素
							int len = numberList.size();
							// Removes later repeats in place; after each removal, l and len step
							// back so the shifted element is checked too. E.g. accounts a,b,a,a:
							// with k=0 both later "a" entries go, leaving a,b.
							for (int k = 0; k < len - 1; k++) {
								String temps = numberList.get(k).getE164();
								for (int l = k + 1; l < len; l++) {

									if (temps.equals(numberList.get(l)
											.getE164())) {
										numberList.remove(l);
										l -= 1;
										len -= 1;
									}
								}

							}
							System.out.println("numberList==" + numberList);
							// Only a successful reply with a positive total builds the account
							// section. On a non-zero errcode or a zero total, mContactList stays
							// empty and only the phone section follows.
							addUserList();

						}

					}

					// The worker is made here, after addUserList, because its constructor copies
					// mContactList and userList; made earlier, it would miss the new account
					// section.
					new Thread(new PhoneSectionWorker()).start();

				} catch (JSONException e) {
					// With a cached list on screen, a malformed reply leaves that display as it
					// is. Without a cache, the phone section is still built so the screen isn't
					// left empty.
					if (sortList == null) {
						new Thread(new PhoneSectionWorker()).start();
					}
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.GET_INVITE_MSG) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					// On success, errmsg carries the invitation text rather than an error.
					if (errcode.equals("0")) {
						String message = jsonObject.getString("errmsg");
						// Opens an SMS composer to the number saved when the invite button was
						// tapped, with the server text as the body.
						Uri smsToUri = Uri.parse("smsto:" + inviteNumber);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);

						mIntent.putExtra("sms_body", message);
						startActivity(mIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.GET_USER_STATE) {

				// Reply to the state check started from an account row's call area; phoneNumber
				// still holds that row's number.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						String isiCallUser = js.getJSONObject("value")
								.getString("isiCallUser");

						// Only registered users ("1") are called; otherwise the server message is
						// shown.
						if (isiCallUser.equals("1")) {
							String isOnline = js.getJSONObject("value")
									.getString("isOnline");
							// Online users are dialled with a "86" prefix; offline ones, after a
							// toast, with "886". Both clear the dial field in CallFragment first.
							if (isOnline.equals("1")) {
								CallFragment.et_number.setText("");
								Intent intent = new Intent(ContactActivity.this,
										CallingOutActivity.class);
								intent.putExtra("phonenumber", "86"
										+ phoneNumber);
								startActivity(intent);
							} else {
								Toast.makeText(
										ContactActivity.this,
										message, Toast.LENGTH_SHORT)
										.show();
								CallFragment.et_number.setText("");
								Intent intent = new Intent(ContactActivity.this,
										CallingOutActivity.class);
								intent.putExtra("phonenumber", "886"
										+ phoneNumber);
								startActivity(intent);
							}

						} else {
							Toast.makeText(
									ContactActivity.this,
									message,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ContactActivity.this, message,
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Appends the account header bean to mContactList, then the matched contacts in letter order.
	 * It reads numberList and contactList, so contactList must already be loaded. Each local
	 * contact whose number equals a server account is added once per equal account; numberList has
	 * been made unique, so at most once per contact.
	 */
	private void addUserList() {

		mContactList.add(new ContactBean("icall"));// 添加当前类型

		userList.clear();

		int size1 = numberList.size();
		int size2 = contactList.size();
		for (int i = 0; i < size1; i++) {
			for (int j = 0; j < size2; j++) {
				if (numberList.get(i).getE164()
						.equals(contactList.get(j).getE164())) {
					ContactBean bean = new ContactBean();
					// The new bean is discarded: the contact object from contactList itself is
					// retyped and given the head picture. Because userList holds those same
					// objects, PhoneSectionWorker's removeAll can subtract them from a copy of
					// contactList.
					bean = contactList.get(j);
					bean.setType("icall_content");
					bean.setHeadPic(numberList.get(i).getHeadPic());
					userList.add(bean);
				}
			}
		}
		try {
			// 按照 abc 顺序获取联系人
			int length = mAbcStringList.length;
			int size3 = userList.size();
			ContactBean contbean;
				// One pass over the contacts per letter, giving letter order with the original
				// order kept within a letter. E.g. type names "B", "a", "#" come out as #, A, B.
				for (int j = 0; j < length; j++) {
					for (int k = 0; k < size3; k++) {
						contbean = userList.get(k);
						// Contacts without a number or a type name are left out of the section.
						if (contbean.getE164() == null || contbean == null
								|| TextUtils.isEmpty(contbean.getTypeName())) {
							continue;
						}
						if (contbean.getTypeName().equalsIgnoreCase(
								mAbcStringList[j])) {
							mContactList.add(contbean);
						}
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once: waits in 500 ms steps until contactList is loaded, appends the "phone" section,
	 * saves the list and posts it to mHandler. The break ends the loop after one pass. It works on
	 * copies taken on the main thread when it is made, so searches and new replies there never
	 * meet the worker on the same lists.
	 */
	class PhoneSectionWorker implements Runnable {
		private List<ContactBean> sections = new ArrayList<ContactBean>(mContactList);
		private List<ContactBean> users = new ArrayList<ContactBean>(userList);

		public void run() {
			while (true) {
				// Polled from this thread until another path has loaded the contacts; it sleeps
				// 500 ms between checks.
				if (contactList == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					continue;
				}
				// Phone contacts are all local contacts minus those already placed in the account
				// section.
				List<ContactBean> phoneList = new ArrayList<ContactBean>();
				phoneList.clear();
				phoneList.addAll(contactList);
				phoneList.removeAll(users);
				sections.add(new ContactBean("phone"));// 添加当前类型

				try {
					// 按照 abc 顺序获取联系人
					int length = mAbcStringList.length;
					int size3 = phoneList.size();
					ContactBean contbean;
						for (int j = 0; j < length; j++) {
							for (int k = 0; k < size3; k++) {
								contbean = phoneList.get(k);
								if (contbean.getE164() == null || contbean == null
										|| TextUtils.isEmpty(contbean.getTypeName())) {
									continue;
								}
								if (contbean.getTypeName().equalsIgnoreCase(
										mAbcStringList[j])) {
									sections.add(contbean);
								}
							}
						}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// This save becomes the cache that the next onCreate shows before any reply
				// arrives.
				FileUtils.fileSave(ContactActivity.this, sections,
						"contact2.out");
				// The list goes to the main thread, which then replaces mContactList and the
				// adapter snapshot.
				mHandler.obtainMessage(SUCCESS_GET_CONTACT_DATA_FROM_LOCAL, sections).sendToTarget();
				break;
			}
		}
	}

	class ContactSearchWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Scans mContactList, header beans included, and shows matches in the second list; the
			// sectioned list is hidden while the text is non-empty.
			String mSearchText = ed_search.getText().toString().trim();
			searchedLists.clear();
			if (!"".equals(mSearchText)) {
				for (ContactBean bean : mContactList) {
					// A bean matches on a case-insensitive name substring, on a number substring
					// as typed, or on a case-insensitive pinyin prefix. E.g. "li" matches a name
					// "Li Lei", and "138" matches any number containing 138.
					if ((bean.getName() != null && bean.getName().toLowerCase()
							.contains(mSearchText.toLowerCase()))
							|| (bean.getE164() != null && bean.getE164()
									.contains(mSearchText))
							|| (bean.getName() != null && bean.getName()
									.toLowerCase().equalsIgnoreCase(mSearchText))
							|| (bean.getPinyinName() != null && bean
									.getPinyinName().toLowerCase()
									.startsWith(mSearchText.toLowerCase()))) {
						searchedLists.add(bean);
					}
				}
				lv_search.setVisibility(View.VISIBLE);
				rl_contact.setVisibility(View.GONE);
				// A new adapter per keystroke, reading searchedLists directly.
				lv_search.setAdapter(new ContactAdapter(searchedLists));
				if (searchedLists.size() > 0) {
					tv_none.setVisibility(View.GONE);
				} else {
					tv_none.setVisibility(View.VISIBLE);
				}
			} else {
				// Empty or blank text restores the sectioned list and hides the no-result note.
				tv_none.setVisibility(View.GONE);
				lv_search.setVisibility(View.INVISIBLE);
				rl_contact.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onDestroy() {
		// Drops replies and worker results still queued for this handler, so none runs against the
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Binds a list of section beans to four row kinds: the two section headers, account rows with
	 * a call area, and phone rows with an invite button.
	 */
	class ContactAdapter extends BaseAdapter {
		private static final int CONTACT_ICALL = 0;
		private static final int CONTACT_ICALL_CONTENT = 1;
		private static final int CONTACT_PHONE = 2;
		private static final int CONTACT_PHONE_CONTENT = 3;

		private List<ContactBean> list = new ArrayList<ContactBean>();

		/**
		 * Keeps the given list itself, so changes to that list show up at the next
		 * notifyDataSetChanged.
		 */
		public ContactAdapter(List<ContactBean> list) {
			this.list = list;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Header rows have no holder; content rows inflate one layout, with their views cached
			// in a ViewHolder_Contact tag. Account rows don't look up the invite button, because
			// only phone rows use it.
			ViewHolder_Contact holder_Contact = null;
			int item_type = getItemViewType(position);
			if (convertView == null) {
				if (item_type == CONTACT_ICALL) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.contact_province_item, null);

				} else if (CONTACT_PHONE == getItemViewType(position)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.contact_province_item, null);
					
				} else if (CONTACT_ICALL_CONTENT == getItemViewType(position)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.contact_lv_item_yy2, null);
					holder_Contact = new ViewHolder_Contact();
					holder_Contact.ivIcon = (CircularImage) convertView
							.findViewById(R.id.iv_contact_icon);
					holder_Contact.tvName = (TextView) convertView
							.findViewById(R.id.tv_contact_name);
					holder_Contact.ll_icall = (LinearLayout) convertView
							.findViewById(R.id.ll_icall);
					holder_Contact.ll_phone = (LinearLayout) convertView
							.findViewById(R.id.ll_phone);
					convertView.setTag(holder_Contact);
					
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.contact_lv_item_yy2, null);
					holder_Contact = new ViewHolder_Contact();
					holder_Contact.ivIcon = (CircularImage) convertView
							.findViewById(R.id.iv_contact_icon);
					holder_Contact.tvName = (TextView) convertView
							.findViewById(R.id.tv_contact_name);
					holder_Contact.btn_add_invite = (Button) convertView
							.findViewById(R.id.btn_add_invite);
					holder_Contact.ll_icall = (LinearLayout) convertView
							.findViewById(R.id.ll_icall);
					holder_Contact.ll_phone = (LinearLayout) convertView
							.findViewById(R.id.ll_phone);

					convertView.setTag(holder_Contact);

				}
			}
			final ContactBean tempContactBean = (ContactBean) getItem(position);
			// Null for header rows, which use only the name view found below.
			holder_Contact = (ViewHolder_Contact) convertView.getTag();
			
			if (getItemViewType(position)==CONTACT_ICALL) {
				TextView type = (TextView) convertView.findViewById(R.id.person_name);
				type.setText("呼我用户");
			} else if(CONTACT_PHONE == getItemViewType(position)){
				TextView type = (TextView) convertView.findViewById(R.id.person_name);
				type.setText("手机联系人");
			} else if(item_type==CONTACT_ICALL_CONTENT){

					holder_Contact.tvName.setText(tempContactBean.getName());
					holder_Contact.ll_icall.setVisibility(View.VISIBLE);
					holder_Contact.ll_phone.setVisibility(View.GONE);
					// A picture name longer than 10 characters is stored as the icon's tag. The
					// placeholder is drawn first, and the remote image is requested only while the
					// tag equals this row's picture name.
					if (tempContactBean.getHeadPic() != null
							&& tempContactBean.getHeadPic().length() > 10) {
						holder_Contact.ivIcon.setTag(tempContactBean
								.getHeadPic());
					}
					holder_Contact.ivIcon.setImageResource(R.drawable.headpic_call);

					if (holder_Contact.ivIcon.getTag() != null
							&& holder_Contact.ivIcon.getTag().equals(
									tempContactBean.getHeadPic())) {
						Utils.displayImage(
								holder_Contact.ivIcon,
								"http://203.0.113.10:8080/icextension/"
										+ tempContactBean.getHeadPic());
					}

					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ContactActivity.this,
									CallingActivity.class);
							intent.putExtra("phonenumber",
									tempContactBean.getE164());
							startActivity(intent);
						}
					});
					// A free call to an app user: its state decides how CallingOutActivity dials (GET_USER_STATE).
					holder_Contact.ll_icall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Saved in the field because the GET_USER_STATE reply needs it to
							// build the outgoing number.
							phoneNumber = tempContactBean.getE164();
							progressDialog = new MyProgressDialog(ContactActivity.this);
							progressDialog.show();
							HttpRequestUtil.GetUserState(ContactActivity.this, "86" + ICallApplication.USERNAME,
									"86" + phoneNumber, mHandler);
						}
					});
				
			
			}else {
				holder_Contact.tvName.setText(tempContactBean.getName());
				holder_Contact.ll_phone.setVisibility(View.VISIBLE);
				holder_Contact.ll_icall.setVisibility(View.GONE);
				holder_Contact.btn_add_invite
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Saved for the GET_INVITE_MSG reply, which addresses the SMS to
								// it.
								inviteNumber = tempContactBean.getE164();
								progressDialog = new MyProgressDialog(
										ContactActivity.this);
								progressDialog.show();
								HttpRequestUtil.GetInviteMsg(
										ContactActivity.this, "86"
												+ ICallApplication.USERNAME,
										mHandler);
							}
						});
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ContactActivity.this,
								CallingActivity.class);
						intent.putExtra("phonenumber",
								tempContactBean.getE164());
						startActivity(intent);
					}
				});

			}

			return convertView;
		}

		public void setList(List<ContactBean> list) {
			this.list = list;
		}

		/**
		 * Must match the four constants, so a recycled view always has the layout and holder of
		 * its own kind.
		 */
		@Override
		public int getViewTypeCount() {

			return 4;
		}

		/**
		 * Maps the bean's type string to a row kind; a null or unrecognised type falls through to
		 * a phone contact row.
		 */
		@Override
		public int getItemViewType(int position) {
			return ((ContactBean) getItem(position)).getType() != null
					&& ((ContactBean) getItem(position)).getType().equals(
							"icall") ? CONTACT_ICALL
					: (((ContactBean) getItem(position)).getType() != null
							&& ((ContactBean) getItem(position)).getType()
									.equals("phone") ? CONTACT_PHONE
							: (((ContactBean) getItem(position)).getType() != null
									&& ((ContactBean) getItem(position))
											.getType().equals("icall_content")) ? CONTACT_ICALL_CONTENT
									: CONTACT_PHONE_CONTENT);

		}

		/**
		 * Views of one content row, kept as its tag; btn_add_invite stays null on account rows.
		 */
		class ViewHolder_Contact {
			CircularImage ivIcon;
			TextView tvName;
			Button btn_add_invite;
			LinearLayout ll_icall, ll_phone;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * When contacts changed, they are queried and the server check runs here. onCreate skips it in
	 * that case, so it happens once, behind a dialog only when no cached list was shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Contact onresume");
		if (ICallApplication.isContactChange) {
			System.out.println("ICallApplication.isContactChange");
			QueryContacts queryContacts = new QueryContacts(
					ContactActivity.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {

							// Re-reads contact.out once the query reports back, before
							// getRegisterUsers uses it.
							contactList = FileUtils.getContact(
									ContactActivity.this, "contact.out");

							getRegisterUsers();
							// Cleared only after the request is sent, so a later onResume won't
							// query again.
							ICallApplication.isContactChange = false;
							removeCallbacksAndMessages(null);
						}
					});
			queryContacts.start();
		}
	}
}
