/*
 * Holds every server endpoint the app calls, as String constants in an interface, so any class can
 * read them as URLInterfaces fields or inherit them by implementing it. The values fall into
 * groups: travel diary and partner calls, travel-square posting and sign-up calls on a numeric
 * host, account and login calls, payment and recharge, calling and meeting services, and a few
 * outside web pages. Nothing here builds or checks a URL. Callers join parameters onto these
 * strings, so how each value ends decides how the query must be added.
 */
package com.lorvario.icalldate.interfac;

public interface URLInterfaces
{
	/**
	 * Interface fields are implicitly public, static and final. Being compile-time constants, they
	 * are copied into each class that uses them, so a changed value only takes effect in callers
	 * that are recompiled.
	 */
	String get_city="http://phone.callplatform.example/icextension/internal/city!find.do";   					/*城市列表*/
	String get_city_post="http://phone.callplatform.example/icextension/internal/city!search.do";               /*城市海报*/  
	String trip_post="http://phone.callplatform.example/icextension/internal/note!save.do";						/*旅行日记*/	
	String get_post_number="http://phone.callplatform.example/icextension/internal/msg!note.do";				/*发布数量*/
	String get_trip_ads="http://phone.callplatform.example/icextension/internal/advertisement!getPayAdver.do";	/*活动广告*/
	String trip_modify_info="http://phone.callplatform.example/icextension/internal/partner!partner.do";		/*修改同伴信息*/
	/**
	 * This base ends with a slash, so a path appended to it must not start with one. The base on
	 * the next line serves the same purpose on the other host.
	 */
	String downloadUrl="http://203.0.113.10:8080/icextension/";
	String downloadUrl2="http://phone.callplatform.example/icall/";
	String trip_feed_back="http://phone.callplatform.example/icextension/internal/opinion!commit.do";	        /*意见反馈*/
	String ask_the_fellow="http://phone.callplatform.example/icextension/internal/msg!accompany.do";			/*询问同行*/
	String apply_for_peers="http://phone.callplatform.example/icextension/internal/city!accompany.do";		    /*申请同伴*/
	String cancel_peers="http://phone.callplatform.example/icextension/internal/city!exit.do";                   /*取消申请*/
	String query_post="http://phone.callplatform.example/icextension/internal/msg!search.do";                   /*查询新帖*/
	String query_peers="http://phone.callplatform.example/icextension/internal/msg!findinfo.do";                /*查询同伴*/
	
	
	
	/**
	 * From here to travel, every endpoint uses the numeric host rather than the named one used
	 * above.
	 */
	String get_jump_url="http://203.0.113.10:8080/icextension/internal/login!toUrl.do";
	String post_date="http://203.0.113.10:8080/icextension/internal/noteicalldate!save.do";          /*旅行广场_发约*/
	String delete_my_date="http://203.0.113.10:8080/icextension/internal/noteicalldate!delete.do";    /*删除文章*/
	String stop_my_date="http://203.0.113.10:8080/icextension/internal/noteicalldate!stop.do";        /*停止招募*/
	String get_my_date="http://203.0.113.10:8080/icextension/internal/msgicalldate!note.do";         /*获取我的文章*/
	String get_date_info="http://203.0.113.10:8080/icextension/internal/msgicalldate!msg.do";		/*获取广场文章*/
	String sign_up="http://203.0.113.10:8080/icextension/internal/msgicalldate!enroll.do";		    /*报名*/
	String cancel_sign_up="http://203.0.113.10:8080/icextension/internal/msgicalldate!cancle.do";    /*取消报名*/
	String get_signup_info="http://203.0.113.10:8080/icextension/internal/msgicalldate!enrollMsg.do";/*获取报名信息*/
	String browser_increase="http://203.0.113.10:8080/icextension/internal/noteicalldate!see.do";    /*浏览量增加*/
	/**
	 * Holds exactly the same string as online_update, so both names reach the same update
	 * endpoint.
	 */
	String travel_update="http://203.0.113.10:8080/icextension/internal/update!updateApp.do";        /*旅行广场更新*/
	String get_browser_info="http://203.0.113.10:8080/icextension/internal/noteicalldate!findBrowse.do";    /*获取浏览信息*/
	String filter_date_info="http://203.0.113.10:8080/icextension/internal/msgicalldate!choose.do";    /*广场信息筛选*/
	String query_date_info="http://203.0.113.10:8080/icextension/internal/noteicalldate!findById.do";  /*根据ID广场信息*/
	String get_comment_info="http://203.0.113.10:8080/icextension/internal/noteicalldate!findDiscuss.do"; /*获取评论信息*/
	String get_city_list="http://203.0.113.10:8080/icextension/internal/cityicalldate!cityInfos.do";  /*获取城市列表*/
	String send_comment="http://203.0.113.10:8080/icextension/internal/noteicalldate!comment.do";     /*发表评论*/
	/**
	 * Shares its host and the icextension prefix with rootUrl_friends on the next line.
	 */
	String Modify_Info_friends="http://203.0.113.10:8080/icextension/internal/loginicalldate!msg.do";
	/**
	 * Unlike downloadUrl, this base has no trailing slash, so a path appended to it must begin
	 * with one.
	 */
	String rootUrl_friends="http://203.0.113.10:8080/icextension";
	String online_update="http://203.0.113.10:8080/icextension/internal/update!updateApp.do";    /*应用在线更新*/
	/**
	 * Ends in "?", so callers append name=value pairs directly, with no leading "?" of their own.
	 */
	String travel="http://203.0.113.10:8080/icextension/internal/extension.jsp?";
	/**
	 * Ends after "internal/", so a caller appends a bare action name such as
	 * "interfaces!login_agent.do".
	 */
	String rootUrl="http://phone.callplatform.example/icall/internal/";
	/**
	 * The server's city list is reached from three places: get_city above, get_city_list on the
	 * travel-square host, and this one.
	 */
	String getCitd="http://phone.callplatform.example/icall/internal/interfaces!getCitd.do";/*获取城市列表 */
	String Is_Register="http://phone.callplatform.example/icall/internal/interfaces!isAccount.do";/*检测用户存在*/
	String Get_code="http://phone.callplatform.example/icall/internal/interfaces!getCode.do";/*获取验证码*/
	String One_Key_Register="http://phone.callplatform.example/icall/internal/interfaces!oneKeyResgit.do";/*一键注册*/
	String Register="http://phone.callplatform.example/icall/internal/interfaces!resgit.do";/*注册*/
	
	/**
	 * Entries without a trailing "?" need the caller to add "?" before any query string, or send
	 * the parameters in a request body.
	 */
	String Login="http://phone.callplatform.example/icall/internal/interfaces!login_agent.do"; /*普通登录*/
	String Query_Info="http://phone.callplatform.example/icall/internal/interfaces!accountInfo.do"; /*获取账户信息*/
	String Find_password="http://phone.callplatform.example/icall/internal/interfaces!findPword.do";/*忘记密码*/
	/**
	 * Names the same action as modify_pwd further down, which differs only by its trailing "?".
	 */
	String Change_pwd="http://phone.callplatform.example/icall/internal/interfaces!modifyPwd.do";/*更改密码*/
	String Modify_Info="http://phone.callplatform.example/icall/internal/interfaces!modifyInfo.do";/*修改姓名性别*/
	String Modify_Info_agent="http://phone.callplatform.example/icall/internal/interfaces!modifyInfo_agent.do";/*修改中介客服电话*/
	
	String Zhifubao="http://phone.callplatform.example/icall/internal/payment.do"; /*支付宝支付*/
	/**
	 * Unlike most payment entries, this one is served from a different numeric host.
	 */
	String Recharge_huifubao="http://203.0.113.21:8080/GYCALL/front/payhtml5!heepay.do"; /*汇付宝支付*/
	String Recharge_Info="http://phone.callplatform.example/icall/internal/interfaces!getpayEx.do"; /* 充值记录*/
	String Recharge_records="http://phone.callplatform.example/icall/internal/interfaces!getpayLogsByMonth.do"; /*查询充值记录，消费记录*/
	/**
	 * Java names are case-sensitive, so this field and get_taocan further down are separate
	 * constants with different targets.
	 */
	String Get_taocan="http://203.0.113.20:8080/softswitch/internal/getsuite.jsp";/*获取我的套餐*/
	/**
	 * Ends in "?" for the caller's query string and is served outside the app's own servers.
	 */
	String Get_area="http://life.tenpay.com/cgi-bin/mobile/MobileQueryAttribution.cgi?";//获取手机归属地
	
	String Mutil_Call="http://203.0.113.30:8080/softswitch/internal/meeting.jsp";		/*创建多方会议*/
	String Upload_Contact="http://phone.callplatform.example/icall/internal/interfaces!getFriend.do";  /*上传通讯录*/
	String call_back="http://203.0.113.30:8080/softswitch/internal/bcall.jsp";  /*回拨*/
	String get_calllog ="http://203.0.113.30:8080/softswitch/internal/getCallLog.jsp"; /*获取通话记录 */
	/**
	 * Ends in "hostPhone=", so the caller appends only the phone value; any further parameter must
	 * start with "&".
	 */
	String meeting_records ="http://203.0.113.30:8080/meetrecord/index.html?hostPhone=";/*获取视频会议记录*/
	String invite_callback="http://phone.callplatform.example/icall/internal/interfaces!addInvitRecord.do";/*邀请回调*/
	/**
	 * This and paypal below end in "?", ready for appended parameters. The paypal value differs
	 * from Zhifubao only by that "?".
	 */
	String share_callback="http://phone.callplatform.example/icall/internal/interfaces!share.do?";/*分享回调*/
	String paypal="http://phone.callplatform.example/icall/internal/payment.do?";//paypal支付
	
	/**
	 * Nearly all interfaces! actions from here to about_us end in "?", unlike the older entries
	 * above.
	 */
	String get_approach_info="http://phone.callplatform.example/icall/internal/interfaces!getTotalUsers.do?";/*获取近接用户*/
	String get_register_user="http://phone.callplatform.example/icall/internal/interfaces!getICallAccounts.do?";/*获取注册uiser记录*/
	String get_share_content="http://phone.callplatform.example/icall/internal/interfaces!getShareContent.do?";/*获取分享内容*/
	String modify_pwd = "http://phone.callplatform.example/icall/internal/interfaces!modifyPwd.do?";/*修改密码*/
	String get_kefu="http://phone.callplatform.example/icextension/internal/groupbuy!customer.do";
	String get_one_stranger="http://phone.callplatform.example/icall/internal/interfaces!getOneOfStrangers.do?";/*获取一个陌生人*/
	String get_skin_list="http://phone.callplatform.example/icall/internal/interfaces!getSkinList.do?";/*获取皮肤列表*/
	String is_remind="http://phone.callplatform.example/icall/internal/interfaces!openGetSysMsg.do?";/*免打擾提示*/
	String do_not_disturb="http://phone.callplatform.example/icall/internal/interfaces!refusedToBeSearched.do?";/*免打擾*/
	String my_message="http://phone.callplatform.example/icall/internal/interfaces!myPushMessage.do?";/*我的消息*/
	String Service_line="http://phone.callplatform.example/icall/internal/interfaces!getProtocol.do";/*服务协议*/
	String get_online_state="http://phone.callplatform.example/icall/internal/interfaces!isOnlineOfAccount.do?";//获取用戶在綫狀態
	String Recharge_ads="http://phone.callplatform.example/icall/internal/interfaces!getPayAdver.do";	/*充值广告*/
	/**
	 * The explicit public static final changes nothing, since interface fields already have these
	 * modifiers. This URL already carries type=0, so an added parameter must begin with "&", not
	 * "?".
	 */
	public static final String About_app="http://phone.callplatform.example/icall/internal/interfaces!appAbout.do?type=0"; /*获取about us*/
	public static final String Get_invite_msg="http://phone.callplatform.example/icall/internal/interfaces!getInvitMsg.do"; /*获取邀请好友信息*/
	String get_user_state="http://phone.callplatform.example/icall/internal/interfaces!getStateOfAccount.do?";/*获取用户状态*/
	/**
	 * Points at the getPackageTables action, not at the JSP used by Get_taocan.
	 */
	String get_taocan="http://phone.callplatform.example/icall/internal/interfaces!getPackageTables.do?";/*获取套餐类型*/
	String auto_show_content="http://phone.callplatform.example/icall/internal/interfaces!getIsQudian.do?";/*自动设置是免打擾*/
	String auto_code="http://phone.callplatform.example/icall/internal/interfaces!autoInsertCode.do?";/*绑定邀请码*/
	String account_banlance="http://phone.callplatform.example/icall/internal/interfaces!accountBalanceInfo.do?";/*账户余额*/
	String card_recharge="http://phone.callplatform.example/icall/internal/interfaces!payByCard.do?";/*卡密充值*/
	String bind_account="http://phone.callplatform.example/icall/internal/interfaces!bandAccount.do?";/*绑定主账号*/

	/**
	 * Separate from trip_feed_back above, which posts feedback to the icextension service instead
	 * of icall.
	 */
	String feed_back="http://phone.callplatform.example/icall/internal/interfaces!opinion.do?";/*意见反馈*/
	String help_center="http://phone.callplatform.example/icall/internal/interfaces!getHelp.do?";//帮助中心
	String about_us="http://phone.callplatform.example/icall/internal/interfaces!aboutUs.do?";/*关于我们*/
	
	/**
	 * These three page links differ only in their cid value. Each embeds a second URL that is
	 * percent-encoded, so its ":" and "/" do not break the outer query.
	 */
	String meituan_eat="http://i.meituan.com/wuxi?cid=1&stid=_b1&cateType=poi&key=YOUR_MEITUAN_KEY&url=http%3A%2F%2Fi.meituan.com";/*美团美食*/
	String meituan_film="http://i.meituan.com/wuxi?cid=99&stid=_b1&cateType=poi&key=YOUR_MEITUAN_KEY&url=http%3A%2F%2Fi.meituan.com";/*美团电影*/
	String meituan_sing="http://i.meituan.com/wuxi?cid=10&stid=_b1&cateType=poi&key=YOUR_MEITUAN_KEY&url=http%3A%2F%2Fi.meituan.com";/*美团K歌*/
	
}
