/*
 * A FlowView for grid tiles whose tag is a GridFlowTag: the click, URL choice and layout all use
 * the tag's FootPrintSimplePic and the profile image sizes. Unlike the base class, addToLayout
 * does not compute a height from the image's aspect ratio. It takes the height already stored in
 * the tag, so that height must be set beforehand.
 */
package com.lorvenia.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.pojo.FootPrintSimplePic;
import com.lorvenia.util.DimensionUtil;

public class GridFlowView extends FlowView {

	
	public GridFlowView(Context c, AttributeSet p, int defStyle) {
		super(c, p, defStyle);
	}

	public GridFlowView(Context c, AttributeSet p) {
		super(c, p);
	}

	public GridFlowView(Activity c) {
		super(c);
	}

	@Override
	protected void Init() {
		super.Init();
	}

	
	@Override
	public void onClick(View v) {
		//获取FootPrintSimplePic对象
		FootPrintSimplePic pic = ((GridFlowTag)flowTag).getGridPic();
		//清除加载的url中带有的尺寸
		pic.setPicture_url(pic.getPicture_url().replace(IMAGESIZE.PROFILE_FEEDITEM_PIC_NORMAL.getExaSize(), ""));
		pic.setPicture_url(pic.getPicture_url().replace(IMAGESIZE.PROFILE_FEEDITEM_PIC_BIG.getExaSize(), ""));
		this.itemClick.onWaterFallItemClick(pic);//事件向上层抛出
	}


	@Override
	protected String getBestPicturl(String originUrl) {
		String bestString = originUrl;
		if(DimensionUtil.getScreenWidth(context) > 700) {
			bestString = IMAGESIZE.PROFILE_FEEDITEM_PIC_BIG.getSpecialSize(originUrl);
		}else {
			bestString = IMAGESIZE.PROFILE_FEEDITEM_PIC_NORMAL.getSpecialSize(originUrl);
		}
		return bestString;
	}

	
	@Override
	public void addToLayout() {
		
		// The tag's stored width and height are used as they are. The handler gets the same what
		// code 1 message layout as in the base class.
		ViewGroup.LayoutParams params =  getLayoutParams();
		if(params == null) {
			params = new ViewGroup.LayoutParams(flowTag.getItemWidth(), flowTag.getItemHeight());
		}
		setLayoutParams(params);
		Message msg = viewHandler.obtainMessage(1, flowTag.getItemWidth(), flowTag.getItemHeight(), this);
		viewHandler.sendMessage(msg);
	}

	public GridFlowTag getGridFlowTag() {
		return (GridFlowTag) flowTag;
	}
	
	public void setGridFlowTag(GridFlowTag flowTag) {
		this.flowTag = flowTag;
	}

	
	
}
