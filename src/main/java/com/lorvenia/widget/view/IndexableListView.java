package com.lorvenia.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lorvenia.util.DimensionUtil;

/**
 * 带索引条的ListView，adapter须实现SectionIndexer。
 * setFastScrollEnabled(true)后右侧显示各section的标题，触摸标题跳到该section。
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled;
	private boolean mIndexTouching = false;
	private int mIndexWidth;
	private Paint mIndexPaint;

	public IndexableListView(Context context) {
		super(context);
		init(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mIndexWidth = DimensionUtil.dipTopx(20, context);
		mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndexPaint.setColor(Color.GRAY);
		mIndexPaint.setTextAlign(Paint.Align.CENTER);
		mIndexPaint.setTextSize(DimensionUtil.dipTopx(12, context));
	}

	/**
	 * Shows this list's own index bar instead of the platform fast scroller.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] getSections() {
		if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
			return null;
		}
		Object[] sections = ((SectionIndexer) getAdapter()).getSections();
		return (sections == null || sections.length == 0) ? null : sections;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float rowHeight = (float) getHeight() / sections.length;
		float x = getWidth() - mIndexWidth / 2f;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), x, rowHeight * i + (rowHeight + mIndexPaint.getTextSize()) / 2, mIndexPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getSections() != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - mIndexWidth) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mIndexTouching = ev.getX() >= getWidth() - mIndexWidth;
			}
			if (mIndexTouching) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mIndexTouching = false;
				} else {
					// The bar is split evenly by height, one row per section.
					int section = (int) (ev.getY() * sections.length / getHeight());
					section = Math.max(0, Math.min(section, sections.length - 1));
					setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
