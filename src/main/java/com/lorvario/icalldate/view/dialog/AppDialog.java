/*
 * A dialog with the pop_dialog style, whose layout is inflated once in the constructor; setContent
 * adds a caller's view to its content frame, and the title setters find their views in that same
 * layout.
 */
package com.lorvario.icalldate.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.icalldate.R;

/**
 * 可嵌入子layout的dialog
 *
 */

public class AppDialog extends Dialog{
	private View layout = null;

	public AppDialog(Context context) {
		super(context,R.style.pop_dialog);
		layout = this.getLayoutInflater().inflate(R.layout.app_dialog, null);
		this.setContentView(layout);
	}
	/**
	 * 设置dialog子view
	 * @param view
	 */
	public void setContent(View view){
		FrameLayout layout = (FrameLayout) this.layout.findViewById(R.id.app_dialog_content);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// Each call adds another child rather than replacing one, so two calls stack both views in
		// the frame.
		layout.addView(view, params);
	}
	/**
	 * 设置title
	 * @param titleStr
	 */
	public void setTitleStr(String titleStr){
		TextView textView = (TextView) layout.findViewById(R.id.app_dialog_titlemsg);
		textView.setText(titleStr);
	}
	/**
	 * 设置title图片
	 * @param titleImg
	 */
	public void setTitleImg(int titleImg){
		ImageView imageView = (ImageView) layout.findViewById(R.id.app_dialog_titleimg);
		imageView.setImageResource(titleImg);
	}
}
