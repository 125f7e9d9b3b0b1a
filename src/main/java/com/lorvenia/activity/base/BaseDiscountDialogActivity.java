/*
 * Adds two features to map screens: a discount detail dialog built from a Discount passed in the
 * showDialog bundle, and sharing of a web page to WeChat chats or the timeline. The WeChat API
 * object is created in onCreate, and both the launching intent and any later intent are passed to
 * it, so its onReq and onResp callbacks reach this activity. Sharing downloads the thumbnail on a
 * new thread and then sends a webpage message, and onResp turns the result code into a toast.
 */
package com.lorvenia.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.pojo.Discount;
import com.lorvenia.util.BitmapUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class BaseDiscountDialogActivity extends BaseMapActivity implements IWXAPIEventHandler{
	/**
	 * Under this key the showDialog bundle must hold a serializable Discount when discount_dialog
	 * is requested.
	 */
	public static final String BUNDLE_KEY = "discount";

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	
	protected IWXAPI wxapi;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent; handleIntent then delivers
		// any WeChat callback it carries.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case R.id.discount_dialog:
			Discount discount = (Discount) bundle.getSerializable(BUNDLE_KEY);
			// With no discount in the bundle, no dialog is created for this id.
			if(discount==null){
				dialog = null;
			}else{
				dialog = new Dialog(this, R.style.custom_dialog);
				dialog.setContentView(R.layout.dialog_discount);

				TextView placename = (TextView) dialog
						.findViewById(R.id.discount_dialog_placename);
				placename.setText(discount.getPlace_name());

				TextView discountInfo = (TextView) dialog
						.findViewById(R.id.discount_dialog_disocunt_info);
				// The discount value gets the 折 suffix, so 8.5 is shown as 8.5折.
				discountInfo.setText(String
						.format("%s折", discount.getDiscount_info()));

				TextView discountDesc = (TextView) dialog
						.findViewById(R.id.discount_dialog_discount_desc);
				discountDesc.setText(discount.getDiscount_desc());

				boolean isLogin = ProfileConstant.getInstance(
						getApplicationContext()).isLogin();
				// The avatar and user name are filled only for a logged-in user; otherwise those
				// views keep the layout's defaults.
				if (isLogin) {
					ImageView userimg = (ImageView) dialog
							.findViewById(R.id.discount_dialog_userimg);
					String userimgUrl = IMAGESIZE.DISCOUNT_DIALOG
							.getSpecialSize(discount.getUser_image());
					int avatarSize = ((LinearLayout.LayoutParams) userimg
							.getLayoutParams()).width;
					mImageLoader.load(userimgUrl, userimg, avatarSize);

					TextView username = (TextView) dialog
							.findViewById(R.id.discount_dialog_username);
					username.setText(discount.getUser_name());
				}

				TextView customDesc = (TextView) dialog
						.findViewById(R.id.discount_dialog_custom_desc);
				customDesc.setText(discount.getCustom_desc());

				ImageView close = (ImageView) dialog
						.findViewById(R.id.discount_dialog_close);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// removeDialog discards the managed dialog instead of only hiding it, so
						// the next showDialog runs onCreateDialog again with the new bundle's
						// discount.
						removeDialog(R.id.discount_dialog);
					}
				});
				// The back key and an outside tap cancel the dialog; it is removed then too.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						removeDialog(R.id.discount_dialog);
					}
				});
			}
			break;
		default:
			// Other ids go to the one-argument form, so the bundle is not passed on.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	protected void shareToWXSession(final String weburl, final String title, final String desc, final String imgurl) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The thumbnail is fetched from its URL on this new thread, not the main thread,
				// and the send runs on the same thread afterwards.
				byte[] thumbData = BitmapUtil.getBytesFromUrl(imgurl);
				sendWebPageToWX(weburl, title, desc, thumbData, "session");
			}
		};
		Thread t = new Thread(task);
		t.start();
	}
	
	protected void shareToWXTimeline(final String weburl, final String title, final String desc, final String imgurl) {
		// minimum WeChat API level that supports sharing to the timeline
		if(wxapi.getWXAppSupportAPI()>=553779201){
			Runnable task = new Runnable() {
				@Override
				public void run() {
					byte[] thumbData = BitmapUtil.getBytesFromUrl(imgurl);
					sendWebPageToWX(weburl, title, desc, thumbData, "timeline");
				}
			};
			Thread t = new Thread(task);
			t.start();
		}else{
			// Older WeChat versions get a toast and nothing is sent.
			Toast.makeText(this, R.string.weixin_version_notsupport, Toast.LENGTH_LONG).show();
		}
	}

	private void sendWebPageToWX(String url, String title, String desc, byte[] thumbData, String type){
        // The app is registered with WeChat again before each send.
        wxapi.registerApp(WX_APP_ID);
        
        //initialize a new WXWebpageObject and assign a WebPage url to it
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbData;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Only "timeline" sets the scene; any other type leaves the request's default scene, which
        // the session share relies on.
        if(type.equals("timeline")){
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The current time in milliseconds makes each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        wxapi.sendReq(req);
        
	}

	@Override
	public void onReq(BaseReq req) {
		// Only two request types are logged; every other type is ignored.
		switch (req.getType()) {
			case 3:
				MSX.print("WXAPI", "COMMAND_GETMESSAGE_FROM_WX");
				break;
			case 4:
				MSX.print("WXAPI", "COMMAND_SHOWMESSAGE_FROM_WX");
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Success, cancel and denied each have their own message; any other code shows the
		// unknown-error text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
}
