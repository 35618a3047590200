package com.lorvario.icalldate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.util.ResourceReader;

import java.util.ArrayList;
import java.util.List;

/** The app's background service, started after sign-in and stopped at exit. */
public class ICallService extends Service {
	private static ICallService instance;
	/** 好友列表(好友页从IM数据库载入) */
	private ArrayList<FriendsInfor> friendsInfors = new ArrayList<FriendsInfor>();

	public static ICallService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startIM();
	}

	@Override
	public void onDestroy() {
		ImClient.getInstance(getApplicationContext()).stopClient();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 以登录的账号登录IM服务器 */
	public void startIM() {
		String ip = ResourceReader.readString(this, "ucksype_im_ip");
		int port = Integer.parseInt(ResourceReader.readString(this, "ucksype_im_port"));
		ImClient.getInstance(getApplicationContext()).startClient(new NetAddress(ip, port), ICallApplication.USERNAME,
				ICallApplication.PASSWORD);
	}

	public ArrayList<FriendsInfor> getFriendsInfors() {
		return friendsInfors;
	}

	public void setFriendsInfos(List<FriendsInfor> friends) {
		friendsInfors = new ArrayList<FriendsInfor>(friends);
	}
}
