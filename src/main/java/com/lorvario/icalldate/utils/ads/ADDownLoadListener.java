/*
 * Callback that receives the path of a finished ad download.
 */
package com.lorvario.icalldate.utils.ads;

public interface ADDownLoadListener {

	public void onADDownLoadFinish(String imagePath);
	
}
