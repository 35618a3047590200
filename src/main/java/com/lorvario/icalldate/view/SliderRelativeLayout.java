/*
 * Turns a horizontal drag on one of two icons into an accept or reject message for an incoming
 * call. A press in the left half of the screen picks the accept icon, and one in the right half
 * picks the reject icon. The press counts only if it lands on that icon, which is then hidden
 * while a scaled bitmap follows the finger in onDraw. Moves update locationX and redraw, and the
 * threshold checks post MSG_ACCEPT_SUCCESS or MSG_HANDUP_SUCCESS to the handler from
 * setMainHandler, at most once per gesture. A release short of the threshold may start a Runnable
 * that steps locationX and redraws until it leaves its range.
 */
package com.lorvario.icalldate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.call.CallInActivity;

/**
 * 来电滑动接听/拒接控件
 * 
 */
public class SliderRelativeLayout extends RelativeLayout {
	private static final String TAG = "SliderRelativeLayout";
	/**
	 * Accept and reject images drawn under the finger during a drag, each decoded once and scaled
	 * to dimen1 by dimen1 pixels.
	 */
	private Bitmap dragBitmap = null;
	private Bitmap dragEndBitmap=null;
	//=null为未按下，TRUE为左，false为右
	private Boolean isLeftBtn = null;
	//当前滑动的x坐标 
	private int locationX = 0;
	// Set once a gesture has posted its accept or reject, so it posts only one.
	private boolean isUnlockSent = false;
	/**
	 * Looked up in onFinishInflate; heartView's width sets both thresholds, so it is needed even
	 * for a reject drag.
	 */
	private ImageView heartView = null;
	private ImageView endView =null;
	/**
	 * Set through setMainHandler; it must be set before a drag passes a threshold or ends short of
	 * one, since both paths use it directly.
	 */
	private Handler handler = null;

	/**
	 * These run as field initializers, after the RelativeLayout constructor returns and before any
	 * constructor body, so getResources() works here and dimen1 is set before initDragBitmap uses
	 * it.
	 */
	private int dimen1 = getResources().getDimensionPixelSize(R.dimen.slide_px1);
	private int dimen2 = getResources().getDimensionPixelSize(R.dimen.slide_px2);
	private int dimen3 = getResources().getDimensionPixelSize(R.dimen.slide_px3);
	//滑块回退速度
	private static int BACK_DURATION = 10;
	
	/**
	 * Scales the return step: 5 * (int)(0.9f * 10) = 5 * 9 pixels per tick.
	 */
	private static float VE_HORIZONTAL = 0.9f;
	
	/**
	 * Assigned in each constructor before initDragBitmap, which reads it for resources.
	 */
	private Context context;

	public SliderRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initDragBitmap();
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initDragBitmap();
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDragBitmap();
	}

	/**
	 * The null checks stop a second decode; both images get the same square size, so
	 * dragEndBitmap's width in invalidateDragImg equals dragBitmap's.
	 */
	private void initDragBitmap() {
		if (dragBitmap == null) {
			dragBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.accept);
			dragBitmap = zoomImg(dragBitmap, dimen1, dimen1);
		}
		if(dragEndBitmap==null){
			dragEndBitmap=BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.handup);
			dragEndBitmap=zoomImg(dragEndBitmap, dimen1, dimen1);
		}

	}

	/**
	 * Both ids must be found among this layout's inflated children, since the touch and draw code
	 * use the views without null checks.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		heartView = (ImageView) this.findViewById(R.id.answer_accept);
		endView  = (ImageView) this.findViewById(R.id.answer_handup);
	}

	/**
	 * Returns false on ACTION_DOWN when the press misses the chosen icon, so Android delivers the
	 * rest of that gesture elsewhere; MOVE and UP return true, and other actions such as
	 * ACTION_CANCEL go to RelativeLayout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isActionBtn = true;
		int X = (int)event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			locationX = (int) event.getX();
			isUnlockSent = false;
			// Compares a view x with the display width, so the split is at mid-screen only when
			// this layout starts at the left edge; on a 720 px screen, x = 400 picks the reject
			// icon.
			if (locationX > getScreenWidth()/2) {
				isLeftBtn = false ;
				isActionBtn = isEndViewActionDown(event);
			} else {
				isLeftBtn = true;
				isActionBtn = isHeartViewActionDown(event);
			}
			
			break;
		case MotionEvent.ACTION_MOVE :
			locationX = X;
			// The reject threshold is checked on every move, while the accept threshold is checked
			// from onDraw through invalidateDragImg.
			if (!isLeftBtn) {
				isRightUnLockedSuccess();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (isLeftBtn) {
				if (!isLeftUnLockedSuccess()) {
					handleLeftActionUpEvent(event);
				}
			} else {
				// Only the first call past the threshold in a gesture posts MSG_HANDUP_SUCCESS, so
				// this log line, the check below and the moves before send one between them.
				Log.d("xxl",""+isRightUnLockedSuccess());
				if (!isRightUnLockedSuccess()) {
					// A release short of the threshold shows the reject icon again before any
					// return animation.
					endView.setVisibility(View.VISIBLE);
					handleRightActionUpEvent(event);
				}
			}
			break;

		default:
			return super.onTouchEvent(event);
		}
		return isActionBtn;
	}
	

	/**
	 * Subtracts dimen2 from the release x to get the start offset; with dimen2 = 60 and x = 300 it
	 * is 240, which LeftImageBack cuts by 45 per tick, and a release left of dimen2 gives a
	 * negative value and no animation.
	 */
	private void handleLeftActionUpEvent(MotionEvent event) {
		locationX = (int) event.getX() - dimen2;
		if (locationX >= 0) {
			handler.postDelayed(LeftImageBack, BACK_DURATION);
		}
	}

	/**
	 * The offset falls as the release moves right; with dimen2 = 60 and x = 500 it is -440, below
	 * endView's width, so RightImageBack starts and adds 45 per tick.
	 */
	private void handleRightActionUpEvent(MotionEvent event) {
		locationX =dimen2- (int) event.getX() ;
		if (locationX < endView.getWidth()) {
			handler.postDelayed(RightImageBack, BACK_DURATION);
		}
	}

	/**
	 * 判断是否按在heartView上，按中则隐藏heartView
	 * 
	 * @param event
	 * @return
	 */
	private boolean isHeartViewActionDown(MotionEvent event) {
		boolean isActionDown = false;
		Rect rect = new Rect();
		// getHitRect gives bounds in the parent's coordinates, which match the event's only when
		// heartView is a direct child of this layout.
		heartView.getHitRect(rect);
		isActionDown = rect.contains((int) event.getX(), (int) event.getY());
		if (isActionDown) {
			heartView.setVisibility(View.GONE);
		}
		return isActionDown;
	}
	private boolean isEndViewActionDown(MotionEvent event) {
		boolean isActionDown = false;
		Rect rect = new Rect();
		// Same hit test as isHeartViewActionDown, applied to endView.
		endView.getHitRect(rect);
		isActionDown = rect.contains((int) event.getX(), (int) event.getY());
		if (isActionDown) {
			endView.setVisibility(View.GONE);
		}
		return isActionDown;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// isLeftBtn stays null until the first press, so nothing is drawn over the children before
		// then.
		if (isLeftBtn!=null) {
			if (isLeftBtn) {
				invalidateDragImg(canvas);
			} else {
				invalidateEndDragImg(canvas);
			}
		}
	}

	/**
	 * 更新拖动的heartViews
	 * 
	 * @param canvas
	 */
	private void invalidateDragImg(Canvas canvas) {
		// Both images are dimen1 wide, so heartView comes back once locationX is under 2 * dimen1;
		// with dimen1 = 100, locationX 150 gives drawX 50 and shows the icon instead of drawing.
		int drawX = locationX - dragBitmap.getWidth();
		int drawY = heartView.getTop() ;
		if(drawX<dragEndBitmap.getWidth()){
			heartView.setVisibility(View.VISIBLE);
		}else if(!isLeftUnLockedSuccess()){
			heartView.setVisibility(View.GONE);
			canvas.drawBitmap(dragBitmap, (drawX<0 ? 5 : drawX),drawY,null);
		}
		
	}
	private void invalidateEndDragImg(Canvas canvas) {
		// The image is offset left by dimen2 + dimen3 and drawn only once that offset reaches
		// heartView's width; below that, endView is left as it is.
		int drawX = locationX-(dimen2+dimen3);
		int drawY = endView.getTop();
		if (drawX >= heartView.getWidth()) {
			endView.setVisibility(View.GONE);
			if (!isRightUnLockedSuccess()) {
				canvas.drawBitmap(dragEndBitmap, (drawX < 0 ? 5 : drawX), drawY, null);
			} 
		}

	}

	/**
	 * Accept fires when x > screenWidth - heartWidth + dimen3. For example, 720 - 120 + 20 means x
	 * > 620. The message is sent on the first call past that point in a gesture; this runs from
	 * both onDraw and ACTION_UP.
	 */
	private boolean isLeftUnLockedSuccess() {
		boolean isUnlocked = false;
		if (locationX > getScreenWidth() - heartView.getWidth()+dimen3) {
			System.out.println("接听成功");
			if (!isUnlockSent) {
				handler.obtainMessage(CallInActivity.MSG_ACCEPT_SUCCESS).sendToTarget();
			}
			isUnlockSent = true;
			isUnlocked = true;
		}
		return isUnlocked;
	}
	/**
	 * Reject holds when locationX <= heartWidth + dimen3; with a 120 px heartView and dimen3 = 20,
	 * any x up to 140 counts, and every call past that point returns true.
	 */
	private boolean isRightUnLockedSuccess(){
		boolean isUnlocked = false;
		if (locationX <= heartView.getWidth()+dimen3) {
			System.out.println("拒接成功");
			if (!isUnlockSent) {
				handler.obtainMessage(CallInActivity.MSG_HANDUP_SUCCESS).sendToTarget();
			}
			isUnlockSent = true;
			isUnlocked = true;
		} 
		return isUnlocked;
	
	}

	// 回流动画操作
	private Runnable LeftImageBack = new Runnable() {
		public void run() {
			// BACK_DURATION / 100 is 0 in integer division, so ticks follow each other as soon as
			// the queue allows; the tick that goes below 0 ends the loop without a redraw.
			SliderRelativeLayout.this.locationX -= 5*(int)(VE_HORIZONTAL * BACK_DURATION);
			if (SliderRelativeLayout.this.locationX >= 0) {
				SliderRelativeLayout.this.handler.postDelayed(
						SliderRelativeLayout.this.LeftImageBack,BACK_DURATION/100);
				SliderRelativeLayout.this.invalidate();
			}
		}
	};
	private Runnable RightImageBack =new Runnable() {
		public void run() {
			// Each tick moves 45 px right, the same step as LeftImageBack.
			SliderRelativeLayout.this.locationX += 5*(int)(VE_HORIZONTAL * BACK_DURATION);
			// From -440 on a 720 px screen with a 120 px endView, reaching 600 takes 24 ticks of
			// 45, each BACK_DURATION ms apart.
			if (SliderRelativeLayout.this.locationX < getScreenWidth() - endView.getWidth() ) {
				SliderRelativeLayout.this.handler.postDelayed(
						RightImageBack,BACK_DURATION);
				SliderRelativeLayout.this.invalidate();
			}
		}
	};

	// 获取屏幕宽度
	private int getScreenWidth() {
		// Looked up again on every call; the result is in pixels, the unit of the touch x it is
		// compared with.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay().getWidth();
	}

	/**
	 * The accept and reject messages and both return animations go through this handler, so the
	 * Runnables run on its thread.
	 */
	public void setMainHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Scales x and y separately, so the aspect ratio can change: 200 x 100 to 100 x 100 uses
	 * factors 0.5 and 1.0; the last argument turns on filtering.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
}

}
