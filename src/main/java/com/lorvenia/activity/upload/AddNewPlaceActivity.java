/*
 * Lets the user enter a custom shop name and address, with the address filled in from the device
 * location. onCreate centres the map on the profile's saved coordinates and adds a location
 * overlay. On the overlay's first fix a message reaches the handler, which moves the map, writes
 * the coordinates into the shared UploadPicture and starts a background reverse-geocode. That
 * thread posts either a formatted address or an error back through the same handler, so only the
 * main thread touches views. The finish button returns name and address as RESULT_OK extras, and
 * the city button opens SwitchCityActivity, whose chosen city is read back from the profile.
 */
package com.lorvenia.activity.upload;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.BaseMapActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.ref.WeakReference;
import java.util.List;

/*
 * 编辑自定义店名及地址
 */
public class AddNewPlaceActivity extends BaseMapActivity implements View.OnClickListener {

	/**
	 * INTENT_PLACE_NAME is read from the launching intent in onCreate, and both keys are written
	 * into the result intent in onClick.
	 */
	public static final String INTENT_ADDRESS = "address";
	public static final String INTENT_PLACE_NAME = "place_name";

	private HeaderBar header;

	private EditText nameEdit;
	private EditText addressEdit;
	private Button   cityEdit;

	private MapView mMapView;
	private MapController mMapController;
	private Geocoder mGeocoder;
	private MyLocationOverlay mLocationOverlay;

	private IncomingHandler handler;
	private ProfileConstant profile;

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity alive; messages are dropped once the activity is gone or finishing.
	 */
	static class IncomingHandler extends Handler {
		private final WeakReference<AddNewPlaceActivity> mActivityRef;

		IncomingHandler(AddNewPlaceActivity activity) {
			mActivityRef = new WeakReference<AddNewPlaceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddNewPlaceActivity activity = mActivityRef.get();
			if (activity != null) {
				if (!activity.isFinishing()) {
					activity.processHandleMsg(msg);
				}
			}
		}
	}

	private void processHandleMsg(Message msg) {
		switch (msg.what) {
		case R.integer.new_place_position:
			// This message is sent only from runOnFirstFix, so the overlay has already had a
			// location fix.
			mMapController.animateTo(mLocationOverlay.getMyLocation());

			GeoPoint point = mLocationOverlay.getMyLocation();
			
			UploadPicture pic = UploadConstant.getInstance().getUploadPicture();

			// E6 values are microdegrees; dividing by 1E6 gives degrees, e.g. 39904200 becomes
			// 39.9042.
			float lat = point.getLatitudeE6() / 1E6f;
			float lng = point.getLongitudeE6() / 1E6f;
			
			pic.setPlace_lat(lat);
			pic.setPlace_lng(lng);
			//暂时没有图片的经纬度
			pic.setPicture_lat(lat);
			pic.setPicture_lng(lng);
			
			// The geocoder gets double-precision degrees rather than the float values stored on
			// the picture.
			getAddress(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
			break;

		case R.integer.new_place_geores:
			String addname = String.valueOf(msg.obj);
			addressEdit.setText(addname);
			// Enables the header finish button now that an address has been filled in.
			header.mRightImgview.setEnabled(true);
			break;

		// A failed lookup leaves the address to be typed, and the user is told so.
		case R.integer.new_place_geoerr:
			UIUtil.showShortToast(this, "获取地址失败，请填写具体地址");
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_right_imgview:
			// An empty address blocks finishing with a toast, while an empty name is accepted.
			String address = addressEdit.getText().toString();
			if (!TextUtils.isEmpty(address)) {
				Intent intent = new Intent();
				intent.putExtra(INTENT_PLACE_NAME, nameEdit.getText().toString());
				intent.putExtra(INTENT_ADDRESS, addressEdit.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				UIUtil.showShortToast(this, "需填写具体地址");
			}
			break;
		case R.id.add_place_edit_city:
			Intent intent = new Intent(this, SwitchCityActivity.class);
			// The request code is the one matched in onActivityResult to refresh the city.
			startActivityForResult(intent, R.integer.result_switch_city_to_upload);
			// Applies the slide-up transition for the activity just started.
			CommonUtil.switchActivityByAnim(this, R.anim.push_up_in, R.anim.fade_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the lookup on a new thread so the main thread never waits on the geocoder; results come
	 * back only through handler messages.
	 */
	private void getAddress(final double mlat, final double mLon) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Up to 3 results are requested and only the first is used. An empty result
					// posts nothing.
					List<Address> addresses = mGeocoder.getFromLocation(mlat, mLon, 3);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// Joins admin area, sub-locality and feature name, then appends "附近".
						String addressName = String.format("%s%s%s附近", address.getAdminArea(), address.getSubLocality(), address.getFeatureName());
						Message msg = handler.obtainMessage(R.integer.new_place_geores, addressName);
						handler.sendMessage(msg);
					}
				} catch (AMapException e) {
					handler.sendEmptyMessage(R.integer.new_place_geoerr);
				}

			}
		});
		t.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_add_new_place);
		
		// The handler must exist before runOnFirstFix below, whose runnable posts to it.
		handler = new IncomingHandler(this);
		profile =ProfileConstant.getInstance(this);

		header = new HeaderBar(this);
		header.setCommonLeft();
		header.setCustomRight(R.drawable.header_menu_finish, this);
		header.setTitle(R.string.add_place_title, true);

		nameEdit = (EditText) findViewById(R.id.add_place_edit_name);
		String placeName = getIntent().getStringExtra(INTENT_PLACE_NAME);
		nameEdit.setText(placeName);
		
		addressEdit = (EditText) findViewById(R.id.add_place_edit_address);
		
		cityEdit = (Button) findViewById(R.id.add_place_edit_city);
		cityEdit.setText(profile.getCityName());
		cityEdit.setOnClickListener(this);

		mGeocoder = new Geocoder(this);

		mMapView = (MapView) findViewById(R.id.add_place_mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// Profile degrees are turned into E6 integers, e.g. 31.2304 becomes 31230400; the cast
		// drops any fractional microdegrees.
		GeoPoint point = new GeoPoint(
				(int) (profile.getLat() * 1E6), (int) (profile.getLng() * 1E6));
		mMapController.setCenter(point);
		mMapController.setZoom(12);

		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);

		// Only a message id is posted; processHandleMsg reads the location from the overlay
		// itself.
		mLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(R.integer.new_place_position);
			}
		});

	}

	@Override
	protected void onPause() {
		// Location and compass updates stop while paused and start again in onResume.
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();

		super.onPause();
	}

	@Override
	protected void onResume() {
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and for those super is not called whatever the
		// request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case R.integer.result_switch_city_to_upload:
				String cityName = profile.getCityName();
				// The city is taken from the profile, not from the result intent, and copied into
				// the shared upload record as well as the button.
				UploadConstant.getInstance().getUploadPicture().setCity_name(cityName);
				cityEdit.setText(cityName);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
}
