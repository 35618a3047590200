/*
 * Shows help questions as an expandable list, where tapping a question reveals its answer. When
 * the view is created, the two parallel lists start empty, a progress dialog appears, and
 * HttpRequestUtil.HelpCenter is given the handler for the reply. The handler closes the dialog and
 * parses the JSON reply into groups and childs. Only after that does it attach the inner adapter,
 * which reads both lists by position. The back control pops the fragment back stack.
 */
package com.lorvario.icalldate.more.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: HelpCenterFragment
 * @Description: 自定义帮助中心界面
 */
public class HelpCenterFragment extends Fragment {

	private ExpandableListView mExpandableListView;
	/**
	 * Created only inside the handler after a successful reply, so it stays null and the list
	 * stays unbound until then.
	 */
	private ExpandableAdapter adapter;
	/**
	 * Parallel to childs: the entry at index i in groups is the question and childs at i holds its
	 * answer.
	 * Each map holds one key, "group", with the question text.
	 */
	private List<Map<String, String>> groups;
	/**
	 * Each inner list holds one map whose key "child" holds the answer text, so every group built
	 * by the handler has exactly one child.
	 */
	private List<List<Map<String, String>>> childs;
	private RelativeLayout rl_title;
	private TextView title;
	private ImageView img_back;
	private MyProgressDialog myProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_help_center, container,
				false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {

		// Fresh lists on every view creation, so a recreated view starts empty and is filled only
		// by its own new request.
		groups = new ArrayList<Map<String, String>>();
		childs = new ArrayList<List<Map<String, String>>>();

		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("帮助中心");
		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to whatever the hosting activity showed before this fragment was added
				// to the back stack.
				getFragmentManager().popBackStack();

			}
		});
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);

		mExpandableListView = (ExpandableListView) v.findViewById(R.id.elv_more_help);

		// Removes the default expand indicator, because getGroupView draws its own arrow image
		// instead.
		mExpandableListView.setGroupIndicator(null);
		
		myProgressDialog=new MyProgressDialog(getActivity());
		// Shown before the request starts, and closed by the handler on the first message it
		// receives.
		myProgressDialog.show();
		// The reply arrives through handler, which is built without a Looper argument and so runs
		// on the thread that created this fragment.
		HttpRequestUtil.HelpCenter(getActivity(), handler);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Dismissed before msg.what is checked, so a message of any kind closes the dialog.
			if (myProgressDialog!=null) {
				myProgressDialog.dismiss();
			}
			
			if (msg.what == ICallApplication.HELP_CENTER) {

				String result = (String) msg.obj;
				System.out.println(result);

				try {

					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String msgg = jsonObject.getString("errmsg");

					// errcode is compared as the string "0". Any other code leaves both lists
					// empty and no adapter set.
					if (errcode.equals("0")) {
						// each entry becomes one group (question) with a single child (answer)
						JSONArray jsonArray = jsonObject.getJSONArray("value");
						// For a "value" array of two entries, groups and childs each end up with
						// size 2, and every childs entry is a one-element list. A missing
						// "problem" or "result" key throws into the catch below, leaving the
						// entries added so far but no adapter.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = jsonArray.getJSONObject(i);
							Map<String, String> group = new HashMap<String, String>();
							group.put("group", js.getString("problem"));
							groups.add(group);
							Map<String, String> child = new HashMap<String, String>();
							child.put("child", js.getString("result"));
							List<Map<String, String>> child_list = new ArrayList<Map<String, String>>();
							child_list.add(child);
							childs.add(child_list);

						}
						adapter = new ExpandableAdapter();
						// The adapter is set only after both lists are complete, so its counts see
						// every entry.
						mExpandableListView.setAdapter(adapter);
					}

				} catch (Exception e) {
				}

			}
		}
	};

	private class ExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Indexes childs with the same position as groups, which relies on the handler adding
			// to both lists together.
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions; hasStableIds returns false, so the list does not rely on
			// them across data changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * imageView is filled only for group rows; child rows use textView alone.
		 */
		private class ViewHolder {
			TextView textView;
			ImageView imageView;

		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.more_help_group, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textGroup);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img_arrow);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(groups.get(groupPosition).get("group"));

			// The arrow image is reset on every bind, because a recycled row may carry the other
			// state.
			if (isExpanded) {
				viewHolder.imageView
						.setBackgroundResource(R.drawable.arrow_s_down);
			} else {

				viewHolder.imageView.setBackgroundResource(R.drawable.arrow_s);

			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.more_help_child, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textChild);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView
					.setText(childs.get(groupPosition).get(childPosition).get("child"));

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
