/*
 * Shows a list of four place-correction reasons and, when one is tapped, posts a correction report
 * for the given place through HTTPREQ.PLACE_DETAIL_CORRECT. The class is its own click listener.
 * onClick takes the location, city and session from the ProfileConstant singleton, adds the place
 * id and the chosen reason, and sends the request with a handler that shows a toast when it
 * finishes.
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.welvotro.R;

public class PlaceCorrectDialog implements DialogInterface.OnClickListener {
	
	private Activity mActivity;
	private long placeId;
	/**
	 * The order here fixes the reported correct_type, so reordering or inserting entries changes
	 * what the server receives.
	 */
	private String[] choices = {"店铺数据不完善", "坐标错误", "已经歇业", "数据重复"};
	
	public PlaceCorrectDialog(Activity mActivity, long placeId) {
		this.mActivity = mActivity;
		this.placeId = placeId;
	}
	
	public void showDialog() {
		Context dialogContext = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.place_detail_bottom_correct));
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_multiple_choice, choices);
		builder.setAdapter(adapter, this);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProfileConstant profile = ProfileConstant.getInstance(mActivity);
		RequestParams params = new RequestParams();
		params.put("user_lat", String.valueOf(profile.getLat()));
		params.put("user_lng", String.valueOf(profile.getLng()));
		params.put("user_city_id", String.valueOf(profile.getCityId()));
		params.put("gps_city_id", String.valueOf(profile.getCityId()));
		params.put("place_id", String.valueOf(placeId));
		// The reason code is the tapped index plus one. Tapping the second entry (index 1) sends
		// correct_type=2.
		params.put("correct_type", String.valueOf(which+1));
		params.put("client_type", "android");
		params.put("session_id", profile.getSessionid());
		
		MSXJsonHttpResponseHandler responseHandler = new MSXJsonHttpResponseHandler(mActivity) {
			
			@Override
			protected void onMSXFinish() {
				// Only the finish hook is overridden, so this toast is the only feedback the user
				// gets from the request.
				Toast.makeText(mActivity, R.string.errcode_success, Toast.LENGTH_SHORT).show();
			}
		};
		
		HTTPREQ.PLACE_DETAIL_CORRECT.execute("", params, responseHandler);
	}
}
