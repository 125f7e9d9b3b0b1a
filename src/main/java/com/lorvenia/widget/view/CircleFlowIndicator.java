package com.lorvenia.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvenia.widget.FlowIndicator;
import com.lorvenia.widget.ViewFlow;
import com.welvotro.R;

/**
 * ViewFlow的圆点指示器：每页一个圆点，当前页的圆点随滚动移动。
 * Attributes: activeColor, inactiveColor, radius, centered, fadeOut (ms, 0 never fades),
 * activeType and inactiveType (0 stroke, 1 fill).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius;
	private boolean centered;
	private int fadeOutTime;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int flowWidth = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init(null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		setPaint(mPaintActive, a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL),
				a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		setPaint(mPaintInactive, a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE),
				a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private void setPaint(Paint paint, int type, int color) {
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setColor(color);
	}

	/**
	 * Colour of the current page's circle.
	 */
	public void setFillColor(int color) {
		mPaintActive.setColor(color);
		invalidate();
	}

	/**
	 * Colour of the other pages' circles.
	 */
	public void setStrokeColor(int color) {
		mPaintInactive.setColor(color);
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Each circle takes 3 radii: its diameter plus one radius of gap.
		float left = getPaddingLeft() + radius;
		if (centered) {
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 3 - 1) * radius) / 2.0f;
		}
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 3 * radius, cy, radius, mPaintInactive);
		}
		float offset = flowWidth == 0 ? 0 : currentScroll * 3 * radius / flowWidth;
		canvas.drawCircle(left + offset, cy, radius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(count * 3 - 1, 0) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		flowWidth = viewFlow.getWidth();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		flowWidth = viewFlow.getWidth();
		showAndFade();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		requestLayout();
		invalidate();
	}

	/*
	 * 滚动时显示，fadeOut毫秒后淡出
	 */
	private void showAndFade() {
		if (fadeOutTime > 0) {
			removeCallbacks(fadeOut);
			setAlpha(1f);
			postDelayed(fadeOut, fadeOutTime);
		}
	}

	private Runnable fadeOut = new Runnable() {
		public void run() {
			animate().alpha(0f);
		}
	};
}
