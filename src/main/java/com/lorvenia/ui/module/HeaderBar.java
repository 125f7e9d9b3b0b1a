/*
 * Wraps an activity's shared header bar. The constructor looks up the title, the left and right
 * image buttons and a loading indicator inside R.id.layout_header, and the setters configure them
 * per screen. The activity's content view must already contain that header before construction.
 * Some setters detach views from the header for good, so later calls that show those views change
 * views no longer on screen.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

public class HeaderBar {

	/**
	 * Exposed so screens can adjust the header views directly.
	 */
	public TextView mTitle;
	public ImageView mLeftImgview;
	public ImageView mRightImgview;
	public View rightLoading;
	private Activity activity;
	private FrameLayout headerLayout;
	
	public HeaderBar(Activity acty) {
		activity = acty;
		init();
	}

	private void init() {
		headerLayout = (FrameLayout) activity.findViewById(R.id.layout_header);
		mTitle = (TextView) headerLayout.findViewById(R.id.header_center_text);
		mLeftImgview = (ImageView) headerLayout.findViewById(R.id.header_left_imgview);
		mRightImgview = (ImageView) headerLayout.findViewById(R.id.header_right_imgview);
		rightLoading = headerLayout.findViewById(R.id.header_right_loading);
	}
	
	public void setCommonLeft(){
		mLeftImgview.setVisibility(View.VISIBLE);
		mLeftImgview.setImageResource(R.drawable.header_menu_back);
		mLeftImgview.setOnClickListener(finishCurrent);
	}
	
	/**
	 * Back button only: the right button and the loading indicator are detached from the header.
	 */
	public void setCommonLeftOnly(){
		setCommonLeft();
		headerLayout.removeView(mRightImgview);
		headerLayout.removeView(rightLoading);
	}
	
	public void setRefreshRight(OnClickListener refreshClick){
		mRightImgview.setVisibility(View.VISIBLE);
		mRightImgview.setImageResource(R.drawable.header_menu_refresh);
		mRightImgview.setOnClickListener(refreshClick);
	}
	
	public void setBackHomeRight() {
		mRightImgview.setVisibility(View.VISIBLE);
		mRightImgview.setImageResource(R.drawable.header_menu_home);
		mRightImgview.setOnClickListener(gohome);
	}

	public void setCustomRight(int resId,OnClickListener click){
		mRightImgview.setVisibility(View.VISIBLE);
		mRightImgview.setImageResource(resId);
		mRightImgview.setOnClickListener(click);
	}
	
	/**
	 * Swaps the right button for the loading indicator in the same spot. INVISIBLE keeps both
	 * views' space, so the layout does not shift; dismissLoading reverses the swap.
	 */
	public void showLoading(){
		mRightImgview.setVisibility(View.INVISIBLE);
		rightLoading.setVisibility(View.VISIBLE);
	}
	
	public void dismissLoading(){
		mRightImgview.setVisibility(View.VISIBLE);
		rightLoading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The show flag can only reveal the title; false leaves its current visibility unchanged.
	 */
	public void setTitle(int resid,boolean show) {
		mTitle.setText(activity.getString(resid));
		if(show){
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String text,boolean show) {
		// Null or empty text is ignored, leaving the previous title in place.
		if (!TextUtils.isEmpty(text)) {
			mTitle.setText(text);
			if(show){
			mTitle.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public CharSequence getTitle(){
		return mTitle.getText();
	}
	
	public void setOnlyTitle(){
		headerLayout.removeView(mLeftImgview);
		headerLayout.removeView(mRightImgview);
		headerLayout.removeView(rightLoading);
		// The cast assumes the header's parent is a LinearLayout. Once the side buttons are gone,
		// the height is fixed at 43 dp.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		param.height = DimensionUtil.dipTopx(43, activity);
		headerLayout.setLayoutParams(param);
		headerLayout.requestLayout();
	}
	
	public void addLoginRegistButtons(OnClickListener doneClickEvent) {
		View view = activity.getLayoutInflater().inflate(R.layout.login_and_register_title_radiogroup, null);
		// The inflated login/register switch is centred over the header, with back on the left and
		// a finish button on the right that calls doneClickEvent.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		headerLayout.addView(view,params);
		setCommonLeft();
		setCustomRight(R.drawable.header_menu_finish,doneClickEvent);
	}
	
	public void setRightBtn(OnClickListener click,int resId){
		// Adds a new text Button at the right edge, vertically centred, at most 32 dp tall and at
		// least 50 dp wide. It gets the id header_right_btn so callers can find it, and resId is
		// the string resource for its label.
		FrameLayout.LayoutParams r_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		Button btn = new Button(activity);
		r_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		btn.setId(R.id.header_right_btn);
		btn.setMaxHeight(DimensionUtil.dipTopx(32, activity));
		btn.setMinWidth(DimensionUtil.dipTopx(50, activity));
		btn.setGravity(Gravity.CENTER);
		btn.setTextColor(activity.getResources().getColor(R.color.title_btn_text));
		btn.setText(resId);
		btn.setOnClickListener(click);
		btn.setBackgroundResource(R.drawable.nav_btn_bg);
		headerLayout.addView(btn, r_params);
	}

	private OnClickListener finishCurrent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	};

	private OnClickListener gohome = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets R.integer.result_go_index as the result code so the calling activity can react
			// in onActivityResult, then closes this screen.
			activity.setResult(R.integer.result_go_index);
			activity.finish();
		}
	};

}
