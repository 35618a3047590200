/*
 * Loads scaled-down bitmaps for images and video thumbnails. Video thumbnails are cached in the
 * app's files directory under the MD5 of the source path.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	// 获取本地图片的缩略图
 	public static Bitmap picUtil(String filepath) {
		int width = 100;
		int heigh = 100;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// set Options.inJustDecodeBounds to true, 表示我们只读取图像的宽和高，并不把图像的每个像素点读到内存。
		options.inJustDecodeBounds = true;
		// 读取图像
		BitmapFactory.decodeFile(filepath, options);
		// 根据原始图像的宽和高获得缩放的比例。
		int ratioW = options.outWidth / width;
		// Integer division. A 1000x400 image gives ratioW 10 and ratioH 4, so the larger value,
		// 10, is used. The decoder rounds that down to 8 and yields about 125x50.
		int ratioH = options.outHeight / heigh;
		// 得到图像缩放的比例。
		int ratio;
		// 取宽和高缩放比例中较大的一个
		if (ratioW > ratioH) {
			ratio = ratioW;
		} else {
			ratio = ratioH;
		}
		Bitmap bitmap;
		// Images under 100 pixels on both sides give 0 and load at full size. An undecodable file
		// reports a width of -1, which also gives 0, so the plain decode returns null.
		if (ratio > 0) {
			// 设置缩放比例
			options.inSampleSize = ratio;
			// set Options.inJustDecodeBounds to false, 表示我们需要读取图像的像素点
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(filepath, options);
		} else {
			bitmap = BitmapFactory.decodeFile(filepath);
		}
		return bitmap;
	}

    //获取视频缩略图，有context时缓存到本地文件
      public static Bitmap getVideoThumbnail(Context context,String filePath) {
	    FileOutputStream fos=null;
	    Bitmap bitmap;
	    if (context==null){
	      bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
	          MediaStore.Video.Thumbnails.MINI_KIND);
	    }else {
	      String cachePath=context.getFilesDir().getAbsolutePath();
	      String fileEncodeName=EncodeUtil.md5Encode(filePath);
	      String absoluteFilename = cachePath + "/" + fileEncodeName + ".png";
	      // A cache hit skips extracting a frame from the video.
	      bitmap=BitmapFactory.decodeFile(absoluteFilename);
	      if (bitmap==null) {
	        bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
	            MediaStore.Video.Thumbnails.MINI_KIND);
	        try {
	          File file=new File(absoluteFilename);
	          if (!file.exists()) {
	            try {
	              file.createNewFile();
	            } catch (IOException e) {
	              e.printStackTrace();
	            }
	          }
	          // The output file is opened even when no thumbnail came back, leaving an empty file.
	          // It decodes to null next time, so extraction is retried.
	          fos=new FileOutputStream(absoluteFilename);
	        } catch (FileNotFoundException e) {
	          e.printStackTrace();
	        }

	        if (fos!=null) {
	          if (bitmap!=null) {
	            // PNG is lossless, so the quality value 40 has no effect on the output.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 40, fos);
	          }
	          try {
	            fos.close();
	          } catch (IOException e) {
	            e.printStackTrace();
	          }
	        }
	      }

	    }
	    return bitmap;
	  }

}
