/*
 * Callback that reports a fragment click to its listener by integer id.
 */
package com.lorvario.icalldate.fragment;

public interface OnFragmentClickListener {
	public void onFragmentClick(int id);
}
