/*
 * Shows the advanced search screen: it inflates the layout, sets a header with only the left
 * control and a title, and hands the screen to an IndexAdvancedSearch, whose destory method is
 * called when the activity is destroyed.
 */
package com.lorvenia.activity;

import android.os.Bundle;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.index.IndexAdvancedSearch;
import com.lorvenia.ui.module.HeaderBar;
import com.welvotro.R;

/**
 * 高级搜索
 *
 */
public class AdvancedSearchActivity extends BaseActivity {
	
	private IndexAdvancedSearch mIndexAdvancedSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_advanced_search);
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(R.string.index_nav_advanced_search, true);
		
		mIndexAdvancedSearch = new IndexAdvancedSearch(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mIndexAdvancedSearch != null) {
			mIndexAdvancedSearch.destory();
		}
	}
	
}
