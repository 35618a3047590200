/*
 * Shows the account menu with five rows. A click maps the row id to an index from 1 to 5 and
 * passes it to the hosting activity. The activity is reached through OnFragmentClickListener, cast
 * in onAttach, and uses that index to swap in the matching screen. Back finishes the whole
 * activity instead of popping, since this fragment is the container's first entry.
 */
package com.lorvario.icalldate.more.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.fragment.OnFragmentClickListener;

/**
 * @ClassName: AccountManagementFragment 
 * @Description: 账户管理
 */
public class AccountManagementFragment extends Fragment implements
		View.OnClickListener {

	private RelativeLayout rl_title;
	private TextView title;
	private ImageView img_back;
	private LinearLayout ll_account_info, ll_modify_pwd, ll_find_pwd,
			ll_change_account, ll_bind_account;
	/**
	 * Set in onAttach; it stays null if the host does not implement OnFragmentClickListener.
	 */
	private OnFragmentClickListener mycallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_account_management,
				container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {

		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("账户管理");
		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Finishing the activity closes every account screen at once, since this
						// menu is the root of its container.
						getActivity().finish();

					}
				});
		ll_account_info = (LinearLayout) v.findViewById(R.id.ll_account_info);

		ll_modify_pwd = (LinearLayout) v.findViewById(R.id.ll_modify_pwd);

		ll_find_pwd = (LinearLayout) v.findViewById(R.id.ll_find_pwd);

		ll_change_account = (LinearLayout) v
				.findViewById(R.id.ll_change_account);

		ll_bind_account = (LinearLayout) v.findViewById(R.id.ll_bind_account);
		ll_account_info.setOnClickListener(this);
		ll_modify_pwd.setOnClickListener(this);
		ll_find_pwd.setOnClickListener(this);
		ll_change_account.setOnClickListener(this);
		ll_bind_account.setOnClickListener(this);
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);

	}

	@Override
	public void onClick(View v) {
		// Starts at 0 so an id not listed below passes 0, which the activity ignores when it picks
		// a screen.
		int index = 0;
		switch (v.getId()) {

		case R.id.ll_account_info:
			index = 1;
			break;
		case R.id.ll_modify_pwd:
			index = 2;
			break;
		case R.id.ll_find_pwd:
			index = 3;
			break;
		case R.id.ll_change_account:
			index = 4;
			break;
		case R.id.ll_bind_account:
			index = 5;
			break;

		}

		// For example, tapping ll_find_pwd passes 3, and the activity shows FindPwdFragment from
		// list position 3.
		mycallback.onFragmentClick(index);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// A host that cannot be cast throws ClassCastException, which is printed and leaves
		// mycallback null.
		try {
			mycallback = (OnFragmentClickListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
