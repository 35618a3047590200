/*
 * Moves each call into BaseInterfaces off the calling thread and hands the result back through an
 * Android Handler. Most public methods start a new Thread whose run method calls one
 * BaseInterfaces method, puts the returned String in a Message tagged with a what code from
 * ICallApplication, and sends it to the caller's Handler, whose handleMessage then runs on that
 * Handler's own thread. Every method that takes a Context first stores it in the shared static
 * field cont, and the worker reads that field, not its parameter, when it runs. The meeting
 * methods take no Context and instead build a JSON request carrying action "meeting" before
 * handing it to BaseInterfaces.
 */
package com.lorvario.icalldate.interfac;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.utils.bean.ContactBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
	/**
	 * Holds the Context from whichever context-taking method ran most recently. Each such method
	 * overwrites it before starting its thread, and the thread's run method reads it later, at the
	 * moment it executes.
	 */
	private static Context cont;
	
	private static String numb;
	private static Handler handle;

	/**
	 * A one-way call: the account, password and citd strings go unchanged to
	 * BaseInterfaces.getCitd on a new thread. No Message is built or sent, so nothing reaches the
	 * handler from this call.
	 */
	public static void getCitd(final Context context,final String account, final String password, final String citd,final Handler handler) {  
		cont = context;
		new Thread() {
			public void run() {
				BaseInterfaces.getCitd(cont, account, password, citd);
			}
		}.start();
	} 
	
	/**
	 * Also one-way, like getCitd: caller, callee and type go to BaseInterfaces.sendResult on a
	 * worker thread, and no Message is posted to the handler.
	 */
	public static void sendResult(final Context context,final String caller, final String callee, final String type,final Handler handler) {  
		cont = context;
		new Thread() {
			public void run() {
				BaseInterfaces.sendResult(cont,  caller, callee, type);
			}
		}.start();
	} 
	
	/**
	 * Forwards the user name, password, both map coordinates and the network type as strings, in
	 * that order. The handler gets what = LOGIN with the returned String in obj. LoginTravel uses
	 * the same code, so a handler shared by both cannot tell the two replies apart by what alone.
	 */
	public static void Login(final Context context,final String uname,final String password,final String mapX,final String mapY,final String netType,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				// The Message is built on the worker thread. sendMessage below queues it on the
				// Handler's Looper, so the caller reads obj on the Handler's thread rather than
				// here.
				Message msg = new Message();
				// This call blocks only the worker thread. If it throws an unchecked exception,
				// the thread ends here, sendMessage is never reached and the handler never hears
				// back.
				String temp = BaseInterfaces.Login(cont, uname, password, mapX, mapY, netType);
				msg.what = ICallApplication.LOGIN;
				msg.obj = temp;
				// A null handler throws NullPointerException here on the worker thread, after the
				// BaseInterfaces call has already run.
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * A shorter login with only a name and password, reported under the same LOGIN code as Login.
	 */
	public static void LoginTravel(final Context context,final String uname,final String upass,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.LoginTravel(cont, uname, upass);
				msg.what = ICallApplication.LOGIN;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Passes seven strings through in the order name, password, code, userid, channelid, type, and
	 * replies with what = REGISTER. RegisterTravel shares that code.
	 */
	public static void Register(final Context context,final String uname,final String password,final String code,
			final String userid,final String channelid,final String type,final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.Register(cont, uname, password, code, userid, channelid, type);
				msg.what = ICallApplication.REGISTER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Reuses the REGISTER code, so a screen offering both register paths must track which one it
	 * started in order to read obj correctly.
	 */
	public static void RegisterTravel(final Context context,final String uname,final String upass,final String code,final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.RegisterTravel(cont, uname, upass, code);
				msg.what = ICallApplication.REGISTER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Only the user name is sent. The result arrives tagged CODE.
	 */
	public static void GetCode(final Context context,final String uname,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetCode(cont, uname);
				msg.what = ICallApplication.CODE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same arguments as Register minus the code string. It answers under its own ONE_KEY_REGISTER
	 * tag, so its replies stay separate from REGISTER.
	 */
	public static void OneKeyRegister(final Context context,final String uname,final String password,final String userid,
			final String channelid,final String type,final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.OneKeyRegister(cont, uname, password, userid, channelid, type);
				msg.what = ICallApplication.ONE_KEY_REGISTER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Sends just the user name and reports the returned String under FIND_PASSWORD.
	 */
	public static void FindPassword(final Context context,final String uname,final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.FindPassword(cont, uname);
				msg.what = ICallApplication.FIND_PASSWORD;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Takes the old and new password as separate strings and replies under CHANGE_PASSWORD.
	 * ModifyPwd has the same shape but calls a different BaseInterfaces method and uses
	 * MODIFY_PWD.
	 */
	public static void ChangePassword(final Context context,final String uname,final String oldPass,final String newPass, final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ChangePassword(cont, uname, oldPass, newPass);
				msg.what = ICallApplication.CHANGE_PASSWORD;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The accounts value travels as one string, so any joining of several accounts happens in the
	 * caller. The reply is tagged IS_REGISTER.
	 */
	public static void IsRegister(final Context context,final String accounts, final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.IsRegister(cont, accounts);
				msg.what = ICallApplication.IS_REGISTER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Like IsRegister, it takes a single accounts string, but it calls UploadContact and replies
	 * with UPLOAD_CONTACT.
	 */
	public static void UploadContact(final Context context,final String accounts, final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.UploadContact(cont, accounts);
				msg.what = ICallApplication.UPLOAD_CONTACT;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Credential version of GetTaocan. The context-only overload further down uses the same
	 * GET_TAOCAN code, so the handler sees both replies under one tag.
	 */
	public static void GetTaocan(final Context context,final String uname,final String upass, final Handler handler){
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetTaocan(cont, uname, upass);
				msg.what = ICallApplication.GET_TAOCAN;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Passes its seven strings unchanged, in declaration order, to BaseInterfaces.Zhifubao. No
	 * amount check or formatting happens here, so money reaches that call exactly as the caller
	 * wrote it. The reply is tagged ZHIFUBAO.
	 */
	public static void Zhifubao(final Context context,final String toAccount,final String fromAccount,final String money, final String subject,final String alibody,final String pid,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.Zhifubao(cont, toAccount, fromAccount, money, subject, alibody, pid);
				msg.what = ICallApplication.ZHIFUBAO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Needs only the stored context. The result comes back as RECHARGE_INFO.
	 */
	public static void RechargeInfo(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.RechargeInfo(cont);
				msg.what = ICallApplication.RECHARGE_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Page number, page size and yyyyMM are all strings and are neither parsed nor checked here,
	 * so paging arithmetic and month formatting are the caller's job. The reply is tagged
	 * RECHARGE_RECORDS.
	 */
	public static void RechargeRecords(final Context context,final String account,final String numPage,final String numPerPageCount,final String yyyyMM,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.RechargeRecords(cont, account, numPage, numPerPageCount, yyyyMM);
				msg.what = ICallApplication.RECHARGE_RECORDS;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Note the mixed-case constant RECHARGE_Ads when matching this reply in a handler's switch.
	 */
	public static void RechargeAds(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.RechargeAds(cont);
				msg.what = ICallApplication.RECHARGE_Ads;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Forwards zj and bj in that order and answers with CALL_BACK.
	 */
	public static void CallBack(final Context context,final String zj,final String bj,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.CallBack(cont, zj, bj);
				msg.what = ICallApplication.CALL_BACK;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * A context-only request, reported under ABOUT_APP.
	 */
	public static void AboutApp(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.AboutApp(cont);
				msg.what = ICallApplication.ABOUT_APP;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged AUTO_SHOW_CONTENT.
	 */
	public static void GetAutoShowContent(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetAutoShowContent(cont);
				msg.what = ICallApplication.AUTO_SHOW_CONTENT;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged ABOUT_US. Its code differs from AboutApp's, so both can share one
	 * handler.
	 */
	public static void AboutUs(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.AboutUs(cont);
				msg.what = ICallApplication.ABOUT_US;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Context-only, tagged HELP_CENTER.
	 */
	public static void HelpCenter(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.HelpCenter(cont);
				msg.what = ICallApplication.HELP_CENTER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends the account, the password and the isGetSysMsg flag, which stays a string as passed.
	 * The result is posted as IS_REMIND.
	 */
	public static void isRemind(final Context context,final String account,final String password,final String isGetSysMsg,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.isRemind(cont, account, password, isGetSysMsg);
				msg.what = ICallApplication.IS_REMIND;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Forwards the old account, password, code and new account in that order, and replies under
	 * BIND_ACCOUNT.
	 */
	public static void BindAccount(final Context context,final String oldAccount,final String password,final String code,final String newAccount,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.BindAccount(cont, oldAccount, password, code, newAccount);
				msg.what = ICallApplication.BIND_ACCOUNT;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * num and numPer are page values kept as strings and passed straight through. The reply
	 * arrives tagged MY_MESSAGE.
	 */
	public static void MyMessage(final Context context,final String account,final String num,final String numPer,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.MyMessage(cont, account,num,numPer);
				msg.what = ICallApplication.MY_MESSAGE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Takes only the account and reports under AUTO_CODE, separate from GetCode's CODE tag.
	 */
	public static void AutoCode(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.AutoCode(cont, account);
				msg.what = ICallApplication.AUTO_CODE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged GET_SKIN_LIST.
	 */
	public static void GetSkinList(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetSkinList(cont);
				msg.what = ICallApplication.GET_SKIN_LIST;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Context-only, tagged ONLINE_UPDATE. TravelUpdate further down uses its own TRAVEL_UPDATE
	 * code.
	 */
	public static void OnlineUpdate(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.OnlineUpdate(cont);
				msg.what = ICallApplication.ONLINE_UPDATE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Sends the account, a number and free-text content, and replies under FEED_BACK. FeedBackTrip
	 * uses a wider field set and a separate code.
	 */
	public static void FeedBack(final Context context,final String account,final String number,final String content,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.FeedBack(cont, account,number,content);
				msg.what = ICallApplication.FEED_BACK;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged GET_SHARE_CONTENT.
	 */
	public static void GetShareContent(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetShareContent(cont);
				msg.what = ICallApplication.GET_SHARE_CONTENT;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The overload without credentials. It calls the one-argument BaseInterfaces.GetTaocan but
	 * reuses GET_TAOCAN.
	 */
	public static void GetTaocan(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetTaocan(cont);
				msg.what = ICallApplication.GET_TAOCAN;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same argument shape as ChangePassword, but routed to BaseInterfaces.ModifyPwd and tagged
	 * MODIFY_PWD.
	 */
	public static void ModifyPwd(final Context context,final String account,final String oldPass,final String newPass,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ModifyPwd(cont, account,oldPass,newPass);
				msg.what = ICallApplication.MODIFY_PWD;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Forwards the account, sn and snPass unchanged, and reports under CARD_RECHARGE.
	 */
	public static void CardRecharge(final Context context,final String account,final String sn,final String snPass,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.CardRecharge(cont, account,sn,snPass);
				msg.what = ICallApplication.CARD_RECHARGE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends the account, password and src, and replies under SHARE_CALLBACK.
	 */
	public static void ShareCallback(final Context context,final String account,final String password,final String src,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ShareCallback(cont, account,password,src);
				msg.what = ICallApplication.SHARE_CALLBACK;
				msg.obj = temp;
				handler.sendMessage(msg);
			} 
		}.start();
	}
	
	/**
	 * The result is tagged GET_COST_DETAILS, and the handler must switch on that code. Start and
	 * end year, month and day travel as six separate strings, passed unchanged in the order year,
	 * eyear, month, emonth, day, eday.
	 */
	public static void GetCalllog(final Context context,final String userName,final String pageNumber,final String pageSize,final String year,final String eyear,final String month,final String emonth,final String day,final String eday,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetCalllog(cont, userName,pageNumber,pageSize,year,eyear,month,emonth,day,eday);
				msg.what = ICallApplication.GET_COST_DETAILS;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Takes one account and reports its result as ACCOUNT_BANLANCE. The constant keeps that
	 * spelling.
	 */
	public static void AccountBanlance(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.AccountBanlance(cont, account);
				msg.what = ICallApplication.ACCOUNT_BANLANCE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * tels is one string covering however many numbers the caller packed into it. The reply is
	 * tagged GET_REGISTER_USER.
	 */
	public static void GetRegisterUser(final Context context,final String account,final String tels,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetRegisterUser(cont, account,tels);
				msg.what = ICallApplication.GET_REGISTER_USER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Looks up by a single number string and replies under GET_AREA.
	 */
	public static void GetArea(final Context context,final String number,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetArea(cont, number);
				msg.what = ICallApplication.GET_AREA;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Forwards number then tel, and answers with GET_USER_STATE.
	 */
	public static void GetUserState(final Context context,final String number,final String tel,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetUserState(cont, number, tel);
				msg.what = ICallApplication.GET_USER_STATE;
				msg.obj = temp; 
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Takes only tel, unlike GetUserState, and reports under GET_ONLINE_STATE.
	 */
	public static void GetOnlineState(final Context context,final String tel,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetOnlineState(cont, tel);
				msg.what = ICallApplication.GET_ONLINE_STATE;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Context-only, tagged GET_APPROACH_INFO.
	 */
	public static void GetApproachInfo(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetApproachInfo(cont);
				msg.what = ICallApplication.GET_APPROACH_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * isRefused is passed on as the caller's string, not as a boolean. The reply is tagged
	 * DO_NOT_DISTURB.
	 */
	public static void DoNotDisturb(final Context context,final String account,final String isRefused,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.DoNotDisturb(cont, account, isRefused);
				msg.what = ICallApplication.DO_NOT_DISTURB;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends the sex, age and distance filters, then the account and the two map coordinates, all
	 * as strings in that order. The reply comes back as GET_ONE_STRANGER.
	 */
	public static void GetOneStranger(final Context context,final String sex,final String age,final String distance,final String account,final String mapX,final String mapY,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetOneStranger(cont, sex,age,distance,account,mapX,mapY);
				msg.what = ICallApplication.GET_ONE_STRANGER;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Takes the account only and replies with GET_INVITE_MSG.
	 */
	public static void GetInviteMsg(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetInviteMsg(cont, account);
				msg.what = ICallApplication.GET_INVITE_MSG;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Forwards sender then receiver, and reports under INVITE_CALL_BACK.
	 */
	public static void InviteCallback(final Context context,final String sender,final String receiver,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.InviteCallback(cont, sender,receiver);
				msg.what = ICallApplication.INVITE_CALL_BACK;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * One of the few non-meeting methods that takes no Context. It leaves cont untouched and
	 * passes its nine strings straight to BaseInterfaces.ModifyInfo. The reply is tagged
	 * MODIFY_INFO.
	 */
	public static void ModifyInfo(final String account,final String sex,final String nickName,final String sign,final String age,final String region, final String uploads,final String job ,final String password ,final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ModifyInfo(account,sex,nickName,sign,age,region,uploads,job,password);
				msg.what = ICallApplication.MODIFY_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Sends a single accounts string and replies under QUERY_INFO.
	 */
	public static void QueryInfo(final Context context,final String accounts,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.QueryInfo(cont, accounts);
				msg.what = ICallApplication.QUERY_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Builds a meeting request from a host and a contact list, sends it through
	 * BaseInterfaces.MutilCalling and posts the returned String as MUTIL_CALL. The method string
	 * chosen by the caller goes into the envelope unchanged.
	 */
	public static void MutilCall(final String method,final String hostPhone,final String hostPhoneName,final List<ContactBean> list,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();

				try {
					JSONArray jsonArray1 = new JSONArray();
					// Each ContactBean becomes one object holding its name and its getE164 value
					// as phoneNum, in list order. Three contacts give a three-entry paramslist,
					// and an empty list gives an empty array. A null list throws
					// NullPointerException at list.size(), which ends the thread with no reply.
					for(int i=0;i<list.size();i++){
						JSONObject jsonObject1 = new JSONObject();
						jsonObject1.put("name", list.get(i).getName());
						jsonObject1.put("phoneNum", list.get(i).getE164());
						jsonArray1.put(jsonObject1);
					}
					// The request body carries the contact array plus hostphone, hostphonename and
					// confno.
					jsonObject.put("paramslist", jsonArray1);
					jsonObject.put("hostphone", hostPhone);
					jsonObject.put("hostphonename", hostPhoneName);
					jsonObject.put("confno", confno);
					
					// The body is nested under params beside action and method, giving
					// {"params":{"paramslist":[...],"hostphone":...,"hostphonename":...,"confno":...},"action":"meeting","method":method}.
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					// A JSONException only prints its trace. Execution then falls through, so
					// whichever keys were added before the failure are still sent below.
					e.printStackTrace();
				}

				// This runs after the whole envelope is built, and the worker waits here for the
				// returned String.
				String temp = BaseInterfaces.MutilCalling(params);
				
				// Prints only the inner body, without action and method, to standard output.
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The smallest meeting envelope: params holds only confno. It goes through StartMutilCalling,
	 * and the reply is tagged MUTIL_CALL_START.
	 */
	public static void StartMutilCall(final String method,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONObject jsonObject = new JSONObject();

				try {
					// With no list to walk, a JSONException is the only thing that can skip the
					// remaining puts before the send.
					jsonObject.put("confno", confno);
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.StartMutilCalling(params);
				
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_START;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same envelope as StartMutilCall, but sent through StopMutilCalling and tagged
	 * MUTIL_CALL_STOP. Only the method string and this route tell the two apart.
	 */
	public static void StopMutilCall(final String method,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("confno", confno);
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.StopMutilCalling(params);
				
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_STOP;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Adds isRecall to confno inside params. The value stays whatever string the caller passed.
	 * The reply arrives as MUTIL_CALL_QUERY.
	 */
	public static void QueryMutilCall(final String method,final String confno, final String isRecall, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("confno", confno);
					jsonObject.put("isRecall", isRecall);
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.QueryMutilCalling(params);
				
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_QUERY;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Targets one participant: params holds confno, phoneNum and state. It is sent through
	 * ModifyMutilCalling and tagged MUTIL_CALL_MODIFY.
	 */
	public static void ModifyMutilCall(final String method,final String phoneNum,final String state,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("confno", confno);
					jsonObject.put("phoneNum", phoneNum);
					jsonObject.put("state", state);
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.ModifyMutilCalling(params);
				
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_MODIFY;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sent through BaseInterfaces.GlobalControl and answered with MUTIL_CALL_GLOBAL.
	 */
	public static void GlobalControl(final String method,final String state,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject params = new JSONObject();
				JSONObject jsonObject = new JSONObject();

				try {
					// Unlike ModifyMutilCall, no phoneNum is included, so the state applies to the
					// conference given by confno.
					jsonObject.put("confno", confno);
					jsonObject.put("state", state);
					params.put("params", jsonObject);
					params.put("action", "meeting");
					params.put("method", method);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.GlobalControl(params);
				
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_GLOBAL;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	/**
	 * Builds the same name/phoneNum entries as MutilCall, but without any host fields, under
	 * params with confno. It is sent through BaseInterfaces.ModifyMutilCalling, the same route as
	 * ModifyMutilCall.
	 */
	public static void AddMutilCall(final String method, final List<ContactBean> list,final String confno, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObject1 = new JSONObject();
				try {
					jsonObject1.put("confno", confno);
					JSONArray jsonArray = new JSONArray();
					// Uses the same per-contact mapping as MutilCall. An empty list sends an empty
					// paramslist, and a null list stops the thread before any message is posted.
					for(int i=0;i<list.size();i++){
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("name", list.get(i).getName());
						jsonObject2.put("phoneNum", list.get(i).getE164());
						jsonArray.put(jsonObject2);
					}
					jsonObject1.put("paramslist", jsonArray);
					
					jsonObject.put("params", jsonObject1);
					jsonObject.put("action", "meeting");
					jsonObject.put("method", method);
	
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Because this reuses ModifyMutilCalling, the handler can separate this reply from
				// ModifyMutilCall's only by what = MUTIL_CALL_ADD.
				String temp = BaseInterfaces.ModifyMutilCalling(jsonObject);
				
				// Logs only the params body, as the other meeting methods do.
				System.out.println(jsonObject1.toString());
				msg.what = ICallApplication.MUTIL_CALL_ADD;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Fetches meeting records by page, time stamps and uname. The method name is fixed to
	 * meetingRecord here instead of coming from the caller, and the reply is tagged
	 * MUTIL_CALL_RECORDS.
	 */
	public static void QueryMutilCallingRecords(final String pageNumber,final String pageSize,final String startStamp,final String endStamp,final String uname, final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();
				JSONObject jsonObject = new JSONObject();
				
				try {
					// Unlike the other meeting requests, paging, the stamp range and uname sit at
					// the top level beside action and method, with no params wrapper.
					jsonObject.put("pageNumber", pageNumber);
					jsonObject.put("pageSize", pageSize);
					jsonObject.put("startStamp", startStamp);
					jsonObject.put("endStamp", endStamp);
					jsonObject.put("uname", uname);
					jsonObject.put("action", "meeting");
					jsonObject.put("method", "meetingRecord");
	
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.QueryMutilCallingRecords(jsonObject);
				
				// Here the whole request object is printed, since there is no separate inner body.
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_RECORDS;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Pages through recordings for one host phone. It uses the params wrapper again, fixes method
	 * to meetingRecordFile and replies with MUTIL_CALL_RECORDINGS.
	 */
	public static void QueryMutilCallingRecordings(final String hostPhone,final String pageNumber,final String pageSize,final Handler handler) {
		new Thread(){
			public void run(){
				Message msg = new Message();

				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObject2 = new JSONObject();
				
				try {
					// hostPhone, pageNumber and pageSize are stored as strings, so for example
					// page "2" with size "20" is sent exactly as those texts.
					jsonObject2.put("hostPhone", hostPhone);
					jsonObject2.put("pageNumber", pageNumber);
					jsonObject2.put("pageSize", pageSize);

					jsonObject.put("params", jsonObject2);
					jsonObject.put("action", "meeting");
					jsonObject.put("method", "meetingRecordFile");
	
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp = BaseInterfaces.QueryMutilCallingRecordings(jsonObject);
				
				// Prints the full envelope, including action and method.
				System.out.println(jsonObject.toString());
				msg.what = ICallApplication.MUTIL_CALL_RECORDINGS;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
		
	/**
	 * Accepts the same parameter list as Zhifubao but calls BaseInterfaces.RechargeHuifubao and
	 * reports under RECHARGE_HUIFUBAO.
	 */
	public static void RechargeHuifubao(final Context context,final String toAccount,final String fromAccount,final String money,final String subject,final String alibody,final String pid,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.RechargeHuifubao(cont, toAccount, fromAccount, money, subject, pid);
				msg.what = ICallApplication.RECHARGE_HUIFUBAO;
				msg.obj = temp;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Context-only, tagged GET_CITY. GetCityList further down is a separate call with its own
	 * code.
	 */
	public static void GetCity(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetCity(cont);
				msg.what = ICallApplication.GET_CITY;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * A wider feedback form than FeedBack: account, email, qq, telephone and content, in that
	 * order. The reply is tagged FEED_BACK_TRIP.
	 */
	public static void FeedBackTrip(final Context context,final String account,final String email,final String qq,final String telephone,final String content,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.FeedBackTrip(cont, account, email, qq, telephone, content);
				msg.what = ICallApplication.FEED_BACK_TRIP;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * Unlike ModifyInfo, this takes a Context and stores it in cont. It forwards seven profile
	 * strings in declaration order and replies under MODIFY_INFO_TRIP.
	 */
	public static void ModifyInfoTrip(final Context context,final String account,final String name,final String age,final String tinychat,final String telephone,final String qq ,final String nickName,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ModifyInfoTrip(cont, account, name, age, tinychat, telephone, qq, nickName);
				msg.what = ICallApplication.MODIFY_INFO_TRIP;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * Forwards nine strings after the context, in the same order as its parameters, with starttime
	 * and days still text. The result arrives as POST_TRIP.
	 */
	public static void PostTrip(final Context context,final String account,final String destination,final String starttime,final String days,final String tinychat,final String qq,final String telephone,final String message,final String location,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.PostTrip(cont, account, destination, starttime, days, tinychat, qq, telephone, message, location);
				msg.what = ICallApplication.POST_TRIP;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	
	/**
	 * Filters posts by city and pages with num and numperpage, all as strings. The reply is tagged
	 * GET_CITY_POST.
	 */
	public static void GetCityPost(final Context context,final String account,final String city,final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetCityPost(cont, account, city, num, numperpage);
				msg.what = ICallApplication.GET_CITY_POST;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * Takes the account and replies with GET_POST_NUMBER.
	 */
	public static void GetPostNumber(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetPostNumber(cont, account);
				msg.what = ICallApplication.GET_POST_NUMBER;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * Pages through posts for one account and replies with QUERY_POST.
	 */
	public static void QueryPost(final Context context,final String account,final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.QueryPost(cont, account, num, numperpage);
				msg.what = ICallApplication.QUERY_POST;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged GET_TRIP_ADS. RechargeAds has its own code.
	 */
	public static void GetTripAds(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetTripAds(cont);
				msg.what = ICallApplication.GET_TRIP_ADS;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	
	/**
	 * Sends account, id and accompany in that order and replies as APPLY_FOR_PEERS.
	 */
	public static void ApplyForPeers(final Context context,final String account,final String id,final String accompany,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.ApplyForPeers(cont, account, id, accompany);
				msg.what = ICallApplication.APPLY_FOR_PEERS;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	/**
	 * Takes id before account, matching its BaseInterfaces call, which is the reverse of
	 * ApplyForPeers' parameter order. Callers must follow each signature separately. The reply is
	 * tagged CANCEL_PEERS.
	 */
	public static void CancelPeers(final Context context,final String id,final String account,final String accompany,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.CancelPeers(cont, id, account, accompany);
				msg.what = ICallApplication.CANCEL_PEERS;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Takes the account alone and answers with QUERY_PEERS.
	 */
	public static void QueryPeers(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.QueryPeers(cont, account);
				msg.what = ICallApplication.QUERY_PEERS;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Takes the account alone and answers with ASK_THE_FELLOW.
	 */
	public static void AskTheFellow(final Context context,final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.AskTheFellow(cont, account);
				msg.what = ICallApplication.ASK_THE_FELLOW;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged TRAVEL_UPDATE, distinct from OnlineUpdate.
	 */
	public static void TravelUpdate(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.TravelUpdate(cont);
				msg.what = ICallApplication.TRAVEL_UPDATE;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	/**
	 * Context-only, tagged GET_KEFU.
	 */
	public static void GetKefu(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetKefu(cont);
				msg.what = ICallApplication.GET_KEFU;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}

	/**
	 * The longest request: twelve strings after the context, forwarded in exactly the order they
	 * are declared, from style through bz. The reply comes back as POST_DATE.
	 */
	public static void PostDate(final Context context,final String style,final String account ,final String destination,final String address,final String rel,final String message ,final String datetime ,final String object,final String mapX ,final String mapY ,final String datatype,final String bz,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.PostDate(cont, style,account,destination,address,rel,message,datetime,object,mapX,mapY,datatype,bz);
				msg.what = ICallApplication.POST_DATE;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}

	/**
	 * Has its own POST_DATE_TRAVEL code, so one handler can serve both this and PostDate without
	 * mixing the replies.
	 */
	public static void PostTravel(final Context context,final String account ,final String message,final String destination,final String datetime,final String object,final String mapX ,final String mapY ,final String startplace ,final String people,final String vehicle,final String bz,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.PostTravel(cont, account,destination,message,datetime,object,mapX,mapY,startplace,people,vehicle,bz);
				msg.what = ICallApplication.POST_DATE_TRAVEL;
				msg.obj = temp;
				handler.sendMessage(msg); 
			}
		}.start();
	}
	/**
	 * Context-only, tagged GET_CITY_LIST.
	 */
	public static void GetCityList(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetCityList(cont);
				msg.what = ICallApplication.GET_CITY_LIST;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	/**
	 * Sends the account, paging, map coordinates and record1 and record2 as strings. The reply is
	 * tagged GET_DATE_INFO.
	 */
	public static void GetDateInfo(final Context context,final String account,final String num,final String numperpage,final String mapX,final String mapY,final String record1 ,final String record2,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetDateInfo(cont, account,num,numperpage,mapX,mapY,record1,record2);
				msg.what = ICallApplication.GET_DATE_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}

	/**
	 * Adds type, time, sex, age and job filters to the paging and location values, all passed
	 * through unchanged. The reply arrives as FILTER_DATE_INFO, separate from GetDateInfo.
	 */
	public static void FilterDateInfo(final Context context,final String account,final String num ,final String numperpage,final String type,final String time,final String sex ,final String age ,final String job ,final String mapX ,final String mapY,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.FilterDateInfo(cont, account,num,numperpage,type,time,sex,age,job,mapX,mapY);
				msg.what = ICallApplication.FILTER_DATE_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Context-only, tagged GET_JUMP_URL.
	 */
	public static void GetJumpUrl(final Context context,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetJumpUrl(cont);
				msg.what = ICallApplication.GET_JUMP_URL;
				msg.obj = temp;
				handler.sendMessage(msg);   
			}
		}.start();
	}

	/**
	 * Pages through the given account's dates and replies as GET_MY_DATE.
	 */
	public static void GetMyDate(final Context context,final String account ,final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetMyDate(cont, account,num,numperpage);
				msg.what = ICallApplication.GET_MY_DATE;
				msg.obj = temp;
				handler.sendMessage(msg);   
			}
		}.start();
	}

	/**
	 * Calls BaseInterfaces.GetSignUpInfo, spelled differently from this method, and posts the
	 * result as GET_SIGN_UP_INFO.
	 */
	public static void GetSignupInfo(final Context context,final String account ,final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.GetSignUpInfo(cont, account,num,numperpage);
				msg.what = ICallApplication.GET_SIGN_UP_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * arrays is one string, so the caller chooses how several ids are packed into it. The reply is
	 * tagged DELETE_MY_DATE.
	 */
	public static void DeleteMyDate(final Context context,final String arrays, final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.DeleteMyDate(cont, arrays);
				msg.what = ICallApplication.DELETE_MY_DATE;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Sends the note id and a memo, and reports under STOP_MY_DATE.
	 */
	public static void StopMyDate(final Context context,final String noteid, final String memo,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.StopMyDate(cont, noteid,memo);
				msg.what = ICallApplication.STOP_MY_DATE;
				msg.obj = temp;
				handler.sendMessage(msg);   
			}
		}.start();
	}
	/**
	 * Pages browse entries for one note id and replies as GET_BROWSER_INFO.
	 */
	public static void getBrowserInfo(final Context context,final String noteid, final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.getBrowserInfo(cont, noteid,num,numperpage);
				msg.what = ICallApplication.GET_BROWSER_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);   
			}
		}.start();
	}
	/**
	 * Same paging shape as getBrowserInfo, but tagged GET_COMMENT_INFO.
	 */
	public static void getCommentInfo(final Context context,final String noteid, final String num,final String numperpage,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.getCommentInfo(cont, noteid,num,numperpage);
				msg.what = ICallApplication.GET_COMMENT_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Forwards noteid, discuss and message in that order and replies as SEND_COMMENT.
	 */
	public static void SendComment(final Context context,final String noteid, final String discuss,final String message,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.SendComment(cont, noteid,discuss,message);
				msg.what = ICallApplication.SEND_COMMENT;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * browse is passed as the caller's string, and this method does not compute any count. The
	 * reply is tagged BROWSER_INCREASE.
	 */
	public static void BrowserIncrease(final Context context,final String noteid, final String browse,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.BrowserIncrease(cont, noteid,browse);
				msg.what = ICallApplication.BROWSER_INCREASE;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * Forwards noteid, account and accompany in that order and replies as SIGN_UP.
	 */
	public static void SignUp(final Context context,final String noteid, final String account,final String accompany,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.SignUp(cont, noteid,account,accompany);
				msg.what = ICallApplication.SIGN_UP;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	/**
	 * Takes noteid and accompany but no account, unlike SignUp, and replies as CANCEL_SIGN_UP.
	 */
	public static void CancelSignUp(final Context context,final String noteid, final String accompany,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.CancelSignUp(cont, noteid,accompany);
				msg.what = ICallApplication.CANCEL_SIGN_UP;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
	
	/**
	 * noteIds is a single string that may hold several ids packed by the caller. Together with the
	 * account it goes to QueryDateInfo, and the reply is tagged QUERY_DATE_INFO.
	 */
	public static void QueryDateInfo(final Context context,final String noteIds, final String account,final Handler handler) {
		cont = context;
		new Thread(){
			public void run(){
				Message msg = new Message();
				String temp = BaseInterfaces.QueryDateInfo(cont, noteIds,account);
				msg.what = ICallApplication.QUERY_DATE_INFO;
				msg.obj = temp;
				handler.sendMessage(msg);  
			}
		}.start();
	}
}
