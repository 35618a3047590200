/*
 * Hosts the account-management screens in a single container. onCreate builds six fragments in a
 * fixed order, each given the intent's extras, and on first creation adds only the menu fragment.
 * List positions 1 to 5 match the indices that AccountManagementFragment passes to
 * onFragmentClick, which swaps the chosen screen in and adds the change to the back stack. The
 * activity registers itself in ICallApplication.activities on create and removes itself on
 * destroy.
 */
package com.lorvario.icalldate.more.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.fragment.OnFragmentClickListener;

import java.util.ArrayList;

/**
 * @ClassName: AccountManagementActivity 
 * @Description: 账户管理
 */
public class AccountManagementActivity extends FragmentActivity implements
		OnFragmentClickListener {

	private FragmentTransaction fragmenttransaction;
	/**
	 * Order matters: 0 menu, 1 account info, 2 modify password, 3 find password, 4 change account,
	 * 5 bind account.
	 */
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Holds the last index shown. A position outside 1 to 5 leaves it unchanged, so that fragment
	 * is shown again, which is the menu if nothing was chosen yet.
	 */
	private int index = 0;
	private InputMethodManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_management);
		ICallApplication.activities.add(this);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Fragments are built and added only when the layout contains the container.
		if (findViewById(R.id.fragment_container) != null) {
			AccountManagementFragment accountManagement = new AccountManagementFragment();
			accountManagement.setArguments(getIntent().getExtras());
			AccountInfoFragment info = new AccountInfoFragment();
			info.setArguments(getIntent().getExtras());
			ModifyPwdFragment modify = new ModifyPwdFragment();
			modify.setArguments(getIntent().getExtras());
			FindPwdFragment find = new FindPwdFragment();
			find.setArguments(getIntent().getExtras());
			ChangeAccountFragment change = new ChangeAccountFragment();
			change.setArguments(getIntent().getExtras());
			BindAccountFragment bind = new BindAccountFragment();
			bind.setArguments(getIntent().getExtras());
			list.add(accountManagement);
			list.add(info);
			list.add(modify);
			list.add(find);
			list.add(change);
			list.add(bind);

			// After a restore the fragment manager brings back its own fragments, so adding the
			// menu again would stack a second copy; the list is still rebuilt with new instances.
			if (savedInstanceState != null)
				return;

			fragmenttransaction = getSupportFragmentManager().beginTransaction();
			fragmenttransaction.add(R.id.fragment_container, accountManagement).commit();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		ICallApplication.activities.remove(this);
	}

	@Override
	public void onFragmentClick(int position) {

		switch (position) {
		case 1:
			index = 1;
			break;
		case 2:
			index = 2;
			break;
		case 3:
			index = 3;
			break;
		case 4:
			index = 4;
			break;
		case 5:
			index = 5;
			break;


		}
		
		fragmenttransaction = getSupportFragmentManager().beginTransaction();
		// For position 2, ModifyPwdFragment replaces whatever is in the container.
		fragmenttransaction.replace(R.id.fragment_container, list.get(index));
		// Adding to the back stack is what lets the child screens' popBackStack, or the back key,
		// return to the menu.
		fragmenttransaction.addToBackStack(null);
		fragmenttransaction.commit();
	}
	
	public boolean onTouchEvent(MotionEvent event) {

		// hide the soft keyboard when touching outside an input field
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 2);
		}
		return super.onTouchEvent(event);
	}

	
}
