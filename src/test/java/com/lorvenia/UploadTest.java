package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.activity.upload.AddNewPlaceActivity;
import com.lorvenia.activity.upload.ChoseFoodPlaceActivity;
import com.lorvenia.activity.upload.PictureUploadActivity;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.activity.upload.UploadByGallery;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.http.ShuoTaoRestClient;
import com.lorvenia.service.NotifyService;
import com.lorvenia.util.FileUtil;
import com.welvotro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class UploadTest extends AppTestCase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ProfileConstant profile() {
		return ProfileConstant.getInstance(app());
	}

	private static UploadPicture pic() {
		return UploadConstant.getInstance().getUploadPicture();
	}

	/** Writes a 60x30 JPEG whose EXIF asks for a 90° turn and gives a position. */
	private static File photo(File f) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,15/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "120/1,9/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		return f;
	}

	private static File photo() throws Exception {
		return photo(new File(app().getCacheDir(), "shot" + System.nanoTime() + ".jpg"));
	}

	private static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for the photo to show and Next to open, then taps Next. */
	private static Bitmap loadedThenNext(Activity a) {
		ImageView image = a.findViewById(R.id.process_image);
		View next = a.findViewById(R.id.header_right_btn);
		waitUntil(() -> image.getDrawable() != null && next.isEnabled());
		next.performClick();
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static java.util.List<String> notices() {
		return shadowOf(nm()).getAllNotifications().stream().map(n -> String.valueOf(n.tickerText)).toList();
	}

	/** A picture chosen on the earlier screens: the photo, the place and the dish. */
	private static File chosen(long placeId, String placeName, long foodId, String foodName) throws Exception {
		File photo = photo();
		pic().setPicture_image(photo.getAbsolutePath());
		pic().setPlace_id(placeId);
		pic().setPlace_name(placeName);
		pic().setFood_id(foodId);
		pic().setFood_name(foodName);
		return photo;
	}

	/** Taps "Upload now" and runs the service it starts until its last notice is up. */
	private static PictureUploadActivity publish(PictureUploadActivity screen, int notices) {
		screen.findViewById(R.id.picture_upload_now_btn).performClick();
		assertTrue(screen.isFinishing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(NotifyService.class, service).create().startCommand(0, 1);
		waitUntil(() -> notices().size() == notices && notices().stream().noneMatch(t -> t.startsWith("正在上传")));
		return screen;
	}

	/** A later read through the app's own client. */
	private static JSONObject read(HTTPREQ req, String append) {
		JSONObject[] got = new JSONObject[1];
		req.execute(append, null, new MSXJsonHttpResponseHandler(app()) {
			@Override
			protected void onMSXSuccess(JSONObject json) {
				got[0] = json;
			}
		});
		waitUntil(() -> got[0] != null);
		return got[0];
	}

	/** The logged-in user's newest picture, as the profile lists it. */
	private static JSONObject newestOfMine() throws Exception {
		return read(HTTPREQ.PROFILE_BASE_INFO, "uid=0&session_id=" + profile().getSessionid()).getJSONObject("result")
				.getJSONArray("last_picture_list").getJSONObject(0);
	}

	/** The place's picture with that id, as the place lists it; null when it is not listed. */
	private static JSONObject sighting(long placeId, long tweetId) {
		JSONArray all = read(HTTPREQ.PLACE_DETAIL_SIGHTINGS, "place_id=" + placeId + "&page=1").optJSONArray("result");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optLong("tweet_id") == tweetId) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.chose_fp_listview);
	}

	/** Taps the row at position (the header is row 0). */
	private static void tapRow(Activity a, int position) {
		ListView list = list(a);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Lifts the finger off the record button once the given time has passed. */
	private static void liftAfter(View record, long millis) {
		long start = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - start >= millis);
		shadowOf(record).getOnTouchListener().onTouch(record, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * The system media provider, as far as starting the camera needs it: Android hands a file
	 * output to its scan, which here hands the file's own uri back.
	 */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void sharedPhotoIsTurnedByExifAndWaitsForFixBeforeChoosingPlace() throws Exception {
		fix(30.3, 120.2);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
		UploadByGallery gallery = Robolectric.buildActivity(UploadByGallery.class, send).setup().get();
		Bitmap shown = loadedThenNext(gallery);
		assertEquals(30, shown.getWidth());
		assertEquals(60, shown.getHeight());
		assertEquals(30.25f, profile().getPhotoLat(), 0.001f);
		assertEquals(120.15f, profile().getPhotoLng(), 0.001f);
		// Next opened once the location fix came and its dialog closed
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		Intent chose = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ChoseFoodPlaceActivity.class.getName(), chose.getComponent().getClassName());
		assertEquals("type_place", chose.getData().getQueryParameter("type"));
		Bitmap saved = BitmapFactory.decodeFile(pic().getPicture_image());
		assertEquals(30, saved.getWidth());
		assertEquals(60, saved.getHeight());
	}

	@Test
	public void sharedPhotoLeftBeforeAFixStopsLocating() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
		ActivityController<UploadByGallery> gallery = Robolectric.buildActivity(UploadByGallery.class, send).setup();
		ImageView image = gallery.get().findViewById(R.id.process_image);
		waitUntil(() -> image.getDrawable() != null);
		LocationClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(gallery.get(), "bdLocProxy"), "mLocClient");
		assertTrue(client.isStarted());
		gallery.pause().stop().destroy();
		assertFalse(client.isStarted());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharedPhotoThatCannotBeDecodedIsReported() throws Exception {
		// the EXIF asking for a turn is whole, but the image data after it is cut off
		File f = photo();
		byte[] all = Files.readAllBytes(f.toPath());
		int end = 2;
		while ((all[end + 1] & 0xF0) == 0xE0) {
			end += 2 + ((all[end + 2] & 0xFF) << 8 | (all[end + 3] & 0xFF));
		}
		Files.write(f.toPath(), Arrays.copyOf(all, end));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		UploadByGallery gallery = Robolectric.buildActivity(UploadByGallery.class, send).setup().get();
		waitUntil(() -> ShadowToast.showedToast("读取图片失败: " + Uri.fromFile(f)));
		assertFalse(gallery.findViewById(R.id.header_right_btn).isEnabled());
	}

	@Test
	public void cameraShortcutTakesPhotoAndKnownPlaceGoesToDish() throws Exception {
		pic().setPlace_name("湖畔小馆");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		ProcessImageActivity process = Robolectric.buildActivity(ProcessImageActivity.class, shortcut).setup().get();
		Intent camera = shadowOf(process).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertFalse(process.findViewById(R.id.header_right_btn).isEnabled());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()));
		shadowOf(process).receiveResult(camera, Activity.RESULT_OK, null);
		loadedThenNext(process);
		Intent chose = shadowOf(process).getNextStartedActivity();
		assertEquals("type_food", chose.getData().getQueryParameter("type"));
		assertTrue(process.isFinishing());
	}

	@Test
	public void avatarPickedOnProfileIsUploadedAndShown() throws Exception {
		logIn("美食家小王", "123456");
		waitUntil(() -> profile().getLastMsgfeedCount() > 0);
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitUntil(() -> IndexMainContent.currentUserbase != null && home.findViewById(R.id.index_nav_profile) != null);
		home.findViewById(R.id.index_nav_profile).performClick();
		waitUntil(() -> home.findViewById(R.id.profile_info_username) != null);
		home.findViewById(R.id.profile_info_userimg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// the gallery hands back a content uri
		Uri picked = Uri.parse("content://media/external/images/media/7");
		File photo = photo();
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new java.io.FileInputStream(photo);
			} catch (java.io.FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent processIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(2, processIntent.getIntExtra("type", 0));
		ProcessImageActivity process = Robolectric.buildActivity(ProcessImageActivity.class, processIntent).setup().get();
		loadedThenNext(process);
		waitUntil(process::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(process).getResultIntent();
		String image = result.getStringExtra("filename");
		assertTrue(image.startsWith("http://127.0.0.1"));
		shadowOf(home).receiveResult(processIntent, Activity.RESULT_OK, result);
		// the menu reloads the user, whose image is now the uploaded one
		waitUntil(() -> IndexMainContent.currentUserbase != null && image.equals(IndexMainContent.currentUserbase.getUser_image()));
		assertEquals(image, read(HTTPREQ.PROFILE_BASE_INFO, "uid=0&session_id=" + profile().getSessionid())
				.optJSONObject("result").optString("user_image"));
	}

	@Test
	public void choosePlaceNearbyOrByNameThenDishFromPlaceOrByName() {
		profile().setManualCity(1, "上海");
		profile().setLat(31.232f);
		profile().setLng(121.475f);
		ChoseFoodPlaceActivity places = open(ChoseFoodPlaceActivity.class, "lorvenia://ChoseFoodPlace?type=type_place").get();
		waitUntil(() -> list(places).getAdapter().getCount() > 1);
		assertEquals("老弄堂本帮馆", ((TextView) list(places).getAdapter().getView(1, null, list(places))
				.findViewById(R.id.simple_list_item_t1)).getText().toString());
		type(places, R.id.chose_fp_search, "没有的店");
		waitUntil(() -> places.findViewById(R.id.chose_fp_nores).getVisibility() == View.VISIBLE);
		assertEquals("附近没有找到相关餐厅", ((TextView) places.findViewById(R.id.chose_fp_nores)).getText().toString());
		type(places, R.id.chose_fp_search, "寿司");
		waitUntil(() -> list(places).getAdapter().getCount() == 2);
		tapRow(places, 1);
		assertEquals(3, pic().getPlace_id());
		Intent foodIntent = shadowOf(places).getNextStartedActivityForResult().intent;
		assertEquals("type_food", foodIntent.getData().getQueryParameter("type"));

		ChoseFoodPlaceActivity dishes = Robolectric.buildActivity(ChoseFoodPlaceActivity.class, foodIntent).setup().get();
		waitUntil(() -> list(dishes).getAdapter().getCount() == 3);
		type(dishes, R.id.chose_fp_search, "鳗鱼");
		waitUntil(() -> list(dishes).getAdapter().getCount() == 2);
		tapRow(dishes, 1);
		assertEquals(108, pic().getFood_id());
		assertEquals(PictureUploadActivity.class.getName(), started(dishes));
		// a dish the list lacks is taken as typed through the header row
		type(dishes, R.id.chose_fp_search, "樱花拉面");
		waitUntil(() -> list(dishes).getAdapter().getCount() == 1);
		dishes.findViewById(R.id.acp_header_layout).performClick();
		assertEquals("樱花拉面", pic().getFood_name());
		assertEquals(PictureUploadActivity.class.getName(), started(dishes));
	}

	@Test
	public void newPlaceGetsAddressFromFixAndReturnsToDish() {
		profile().setManualCity(1, "上海");
		ChoseFoodPlaceActivity places = open(ChoseFoodPlaceActivity.class, "lorvenia://ChoseFoodPlace?type=type_place").get();
		// with no name typed the header row adds nothing
		places.findViewById(R.id.acp_header_layout).performClick();
		assertTrue(shadowOf(places).getNextStartedActivity() == null);
		type(places, R.id.chose_fp_search, "弄堂小面");
		places.findViewById(R.id.acp_header_layout).performClick();
		Intent addIntent = shadowOf(places).getNextStartedActivityForResult().intent;
		assertEquals("弄堂小面", addIntent.getStringExtra("place_name"));

		AddNewPlaceActivity add = Robolectric.buildActivity(AddNewPlaceActivity.class, addIntent).setup().get();
		Address found = new Address(Locale.CHINA);
		found.setAdminArea("上海市");
		found.setSubLocality("黄浦区");
		found.setFeatureName("南京东路");
		android.location.Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(add, "mGeocoder"), "geocoder");
		shadowOf(geocoder).setFromLocation(java.util.List.of(found));
		// the map's first fix comes in
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(31.23);
		at.setLongitude(121.47);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
		EditText address = add.findViewById(R.id.add_place_edit_address);
		waitUntil(() -> "上海市黄浦区南京东路附近".equals(address.getText().toString()));
		assertEquals(31.23f, pic().getPlace_lat(), 0.001f);
		add.findViewById(R.id.add_place_edit_city).performClick();
		Intent city = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SwitchCityActivity.class.getName(), city.getComponent().getClassName());
		profile().setManualCity(3, "北京");
		shadowOf(add).receiveResult(city, Activity.RESULT_OK, null);
		assertEquals("北京", ((TextView) add.findViewById(R.id.add_place_edit_city)).getText().toString());
		assertEquals("北京", pic().getCity_name());
		// without an address the place is refused
		address.setText("");
		add.findViewById(R.id.header_right_imgview).performClick();
		assertEquals("需填写具体地址", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		address.setText("南京东路1号");
		add.findViewById(R.id.header_right_imgview).performClick();
		assertTrue(add.isFinishing());

		shadowOf(places).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("弄堂小面", pic().getPlace_name());
		assertEquals("南京东路1号", pic().getAddress());
		Intent food = shadowOf(places).getNextStartedActivityForResult().intent;
		assertEquals("type_food", food.getData().getQueryParameter("type"));
	}

	@Test
	public void publishPostsNoticesAndDiscountAndServerListsPicture() throws Exception {
		logIn("美食家小王", "123456");
		chosen(1, "老弄堂本帮馆", 101, "红烧肉");
		PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
		type(screen, R.id.picture_upload_comment, "肥而不腻");
		type(screen, R.id.picture_upload_food_price, "52.8");
		((RatingBar) screen.findViewById(R.id.picture_upload_ratingbar)).setRating(4);
		publish(screen, 2);
		assertEquals(R.integer.result_finish_upload, shadowOf(screen).getResultCode());
		assertTrue(notices().contains("上传成功：美食行(红烧肉)"));
		Notification discount = shadowOf(nm()).getAllNotifications().stream()
				.filter(n -> "您拍的餐厅有优惠活动".contentEquals(n.tickerText)).findFirst().get();
		Intent opens = shadowOf(discount.contentIntent).getSavedIntent();
		assertEquals("lorvenia://PlaceDetail?place_id=1", opens.getData().toString());
		JSONObject mine = newestOfMine();
		assertEquals("红烧肉", mine.getString("food_name"));
		assertEquals(52, sighting(1, mine.getLong("tweet_id")).getInt("food_price"));
	}

	@Test
	public void recordedCommentIsSentAsSound() throws Exception {
		logIn("美食家小王", "123456");
		chosen(2, "麻辣驿站", 104, "水煮鱼");
		PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
		screen.findViewById(R.id.picture_upload_switch_mode).performClick();
		View record = screen.findViewById(R.id.picture_upload_sound_btn);
		View play = screen.findViewById(R.id.picture_upload_sound_play_layout);
		// a hold under 2 s keeps no recording, so no play bar follows
		record.performLongClick();
		liftAfter(record, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertTrue(play.getVisibility() != View.VISIBLE);
		record.performLongClick();
		liftAfter(record, 2100);
		waitUntil(() -> play.getVisibility() == View.VISIBLE);
		// a plain tap later, with the play bar closed, neither ends the kept recording again nor lengthens it
		screen.findViewById(R.id.picture_upload_sound_play_close).performClick();
		liftAfter(record, 3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.getVisibility() != View.VISIBLE);
		publish(screen, 1);
		JSONObject detail = read(HTTPREQ.TWEET_DETAIL_INFO, "session_id=" + profile().getSessionid() + "&tweet_id="
				+ newestOfMine().getLong("tweet_id")).getJSONObject("result");
		assertTrue(detail.toString(), detail.toString().contains(".amr"));
		assertEquals(2, detail.getInt("sound_comment_time"));
	}

	@Test
	public void publishNeedsLoginAndBothNames() throws Exception {
		chosen(2, "麻辣驿站", 0, "");
		PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
		screen.findViewById(R.id.picture_upload_now_btn).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), started(screen));
		logIn("美食家小王", "123456");
		screen.findViewById(R.id.picture_upload_switch_mode).performClick();
		View record = screen.findViewById(R.id.picture_upload_sound_btn);
		record.performLongClick();
		liftAfter(record, 2100);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "soundPlayAsync"), "mMediaPlayer");
		// as on a device, a call the player's state does not allow goes wrong
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		screen.findViewById(R.id.picture_upload_now_btn).performClick();
		assertEquals("请填写菜名和餐厅", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
		// the refused screen still plays its voice comment
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pic().getSound_comment()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		screen.findViewById(R.id.picture_upload_sound_play).performClick();
		waitUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		// and a further photo waits for the names instead of starting on the same picture
		screen.findViewById(R.id.picture_upload_again_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void uploadAgainPublishesAndKeepsPlaceForNextPhoto() throws Exception {
		logIn("美食家小王", "123456");
		chosen(9, "湖畔小馆", 119, "西湖醋鱼");
		PictureUploadActivity screen = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();
		screen.findViewById(R.id.picture_upload_again_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		assertTrue(screen.isFinishing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("西湖醋鱼", ((UploadPicture) service.getSerializableExtra("intent_pic")).getFood_name());
		assertEquals(9, pic().getPlace_id());
		Intent next = shadowOf(screen).getNextStartedActivity();
		ProcessImageActivity process = Robolectric.buildActivity(ProcessImageActivity.class, next).setup().get();
		loadedThenNext(process);
		assertEquals("type_food", shadowOf(process).getNextStartedActivity().getData().getQueryParameter("type"));
	}

	@Test
	public void failedPublishIsKeptAndRetriedFromSettings() throws Exception {
		logIn("美食家小王", "123456");
		File photo = chosen(2, "麻辣驿站", 105, "夫妻肺片");
		String server = ShuoTaoRestClient.BASE_URL;
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		ShuoTaoRestClient.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		// a queue file left empty, as by a write cut short, still takes the failed picture
		new FileOutputStream(new File(FileUtil.getPersistInfoDir(app()), "upload_picture_v1.dat")).close();
		publish(Robolectric.buildActivity(PictureUploadActivity.class).setup().get(), 1);
		assertEquals(java.util.List.of("上传失败：美食行(夫妻肺片)"), notices());
		ShuoTaoRestClient.BASE_URL = server;

		ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		ViewGroup queue = settings.findViewById(R.id.profile_setting_upload_queue_layout);
		View row = queue.getChildAt(queue.getChildCount() - 1);
		assertEquals("夫妻肺片@麻辣驿站", ((TextView) row.findViewById(R.id.upload_queue_item_desc)).getText().toString());
		// a photo gone from the phone fails again and stays listed
		File away = new File(photo.getPath() + ".away");
		assertTrue(photo.renameTo(away));
		row.performClick();
		assertTrue(ShadowToast.showedToast("图片已被删除"));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		row = queue.getChildAt(queue.getChildCount() - 1);
		assertEquals("夫妻肺片@麻辣驿站", ((TextView) row.findViewById(R.id.upload_queue_item_desc)).getText().toString());
		assertTrue(away.renameTo(photo));
		row.performClick();
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		View empty = queue.getChildAt(queue.getChildCount() - 1);
		assertFalse(empty.isClickable());
		JSONObject mine = newestOfMine();
		assertEquals("夫妻肺片", mine.getString("food_name"));
		assertTrue(sighting(2, mine.getLong("tweet_id")) != null);
	}
}
