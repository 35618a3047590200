/*
 * Shadows PopupWindow so that showing a popup whose layout params carry no window token throws
 * BadTokenException, as a device does, instead of letting Robolectric add the window anyway.
 * Popups with a token go on to Robolectric's usual handling, which records and adds them.
 */
package com.lorvario.icalldate.date;

import android.view.WindowManager;
import android.widget.PopupWindow;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupWindow;

/**
 * Robolectric adds a popup's window whatever its parent view, even one in no window. A device
 * refuses such a window (its token is null) with BadTokenException; this does as the device does,
 * before the popup is recorded and added.
 */
@Implements(PopupWindow.class)
public class DevicePopupWindow extends ShadowPopupWindow {
	@Filter
	@Override
	protected void invokePopup(WindowManager.LayoutParams p) {
		if (p.token == null) {
			throw new WindowManager.BadTokenException("Unable to add window -- token null is not valid; is your activity running?");
		}
		super.invokePopup(p);
	}
}
