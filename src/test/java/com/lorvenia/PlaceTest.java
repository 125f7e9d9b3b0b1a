package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.RouteOverlay;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.CommonSendActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.PlaceAllCommentsActivity;
import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.ShareAppActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.mapview.MapViewDetailActicity;
import com.lorvenia.activity.mapview.MapViewRouteActivity;
import com.lorvenia.activity.mapview.MapWebViewActivity;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.ui.module.MySimpleOverlay;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welvotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class PlaceTest extends AppTestCase {

	private PlaceDetailActivity openPlace(long id) {
		PlaceDetailActivity a = open(PlaceDetailActivity.class, String.format(PlaceDetailActivity.INTENT_URI, id)).get();
		waitUntil(() -> a.findViewById(R.id.place_detail_main_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the row of the dialog last shown and returns it. */
	private static AlertDialog pick(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(row);
		return dialog;
	}

	/** Posts one more photo of a place as the logged-in user, as the upload queue does. */
	private static void postPhoto(long placeId) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		RequestParams params = new RequestParams();
		params.put("session_id", ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).getSessionid());
		params.put("place_id", String.valueOf(placeId));
		params.put("food_name", "红烧肉");
		params.put("comment", "又来了");
		params.put("picture_image", pic);
		boolean[] done = { false };
		HTTPREQ.SHARE_UPLOAD.execute("", params, new MSXJsonHttpResponseHandler(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onMSXFinish() {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
	}

	@Test
	public void placeDetailShowsPlaceMapRowsAndComments() throws Exception {
		logIn("吃货阿丽", "alipass");
		postPhoto(1);
		PlaceDetailActivity a = openPlace(1);
		assertEquals("老弄堂本帮馆", text(a, R.id.place_detail_name));
		assertEquals("人均: 85元", text(a, R.id.place_detail_perprice));
		assertEquals("营业时间: 10:30-21:30", text(a, R.id.place_detail_opentime));
		assertEquals("被2人收藏", text(a, R.id.place_detail_favcount));
		assertEquals("浏览321次", text(a, R.id.place_detail_uvcount));
		assertEquals(View.VISIBLE, a.findViewById(R.id.place_detail_ratingbar).getVisibility());
		assertEquals("黄浦区福州路12号", text(a, R.id.place_detail_address));
		MapView map = a.findViewById(R.id.place_detail_staticmap);
		GeoPoint center = ReflectionHelpers.getField(map, "center");
		assertEquals(31232200, center.getLatitudeE6());
		assertTrue(map.getOverlays().get(0) instanceof MySimpleOverlay);
		// phone, route, dishes and others rows with their separators
		TableLayout rows = a.findViewById(R.id.place_detail_info_tablelayout);
		assertEquals(7, rows.getChildCount());
		assertEquals("网友点评(4)", text(a, R.id.place_detail_comment_title));
		assertEquals("吃货阿丽", text(a, R.id.place_detail_comment_username));
		assertEquals("又来了", text(a, R.id.place_detail_comment_desc));
		// 3 of 4 comments are shown, so "view all" follows them
		a.findViewById(R.id.place_detail_view_allcomments).performClick();
		Intent all = next(a);
		assertEquals(PlaceAllCommentsActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getData().getQueryParameter("place_id"));
		assertEquals("老弄堂本帮馆", all.getStringExtra("place_name"));
	}

	@Test
	public void placeDetailLeavesWithoutPlace() {
		assertTrue(open(PlaceDetailActivity.class, "lorvenia://PlaceDetail").get().isFinishing());
		PlaceDetailActivity a = open(PlaceDetailActivity.class, String.format(PlaceDetailActivity.INTENT_URI, 999)).get();
		waitUntil(a::isFinishing);
		server.stop(0);
		PlaceDetailActivity offline = open(PlaceDetailActivity.class, String.format(PlaceDetailActivity.INTENT_URI, 1)).get();
		waitUntil(offline::isFinishing);
	}

	@Test
	public void favouriteTogglesAndServerCountsIt() {
		logIn("西湖食客", "hz2024");
		PlaceDetailActivity a = openPlace(1);
		CheckedTextView fav = a.findViewById(R.id.place_detail_bottom_fav);
		assertFalse(fav.isChecked());
		fav.performClick();
		waitUntil(fav::isClickable);
		assertTrue(fav.isChecked());
		assertTrue(((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_checkview)).isChecked());
		assertEquals("被3人收藏", text(openPlace(1), R.id.place_detail_favcount));
		assertTrue(((CheckedTextView) openPlace(1).findViewById(R.id.place_detail_bottom_fav)).isChecked());
		fav.performClick();
		waitUntil(fav::isClickable);
		assertFalse(fav.isChecked());
		assertEquals("被2人收藏", text(openPlace(1), R.id.place_detail_favcount));
	}

	@Test
	public void favouriteLoggedOutLogsInFirstThenFavourites() {
		PlaceDetailActivity a = openPlace(9);
		CheckedTextView fav = a.findViewById(R.id.place_detail_bottom_fav);
		fav.performClick();
		assertFalse(fav.isChecked());
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginAndRegisterActivity.class.getName(), login.intent.getComponent().getClassName());
		logIn("北京老饕", "beijing");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitUntil(() -> fav.isChecked() && fav.isClickable());
		assertEquals("被3人收藏", text(openPlace(9), R.id.place_detail_favcount));
	}

	@Test
	public void favouriteRefusedByServerTogglesBackWithItsMessage() {
		logIn("西湖食客", "hz2024");
		PlaceDetailActivity a = openPlace(1);
		// the server forgot the session
		ProfileConstant.getInstance(a).setSessionid("gone");
		CheckedTextView fav = a.findViewById(R.id.place_detail_bottom_fav);
		fav.performClick();
		waitUntil(fav::isClickable);
		assertFalse(fav.isChecked());
		assertEquals("会话已失效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNeedsLoginThenOffersWeChatQqAndSms() {
		PlaceDetailActivity a = openPlace(2);
		// both of its comments are shown, so there is no "view all"
		assertNull(a.findViewById(R.id.place_detail_view_allcomments));
		a.findViewById(R.id.place_detail_bottom_sharefriends).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), next(a).getComponent().getClassName());
		logIn("美食家小王", "123456");
		View share = a.findViewById(R.id.place_detail_bottom_sharefriends);

		WXApiImpl.lastReq = null;
		share.performClick();
		assertEquals(5, shadowOf(pick(0)).getAdapter().getCount());
		waitUntil(() -> WXApiImpl.lastReq != null);
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXApiImpl.lastReq;
		assertEquals("麻辣驿站", wx.message.title);
		assertEquals("http://webshare.example/placenew/weixin/place?place_id=2",
				((WXWebpageObject) wx.message.mediaObject).webpageUrl);

		// QQ not yet bound: its binding opens first, and once bound the choices come back
		share.performClick();
		pick(2);
		ShadowActivity.IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ProfileSettingActivity.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals("qq", auth.intent.getData().getQueryParameter("action"));
		ProfileConstant.getInstance(a).setQQAuth();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(a).receiveResult(auth.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		pick(2);
		Intent qq = next(a);
		assertEquals(CommonSendActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("lorvenia://CommonSend?send_type=qq&activity_type=PlaceDetailActivity", qq.getDataString());
		assertEquals("2", qq.getStringArrayExtra("extra")[1]);

		share.performClick();
		pick(4);
		Intent sms = next(a);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("店名:麻辣驿站 地址:黄浦区马当路88号 电话:021-63210002", sms.getStringExtra("sms_body"));
	}

	@Test
	public void correctionSendsChosenType() {
		PlaceDetailActivity a = openPlace(3);
		a.findViewById(R.id.place_detail_bottom_correct).performClick();
		pick(1);
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(a.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoOfPlaceGoesToProcessingWithPlaceKept() {
		PlaceDetailActivity a = openPlace(4);
		a.findViewById(R.id.place_detail_bottom_photo).performClick();
		pick(1);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
		Intent process = next(a);
		assertEquals(ProcessImageActivity.class.getName(), process.getComponent().getClassName());
		assertEquals(photo, process.getData());
		assertEquals(1, process.getIntExtra("type", 0));
		assertEquals(4, UploadConstant.getInstance().getUploadPicture().getPlace_id());
		assertEquals("衡山甜品屋", UploadConstant.getInstance().getUploadPicture().getPlace_name());

		a.findViewById(R.id.place_detail_bottom_photo).performClick();
		pick(0);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(out, next(a).getData());
	}

	@Test
	public void mapCentresOnPlaceWithMarker() {
		PlaceDetailActivity place = openPlace(5);
		place.findViewById(R.id.place_detail_address_layout).performClick();
		MapViewDetailActicity a = Robolectric.buildActivity(MapViewDetailActicity.class, next(place)).setup().get();
		MapView map = a.findViewById(R.id.mapview_detail_view);
		GeoPoint center = ReflectionHelpers.getField(map, "center");
		assertTrue(map.getOverlays().get(0) instanceof MySimpleOverlay);
		assertEquals(center, ReflectionHelpers.getField(map.getOverlays().get(0), "point"));
		assertTrue(Robolectric.buildActivity(MapViewDetailActicity.class).setup().get().isFinishing());
	}

	@Test
	public void routeWaitsForFirstFixThenShowsRoute() {
		PlaceDetailActivity place = openPlace(5);
		place.findViewById(R.id.place_detail_route_row).performClick();
		ActivityController<MapViewRouteActivity> route = Robolectric.buildActivity(MapViewRouteActivity.class, next(place)).setup();
		MapViewRouteActivity a = route.get();
		assertEquals("当前位置  到  胡同烤鸭", text(a, R.id.mapview_route_start_end_text));
		MapView map = a.findViewById(R.id.mapview_route_view);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.39);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		// the map fits the route from the fix to the place
		GeoPoint center = ReflectionHelpers.getField(map, "center");
		assertEquals((39900000 + (int) (39.913f * 1E06)) / 2, center.getLatitudeE6());
		// driving searches again and its route replaces the transit one
		Overlay transit = map.getOverlays().get(map.getOverlays().size() - 1);
		a.findViewById(R.id.mapview_route_tab_driving).performClick();
		waitUntil(() -> !map.getOverlays().contains(transit));
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof RouteOverlay).count());
		a.findViewById(R.id.mapview_route_tab_walk).performClick();
		assertEquals("暂不支持步行规划", ShadowToast.getTextOfLatestToast());
		// back after the first fix: no position dialog waits for another
		route.pause().resume();
		assertEquals(Integer.valueOf(R.id.route_line_dialog), shadowOf(a).getLastShownDialogId());
	}

	@Test
	public void mapWebPageLoadsWithProgressAndTitle() {
		MapWebViewActivity a = open(MapWebViewActivity.class,
				String.format(MapWebViewActivity.INTENT_URI, "胡同烤鸭", "39.913,116.41")).get();
		assertEquals("胡同烤鸭的位置", text(a, R.id.webview_title));
		WebView web = a.findViewById(R.id.webview);
		assertEquals("http://maps.google.cn/maps?q=+39.913,116.41", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		ProgressBar bar = a.findViewById(R.id.webview_progress);
		client.onLoadResource(web, "http://maps.google.cn/maps/api.js");
		assertEquals(10, bar.getProgress());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://maps.google.cn/maps?q=next"));
		assertEquals("http://maps.google.cn/maps?q=next", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "http://maps.google.cn/maps?q=next");
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.webview_loading_msg).getVisibility());
		assertTrue(Robolectric.buildActivity(MapWebViewActivity.class).setup().get().isFinishing());
	}

	@Test
	public void shareAppPageLoadsAndHandsApkToSystem() {
		ShareAppActivity a = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
		assertEquals(a.getString(R.string.index_nav_shareapp), text(a, R.id.webview_title));
		WebView web = a.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("https://"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://apps.example/food.apk");
		Intent apk = next(a);
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://apps.example/food.apk", apk.getDataString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, page);
		assertEquals(View.GONE, a.findViewById(R.id.webview_progress).getVisibility());
		assertEquals(a.getString(R.string.web_view_load_done), text(a, R.id.webview_loading_msg));
	}
}
