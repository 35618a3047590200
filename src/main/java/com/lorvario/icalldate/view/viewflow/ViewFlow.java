package com.lorvario.icalldate.view.viewflow;

/**
 * The slideshow that a FlowIndicator follows; only the listener type FlowIndicator extends.
 */
public class ViewFlow {
	/** Told when the slideshow switches to another view. */
	public interface ViewSwitchListener {
	}
}
