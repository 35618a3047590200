/*
 * Prepares a picture for sending. It reads only the image size, picks a power-of-two sample size,
 * decodes the image at that reduced size and writes it as a quality-80 JPEG into the IM storage
 * folder. The result is the new path, or null when the source is missing or cannot be decoded or
 * written.
 */
package com.valriren.taojinim.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valriren.taojinim.service.impl.ImStorageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送前压缩图片
 */
public class ImageCompressUtil {
	/** 最长边不超过的像素 */
	private static final int MAX_SIDE = 800;

	/**
	 * 把图片缩到最长边不超过 MAX_SIDE 并存为JPEG, 放在IM的存储目录
	 * @return 压缩后的路径, 失败时为 null
	 */
	public static String compressImage(Context context, String srcPath) {
		if (srcPath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// loaded.
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles the sample size until the longest side fits. For 3000x2000: 3000 is over 800,
		// 1500 is over 800, 750 fits, so the sample size is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// A file that cannot be decoded gives null here, and the method returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		// The name is "compress_" plus the source file name, so compressing the same file again
		// overwrites the earlier result.
		String path = ImStorageService.getInstance(context).getSDRootFolder() + "compress_" + new File(srcPath).getName();
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
