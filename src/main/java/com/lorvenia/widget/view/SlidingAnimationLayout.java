package com.lorvenia.widget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvenia.util.DimensionUtil;

/*
 * 首页侧边栏：第一个子view是侧边栏，第二个是内容(其第一个子view是header)，
 * 内容右移露出侧边栏
 */
public class SlidingAnimationLayout extends FrameLayout {

	private static final int ANIMATION_PER_TIMER = 15;  // 动画每步的间隔（毫秒）

	private View mSidebar;
	private ViewGroup mContent;
	private SlideListener mListener;
	private boolean mOpening = false;
	private int VISUBLE_MID;  // 打开时内容露出的宽度
	private int ANIMATION_PER_DISTANCE;
	private Handler mAnimationHandler = new Handler();

	public SlidingAnimationLayout(Context context) {
		super(context);
		_init(context);
	}

	public SlidingAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public SlidingAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}

	private void _init(Context context) {
		VISUBLE_MID = DimensionUtil.dipTopx(50, context);
		ANIMATION_PER_DISTANCE = DimensionUtil.dipTopx(40, context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSidebar = getChildAt(0);
		mContent = (ViewGroup) getChildAt(1);
		mSidebar.setVisibility(View.GONE);
	}

	public void setListener(SlideListener listener) {
		this.mListener = listener;
	}

	/**
	 * True from openSidebar until closeSidebar, including while the content is still moving.
	 */
	public boolean isOpening() {
		return mOpening;
	}

	public void openSidebar() {
		if (!mOpening) {
			mOpening = true;
			mSidebar.setVisibility(View.VISIBLE);
			slide();
		}
	}

	public void closeSidebar() {
		if (mOpening) {
			mOpening = false;
			slide();
		}
	}

	/**
	 * Replaces everything under the header with the given view.
	 */
	public void refreshContentView(View view, ViewGroup.LayoutParams params) {
		removeAllViewButHeader();
		mContent.addView(view, params);
	}

	public void removeAllViewButHeader() {
		if (mContent.getChildCount() > 1) {
			mContent.removeViews(1, mContent.getChildCount() - 1);
		}
	}

	private int getOpenOffset() {
		return getResources().getDisplayMetrics().widthPixels - VISUBLE_MID;
	}

	private void slide() {
		mAnimationHandler.removeCallbacks(mAnimationStep);
		mAnimationHandler.postDelayed(mAnimationStep, ANIMATION_PER_TIMER);
	}

	/*
	 * 每步移动ANIMATION_PER_DISTANCE，到达目标后通知监听者
	 */
	private Runnable mAnimationStep = new Runnable() {
		public void run() {
			float x = mContent.getTranslationX();
			if (mOpening) {
				x = Math.min(x + ANIMATION_PER_DISTANCE, getOpenOffset());
			} else {
				x = Math.max(x - ANIMATION_PER_DISTANCE, 0);
			}
			mContent.setTranslationX(x);
			if (mOpening && x >= getOpenOffset()) {
				if (mListener != null) mListener.onSidebarOpened();
			} else if (!mOpening && x <= 0) {
				mSidebar.setVisibility(View.GONE);
				if (mListener != null) mListener.onSidebarClosed();
			} else {
				mAnimationHandler.postDelayed(this, ANIMATION_PER_TIMER);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 打开时点击露出的内容，由监听者决定是否拦截
		if (mOpening && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= mContent.getLeft() + mContent.getTranslationX()
				&& mListener != null) {
			return mListener.onContentTouchedWhenOpening();
		}
		return false;
	}

	public static interface SlideListener {
		public void onSidebarOpened();

		public void onSidebarClosed();

		/**
		 * @return true to take the touch away from the content
		 */
		public boolean onContentTouchedWhenOpening();
	}
}
