package com.lorvario.icalldate.view.viewflow;

/**
 * Besides scroll offsets, implementers also receive view-switch events through the inherited
 * listener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);
	
	public void onScrolled(int h, int v, int oldh, int oldv);
}
