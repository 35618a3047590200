/*
 * Stand-in for android-gif-drawable's GifImageView (its animation is drawn by a native library,
 * which can't run here): an ImageView that shows its picture still.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	/**
	 * Only the layout constructor is here; the library's GifImageView also has one that takes just
	 * a Context.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
