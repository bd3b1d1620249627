package com.fenbevel.util;

/**
 * Provides a custom View based on the Adapter from the ViewFlow. 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * The scroll position has been updated.
	 * 
	 * @param h
	 *            Current horizontal scroll origin.
	 * @param v
	 *            Current vertical scroll origin.
	 * @param oldh
	 *            Previous horizontal scroll origin.
	 * @param oldv
	 *            Previous vertical scroll origin.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
	
	/**
	 * Connects the FlowIndicator to the ViewFlow.
	 * @param view A ViewFlow instance.
	 */
	void setViewFlow(ViewFlow view);
}
