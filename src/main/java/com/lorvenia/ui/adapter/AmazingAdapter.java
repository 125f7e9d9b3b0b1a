package com.lorvenia.ui.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.ui.module.AmazingListView;

/**
 * AmazingAdapter is an adapter to create ListView items with pinned headers for sections. The
 * adapter implements the pinned headers functionality in such a way that the
 * headers are optimized for sections grouping together a big number of items.
 * 
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {
	
	public static final String TAG = AmazingAdapter.class.getSimpleName();

    /**
     * This variable defines the state of the pinned section headers
     */
    public static final int PINNED_HEADER_PUSHED_UP = 2;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_GONE = 0;

    HasMorePagesListener hasMorePagesListener;
    
    /* state fields*/
    int page = 1;
    int initialPage = 1;
    /**
     * Two flags gate auto-loading. isAutoLoading is the per-list opt-in, and
     * automaticNextPageLoading follows the last server answer through the notify methods. Both
     * must be true.
     */
    boolean automaticNextPageLoading = false;
    boolean isAutoLoading = false;
    /**
     * This stays true from the moment a next page is scheduled until a subclass clears it, so
     * repeated binds of the last row schedule only one request.
     */
    protected boolean isRequest = false;
    /**
     * The last visible row, recorded only when scrolling comes to rest. clear() resets it to 0.
     */
    protected int lastPosition;
    
    public int getLastPosition() {
    	return lastPosition;
    }
    
    public interface HasMorePagesListener {
        
        /**
         * This method is called when it's not known if there are more pages to
         * load, so the Adapter can still continue loading more pages
         */
        public void mayHaveMorePages();

        /**
         * This method is called when it's known that there isn't more pages to
         * be loaded, so the adapter stop loading new pages
         */
        public void noMorePages();

    }
    
    public void setAutomaticNextPageLoading() {
    	this.isAutoLoading = true;
    }
    
    public boolean isAutoLoading() {
    	return isAutoLoading;
    }
    
    /**
     * The listener will receive events from this adapter related if there are
     * or not more pages to load
     * 
     * @param listener
     */
    public void setHasMorePagesListener(HasMorePagesListener listener) {
        this.hasMorePagesListener = listener;
    }

    public abstract int getPositionForSection(int rowPosition);
    
    public abstract int getSectionForPosition(int rowPosition);
    
    public abstract Object[] getSections();

    public abstract void configurePinnedHeader(View v, int sectionRowPos, int alpha);
    
    /**
     * @return the current pinned header state; PINNED_HEADER_GONE for a negative position or an empty list
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // The header is pushed up on the last row of a section, meaning the next section starts at
        // position + 1. Example: section 0 on rows 0–4 and section 1 from row 5 give PUSHED_UP at
        // position 4 and VISIBLE for 0–3. A value of -1 means there is no next section.
        if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
        	
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }
    
    public void setInitialPage(int ip) {
        this.initialPage = ip;
    }
    
    public void resetPage() {
        // page returns to initialPage, not to 1, so lists that start on another page keep that
        // start.
        page = initialPage;
    }
    
    public int getCurPage() {
        return page;
    }
    
    public void nextPage() {
        this.page ++;
    }
    
    public void clear() {
    	this.lastPosition = 0;
        resetPage();
    }
    
    /**
     * This method will create (or recycle if convertView is provided) the view
     * for the ListView. This method is very similar to getView() from any other
     * adapter, but is not identical. In fact, this method is called inside the
     * original getView() to create the item views
     * 
     * @param position
     *            the position of the item for which a view is requested
     * @param convertView
     *            the recycled view to populate
     * @param parent
     *            the parent ListView that will contain the returned view
     * @return
     */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is paused only while flinging. It resumes as soon as the list is idle or
        // dragged by touch.
        switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				lastPosition = view.getLastVisiblePosition();
				LoaderConstant.getInstance(view.getContext()).setPauseWork(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				LoaderConstant.getInstance(view.getContext()).setPauseWork(false);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				LoaderConstant.getInstance(view.getContext()).setPauseWork(true);
				break;
			default:
				break;
		}
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        // The next page is triggered while the last row is being bound, that is, just as it is
        // about to be shown.
        if (position==getCount() -1 && automaticNextPageLoading && isAutoLoading) {
            requestNextPage();
        }
        int section = getSectionForPosition(position);
        // A row shows its section header only when it is the first row of its section.
        bindSectionHeader(res, position, getPositionForSection(section) == position);
        return res;
    }
    
    /**
     * This method is called by the Adapter when there are no more pages to be
     * loaded, so the page successive page requests are avoided
     */
    public void notifyNoMorePages() {
        // Later binds of the last row request nothing more until notifyMayHaveMorePages turns this
        // back on.
        automaticNextPageLoading = false;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.noMorePages();
        }
    }

    /**
     * This method is called by the Adapter when is not sure if there are more
     * or not more pages to be loaded, so the page successive page requests are
     * made
     */
    public void notifyMayHaveMorePages() {
        automaticNextPageLoading = true;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.mayHaveMorePages();
        }
    }
    
    /**
     * This a method of convenience to NOtify the adapter who the next page in
     * infinite loading should be requested. This method is called if needed
     * directly by the adapter in the getView method, but it's also can be
     * called by further custom logic which cannot be handled by the Adapter
     * itself.
     */
    public void requestNextPage() {
    	// The handler is created lazily on the first call. getView runs on the UI thread, so the
    	// runnable is posted there.
    	if(handler == null) {
    		handler = new Handler();
    	}
        if(!isRequest) {
        	isRequest = true;
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// page is read when the runnable runs, one second after scheduling. Subclasses
					// advance it only after their response arrives.
					onNextPageRequested(page + 1);
				}
			}, 1000);
        }
    }
    private Handler handler;
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);
    protected abstract void onNextPageRequested(int page);
}
