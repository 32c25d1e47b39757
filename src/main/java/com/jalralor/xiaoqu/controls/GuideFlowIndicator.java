/*
 * Indicator that follows a GuideViewFlow's view switches and scroll offsets.
 */
package com.jalralor.xiaoqu.controls;

public interface GuideFlowIndicator extends GuideViewFlow.ViewSwitchListener {
	
	void onScrolled(int h, int v, int oldh, int oldv);
		
	/**
	 * Set the current ViewFlow.
	 */
	void setViewFlow(GuideViewFlow view);
	
}
