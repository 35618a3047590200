/*
 * Checks the dial tab's call log against history entries written straight into MyEngine's call
 * history service. One phone contact is added so that its number is shown by name and every other
 * number is shown as unknown. call() backdates an entry by the given number of minutes, so the
 * order of entries is under the test's control. callLog() waits for the list's adapter because the
 * log fills in after the screen opens. Rows are read with CallsHost's helpers, and deletion is
 * driven through Robolectric's latest dialog.
 */
package com.lorvario.icalldate.calllog;

import static com.lorvario.icalldate.call.CallsHost.contact;
import static com.lorvario.icalldate.call.CallsHost.dialTab;
import static com.lorvario.icalldate.call.CallsHost.row;
import static com.lorvario.icalldate.call.CallsHost.rows;
import static com.lorvario.icalldate.call.CallsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.call.CallsHost;
import com.valriren.smartphone.util.MyEngine;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** The call log on the dial tab: grouped by number, filtered by the typed digits, details, deleting. */
@RunWith(RobolectricTestRunner.class)
public class CalllogTest {
	private CallsHost host;

	@Before
	public void setUp() throws Exception {
		host = new CallsHost();
		// Only this number has a contact, so its group row carries the name while other numbers
		// show "未知".
		contact("张三", "13800000000");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A call made or taken minutesAgo. */
	private static void call(String number, NgnHistoryEvent.StatusType status, int minutesAgo) {
		// The remote party is a SIP address that uses the number as both its user part and its
		// host part.
		NgnHistoryAVCallEvent event = new NgnHistoryAVCallEvent(false, "sip:" + number + "@" + number);
		event.setStatus(status);
		// The long literal keeps the multiplication in long arithmetic; for example, 30 minutes
		// gives 1,800,000 ms.
		event.setStartTime(System.currentTimeMillis() - minutesAgo * 60000L);
		MyEngine.getInstance().getCallHistoryService().addCallHistory(event);
	}

	private static ListView callLog(MainActivity main) {
		ListView log = (ListView) main.findViewById(R.id.lv_maincall_calllog);
		// The adapter appears only after the log has loaded, so rows are read only once it exists.
		Wait.until(() -> log.getAdapter() != null);
		return log;
	}

	@Test
	public void callLog_byNumberNewestFirst_namedFromContacts_filteredByDigits() {
		call("13800000000", NgnHistoryEvent.StatusType.Outgoing, 30);
		call("13900000000", NgnHistoryEvent.StatusType.Incoming, 20);
		call("13800000000", NgnHistoryEvent.StatusType.Missed, 10);
		MainActivity main = dialTab();
		ListView log = callLog(main);
		// The contact's two calls fold into one row with the count in brackets, and that row comes
		// first because its newest call, the one from 10 minutes ago, is the latest in the log.
		assertEquals(Arrays.asList("张三(2)", "未知"), rows(log));

		// The typed digits keep only the rows whose number contains them, and clicking a row
		// copies its number into the dial field.
		type(main, "139");
		assertEquals(Collections.singletonList("未知"), rows(log));
		row(log, 0).performClick();
		assertEquals("13900000000", ((TextView) main.findViewById(R.id.dial_number)).getText().toString());
	}

	@Test
	public void details_listTheNumbersCalls_dialAndInvite() {
		call("13700000000", NgnHistoryEvent.StatusType.Outgoing, 30);
		call("13700000000", NgnHistoryEvent.StatusType.Incoming, 10);
		MainActivity main = dialTab();
		row(callLog(main), 0).findViewById(R.id.btn_log_details).performClick();
		CalllogDetailsActivity details = host.next(main, CalllogDetailsActivity.class);
		// The details screen lists each of that number's calls, so both history entries appear.
		assertEquals(2, ((ListView) details.findViewById(R.id.lv_records)).getAdapter().getCount());

		details.findViewById(R.id.btn_dial).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), dial.getComponent().getClassName());
		assertEquals("13700000000", dial.getStringExtra("phonenumber"));

		details.findViewById(R.id.btn_invite).performClick();
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("呼我交友"));
	}

	@Test
	public void longPress_deletesANumbersCalls_orTheWholeLog() {
		call("13800000000", NgnHistoryEvent.StatusType.Outgoing, 20);
		call("13900000000", NgnHistoryEvent.StatusType.Outgoing, 10);
		MainActivity main = dialTab();
		ListView log = callLog(main);

		// Deleting a number's row removes only that number's entries: one row and one history
		// entry are left.
		row(log, "张三").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Collections.singletonList("未知"), rows(log));
		assertEquals(1, MyEngine.getInstance().getCallHistoryService().getAllCallHistory().size());

		row(log, 0).performLongClick();
		// Clearing asks again with the delete_all text before removing anything.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_clear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.delete_all), ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		// The typed digit matches every number used here, so an empty list afterwards means
		// nothing is left rather than that nothing matched.
		type(main, "1");
		assertEquals(0, log.getAdapter().getCount());
		assertEquals(0, MyEngine.getInstance().getCallHistoryService().getAllCallHistory().size());
	}
}
