/*
 * Offers four share targets. Each tap maps the tapped row to a share platform and posts the share
 * text through the controller; that text is set once in onCreate from a string resource. The
 * result comes back to a listener that only shows a success or failure toast.
 */
package com.lorvario.icalldate.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * @ClassName: ShareActivity
 * @Description: 分享: hands the share text to WeChat, WeChat moments, Sina or Tencent weibo
 *               through the Umeng share service.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Obtained with a fixed descriptor when the activity is constructed; the share content set on
	 * it in onCreate is what every later postShare sends.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		((TextView) findViewById(R.id.title_name)).setText("分享");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mController.setShareContent(getString(R.string.share_content1));
		findViewById(R.id.ll_wechat).setOnClickListener(this);
		findViewById(R.id.ll_wechat_moment).setOnClickListener(this);
		findViewById(R.id.ll_sina_weibo).setOnClickListener(this);
		findViewById(R.id.ll_tencent_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform;
		switch (v.getId()) {
		case R.id.ll_wechat:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.ll_wechat_moment:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.ll_sina_weibo:
			platform = SHARE_MEDIA.SINA;
			break;
		// Covers ll_tencent_weibo and any other view this listener might be attached to.
		default:
			platform = SHARE_MEDIA.TENCENT;
			break;
		}
		mController.postShare(this, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only the exact success code counts as success; every other code, whatever its
				// cause, shows the failure text.
				Toast.makeText(ShareActivity.this, eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
