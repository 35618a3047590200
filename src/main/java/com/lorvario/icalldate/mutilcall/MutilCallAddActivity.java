/*
 * Reuses the contact chooser but hides contacts already in the call, and hands the choice back to
 * the caller instead of starting a call.
 */
package com.lorvario.icalldate.mutilcall;

import android.content.Intent;

import com.lorvario.icalldate.utils.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding members to a running multi-party call: the contacts not yet in it ("selectedList"). The
 * chosen ones are returned with result code 20 as "addlist".
 */
public class MutilCallAddActivity extends ChooseContactActivity {

	@Override
	protected boolean shows(ContactBean bean) {
		// Read again for every contact; a contact is hidden when its E164 number equals that of
		// any current member.
		List<ContactBean> selected = getIntent().getParcelableArrayListExtra("selectedList");
		for (ContactBean member : selected) {
			if (member.getE164().equals(bean.getE164())) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onChosen(ArrayList<ContactBean> chosen) {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("addlist", chosen);
		// The caller reads the addlist extra when it gets result code 20.
		setResult(20, data);
		finish();
	}
}
