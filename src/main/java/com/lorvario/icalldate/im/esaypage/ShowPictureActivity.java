/*
 * Shows the image file named by the "filepath" extra in a zoomable TouchImageView, decoded at a
 * reduced size so that it fits the screen. picUtil first reads only the image bounds, then works
 * out a whole-number shrink factor for each axis, rounding up, and decodes again using the larger
 * of the two.
 */
package com.lorvario.icalldate.im.esaypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lorvario.icalldate.view.TouchImageView;

public class ShowPictureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TouchImageView touchImageView = new TouchImageView(this);
		setContentView(touchImageView);
		Intent intent = getIntent();
		String filepath = intent.getExtras().getString("filepath");

		Bitmap bitmap = picUtil(filepath);
		touchImageView.setImageBitmap(bitmap);
	}

	private Bitmap picUtil(String filepath) {
		int width = getWindowManager().getDefaultDisplay().getWidth(); // 取屏幕宽度
		int height = getWindowManager().getDefaultDisplay().getHeight(); // 取屏幕高度
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只是获取图片大小，但不加载图片
		Bitmap mBitmap = BitmapFactory.decodeFile(filepath, opts);
		int imgWidth = opts.outWidth; // 图片的宽度
		int imgHeight = opts.outHeight; // 图片的高度
		// Example: a 1000x3000 image on a 720x1280 screen gives xsf 1, raised to 2 because 1000 %
		// 720 != 0, and ysf 2, raised to 3. sf is therefore 3.
		int xsf = imgWidth / width;
		// 得到宽度比例
		int ysf = imgHeight / height;
		if (imgWidth % width != 0) { // 除不尽，宽度比例再加
			xsf++;
		}
		if (imgHeight % height != 0) { // 除不尽，高度比例再加
			ysf++;
		}
		int sf = 0; // 最终比例
		if (xsf >= ysf) { // 取比例大的适配
			sf = xsf;
		} else {
			sf = ysf;
		}
		// sf is 0 only when both reported dimensions are 0. In that case the file is decoded at
		// full size.
		if (sf > 0) {
			// 缩放比,表示该图片缩小后的长款是原来的1/sf。
			opts.inSampleSize = sf;
			opts.inJustDecodeBounds = false; // 要显示图片，先设置inJustDecodeBounds=false。
			mBitmap = BitmapFactory.decodeFile(filepath, opts);
		} else {
			mBitmap = BitmapFactory.decodeFile(filepath);
		}
		return mBitmap;
	}
}
