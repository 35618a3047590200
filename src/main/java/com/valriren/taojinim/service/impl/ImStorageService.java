/*
 * Gives the folder on external storage where IM files are kept, built from a string resource, and
 * keeps one shared instance per application context.
 */
package com.valriren.taojinim.service.impl;

import android.content.Context;
import android.os.Environment;

import com.valriren.taojinim.util.ResourceReader;

import java.io.File;

/**
 * IM文件(收到的和拍摄的图片、语音、视频、文件)的存储位置
 */
public class ImStorageService {
	private static ImStorageService instance;
	private final Context context;

	private ImStorageService(Context context) {
		this.context = context;
	}

	public static synchronized ImStorageService getInstance(Context context) {
		// The instance is rebuilt when the application context changes, so it never holds an
		// activity context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ImStorageService(context.getApplicationContext());
		}
		return instance;
	}

	/** 存储目录, 以 "/" 结尾 */
	public String getSDRootFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), ResourceReader.readString(context, "valriren_im_rootfolder"));
		// The result of mkdirs is ignored; the folder may already exist, and the path is returned
		// either way.
		folder.mkdirs();
		return folder.getPath() + "/";
	}
}
