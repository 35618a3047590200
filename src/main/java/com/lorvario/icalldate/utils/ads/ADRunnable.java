/*
 * Makes sure the video for one ad exists in ICallApplication.videoPath and then broadcasts
 * "ads.has.loaded.finish". If the final file exists, it only broadcasts. If a temp file exists and
 * the "mingxin_isdownloaded" flag is true, the temp file is renamed into place. Otherwise it
 * clears the flag, downloads into tempPath, sets the flag, stores the video name, and renames. A
 * failed download returns early, so no broadcast is sent.
 */
package com.lorvario.icalldate.utils.ads;

import android.content.Context;
import android.content.Intent;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ADRunnable implements Runnable {
	private ADBean bean;
	private Context context;
	ADDownLoadListener listener;

	public ADRunnable(ADBean bean, Context context) {
		super();
		this.bean = bean;
		this.context = context;
	}

	public void setOnADDownLoadListener(ADDownLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Both folders are created first so that FileOutputStream and renameTo have a parent
		// directory to write into.
		File paths = new File(ICallApplication.tempPath);//视频文件的临时存放的目录
		if (!paths.exists()) {
			paths.mkdirs();
		}
		File adpaths = new File(ICallApplication.videoPath);//视频文件正式并且命名的目录
		if (!adpaths.exists()) {
			adpaths.mkdirs();
		}
		String filename = bean.getName();//视频的名字
		File ad = new File(adpaths, filename);//视频文件
		boolean isLast = false;
		if(ad.exists()){//视频文件已经存在，直接通知加载完成
			isLast = true;
			context.sendBroadcast(new Intent("ads.has.loaded.finish"));
		}
		if(!isLast){
			File tempf = new File(paths, filename);
			// A temp file found while the downloaded flag is true is treated as complete and is
			// only renamed, not fetched again.
			if(tempf.exists() && SharedPreferenceUtil.getInstance(context)
					.getBoolean("mingxin_isdownloaded", false)){
				isLast = true;
			}
			if(!isLast){//需要下载视频文件
				// The flag is cleared before the transfer, so a download cut off partway leaves it
				// false, and the partial temp file is fetched again on the next run instead of
				// renamed.
				SharedPreferenceUtil.getInstance(context).putBoolean("mingxin_isdownloaded", false, true);
				try {
					URL loadurl = new URL(bean.getUrl());//视频的绝对路径
					HttpURLConnection con = (HttpURLConnection) loadurl
							.openConnection();
					// Only the connect step has a 6000 ms limit; reads from the stream have no
					// timeout set here.
					con.setConnectTimeout(6000);
					con.setRequestMethod("POST");
					InputStream is = con.getInputStream();
					int len = 0;
					byte[] bs = new byte[1024];
					OutputStream os = new FileOutputStream(tempf);
					// Copies the stream in 1024-byte chunks until read returns -1 at end of
					// stream.
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Returns without a broadcast, leaving the flag false.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				//已经下载完毕
				SharedPreferenceUtil.getInstance(context).putBoolean("mingxin_isdownloaded", true, true);
				// Reached only when the transfer succeeded; both catch blocks return.
				SharedPreferenceUtil.getInstance(context).putString("mingxin_video_name", bean.getName(), true);
			}
			// The result of renameTo is not checked; the broadcast below is sent either way.
			tempf.renameTo(ad);//临时文件的重命名
			context.sendBroadcast(new Intent("ads.has.loaded.finish"));
		}
	}
}
