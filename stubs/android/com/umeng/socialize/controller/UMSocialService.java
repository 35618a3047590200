/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), a service that posts to WeChat and
 * the weibos, which can't be had here: a share is kept in SENT ("PLATFORM: text") and reported sent
 * to its listener on the main thread, as the SDK does when the platform has taken it.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMSocialService {
	public static final List<String> SENT = new CopyOnWriteArrayList<String>();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent = "";

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		listener.onStart();
		SENT.add(platform + ": " + shareContent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
			}
		});
	}
}
