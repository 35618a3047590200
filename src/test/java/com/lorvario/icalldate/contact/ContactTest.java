/*
 * Checks the contacts screen opened from the dial tab. Two phone contacts are added, and one of
 * them is also registered as a user on the stub server, so the list shows fixed entries, then a
 * users section, then the phone contacts. The first test also covers search, calling, the SMS
 * invite and adding a contact, and then reopens the screen after a new contact appears. The second
 * test removes the user on the server and checks that the list from the reload replaces the one
 * shown first.
 */
package com.lorvario.icalldate.contact;

import static com.lorvario.icalldate.call.CallsHost.contact;
import static com.lorvario.icalldate.call.CallsHost.dialTab;
import static com.lorvario.icalldate.call.CallsHost.row;
import static com.lorvario.icalldate.call.CallsHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.call.CallsHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The contacts: the app's users first, then the phone's; search, call, invite and add. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	private CallsHost host;

	@Before
	public void setUp() throws Exception {
		host = new CallsHost();
		contact("张三", "13800000000");
		contact("李四", "13700000000");
		// Registered with the same number as the first phone contact, so that contact is listed
		// under the users section and not among the phone contacts.
		host.servers.state.addUser("13800000000", "123456", "张三", "0", "1990-1-1");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void contacts_usersFirst_searchCallInviteAndAdd() {
		MainActivity main = dialTab();
		main.findViewById(R.id.btn_contact).performClick();
		ContactActivity contacts = host.next(main, ContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_contact_contacts);
		// The six rows include the section titles and fixed entries; the test waits because the
		// users section comes from the server.
		Wait.until(() -> rows(list).size() == 6);
		assertEquals(Arrays.asList("客服", "呼我用户", "张三", "手机联系人", "呼我语音验证码来电", "李四"), rows(list));

		contacts.findViewById(R.id.btn_search).performClick();
		EditText search = (EditText) contacts.findViewById(R.id.ed_contact_search);
		ListView found = (ListView) contacts.findViewById(R.id.lv_contact_searched);
		// Letters find the second contact, digits match a number's start, and a text that matches
		// nothing shows the none view.
		search.setText("ls");
		assertEquals(Collections.singletonList("李四"), rows(found));
		search.setText("1380");
		assertEquals(Collections.singletonList("张三"), rows(found));
		search.setText("王");
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.contact_none).getVisibility());
		// Two clicks on the delete control are needed before the whole search layout is hidden.
		contacts.findViewById(R.id.contact_search_del).performClick();
		contacts.findViewById(R.id.contact_search_del).performClick();
		assertEquals(View.GONE, contacts.findViewById(R.id.contact_search_layout).getVisibility());

		row(list, "李四").performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13700000000", call.getStringExtra("phonenumber"));

		row(list, "李四").findViewById(R.id.btn_add_invite).performClick();
		// The invite intent is started asynchronously, and its message body carries ME's number.
		Wait.until(() -> shadowOf(contacts).peekNextStartedActivity() != null);
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(CallsHost.ME));

		contacts.findViewById(R.id.btn_add_contact).performClick();
		// Adding a contact hands over to the platform's insert screen.
		assertEquals(Intent.ACTION_INSERT, shadowOf(contacts).getNextStartedActivity().getAction());

		// reopened after a contact was added: the saved list, then the whole list again
		contact("王五", "13600000000");
		// The screen is reopened from the dial tab, and the test waits until the new contact has
		// been loaded into the list.
		main.findViewById(R.id.btn_contact).performClick();
		ListView again = (ListView) host.next(main, ContactActivity.class).findViewById(R.id.lv_contact_contacts);
		Wait.until(() -> rows(again).contains("王五"));
		assertEquals(Arrays.asList("客服", "呼我用户", "张三", "手机联系人", "呼我语音验证码来电", "李四", "王五"), rows(again));
	}

	@Test
	public void reloadedWithNoUsers_replacesTheSavedList() {
		MainActivity main = dialTab();
		// the dial tab's own first look at the contacts done
		Wait.until(() -> ((ListView) main.findViewById(R.id.lv_maincall_calllog)).getAdapter() != null);
		main.findViewById(R.id.btn_contact).performClick();
		ListView list = (ListView) host.next(main, ContactActivity.class).findViewById(R.id.lv_contact_contacts);
		Wait.until(() -> rows(list).size() == 6);
		// Server accounts are keyed by the number with the 86 prefix; removing this one leaves no
		// users, so the users title disappears and the former user is expected at the end of the
		// phone contacts.
		host.servers.state.accounts.remove("8613800000000");
		contact("王五", "13600000000");
		main.findViewById(R.id.btn_contact).performClick();
		ListView again = (ListView) host.next(main, ContactActivity.class).findViewById(R.id.lv_contact_contacts);
		Wait.until(() -> rows(again).contains("王五"));
		assertEquals(Arrays.asList("客服", "手机联系人", "呼我语音验证码来电", "李四", "王五", "张三"), rows(again));
	}
}
