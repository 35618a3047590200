/*
 * Builds the grouped call history the app shows. It loads the contacts saved under "contact.out"
 * (the file name QueryContacts saves to) and fetches the softphone engine's full call history.
 * Each event becomes a ContactCallBean, named after a contact when the numbers match. The beans
 * are sorted newest first, grouped by formatted number into ICallApplication.mCallLoglist, and
 * then message 5 goes to the handler, which is how callers learn the list is ready.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.utils.bean.ContactBean;
import com.lorvario.icalldate.utils.bean.ContactCallBean;
import com.valriren.smartphone.util.MyEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.doubango.ngn.model.NgnHistoryEvent;

public class QueryCalllog extends Thread {

	private Context context;
	private Handler handler;

	public QueryCalllog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Set by getHistory before filterCalllog runs, because mergeCallLog reads it together with
	 * contactList.
	 */
	private List<NgnHistoryEvent> softCalllog;

	private List<List<ContactCallBean>> calllogList;
	private List<ContactBean> contactList = new ArrayList<ContactBean>();

	/**
	 * 获取通话记录
	 * 
	 * @param context
	 */
	public void getHistory(Context context) {

		calllogList = new ArrayList<List<ContactCallBean>>();
		contactList = FileUtils.getContact(context, "contact.out");// 联系人的集合
		// 获取软电话通话记录集合
		softCalllog = MyEngine.getInstance().getCallHistoryService()
				.getAllCallHistory();
		// Must come after both loads above, since it reaches mergeCallLog, which reads contactList
		// and softCalllog.
		filterCalllog();// 过滤
	}

	@Override
	public void run() {
		this.getHistory(this.context);
	}

	/**
	 * 获取合并后的通话记录
	 * 
	 * @return
	 */
	private List<ContactCallBean> mergeCallLog() {
		// Each history event becomes one bean, sorted afterwards.
		List<ContactCallBean> mergelists = new ArrayList<ContactCallBean>();
		ContactCallBean ccb;
		for (int i = 0, size = softCalllog.size(); i < size; i++) {
			NgnHistoryEvent event = softCalllog.get(i);
			ccb = new ContactCallBean();
			ccb.setCallType(event.getStatus());
			ccb.setName("未知");
			// The loop does not stop at a match, so when several contacts match, the last one in
			// contactList sets the name.
			for (ContactBean cbean : contactList) {
				// A display name matches a contact's E164 as is or after one of these prefixes is
				// cut off. For example, "8612345678901" has 13 characters, more than 11, and
				// starts with "86", so it loses two characters and matches E164 "12345678901". The
				// last three branches cut "999", "6688" or "6686" without the length test.
				if (cbean.getE164().equals(event.getDisplayName())) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("86")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(2))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("+86")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(3))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("086")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(3))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("0086")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(4))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("6686")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(4))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("6688")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(4))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("999")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(3))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().length() > 11
						&& event.getDisplayName().startsWith("6688999")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(7))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().startsWith("999")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(3))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().startsWith("6688")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(4))) {
					ccb.setName(cbean.getName());
				} else if (event.getDisplayName().startsWith("6686")
						&& cbean.getE164().equals(
								event.getDisplayName().substring(4))) {
					ccb.setName(cbean.getName());
				}
			}
			// filterCalllog groups on this formatted value, not on the raw display name.
			ccb.setTelNum(Utils.formatTelNum(event.getDisplayName()));
			ccb.setEvent(event);
			ccb.setCallTime(event.getStartTime());
			ccb.setEndTime(event.getEndTime());
			ccb.setMediaType(event.getMediaType());
			ccb.setRecordType(ContactCallBean.SOFT_RECORD);
			mergelists.add(ccb);
		}
		if (mergelists.size() > 0) {
			ComparatorRecord comparator = new ComparatorRecord();
			// Larger call times sort first, so index 0 holds the latest call.
			Collections.sort(mergelists, comparator);
		}
		return mergelists;
	}

	/**
	 * 过滤通话记录
	 */
	private void filterCalllog() {
		// Each index not yet absorbed starts a group, and every later bean with an equal telNum
		// joins that group. Its index is then recorded in order so the outer loop skips it.
		// Because mergeList is newest first, each group begins with its latest call. For example,
		// numbers A, B, A yield the groups [A0, A2] and [B1].
		calllogList.clear();
		List<ContactCallBean> contactBeans;
		List<Integer> order = new ArrayList<Integer>();// 已归并到其他号码组的记录下标
		List<ContactCallBean> mergeList = mergeCallLog();
		int size = mergeList.size(), temp = 0;
		for (int i = 0; i < size; i++) {
			contactBeans = new ArrayList<ContactCallBean>();
			if (order.contains(i)) {
				temp++;
				continue;
			} else {
				contactBeans.add(mergeList.get(i));
				calllogList.add(contactBeans);
			}
			for (int j = i + 1; j < size; j++) {
				if (order.contains(j)) {
					continue;
				}
				if (mergeList.get(j).getTelNum()
						.equals(mergeList.get(i).getTelNum())) {
					contactBeans.add(mergeList.get(j));
					order.add(j);
				}
			}
		}
		// The result is stored before the message is sent, so whatever handles message 5 can read
		// it.
		ICallApplication.mCallLoglist = calllogList;
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}

	class ComparatorRecord implements Comparator<ContactCallBean> {

		@Override
		public int compare(ContactCallBean lhs, ContactCallBean rhs) {
			// Equal times give 0, and Collections.sort is stable, so such beans keep their history
			// order.
			return lhs.getCallTime() > rhs.getCallTime() ? -1
					: (lhs.getCallTime() < rhs.getCallTime() ? 1 : 0);
		}
	}

}
