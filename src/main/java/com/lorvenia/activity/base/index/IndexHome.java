/*
 * Drives the home tab, which has a ribbon carousel with a circle indicator, an upload-camera bar
 * and a waterfall feed of the latest food. The waterfall reports its scroll direction here.
 * Scrolling up asks for the bar and ribbons to show, and scrolling down asks for them to hide, in
 * both cases as delayed messages sent to the caller's Handler. isAnimating blocks new requests
 * until the current one settles. It is cleared 400 ms after a hide, or 400 ms after the fade-in
 * ends.
 */
package com.lorvenia.activity.base.index;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lorvenia.enums.WATER_FALL;
import com.lorvenia.ui.adapter.HomeRibbonsAdapter;
import com.lorvenia.widget.FlowView;
import com.lorvenia.widget.ViewFlow;
import com.lorvenia.widget.view.CircleFlowIndicator;
import com.welvotro.R;

public class IndexHome implements IndexWaterfall.OnWaterfallScollListener, Animation.AnimationListener {

    private ViewGroup mUploadCameraView;
    private FrameLayout ribbonsViewLayout;
    private ViewFlow ribbonsViewFlow;
    private IndexWaterfall mWaterFall;
    private HomeRibbonsAdapter mHomeRibbonsAdapter;
    private Animation fadeIn;
    private Activity mActivity;
    private FlowView.WaterFallItemOnClickListener mOnItemClick;
    /**
     * True from a scroll request until task runs. While it is true, scroll callbacks do nothing.
     */
    private boolean isAnimating;
    private Handler mhandler;

    public void showBar() {
        // Starting fade-in calls onAnimationStart, which sets isAnimating. onAnimationEnd then
        // schedules the reset.
        ribbonsViewLayout.startAnimation(fadeIn);// 展示子控件有动画效果
        mUploadCameraView.setVisibility(View.VISIBLE);
        ribbonsViewLayout.setVisibility(View.VISIBLE);
    }

    public void hideBar() {
        mUploadCameraView.setVisibility(View.GONE);
        ribbonsViewLayout.setVisibility(View.GONE);
        // The hide has no animation, so the flag reset is scheduled directly here.
        mhandler.postDelayed(task, 400);
    }

    /**
     * Clears the flag so the next scroll direction change can act.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            isAnimating = false;
        }
    };

    public IndexHome(Activity activity, FlowView.WaterFallItemOnClickListener click, Handler handler) {
        mhandler = handler;
        mActivity = activity;
        mOnItemClick = click;
        mHomeRibbonsAdapter = new HomeRibbonsAdapter(mActivity);
        fadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        fadeIn.setAnimationListener(this);
        // Binds views and builds the waterfall straight away, so the activity's layout must
        // already be set.
        showHomePage();
    }

    public void showHomePage() {
        mUploadCameraView = (ViewGroup) mActivity.findViewById(R.id.index_upload_camera);
        ribbonsViewLayout = (FrameLayout) mActivity.findViewById(R.id.index_piclist_home_ribbons);
        ribbonsViewFlow = (ViewFlow) ribbonsViewLayout.findViewById(R.id.index_home_ribbons_viewflow);
        ribbonsViewFlow.setAdapter(mHomeRibbonsAdapter);
        CircleFlowIndicator indic = (CircleFlowIndicator) ribbonsViewLayout.findViewById(R.id.index_home_ribbons_viewflowindic);
        indic.setFillColor(mActivity.getResources().getColor(R.color.red));
        indic.setStrokeColor(mActivity.getResources().getColor(R.color.lightgrey));
        ribbonsViewFlow.setFlowIndicator(indic);
        // A new waterfall is created, and this object is registered as its scroll listener, on
        // every call of showHomePage.
        mWaterFall = new IndexWaterfall(mActivity, WATER_FALL.LAST_FOOD, mOnItemClick);
        // 设置瀑布流的滚动监听
        mWaterFall.setWFScrollListener(this);
    }

    public void destory() {
        if (mWaterFall != null) {
            mWaterFall.destory();
        }
    }

    @Override
    public void onWfScrollUp() {
        // isAnimating 防止滑动过快时频繁显示和隐藏此处所用到的控件
        if (!isAnimating && ribbonsViewLayout.getVisibility() == View.GONE) {
            // Show is only requested from the hidden state. For example, scrolling up while the
            // ribbons are visible does nothing.
            isAnimating = true;
            mhandler.sendEmptyMessageDelayed(R.integer.indexhome_showbar, 50);
        }
    }

    @Override
    public void onWfScrollDown() {
        // Hide is only requested from the visible state, which keeps down-scrolls from queueing
        // duplicate messages.
        if (!isAnimating && ribbonsViewLayout.getVisibility() == View.VISIBLE) {
            isAnimating = true;
            mhandler.sendEmptyMessageDelayed(R.integer.indexhome_hidebar, 50);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Waits 400 ms after the fade-in before allowing the next show or hide.
        mhandler.postDelayed(task, 400);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimating = true;
    }
}
