package com.lorvenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.welvotro.R;

/**
 * 横向分页的view，每页是adapter的一个view，拖动后对齐到整页。
 * Only pages within sidebuffer of the current page are kept as children.
 */
public class ViewFlow extends ViewGroup {

	private static final int SNAP_VELOCITY = 1000;
	private static final int ANIMATION_PER_TIMER = 15;

	private Adapter mAdapter;
	private SparseArray<View> mLoadedViews = new SparseArray<View>();
	private int mSideBuffer = 2;
	private int mCurrentScreen = 0;
	private FlowIndicator mIndicator;
	private ViewLazyInitializeListener mViewLazyInitializeListener;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentScreen = 0;
		removeAllViews();
		mLoadedViews.clear();
		scrollTo(0, 0);
		loadViews();
		if (mIndicator != null) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentScreen), mCurrentScreen);
		}
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	public void setOnViewLazyInitializeListener(ViewLazyInitializeListener listener) {
		mViewLazyInitializeListener = listener;
	}

	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/*
	 * 只保留当前页前后sidebuffer个页面
	 */
	private void loadViews() {
		int first = Math.max(0, mCurrentScreen - mSideBuffer);
		int last = Math.min(getViewsCount() - 1, mCurrentScreen + mSideBuffer);
		for (int i = mLoadedViews.size() - 1; i >= 0; i--) {
			int position = mLoadedViews.keyAt(i);
			if (position < first || position > last) {
				removeView(mLoadedViews.valueAt(i));
				mLoadedViews.removeAt(i);
			}
		}
		for (int position = first; position <= last; position++) {
			if (mLoadedViews.get(position) == null) {
				View child = mAdapter.getView(position, null, this);
				mLoadedViews.put(position, child);
				addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			int left = mLoadedViews.keyAt(i) * width;
			mLoadedViews.valueAt(i).layout(left, 0, left + width, b - t);
		}
		// A new size puts the current page back in place.
		if (changed) {
			mScroller.forceFinished(true);
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mLastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mDownX = mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				int maxX = Math.max(0, (getViewsCount() - 1) * getWidth());
				int x = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, maxX)), 0);
				mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				int whichScreen = getWidth() == 0 ? mCurrentScreen
						: (getScrollX() + getWidth() / 2) / getWidth();
				// A fast fling turns one page in its direction even if it moved less than half.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					whichScreen = mCurrentScreen - 1;
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getViewsCount() - 1) {
					whichScreen = mCurrentScreen + 1;
				}
				snapToScreen(whichScreen);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getViewsCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0);
		int oldScreen = mCurrentScreen;
		mCurrentScreen = whichScreen;
		removeCallbacks(mScrollStep);
		postDelayed(mScrollStep, ANIMATION_PER_TIMER);
		if (oldScreen != whichScreen) {
			loadViews();
			View view = mLoadedViews.get(whichScreen);
			if (mIndicator != null) {
				mIndicator.onSwitched(view, whichScreen);
			}
			if (mViewLazyInitializeListener != null) {
				mViewLazyInitializeListener.onViewLazyInitialize(view, whichScreen);
			}
		}
	}

	private Runnable mScrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, ANIMATION_PER_TIMER);
			}
		}
	};

	public interface ViewSwitchListener {
		/**
		 * Called when the current page changes to position.
		 */
		void onSwitched(View view, int position);
	}

	public interface ViewLazyInitializeListener {
		/**
		 * Called when the page at position becomes the current page.
		 */
		void onViewLazyInitialize(View view, int position);
	}
}
