/*
 * Slides a middle pane sideways over left and right panes by changing its leftMargin: a positive
 * margin reveals the left pane, a negative one the right. init must run first, since it looks up
 * the three children, reads the screen width and creates the Handler the animations use. turnLeft,
 * turnMid and turnRight set the target in mCurrentScreen and start mAnimationStep, which moves the
 * margin every 15 ms until the target and then calls the DoorSwitchListener. leftFullScreen runs
 * mLeftFullScreenAnimationStep instead, and the two steps hand over to each other when the target
 * changes mid-animation.
 */
package com.lorvenia.widget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvenia.util.DimensionUtil;

/*
 * 左、中、右三个布局，通过改变中间布局的leftMargin来滑动切换
 */
public class SlidingDoorLayout extends FrameLayout{
	private final static String TAG = SlidingDoorLayout.class.getSimpleName();
	
	public static final int LEFTSCREEN = 0;
	public static final int MIDSCREEN = 1;
	public static final int RIGHTSCREEN = 2;
	public static final int INVALIDSCREEN = -2;
	public static final int LEFFULLSCREEN = -1;  // 左面的界面全屏
	
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int ANIMATION_PER_TIMER = 15;  // 动画每步的间隔（毫秒）
	private static final int SNAP_VELOCITY = 1000;
	private static final int MOVE_CONDITION_Y = 30;  // 不能超过这个y移动坐标
	
	private DoorSwitchListener mDoorSwitchListener;
	private ViewGroup leftLayout;
	public ViewGroup midLayout;
	public ViewGroup rightLayout;
	/**
	 * Default until init reads the real display width; the margin targets of plus or minus
	 * (SCREENT_WIDTH - VISUBLE_MID) leave VISUBLE_MID pixels of the middle pane on screen.
	 */
	private int SCREENT_WIDTH = 480;
	public int VISUBLE_MID = 0;
	private int UNTOUCHY = 0;
	private int ANIMATION_PER_DISTANCE = 100;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * True while an animation step is posted; it keeps slideScreen and leftFullScreen from posting
	 * a second runnable.
	 */
	private boolean mAnimating = false;
	private int mCurrentScreen = MIDSCREEN;
	private boolean mSlideRight = false;
	
	private float mLastMotionX;
	private float mLastMotionY;
	private Handler mAnimationHandler;
	private VelocityTracker mVelocityTracker;
	
	public SlidingDoorLayout(Context context) {
		super(context);
		_init(context);
	}

	public SlidingDoorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public SlidingDoorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}
	
	public void setMSlideRight(boolean mSlideRight) {
		this.mSlideRight = mSlideRight;
	}

	/*
	 * 移动mid
	 */
	private void moveMidLayout(float distance){
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) midLayout.getLayoutParams();
		// Adding a float to the int margin with += truncates toward zero. A margin below zero
		// without mSlideRight is clamped to 0, so a move left of the middle stops there.
		lp.leftMargin += distance;
		if(lp.leftMargin < 0){
			if(mSlideRight){
				visualRight();
			}else{
				lp.leftMargin = 0;
			}
		}else if(lp.leftMargin > 0){
			visualLeft();
		}else{
			visualMid();
		}
		this.requestLayout();
	}
	
	private int getMiddleScreenLeftMargin(){
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) midLayout.getLayoutParams();
		return lp.leftMargin;
	}
	
	/*
	 * 获取每次移动的距离
	 * 剩余距离的1/16小于25px时每次移动25px，否则移动(屏幕宽度 - 中间可见宽度 - 50)
	 */
	private float getMovePerDistance(float source){
		final int point = 50;
		float md = 0;
		// A remaining distance under 400 px (400 / 16 = 25) moves 25 px per tick; otherwise one
		// large step is taken. With a 1080 px screen and VISUBLE_MID 150, that step is 1080 - 150
		// - 50 = 880.
		if(source / 16.0f < 25.0f){
			md = 25;
		}else{
			md = SCREENT_WIDTH - VISUBLE_MID - point;
		}
		return md;
	}
	
	/**
	 * 初始化，一些参数依赖
	 * @param lid 左面layout的id
	 * @param mid 中间layout的id
	 * @param rid 右面layout的id
	 */
	public void init(int lid, int mid, int rid, DoorSwitchListener listener){
		this.leftLayout = (ViewGroup)findViewById(lid);
		midLayout = (ViewGroup)findViewById(mid);
		
		this.rightLayout = (ViewGroup)findViewById(rid);
		SCREENT_WIDTH = getResources().getDisplayMetrics().widthPixels;
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		
		this.mDoorSwitchListener = listener;
		mAnimationHandler = new Handler();
	}
	
	private void slideScreen(){
		// A turn requested mid-animation posts nothing new. The running step reads mCurrentScreen
		// on each tick and heads for the new target, handing over to the other step if needed.
		if(!mAnimating){
			mAnimating = true;
			mAnimationHandler.postDelayed(mAnimationStep, ANIMATION_PER_TIMER);
		}
	}  
	
	private void visualLeft(){
		midLayout.setVisibility(View.VISIBLE);
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
	}
	
	private void visualMid(){
		midLayout.setVisibility(View.VISIBLE); 
	}
	
	private void visualRight(){
		midLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		leftLayout.setVisibility(View.GONE);
	}
	
	public void turnLeft(){
		// Turning left while already on the left screen toggles back to the middle; turnRight does
		// the same.
		if(mCurrentScreen == LEFTSCREEN) turnMid();
		else{
			visualLeft();
			mCurrentScreen = LEFTSCREEN;
			slideScreen();
		}
	}
	
	public void turnMid(){
		if(mCurrentScreen != MIDSCREEN){
			// Only the middle pane is shown here; the side panes are hidden by mAnimationStep once
			// the margin reaches 0.
			visualMid();
			mCurrentScreen = MIDSCREEN;
			slideScreen();
		}
	}
	
	public void turnRight(){
		if(mCurrentScreen == RIGHTSCREEN) turnMid();
		else{
			visualRight();
			mCurrentScreen = RIGHTSCREEN;
			slideScreen();
		}
	}
	
	public void leftFullScreen() {
		if ( mCurrentScreen != LEFFULLSCREEN ) {
			mCurrentScreen = LEFFULLSCREEN;
			if(!mAnimating){
				mAnimating = true;
				// If a turn animation is running, nothing is posted; mAnimationStep sees
				// LEFFULLSCREEN on its next tick and posts this step instead.
				mAnimationHandler.postDelayed(mLeftFullScreenAnimationStep, ANIMATION_PER_TIMER);
			}
		}
		else {
			return ;
		}
	}
	
	public int getCurrentScreen() {
		return mCurrentScreen;
	}
	//////////////////////// Private Methods ////////////////////////////////////////
	private void _init(Context context){
		// 50 dp of the middle pane stays visible at a screen edge when a side pane is open.
		VISUBLE_MID = DimensionUtil.dipTopx(50, context);
		UNTOUCHY = DimensionUtil.dipTopx(90, context);
	}
    
    private Runnable mAnimationStep = new Runnable(){
		public void run() {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) midLayout.getLayoutParams();
			float leftMargin = lp.leftMargin;
			float md = 0.0f;
			switch(mCurrentScreen){
			case LEFTSCREEN:
				// Trace toward the left on a 1080 px screen with VISUBLE_MID 150: from margin 0
				// the remaining 930 gives an 880 step to 880, then the remaining 50 gives 25 to
				// 905, then 25 more reaches 930, which is clamped and reported.
				md = getMovePerDistance(SCREENT_WIDTH - VISUBLE_MID - Math.abs(leftMargin));
				leftMargin += md;
				if(leftMargin >= SCREENT_WIDTH - VISUBLE_MID){
					mAnimating = false;
					leftMargin = SCREENT_WIDTH - VISUBLE_MID;
					mDoorSwitchListener.onSwitched(leftLayout, LEFTSCREEN);
				}
				lp.leftMargin =  (int) leftMargin;
				break;
			case RIGHTSCREEN:
				md = getMovePerDistance(SCREENT_WIDTH - VISUBLE_MID - Math.abs(leftMargin));
				leftMargin -= md;
				if(leftMargin <= -(SCREENT_WIDTH - VISUBLE_MID)){
					mAnimating = false;
					leftMargin = -(SCREENT_WIDTH - VISUBLE_MID);
					mDoorSwitchListener.onSwitched(rightLayout, RIGHTSCREEN);
				}
				lp.leftMargin =  (int) leftMargin;
				break;
			case MIDSCREEN:
				// Toward the middle the step is based on the distance to 0, and the sign of the
				// margin decides the direction, so both sides return to 0 and hide the side panes.
				md = getMovePerDistance(Math.abs(leftMargin));
				if(leftMargin > 0.0f){
					leftMargin -= md;
					if(leftMargin <= 0.0f){
						mAnimating = false;
						leftMargin = 0.0f;
						leftLayout.setVisibility(View.GONE);
	    				rightLayout.setVisibility(View.GONE);
	    				mDoorSwitchListener.onSwitched(midLayout, MIDSCREEN);
					}
					lp.leftMargin =  (int) leftMargin;
				}else{
					leftMargin += md;
					if(leftMargin >= 0.0f){
						mAnimating = false;
						leftMargin = 0.0f;
						leftLayout.setVisibility(View.GONE);
	    				rightLayout.setVisibility(View.GONE);
	    				mDoorSwitchListener.onSwitched(midLayout, MIDSCREEN);
					}
					lp.leftMargin =  (int) leftMargin;
				}
				break;
			case LEFFULLSCREEN:
				// leftFullScreen came mid-turn: its own step takes over.
				mAnimationHandler.postDelayed(mLeftFullScreenAnimationStep, ANIMATION_PER_TIMER);
				return;
			}
			
			requestLayout();
			if(mAnimating)	mAnimationHandler.postDelayed(this, ANIMATION_PER_TIMER);
		}
		
	};
	
	private Runnable mLeftFullScreenAnimationStep = new Runnable() {
		public void run() {
			// A turn came while going full screen: the turn's step takes over.
			if ( mCurrentScreen != LEFFULLSCREEN ) {
				mAnimationHandler.postDelayed(mAnimationStep, ANIMATION_PER_TIMER);
				return;
			}
			// Fixed 100 px per tick with no easing; from 930 on a 1080 px screen it goes to 1030,
			// then 1130 clamped to 1080. No listener is called at the end.
			float stepDistance = ANIMATION_PER_DISTANCE;
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) midLayout.getLayoutParams();
			float leftMargin = lp.leftMargin;

			leftMargin += stepDistance;
			if ( leftMargin >= SCREENT_WIDTH ) {
				mAnimating = false;
				leftMargin = SCREENT_WIDTH;
			}
			
			lp.leftMargin = (int) leftMargin;
			requestLayout();
			if ( mAnimating ) {
				mAnimationHandler.postDelayed(this, ANIMATION_PER_TIMER);
			}
		}
	};
    
	// 判断条件1. 移动距离大于阈值, 2. 移动的y不大于这个值
	// 不能全部为true, 会影响对listview和别的view的处理，显然应该是移动的x大得多才可以
    private boolean preCondition(int deltaX, float deltaY) {
    	boolean move = false;
    	if ( Math.abs(deltaX) > mTouchSlop &&
    			deltaY < MOVE_CONDITION_Y ) {
    		move = true;
    	}
    	// A rightward drag (positive deltaX) from the middle passes only when mSlideRight is set;
    	// in LEFFULLSCREEN no drag passes.
    	if ( deltaX > 0 && mCurrentScreen == MIDSCREEN )  {
    		if ( move && mSlideRight ) move = true;
    		else move = false;
    	}
    	if ( mCurrentScreen == LEFFULLSCREEN ) move = false;
    	return move;
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 点击露出的中间布局时回到中间
                final float x = ev.getX();
                // On the left screen the middle pane's visible strip is the rightmost VISUBLE_MID
                // pixels, and on the right screen the leftmost, so a touch there returns to the
                // middle.
                boolean turnleft = mCurrentScreen == LEFTSCREEN && x > SCREENT_WIDTH - VISUBLE_MID;
                boolean turnRight = mCurrentScreen == RIGHTSCREEN && x < VISUBLE_MID;
                if(turnleft || turnRight){
                	turnMid();
                	// Returning true takes the gesture from the children so the tap does not reach
                	// them.
                	return true;
                }
                break;
            }
        }
        
        return false;
	}
	
    public static interface DoorSwitchListener{
    	public void onSwitched(ViewGroup v, int status);
    }
 
}
