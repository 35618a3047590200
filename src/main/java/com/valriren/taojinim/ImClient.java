/*
 * Keeps one client per process that starts, binds and stops ImMessageControllerService and hands
 * out the service objects. startClient starts the service and binds it through a MyServiceConn
 * that holds the address and credentials. When binding completes, onServiceConnected takes the
 * service from its binder, starts IM and calls the start listener. getImChatService and listener
 * registration need that connection to be in place first. stopClient unbinds, drops the connection
 * and stops the service; isServiceBind and mImMessageControllerService track the binding state
 * between these calls.
 */
package com.valriren.taojinim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.service.impl.ImMessageControllerService;
import com.valriren.taojinim.util.Logger;

/**
 * Imsdk 的入口，所有Imsdk提供的功能和方法都通过ImClient来获得和调用
 * 
 *<br> 1.初始化IMsdk<br>
 *2.得到ImChatService消息处理控制类，以及相关服务类（消息处理类，好友管理类）等等<br>
 *3.通过调用ImChatService的方法发送消息<br>
 *4.注册一个IMessageListener类监听从网络端发过来的消息<br>
 *
 * */

public class ImClient {
	private MyServiceConn mMyServiceConn;
	private Context mContext;
	/**
	 * The single instance; it keeps the context from the first getInstance call.
	 */
	private static ImClient mIMClient;
	private ImMessageControllerService mImMessageControllerService;
	/**
	 * Becomes true as soon as bindService is called, before the connection completes.
	 */
	private boolean isServiceBind = false;
	private ImChatService mChatService;
	private ImMessageService mMessageService;
	private ImFriendsService mFriendsService;
	private static final String TAG=ImClient.class.getCanonicalName();

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ImClient(Context context) {
	       this.mContext = context;
	}
	/**
	 * IM运行状态,在线
	 */
	public static final int IM_STATE_ONLINE = 17;
	/**
	 * IM运行状态,离线
	 */	
	public static final int IM_STATE_OFFLINE = 18;  
	/**
	 * IM运行状态,重连中
	 */
	public static final int IM_STATE_INPROGRESS = 19;
	
 	/**
	 * 得到ImMessage客户端的实例化对象
	 * */
	public synchronized static ImClient getInstance(Context context) {
         // synchronized, so concurrent first calls create only one instance; a context passed on
         // later calls is ignored.
         if (mIMClient == null) {
             mIMClient = new ImClient(context);
         }
         return mIMClient;
	}
	
	/**
	 * 获得数据交互接口
	 * */
	public  ImChatService getImChatService(){
		if(mChatService==null){
			// Needs onServiceConnected to have run, since the service field is null before that.
			// The facade keeps the handler it got here.
			mChatService=new ImChatService(mImMessageControllerService.getMessageHandler());
		}
		return  mChatService;
	}
	
	/**
	 * 获得离线消息处理接口
	 * */
	public  ImMessageService getImMessageService(){
		if(mMessageService==null){
			// Created lazily with the stored context; it does not need the bound service.
			mMessageService=new ImMessageService(mContext);
		}
		return  mMessageService;
	}
	
	/**
	 * 获得好友管理接口
	 * */
	public ImFriendsService getImFriendsService(){
		if(mFriendsService==null){
			mFriendsService=new ImFriendsService(mContext);
		}
		return  mFriendsService;
	}
	
	/**
	 *  开启IM客户端
	 *@param address 网络地址
	 *@param imAccount 登陆的号码
	 *@param password 帐号密码
	 * */
	public void startClient(NetAddress address, String imAccount, String password) {

		// 启动ImMessageControllerService
		Intent intent = new Intent(mContext,ImMessageControllerService.class);
		// Starting the service as well as binding it keeps it running past unbinding until
		// stopClient calls stopService.
		mContext.startService(intent);
		// First start creates the connection and binds, and credentials are applied in
		// onServiceConnected. An existing but unbound connection is rebound with its original
		// credentials, and the new arguments are ignored. A bound connection still waiting for
		// onServiceConnected takes the new arguments there. Otherwise IM starts at once with them.
		if (mMyServiceConn == null) {
			System.out.println("1111111");
			mMyServiceConn = new MyServiceConn(address, imAccount, password);

			System.out.println("1111111!!!!!!");
			// 绑定ImMessageControllerService服务
			this.bindMsgConService(intent, mMyServiceConn, Context.BIND_AUTO_CREATE);
			System.out.println("+++++++!!!!!!");
		}else if(mMyServiceConn != null && isServiceBind == false ){
			System.out.println("2222222");
			this.bindMsgConService(intent, mMyServiceConn, Context.BIND_AUTO_CREATE);	
		}else if(mImMessageControllerService == null){
			mMyServiceConn.address = address;
			mMyServiceConn.imAccount = imAccount;
			mMyServiceConn.password = password;
		}
		else {
			System.out.println("3333333");
			System.out.println(address);
			System.out.println(imAccount);
			// The service is already connected here, so IM starts right away and the listener is
			// called in this same call.
			mImMessageControllerService.startIM(address, imAccount, password);
			if (iMstartListener != null)
				 	iMstartListener.onIMstart();
		}

	}
	
	/**
	 *  开启IM客户端
	 *@param imAccount 登陆的号码
	 *@param password 帐号密码
	 * */
	public void startClient(String imAccount, String password) {
		// Uses a fixed host and port, then goes through the three-argument startClient.
		String imip="203.0.113.10";
		String impo="18888";
		NetAddress address=new NetAddress(imip, Integer.parseInt(impo));
		System.out.println(address);
		System.out.println(imAccount);
		startClient(address, imAccount, password);

	}
	/**
	 *  重启IM客户端
	 * */
			
	public void restartClient() {
		
	}
	/**
	 * 停止IM客户端
	 * */
	public void stopClient() {
		// Clearing the connection means the next startClient creates a new one and binds again.
		if (mMyServiceConn != null) {
			this.unBindMsgConService(mMyServiceConn);
			mMyServiceConn = null;
		}
		mContext.stopService(new Intent(mContext,	ImMessageControllerService.class));
	}
	
	
	/**
	 * 注册IMstart事件监听器
	 * */
	private OnIMstartListener iMstartListener;
	public void registerIMstartListener(OnIMstartListener notify) {
		// Holds one listener; a new registration replaces the old one, and null clears it.
		iMstartListener = notify;
	}
	
	public interface OnIMstartListener {
		void onIMstart();
		
	}
	
	/**
	 * 注册消息监听器
	 * @param msgListener 监听类
	 * */
	
	public void registerMessageListener(IMessageListener msgListener) {
		// Before the service connects, the listener is not kept for later; a warning is logged
		// instead.
		if (mImMessageControllerService != null)
				mImMessageControllerService.registerMsgListener(msgListener);
		else 
				Logger.w(TAG,"mImMessageControllerService is null registerMessageListener failed.");
	}
	/**
	 * 注销消息监听器
	 * @param msgListener 监听类
	 * */
	public void unRegisterMessageListener(IMessageListener msgListener) {
		if (mImMessageControllerService != null)
			mImMessageControllerService.unRegisterMsgListener(msgListener);
		else 
			Logger.w(TAG,"mImMessageControllerService is null unRegisterMsgListener failed.");
			
	}
	
	    /**
	     * An inner class, so its callbacks write the enclosing client's service field.
	     */
	    class MyServiceConn implements ServiceConnection {
		private String imAccount;
		private String password;
		private NetAddress address;

	/**
	 * Keeps the values used when the connection completes; startClient may overwrite them before
	 * then.
	 */
	public MyServiceConn(NetAddress address, String imAccount,
				String password) {
		System.out.println("MyServiceConn");
			this.address = address;
			this.imAccount = imAccount;
			this.password = password;
		
	}
	
		@Override
		//IM服务连接成功后回调此方法初始化IM的交互
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to ImMessageControllerService.MyBinder; any other binder type
			// throws ClassCastException.
			ImMessageControllerService.MyBinder mBinder = ((ImMessageControllerService.MyBinder) service);
			mImMessageControllerService = mBinder.getImMessageService();
			System.out.println("mImMessageControllerService");
			// 启动IM
			mImMessageControllerService.startIM(address, imAccount,
					password);
			if (iMstartListener != null)
				iMstartListener.onIMstart();
		}
		
		// 服务已断开,释放服务引用
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After this, listener registration only logs warnings until the service connects
			// again.
			mImMessageControllerService = null;
		}
	}
    
	// 绑定ImMessageControllerService服务
	private void bindMsgConService(Intent service, ServiceConnection conn,
			int flags) {
		  System.out.println("bindMsgConService");
	      mContext.bindService(service, conn, flags);
	      // unBindMsgConService relies on this flag so unbindService is called only while bound.
	      isServiceBind = true;
	}
	
	//解绑方法
	private void unBindMsgConService(ServiceConnection conn) {
		// The flag stops a second unbind when stopClient runs again.
		if (isServiceBind) {
	         mContext.unbindService(conn);
	         isServiceBind = false;
	     }
     }

	
	

	
}
