/*
 * Shows the first-run intro pages in a ViewFlow fed by FirstUserNavAdapter, with a circle
 * indicator attached but hidden. When the last page is lazily initialized and the profile reports
 * a manually changed city, it opens IndexActivity and finishes itself; otherwise it stays on the
 * last page.
 */
package com.lorvenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.ui.adapter.FirstUserNavAdapter;
import com.lorvenia.widget.ViewFlow;
import com.lorvenia.widget.view.CircleFlowIndicator;
import com.welvotro.R;

/**
 * 第一次使用
 *
 */
public class FirstUserNavActivity extends BaseActivity implements ViewFlow.ViewLazyInitializeListener {
	protected final String		TAG			= FirstUserNavActivity.class.getSimpleName();
	private FirstUserNavAdapter	mAdapter;
	private ViewFlow			mViewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_use_nav);

		mAdapter = new FirstUserNavAdapter(this);
		mViewFlow = (ViewFlow) findViewById(R.id.first_use_nav_viewflow);
		mViewFlow.setAdapter(mAdapter);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.first_use_nav_viewflowindic);
		indic.setVisibility(View.GONE);
		mViewFlow.setFlowIndicator(indic);
		mViewFlow.setOnViewLazyInitializeListener(this);
	}

	@Override
	public void onViewLazyInitialize(View view, int position) {
		// The last page is at index count − 1; with 4 pages, the check fires at position 3.
		if (position == mAdapter.getCount() - 1) {
			ProfileConstant profile = ProfileConstant.getInstance(getApplicationContext());
			if (profile.isManualChangeCity()) {
				Intent intent = new Intent(this, IndexActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
