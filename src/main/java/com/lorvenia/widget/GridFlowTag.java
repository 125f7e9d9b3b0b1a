/*
 * A FlowTag that also holds a FootPrintSimplePic, which GridFlowView and FlowView.Reload read in
 * place of the base picture.
 */
package com.lorvenia.widget;

import com.lorvenia.pojo.FootPrintSimplePic;

public class GridFlowTag extends FlowTag{
	
	private FootPrintSimplePic gridPic;
	
	public void setPic(FootPrintSimplePic pic) {
		this.gridPic = pic;
	}
	
	public FootPrintSimplePic getGridPic() {
		return gridPic;
	}

}
