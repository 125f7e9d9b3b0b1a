/*
 * Lets the user pick the dish name or the shop for the picture being uploaded, chosen by the type
 * query parameter of the launching URI. onCreate reads that parameter, builds a ChoseFoodPlaceAcp
 * over the shared UploadPicture and sets the title and hint for food or for place. Without a data
 * URI the activity is cancelled and no Acp is created. When AddNewPlaceActivity returns a place,
 * its name and address are stored on the picture and a food-type instance of this screen is
 * started next.
 */
package com.lorvenia.activity.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorvenia.activity.base.BaseUploadActivity;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.ui.acp.ChoseFoodPlaceAcp;
import com.lorvenia.ui.module.HeaderBar;
import com.welvotro.R;

/**
 * 选择上传图片的菜名或店铺
 */
public class ChoseFoodPlaceActivity extends BaseUploadActivity {

	public final static String TAG  = ChoseFoodPlaceActivity.class.getSimpleName();
	
	private static final String INTENT_TYPE = "type";
	
	public static final String INTENT_URI = "lorvenia://ChoseFoodPlace?type=%s";
	
	public static final String TYPE_FOOD  = "type_food";
	public static final String TYPE_PLACE = "type_place";
	
	private String CUR_TYPE = "type_food";

	private UploadPicture pic;

	private ChoseFoodPlaceAcp mAcp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_food_place);
		
		pic = UploadConstant.getInstance().getUploadPicture();
		
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		
		Uri uri = getIntent().getData();
	
		if (uri != null) {
			// A URI without the parameter gives null here; the Acp is still built, but neither
			// branch below matches, so the title and hint are left unset.
			CUR_TYPE = uri.getQueryParameter(INTENT_TYPE);

			mAcp = new ChoseFoodPlaceAcp(this, pic, CUR_TYPE);
			
			if (TYPE_FOOD.equals(CUR_TYPE)) {
				header.setTitle(R.string.choose_pic_for_foodname, true);
				mAcp.acpEditText.setHint(R.string.food_edit_hint);
			} else if (TYPE_PLACE.equals(CUR_TYPE)) {
				header.setTitle(R.string.choose_pic_at_store, true);
				mAcp.acpEditText.setHint(R.string.place_edit_hint);
			}
		} else {
			cancelAvtivity();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == R.integer.result_add_place_to_upload) {
				
			// The shop name is stored on the picture and also shown in the edit field.
			String placeName = data.getStringExtra(AddNewPlaceActivity.INTENT_PLACE_NAME);
			pic.setPlace_name(placeName);
			mAcp.setEditTextValue(placeName);
			
			pic.setAddress(data.getStringExtra(AddNewPlaceActivity.INTENT_ADDRESS));
			
			Intent intent = new Intent(this, ChoseFoodPlaceActivity.class);
			String dataUri = String.format(INTENT_URI, TYPE_FOOD);
			intent.setData(Uri.parse(dataUri));
			// Started for result, so its completion comes back here as result_finish_upload and is
			// passed to the base class handler.
			startActivityForResult(intent, R.integer.result_finish_upload);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mAcp is only created when the intent carried a data URI
		if (mAcp != null) {
			mAcp.acpCache.clear();
		}
	}
}
