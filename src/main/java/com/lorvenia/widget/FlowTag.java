package com.lorvenia.widget;

import com.lorvenia.pojo.WaterFallPicInterface;

/**
 * 瀑布流item的标签: 图片对象与item的宽高
 */
public class FlowTag {

	private int flowId;
	private WaterFallPicInterface pic;
	private int itemWidth;
	private int itemHeight;

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public WaterFallPicInterface getPic() {
		return pic;
	}

	public void setPic(WaterFallPicInterface pic) {
		this.pic = pic;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
}
