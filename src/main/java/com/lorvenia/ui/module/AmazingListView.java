package com.lorvenia.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvenia.ui.adapter.AmazingAdapter;
import com.welvotro.R;

/**
 * ListView for an AmazingAdapter. The adapter reports its paging state here, and the list shows
 * the "nextPage" footer while more pages may come.
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {

	private AmazingAdapter adapter;
	private View loadingView;
	private boolean footerViewAttached = false;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called from the adapter's onScroll. No list sets a pinned header view, so there is nothing
	 * to move.
	 */
	public void configureHeaderView(int position) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (AmazingAdapter) adapter;
		this.adapter.setHasMorePagesListener(this);
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	public void mayHaveMorePages() {
		if (!footerViewAttached) {
			if (loadingView == null) {
				loadingView = LayoutInflater.from(getContext()).inflate(R.layout.pagenext_loading_view, this, false);
				// Item click listeners skip this row by its tag.
				loadingView.setTag("nextPage");
			}
			addFooterView(loadingView);
			footerViewAttached = true;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void noMorePages() {
		if (footerViewAttached) {
			removeFooterView(loadingView);
			footerViewAttached = false;
		}
		adapter.notifyDataSetChanged();
	}
}
