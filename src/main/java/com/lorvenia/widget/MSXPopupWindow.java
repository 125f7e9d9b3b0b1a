package com.lorvenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口的父类：子类在构造中setContentView，显示前调用preShow，再用mWindow定位显示。
 */
public class MSXPopupWindow {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected DisplayMetrics metrics;

	public MSXPopupWindow(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		metrics = context.getResources().getDisplayMetrics();
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Prepares the window: a touch outside it dismisses it.
	 */
	public void preShow() {
		if (mRootView == null) {
			throw new IllegalStateException("setContentView was not called");
		}
		onShow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Called by preShow before each show.
	 */
	protected void onShow() {
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
