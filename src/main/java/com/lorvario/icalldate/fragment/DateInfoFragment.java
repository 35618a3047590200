/*
 * Shows a pull-to-refresh, pageable list of date posts fetched from the server, and sends each tap
 * to a details screen, an SMS invite or a popup menu. initViews wires the views and requests page
 * 0. onRefresh and onLoadMore change the page index and request again, and replies arrive on the
 * handler, which parses the JSON into DateInfo beans in dateList and then either rebuilds or
 * notifies the adapter. The adapter reads the same dateList object the handler fills. index is
 * state shared by the request methods and the handler, which uses it to tell a refresh reply from
 * a next-page reply.
 */
package com.lorvario.icalldate.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.date.DateDetailsActivity;
import com.lorvario.icalldate.date.FilterDateActivity;
import com.lorvario.icalldate.date.MyDateActivity;
import com.lorvario.icalldate.date.PostDateActivity;
import com.lorvario.icalldate.fragment.bean.DateInfo;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.lorvario.icalldate.view.xListView.XListView;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会界面
 */
public class DateInfoFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener
{

    /**
     * Inflated once and kept across onCreateView calls, so the list, adapter and popup survive
     * when the fragment's view is recreated.
     */
    private View rootView;

    private XListView lv_date_info;

    /**
     * The fragment's own post button; the popup menu has a button with the same id, so onClick
     * handles both with one case.
     */
    private Button btn_post;

    /** The menu of the title's more button: post, filter, my dates (dialog_date_menu). */
    private View dialogView;

    /**
     * Created once in initViews; its content, size and background are set again each time the more
     * button opens it.
     */
    private PopupWindow popupWindow;

    /**
     * Stays null until the first successful page-0 reply builds it, which is why the catch block
     * checks it before use.
     */
    private DateInfoAdapter adapter;

    /**
     * The same list object is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is enough to show a new page.
     */
    private List<DateInfo> dateList = new ArrayList<DateInfo>();

    /**
     * Zero-based page number sent with each request; 0 marks a refresh, and the handler uses that
     * to choose between replacing and appending.
     */
    private int index = 0;

    /**
     * Page size sent with each request, and also the threshold for enabling load-more: a list of
     * 10 or more rows turns it on.
     */
    private int numSize = 10;

    /**
     * Loaded from resources in initViews and indexed by the number parsed from each entry's style.
     */
    private String[] DATETYPES;

    /**
     * Loaded from resources in initViews and indexed by the number parsed from each entry's
     * datetype.
     */
    private String[] DATESTYLES;

    /**
     * The entry chat() reads the account, nickname and picture URL from; it starts as an empty
     * DateInfo.
     */
    private DateInfo dateInfo = new DateInfo();
    
    /**
     * Body text put into the SMS invite intent when an entry without a date is tapped.
     */
    private String invite_msg = "我正在使用一款好用、有趣的免费网络通话软件“呼我”，可轻松实现朋友间互通语音、多方通话 、还可以和陌生人语音交友。多彩皮肤、按键音任您选。还犹豫什么，赶快呼我，我在这里等着你 ！下载地址：http://download.example/icextension/download.html";
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the view tree only on the first call; later calls reuse the cached rootView.
        if (rootView == null)
        {
            System.out.println("onCreateView");
            rootView = inflater.inflate(R.layout.fragment_date_info, null);
            initViews(rootView);
        }
        // A view can have only one parent, so the cached root is detached from the container it
        // was in before; returning it while still attached would make the new addView throw.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null)
        {
            System.out.println("parent");
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Needs an attached activity, because it reads resources and the inflater through
     * getActivity(). It also sends the first page request, so the list fills without any pull.
     */
    private void initViews(View v)
    {
        DATETYPES = getActivity().getResources().getStringArray(R.array.datetype_arrays);
        DATESTYLES = getActivity().getResources().getStringArray(R.array.datestyle_arrays);
        btn_post = (Button)v.findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);
        v.findViewById(R.id.btn_more).setOnClickListener(this);
        // The menu view is inflated once and reused as the popup content; its buttons share this
        // fragment as their click listener.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_menu, null);
        for (int id : new int[] { R.id.ll_dialog_date, R.id.btn_cancel, R.id.btn_post, R.id.btn_filter, R.id.btn_my_date })
        {
            dialogView.findViewById(id).setOnClickListener(this);
        }
        popupWindow = new PopupWindow(getActivity());
        lv_date_info = (XListView)v.findViewById(R.id.lv_date_info);
        // Load-more stays off until a reply holds a full page, so an empty list cannot be pulled
        // for more.
        lv_date_info.setPullRefreshEnable(true);
        lv_date_info.setPullLoadEnable(false);
        lv_date_info.setXListViewListener(this);
        lv_date_info.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the list header
                if (position != 0)
                {
	            	// An empty datetype is the mark for an entry that is not a date post; those
	            	// rows open an SMS invite instead of the details screen.
	            	if(dateList.get(position - 1).getDatetype().equals("")||dateList.get(position - 1).getDatetype() == null){
	            		// entry without a date: invite the account by SMS
	            		Uri smsToUri = Uri.parse("smsto:"+dateList.get(position - 1).getAccount().substring(2)); 
	            		// substring(2) drops the first two characters of the account, matching the
	            		// two-character "86" prefix the requests add to the user name; for example
	            		// "8613800000000" gives "13800000000".
	            		System.out.println("xb  dateList.get(arg2-1).getAccount().substring(2)=="+dateList.get(position - 1).getAccount().substring(2));
	            		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
	            		mIntent.putExtra("sms_body",invite_msg);  
	            		startActivity(mIntent);  
	            		// After launching the SMS app, the invite is also reported to the server;
	            		// the reply comes back to the handler as INVITE_CALL_BACK.
	            		HttpRequestUtil.InviteCallback(getActivity(), "86" + ICallApplication.USERNAME, dateList.get(position - 1).getAccount().substring(2), handler);
	            	}else{
	                	// Date entries open the details screen with the whole bean passed as a
	                	// Serializable extra.
	                	Intent intent = new Intent(getActivity(), DateDetailsActivity.class);
	                    intent.putExtra("dateinfo", (Serializable)dateList.get(position - 1));
	                    // Started for a result under request code 600.
	                    startActivityForResult(intent,600);
	                   
	            	}
                }
            }
        });
        
        // Requests page 0 of numSize rows, passing the stored map coordinates and two empty
        // strings as the last two arguments.
        HttpRequestUtil.GetDateInfo(getActivity(), "86" + ICallApplication.USERNAME, index + "", numSize + "", ICallApplication.mapX, ICallApplication.mapY, "", "",
                handler);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Both the date list replies and the invite replies arrive here as String
     * payloads.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == ICallApplication.GET_DATE_INFO)
            {
                String result = (String)msg.obj;
                System.out.println(result);
                try
                {
                    // getString, getInt and getDouble throw when a key is missing, so one
                    // incomplete entry abandons the rest of the parse and jumps to the catch
                    // block.
                    JSONObject jsonObject = new JSONObject(result);
                    String errcode = jsonObject.getString("errcode");
                    String errmsg = jsonObject.getString("errmsg");
                    int total = jsonObject.getInt("total");
                    // A reply with a nonzero errcode matches none of the three branches, so the
                    // list keeps what it had.
                    if (errcode.equals("0") && index == 0)
                    {
                        System.out.println("1111111111111111111111");
                        DateInfo bean;
                        // The list is cleared before the loop, so a refresh replaces the old rows
                        // instead of adding to them.
                        dateList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("value");
                        System.out.println("jsonArray==" + jsonArray.toString());
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject child = jsonArray.getJSONObject(i);
                            bean = new DateInfo();
                            bean.setAccount(child.getString("account"));
                            bean.setDestination(child.getString("destination"));
                            bean.setStyle(child.getString("style"));
                            bean.setAddress(child.getString("address"));
                            bean.setRel(child.getString("rel"));
                            bean.setDatetime(child.getString("datetime"));
                            bean.setDatetype(child.getString("datetype"));
                            bean.setObject(child.getString("object"));
                            bean.setMsg(child.getString("msg"));
                            bean.setCount(child.getString("count"));
                            bean.setNum(child.getString("num"));
                            bean.setComment(child.getString("comment"));
                            bean.setStartplace(child.getString("startplace"));
                            bean.setPeople(child.getString("people"));
                            bean.setVehicle(child.getString("vehicle"));
                            bean.setNoteid(child.getString("noteid"));
                            bean.setDistance(child.getDouble("distance"));
                            bean.setNickName(child.getString("nickName"));
                            bean.setAge(child.getString("age"));
                            bean.setSex(child.getString("sex"));
                            bean.setConstellation(child.getString("constellation"));
                            bean.setUrl(child.getString("url"));
                            dateList.add(bean);
                            System.out.println("dateList==" + String.valueOf(dateList));
                        }
                        // With page 0 of size 10, a reply of 10 rows enables load-more (10 > 9),
                        // and 7 rows disable it.
                        if (dateList.size() > numSize - 1)
                        {
                            lv_date_info.setPullLoadEnable(true);
                        }
                        else
                        {
                            lv_date_info.setPullLoadEnable(false);
                        }
                        // A refresh builds a new adapter over dateList rather than notifying the
                        // old one.
                        adapter = new DateInfoAdapter(getActivity(), dateList);
                        lv_date_info.setAdapter(adapter);
                        onLoad();
                    }
                    else if (errcode.equals("0") && index != 0 && total > 0)
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("value");
                        DateInfo bean;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject child = jsonArray.getJSONObject(i);
                            bean = new DateInfo();
                            bean.setAccount(child.getString("account"));
                            bean.setDestination(child.getString("destination"));
                            bean.setStyle(child.getString("style"));
                            bean.setAddress(child.getString("address"));
                            bean.setRel(child.getString("rel"));
                            bean.setDatetime(child.getString("datetime"));
                            bean.setDatetype(child.getString("datetype"));
                            bean.setObject(child.getString("object"));
                            bean.setMsg(child.getString("msg"));
                            bean.setCount(child.getString("count"));
                            bean.setNum(child.getString("num"));
                            bean.setComment(child.getString("comment"));
                            bean.setStartplace(child.getString("startplace"));
                            bean.setPeople(child.getString("people"));
                            bean.setVehicle(child.getString("vehicle"));
                            bean.setNoteid(child.getString("noteid"));
                            bean.setDistance(child.getDouble("distance"));
                            bean.setNickName(child.getString("nickName"));
                            bean.setAge(child.getString("age"));
                            bean.setSex(child.getString("sex"));
                            bean.setConstellation(child.getString("constellation"));
                            bean.setUrl(child.getString("url"));
                            dateList.add(bean);
                        }
                        // dateList now holds every page loaded so far, so this compares the
                        // running total, not the new page, with numSize.
                        if (dateList.size() > numSize - 1)
                        {
                            lv_date_info.setPullLoadEnable(true);
                        }
                        else
                        {
                            lv_date_info.setPullLoadEnable(false);
                        }
                        // the new page went into the list the adapter holds; tell the list
                        adapter.notifyDataSetChanged();
                        onLoad();
                    }
                    else if (errcode.equals("0") && index != 0 && total == 0)
                    {
                        // no more pages: step back to the last loaded page
                        index--;
                        onLoad();
                        lv_date_info.setPullLoadEnable(false);
                    }
                    // The list view is hidden when no rows are left and shown again once any row
                    // exists.
                    if (dateList.size() == 0)
                    {
                        lv_date_info.setVisibility(View.GONE);
                    }
                    else
                    {
                        lv_date_info.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    // A reply that does not parse still ends the pull, and the list is told of
                    // the rows it changed.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                }
            }
            else if (msg.what == ICallApplication.INVITE_CALL_BACK){
            	 // Handles the server's answer to the invite report sent from the item click.
            	 String result = (String)msg.obj;
                 System.out.println("xb INVITE_CALL_BACK=="+result);
                try {
        			JSONObject jsonObject = new JSONObject(result);
        			String errcode = jsonObject.getString("errcode");
        			String errmsg = jsonObject.getString("errmsg");
        			// Success shows nothing; any other errcode shows the server's errmsg as a
        			// toast.
        			if (errcode.equals("0")) {
        				
        			}else{
        				Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
            }
        };
    };

    /**
     * Opens a chat with the account in dateInfo. The account is matched against the online friends
     * list by phone number, with the same two leading characters dropped. A match opens a friend
     * chat with the stored FriendsInfor; otherwise a new FriendsInfor is filled from dateInfo and
     * a stranger chat opens.
     */
    private void chat()
    {
        List<FriendsInfor> friendList = IMGlobalEnv.onlineFriends;
        FriendsInfor friendsInfor = new FriendsInfor();
        boolean isFriend = false;
        if (friendList.size() > 0)
        {
            for (int i = 0; i < friendList.size(); i++)
            {
                // The loop does not stop at a match, so if several friends share the number, the
                // last one wins.
                if (friendList.get(i).getPhoneNumber().equals(dateInfo.getAccount().substring(2)))
                {
                    isFriend = true;
                    friendsInfor = friendList.get(i);
                }
            }
        }
        if (isFriend)
        {
            Intent intent = new Intent(getActivity(), MessageIntoActivity.class);
            intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
            intent.putExtra("friendsInfor", friendsInfor);
            startActivity(intent);
        }
        else
        {
            // User id and phone number both take the account without its first two characters.
            friendsInfor.setUserId(dateInfo.getAccount().substring(2));
            friendsInfor.setRealName(dateInfo.getNickName());
            friendsInfor.setDownloadUrl(dateInfo.getUrl());
            friendsInfor.setPhoneNumber(dateInfo.getAccount().substring(2));
            Intent intent = new Intent(getActivity(), MessageIntoActivity.class);
            intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_STRANGER);
            intent.putExtra("friendsInfor", friendsInfor);
            startActivity(intent);
        }
    }

    /**
     * Only logs the hide or show change; no data is reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            System.out.println("hidden");
        }
        else
        {
            System.out.println("show");
        }
    }
    
    /**
     * Logs visibility changes only; nothing is requested when the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {	
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) 
    	{
    		System.out.println("onResume");
    	}else{
    		System.out.println("onPause");
		}
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // This case serves both post buttons, so dismiss is also called when the tap came from
            // the fragment's button while the popup is closed.
            case R.id.btn_post:
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), PostDateActivity.class));
                break;
            case R.id.btn_more:
                // The popup fills the screen and is centred on rootView, so its content covers the
                // whole fragment.
                popupWindow.setContentView(dialogView);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // A background drawable is set because PopupWindow relies on one on older platform
                // versions to handle touches outside its content.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_filter:
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), FilterDateActivity.class));
                break;
            case R.id.btn_my_date:
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), MyDateActivity.class));
                break;
            case R.id.btn_cancel:
            // Tapping ll_dialog_date closes the menu the same way the cancel button does.
            case R.id.ll_dialog_date:
                popupWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Stops both pull indicators whichever one started the request, so every handler branch can
     * call it the same way.
     */
    private void onLoad()
    {
        lv_date_info.stopLoadMore();
        lv_date_info.stopRefresh();
    }

    @Override
    public void onRefresh()
    {
        // Resetting index to 0 makes the handler take the branch that clears and rebuilds the
        // list.
        index = 0;
        HttpRequestUtil.GetDateInfo(getActivity(), "86" + ICallApplication.USERNAME, index + "", numSize + "", ICallApplication.mapX, ICallApplication.mapY, "", "",
                handler);
    }

    @Override
    public void onLoadMore()
    {
        // Moves to the next page before requesting; if the server reports total 0, the handler
        // undoes the increment.
        index++;
        HttpRequestUtil.GetDateInfo(getActivity(), "86" + ICallApplication.USERNAME, index + "", numSize + "", ICallApplication.mapX, ICallApplication.mapY, "", "",
                handler);
    }

    /**
     * Renders dateList rows. Rows with a datetype show the date block, and rows without one hide
     * it.
     */
    class DateInfoAdapter extends BaseAdapter
    {
        private Context context;

        private List<DateInfo> list = null;

        public DateInfoAdapter(Context context, List<DateInfo> list)
        {
            // Keeps the caller's list reference without copying it, so later changes to dateList
            // show after a notify.
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the position, so it matches the index in list, not any server id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder_Contact;
            // Uses the holder pattern. A recycled row keeps whatever state an earlier bean left on
            // it, which is why each branch below sets the visibility of all five date views.
            if (convertView == null)
            {
                holder_Contact = new ViewHolder();
                convertView = View.inflate(context, R.layout.date_info_item, null);
                holder_Contact.img_headpic = (CircularImage)convertView.findViewById(R.id.img_headpic);
                holder_Contact.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
                holder_Contact.tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
                holder_Contact.tv_constellation = (TextView)convertView.findViewById(R.id.tv_constellation);
                holder_Contact.tv_age = (TextView)convertView.findViewById(R.id.tv_age);
                holder_Contact.img_sex = (ImageView)convertView.findViewById(R.id.img_sex);
                holder_Contact.rl_sex = (RelativeLayout)convertView.findViewById(R.id.rl_sex);
                holder_Contact.rl_date = (RelativeLayout)convertView.findViewById(R.id.rl_date);
                holder_Contact.rl_number = (RelativeLayout)convertView.findViewById(R.id.rl_number);
                holder_Contact.line1 = (View)convertView.findViewById(R.id.line1);
                holder_Contact.line2 = (View)convertView.findViewById(R.id.line2);
                holder_Contact.tv_date_style = (TextView)convertView.findViewById(R.id.tv_date_style);
                holder_Contact.tv_destination = (TextView)convertView.findViewById(R.id.tv_destination);
                holder_Contact.tv_msg = (TextView)convertView.findViewById(R.id.tv_msg);
                holder_Contact.tv_datetype = (TextView)convertView.findViewById(R.id.tv_datetype);
                holder_Contact.img_icon = (ImageView)convertView.findViewById(R.id.img_icon);
                holder_Contact.img_point1 = (ImageView)convertView.findViewById(R.id.img_point1);
                holder_Contact.img_point2 = (ImageView)convertView.findViewById(R.id.img_point2);
                holder_Contact.tv_browse_num = (TextView)convertView.findViewById(R.id.tv_browse_num);
                holder_Contact.tv_comment = (TextView)convertView.findViewById(R.id.tv_comment);
                holder_Contact.tv_sign_up = (TextView)convertView.findViewById(R.id.tv_sign_up);
                convertView.setTag(holder_Contact);
            }
            else
            {
                holder_Contact = (ViewHolder)convertView.getTag();
            }
            DateInfo bean = (DateInfo)getItem(position);
            // Shows the date block and fills it from the bean's numeric codes.
            if(!bean.getDatetype().equals("") && bean.getDatetype() != null){
            	holder_Contact.rl_number.setVisibility(View.VISIBLE);
                holder_Contact.rl_date.setVisibility(View.VISIBLE);
                holder_Contact.line1.setVisibility(View.VISIBLE);
                holder_Contact.line2.setVisibility(View.VISIBLE);
                holder_Contact.tv_date_style.setVisibility(View.VISIBLE);
                // parseInt on the datetype picks the row from DATESTYLES; for example datetype "1"
                // shows DATESTYLES[1].
                holder_Contact.tv_date_style.setText(DATESTYLES[Integer.parseInt(bean.getDatetype())]);
                holder_Contact.tv_datetype.setText(DATETYPES[Integer.parseInt(bean.getStyle())]);
                holder_Contact.tv_browse_num.setText(bean.getCount()+"人看过");
                holder_Contact.tv_comment.setText(bean.getComment()+"条评论");
                holder_Contact.tv_sign_up.setText(bean.getNum()+"人报名");
                // Style codes "0" to "3" choose an icon and a matching point colour; for example
                // "2" gives icon_sing with two yellow points.
                switch (bean.getStyle())
                {
                    case "0":
                        holder_Contact.img_icon.setBackgroundResource(R.drawable.icon_eat);
                        holder_Contact.img_point1.setBackgroundResource(R.drawable.orange_point);
                        holder_Contact.img_point2.setBackgroundResource(R.drawable.orange_point);
                        break;
                    case "1":
                        holder_Contact.img_icon.setBackgroundResource(R.drawable.icon_film);
                        holder_Contact.img_point1.setBackgroundResource(R.drawable.rose_point);
                        holder_Contact.img_point2.setBackgroundResource(R.drawable.rose_point);
                        break;
                    case "2":
                        holder_Contact.img_icon.setBackgroundResource(R.drawable.icon_sing);
                        holder_Contact.img_point1.setBackgroundResource(R.drawable.yellow_point);
                        holder_Contact.img_point2.setBackgroundResource(R.drawable.yellow_point);
                        break;
                    case "3":
                        holder_Contact.img_icon.setBackgroundResource(R.drawable.icon_travel);
                        holder_Contact.img_point1.setBackgroundResource(R.drawable.blue_point);
                        holder_Contact.img_point2.setBackgroundResource(R.drawable.blue_point);
                        break;
                }
            }else{
            	// Non-date rows hide the same five views the other branch shows.
            	holder_Contact.rl_number.setVisibility(View.GONE);
                holder_Contact.rl_date.setVisibility(View.GONE);
                holder_Contact.line1.setVisibility(View.GONE);
                holder_Contact.line2.setVisibility(View.GONE);
                holder_Contact.tv_date_style.setVisibility(View.GONE);
            }
            holder_Contact.tv_nickname.setText(bean.getNickName());
            holder_Contact.tv_age.setText(bean.getAge());
            if(bean.getConstellation().equals("")||bean.getConstellation() == null){
            	holder_Contact.tv_constellation.setVisibility(View.GONE);
            }else{
            	holder_Contact.tv_constellation.setVisibility(View.GONE);
            	holder_Contact.tv_constellation.setText(bean.getConstellation());
            }
            // The distance is formatted by Utils.getDistance and then gets the km suffix.
            holder_Contact.tv_distance.setText(Utils.getDistance(bean.getDistance()) + "km");
            holder_Contact.tv_destination.setText(bean.getDestination().trim());
            holder_Contact.tv_msg.setText(bean.getMsg());
            // Only a URL longer than 10 characters is stored as the picture's tag; for example a
            // 5-character URL leaves the old tag in place.
            if(bean.getUrl() == null){
            }else if(bean.getUrl().length()>10){
            	holder_Contact.img_headpic.setTag(bean.getUrl());
            }
            // The placeholder is set first, so a row whose URL is not loaded never keeps the
            // picture of a recycled row.
            holder_Contact.img_headpic.setImageResource(R.drawable.headpic_call);
            // The picture is loaded only when the tag matches this bean's URL; a tag left from
            // another row does not match, so that row keeps the placeholder.
            if(holder_Contact.img_headpic.getTag() == null){
            }else if(holder_Contact.img_headpic.getTag().equals(bean.getUrl())){
            	Utils.displayImage(holder_Contact.img_headpic, "http://203.0.113.10:8080/icextension/" + bean.getUrl());
            }
            // Sex "0" selects the female backgrounds; any other value, an empty one included,
            // selects the male ones.
            if (bean.getSex().equals("0"))
            {
                holder_Contact.rl_sex.setBackgroundResource(R.drawable.female_bg);
                holder_Contact.img_sex.setBackgroundResource(R.drawable.date_female);
            }
            else
            {
                holder_Contact.rl_sex.setBackgroundResource(R.drawable.male_bg);
                holder_Contact.img_sex.setBackgroundResource(R.drawable.date_male);
            }
            return convertView;
        }

        /**
         * Swaps the backing list reference; the caller must notify the adapter afterwards for the
         * change to show.
         */
        public void setList(List<DateInfo> list)
        {
            this.list = list;
        }

        /**
         * Caches one row's child views in the row's tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder
        {
            CircularImage img_headpic;

            TextView tv_nickname;

            TextView tv_distance;

            TextView tv_constellation;

            TextView tv_age;

            ImageView img_sex;

            TextView tv_date_style;

            RelativeLayout rl_sex;

            RelativeLayout rl_date, rl_number;

            View line1, line2;

            TextView tv_destination;

            TextView tv_msg;

            TextView tv_datetype;

            ImageView img_icon;

            ImageView img_point1;

            ImageView img_point2;

            TextView tv_browse_num;

            TextView tv_comment;

            TextView tv_sign_up;
        }
    }
}
