/*
 * Contract for an indicator tied to a ViewFlow: it takes the flow reference, view-switch callbacks
 * and scroll offsets.
 */
package com.lorvenia.widget;

/**
 * 分层显示指示器的父接口,作用与应用于Gallery中的指示器一样
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/** Set ViewFlow reference. */
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
