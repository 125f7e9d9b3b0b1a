/*
 * Shows a place's tags and bus information, both passed as intent extras. Each title-and-value
 * pair is hidden when its text is null or empty, and a no-result stub appears when both are. The
 * place name extra is used only in the header title.
 */
package com.lorvenia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.ui.module.HeaderBar;
import com.welvotro.R;

public class PlaceDetailOtherActivity extends BaseActivity {

	public static final String INTENT_PLACE_NAME = "place_name";
	public static final String INTENT_PLACE_TAGS = "place_tags";
	public static final String INTENT_PLACE_BUS = "place_bus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_detail_other);
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeft();
		String placeName = getIntent().getStringExtra(INTENT_PLACE_NAME);
		header.setTitle(String.format("%s的其他信息", placeName), true);
		header.setBackHomeRight();
		String tags =getIntent().getStringExtra(INTENT_PLACE_TAGS);
		String bus =getIntent().getStringExtra(INTENT_PLACE_BUS);
               
		refreshInfo(tags, bus);
	}

	private void refreshInfo(String tags,String bus) {
		TextView tagsTitleT = (TextView) findViewById(R.id.place_detail_tags_title);
		TextView tagsT = (TextView) findViewById(R.id.place_detail_tags);

		TextView busTitleT = (TextView) findViewById(R.id.place_detail_bus_title);
		TextView busT = (TextView) findViewById(R.id.place_detail_bus);

		// Both flags are computed before any view changes and are then used for the combined check
		// below.
		boolean tagEmpty = TextUtils.isEmpty(tags);
		boolean busEmpty = TextUtils.isEmpty(bus);

		if (TextUtils.isEmpty(tags)) {
			tagsTitleT.setVisibility(View.GONE);
			tagsT.setVisibility(View.GONE);
		} else {
			tagsT.setText(tags);
		}

		if (TextUtils.isEmpty(bus)) {
			busTitleT.setVisibility(View.GONE);
			busT.setVisibility(View.GONE);
		} else {
			busT.setText(bus);
		}
		// The stub appears only when both pairs are hidden; for example, tags "quiet" with bus
		// null hides only the bus rows and shows no stub.
		if(tagEmpty && busEmpty){
			//add noresult tip
              ViewStub tipview = ((ViewStub) findViewById(R.id.index_piclist_common_nores));
			tipview.inflate();
		}
	}
}
