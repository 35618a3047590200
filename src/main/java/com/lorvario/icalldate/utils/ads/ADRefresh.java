/*
 * Callback that receives a refresh message string through Refresh.
 */
package com.lorvario.icalldate.utils.ads;

public interface ADRefresh {

	public void Refresh(String message);
}
