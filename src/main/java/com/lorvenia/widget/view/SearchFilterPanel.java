package com.lorvenia.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.URLEncodeUtils;
import com.lorvenia.widget.MSXPopupWindow;
import com.welvotro.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup panel showing a list of filter options as radio buttons.
 * Selecting an option notifies the listener and dismisses the panel.
 */
public class SearchFilterPanel extends MSXPopupWindow implements OnCheckedChangeListener {
	// data definitions
	private SparseArray<List<ActionItem>> filterList;
	
	// Metadata
	private SparseArray<ActionItem> selectedList;
	
	// Views
	private ViewGroup rootView;
	
	// Listeners and context
	private Context context;
	private OnActionItemClickListener mItemClickListener;
	private LayoutInflater inflater;

	/**
	 * 清除容器内的所有数据
	 */
	public void destory() {
		if ( filterList != null ) filterList.clear();
		if ( selectedList != null ) selectedList.clear();
	}

	/**
	 * 构造
	 * @param
	 *		context :activity.context
	 * @return		:void
	 */
	public SearchFilterPanel(Context context) {
		super(context);

		this.context = context;
		inflater  = (LayoutInflater) this.context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.filter_panel, null);
		rootView = (ViewGroup) layout.findViewById(R.id.filter_panel_root);
		
		setContentView(layout);
	}

	/**
	 * 
	 * @param
	 *		anchorId  :用于查找已选项的id
	 * @param
	 *		item  	  :内容
	 * @return		:void
	 */
	private void addActionItem(int anchorId, ActionItem item) {
		RadioButton radioBtn = (RadioButton) inflater.inflate(R.layout.filter_panel_item, null);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		radioBtn.setText(item.display);
		radioBtn.setTag(item);
		
		ActionItem selected = selectedList.get(anchorId);
		// Pre-checking matches on display text, not param. An option is checked when its text
		// equals the stored selection for this anchorId.
		if ( selected != null && item.display.equals( selected.display ) ) {
			radioBtn.setChecked(true);
		}
		// The listener is attached after setChecked, so restoring the previous selection does not
		// notify the listener or dismiss the panel.
		radioBtn.setOnCheckedChangeListener(this);
		
		rootView.addView(radioBtn, params);
	}

	/**
	 * 更新页面有需要，需要外面更改这个panel的数据
	 * @param
	 *		filterList :每个id对应的选项列表
	 * @param
	 *		selected :已选项，为null时新建
	 * @return		:void
	 */
	public void setPanelData(SparseArray<List<ActionItem>> filterList, SparseArray<ActionItem> selected) {
		this.filterList = filterList;
		// With no selection passed in, a new empty array sized to filterList is created. Otherwise
		// the caller's array is kept, and later selections are written into it.
		if ( selected == null )
			this.selectedList = new SparseArray<ActionItem>(filterList.size());
		else
			this.selectedList = selected;
	}

	/**
	 * Show the popup, vertically centered on the screen.
	 * 
	 */
	public void showAtAbsMiddle(int anchorId, View anchor, int animStyle) {

		preShow();
		
		int yPos;
		
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(DimensionUtil.dipTopx(200, mContext));
		
		// setPanelData must be called first, and anchorId must have an entry in filterList.
		List<ActionItem> list = filterList.get(anchorId);
		for (ActionItem item : list) {
			addActionItem(anchorId, item);
		}
		
		int rootHeight = mWindow.getHeight();
		
		// 固定在屏幕中央
		int screenHeight = metrics.heightPixels;
		// Example: a 200dp height at density 1.5 is 300px, so on an 800px screen yPos = 250.
		yPos = (screenHeight - rootHeight) / 2;

		mWindow.setAnimationStyle(animStyle);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos);
	}
	
	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void showRelative (int anchorId, View anchor) {

		preShow();
		
		int xPos, yPos;
		
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(DimensionUtil.dipTopx(200, mContext));
		
		List<ActionItem> list = filterList.get(anchorId);
		for (ActionItem item : list) {
			addActionItem(anchorId, item);
		}
		
		int[] location = new int[2];
		
		anchor.getLocationOnScreen(location);
		
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] 
			                                                               + anchor.getHeight());
		
		// Measured as the window shows it: the screen's width and the window's height.
		mRootView.measure(MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mWindow.getHeight(), MeasureSpec.EXACTLY));
		
		int rootWidth 	= mRootView.getMeasuredWidth();
		int rootHeight 	= mRootView.getMeasuredHeight();
		
		int screenWidth = metrics.widthPixels;
		
		// This centres the popup horizontally. Example: screen 720 and root 600 give xPos = 60.
		xPos = (screenWidth - rootWidth) / 2;
		// By default the popup's bottom edge sits on the anchor's top edge.
		yPos = anchorRect.top - rootHeight;
		
		// display on bottom
		if (rootHeight > anchorRect.top) {
			// When there is no room above the anchor on the screen, the popup is placed at the
			// anchor's bottom edge instead.
			yPos = anchorRect.bottom;
		}

		mWindow.setAnimationStyle(R.style.popdownmenu_center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	// Getters and Setters /////////////////////////////////////////////////
	/**
	 * 唯一的用处是在初始化的时候给radio做选择
	 * @param
	 *		anchorId :内部查询用，因为在actionitem中已经存有设置进来的id
	 * @return		:ActionItem
	 */
	public ActionItem getSelectedItem(int anchorId) {
		return this.selectedList.get(anchorId);
	}

	/**
	 * 如果子节点被选择时，调用这个方法
	 * @param
	 *		listener :OnActionItemClickListener
	 * @return		:void
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	/**
	 * 清除上次显示的选项
	 */
	@Override
	protected void onShow() {
		super.onShow();
		// This removes the radio buttons added for the previous show.
		rootView.removeAllViews();
	}
	
	////////////////////////////////////// Listeners///////////////////////////////////////////
	public interface OnActionItemClickListener {
		public abstract void onItemClick(ActionItem item, SparseArray<ActionItem> selected);
	}

	/**
	 * Listen on item click, use getTag() to find the clicked item
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkedBtn, boolean check) {
		// Only a button becoming checked is handled. The previously checked button reports false
		// and is ignored.
		if ( check ) {
			ActionItem item = (ActionItem) checkedBtn.getTag();
			// append works like put for an existing key, so each anchorId keeps only its latest
			// selection.
			selectedList.append(item.anchorId, item);
			mItemClickListener.onItemClick(item, selectedList);
			// Dismissing is posted so the check change finishes before the window closes.
			checkedBtn.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * 
	 * @param
	 *		keyId :
	 * @param
	 *		valueId :
	 * @param
	 *		anchorId :
	 * @param
	 *		preParam :
	 * @return		:List<ActionItem>
	 */
	public List<ActionItem> getFilterList(int keyId, int valueId, int anchorId, String preParam) {
		List<ActionItem> filterList = new ArrayList<ActionItem>();
		
		String[] key = context.getResources().getStringArray(keyId);
		String[] value = context.getResources().getStringArray(valueId);
		// key and value are parallel arrays, and value needs at least key.length entries.
		for ( int i = 0; i < key.length; i++ ) {
			// Example: preParam "&order=" and value "1" give param "&order=" followed by the
			// encoded "1". display is the unencoded key text.
			ActionItem ai = new ActionItem(key[i], preParam + URLEncodeUtils.encodeURL(value[i]), anchorId);
			filterList.add(ai);
		}
		return filterList;
	}
	
	//////////////////////////////////// Classes ///////////////////////////////////////////////
	/**
	 * ActionItem contains display string and the url param
	 * <br>anchorId is only used to position this item 
	 * 
	 */
	public static class ActionItem implements Serializable {
		/**
		 * This stays fixed so previously serialized ActionItems can still be read.
		 */
		private static final long serialVersionUID = 1300164318216785428L;
		public String display;
		public String param;
		public int anchorId;

		public ActionItem(String display, String param, int anchorId) {
			super();
			this.display = display;
			this.param = param;
			this.anchorId = anchorId;
		}

	}
}
