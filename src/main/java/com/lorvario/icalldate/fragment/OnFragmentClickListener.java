package com.lorvario.icalldate.fragment;

public interface OnFragmentClickListener {
	public void onAIFragmentClick(int id);
}
