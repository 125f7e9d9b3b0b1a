/*
 * An image tile for a waterfall layout, driven by the FlowTag it holds. addToLayout sizes the view
 * from the picture's aspect ratio and sends itself to the view handler. Reload picks a URL by
 * screen width and loads it at the tag's size. A click strips the size suffixes from the picture
 * URL and passes the picture to the listener. setFlowTag and setViewHandler must be called before
 * addToLayout, and a click needs both the tag and the click listener to be set.
 */
package com.lorvenia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.pojo.WaterFallPicInterface;
import com.lorvenia.util.DimensionUtil;

public class FlowView extends ImageView implements android.view.View.OnClickListener{
	private static final String TAG = FlowView.class.getSimpleName();
	
	protected FlowTag flowTag;

	protected Context context;
	
	//接口
	protected WaterFallItemOnClickListener itemClick;
	protected Handler viewHandler;
	
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}


	/**
	 * 设置瀑布流的item点击事件
	 * @param itemClick
	 */
	public void setWaterFallItemClickListener(WaterFallItemOnClickListener itemClick) {
		this.itemClick = itemClick;
	}


	public FlowView(Context c, AttributeSet p, int defStyle) {
		super(c, p, defStyle);
		context = c;
		Init();
	}
	
	public FlowView(Context c, AttributeSet p) {
		super(c, p);
		context = c;
		Init();
	}
	
	public FlowView(Context c) {
		super(c);
		context = c;
		Init();
	}
	
	protected void Init(){
		setOnClickListener(this);
		setAdjustViewBounds(true);

	}
	
	@Override
	public void onClick(View v) {
		//获取WaterFallPicInterface对象
		WaterFallPicInterface pic = flowTag.getPic();
		//清除加载的url中带有的尺寸
		pic.setPicture_url(pic.getPicture_url().replace(IMAGESIZE.INDEX_LISTVIEW_PIC_NORMAL.getExaSize(), ""));
		pic.setPicture_url(pic.getPicture_url().replace(IMAGESIZE.INDEX_LISTVIEW_PIC_BIG.getExaSize(), ""));
		this.itemClick.onWaterFallItemClick(pic);//事件向上层抛出
	}

	/**
	 * 根据ViewTag加入到Flow布局里
	 */
	public void addToLayout(){

		WaterFallPicInterface pic = flowTag.getPic();
		int width = pic.getImage_width();
		int height = pic.getImage_height();
		// Missing or non-positive dimensions skip layout entirely, which also avoids dividing by
		// zero.
		if(width <= 0 || height <= 0){
			return;
		}
		//按图片宽高比计算item高度
		int itemHeight = flowTag.getItemWidth() * height / width;
		flowTag.setItemHeight(itemHeight);
		
		ViewGroup.LayoutParams params =  getLayoutParams();
		// Existing layout params are kept unchanged, and new ones with the computed size are made
		// only when none exist.
		if(params == null) {
			params = new ViewGroup.LayoutParams(flowTag.getItemWidth(), itemHeight);
		}

		setLayoutParams(params);
		//向Handle发送一个消息
		Message msg = viewHandler.obtainMessage(1, flowTag.getItemWidth(), itemHeight, this);
		viewHandler.sendMessage(msg);
	}

	protected String getBestPicturl(String originUrl) {
		String bestString = originUrl;
		// Screens wider than 700 get the big size variant of the URL, and all others get the
		// normal one.
		if(DimensionUtil.getScreenWidth(context) > 700) {
			bestString = IMAGESIZE.INDEX_LISTVIEW_PIC_BIG.getSpecialSize(originUrl);
		}else {
			bestString = IMAGESIZE.INDEX_LISTVIEW_PIC_NORMAL.getSpecialSize(originUrl);
		}
		return bestString;
	}
	/**
	 * 加载图片
	 */
	public void Reload(){
		if(flowTag != null){
			//GridFlowTag使用其gridPic的url，否则使用pic的url
			String pictureUrl = null;
			if( flowTag instanceof GridFlowTag) {
				pictureUrl = ((GridFlowTag) flowTag).getGridPic().getPicture_url();
			}else {
				WaterFallPicInterface pic = flowTag.getPic();
				pictureUrl = pic.getPicture_url() ;
			}
			
			// Nothing is loaded for a null or empty URL, and the load size is whatever width and
			// height the tag holds at this point.
			if(!TextUtils.isEmpty(pictureUrl)) {
				String bestPicUrl = getBestPicturl(pictureUrl);
				LoaderConstant.getInstance(context).load(bestPicUrl, this, flowTag.getItemWidth(), flowTag.getItemHeight());
			}
			
		}
	}

	/**
	 * Only the displayed bitmap is cleared, and a later Reload loads the image again from the tag.
	 */
	public void recycle() {
		setImageBitmap(null);
	}


	public FlowTag getFlowTag() {
		return flowTag;
	}


	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}
	
	/**
	 * 瀑布流控件中的item的点击事件接口
	 */
	public interface WaterFallItemOnClickListener{
		void onWaterFallItemClick(Object obj);
	}
}
