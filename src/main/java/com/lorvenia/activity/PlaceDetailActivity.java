/*
 * Shows the details of one place whose id arrives as the place_id query parameter of the launching
 * URI. onCreate seeds `place` with just that id and calls refresh, which fetches the full record,
 * replaces `place` with the parsed result and then fills the base info, static map, info table and
 * comment list, and wires the bottom bar. Clicks on all those views come back to onClick(View),
 * which reads its payload from the clicked view's tag. Actions that need login or authorization
 * start another activity for a result, and onActivityResult replays the original click once it
 * returns RESULT_OK.
 */
package com.lorvenia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseDiscountDialogActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.mapview.MapViewDetailActicity;
import com.lorvenia.activity.mapview.MapViewRouteActivity;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.pojo.Place;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.ui.module.MSXSoundPlayAsync;
import com.lorvenia.ui.module.MySimpleOverlay;
import com.lorvenia.ui.module.PlaceDetailHowTableRow;
import com.lorvenia.ui.module.dialog.CameraShareDialog;
import com.lorvenia.ui.module.dialog.PlaceCorrectDialog;
import com.lorvenia.ui.module.dialog.ShareToFriendsDialog;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.JSONUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener for both view clicks and the share-choice dialog, whose selected index
 * arrives in onClick(DialogInterface, int).
 */
public class PlaceDetailActivity extends BaseDiscountDialogActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Format for a URI that starts this screen, with %s filled by the place id; onCreate reads the
	 * same place_id query parameter back.
	 */
	public static final String INTENT_URI = "lorvenia://PlaceDetail?place_id=%s";
	private static final String INTENT_PLACE_ID = "place_id";

	/**
	 * Prefix of every analytics event name sent from this screen, so a favourite click is logged
	 * as "PlaceDetailActivity_fav".
	 */
	public static final String TAG = PlaceDetailActivity.class.getSimpleName();
	
	
	/**
	 * Extra key for an optional bundle; when it is present, onCreate shows the discount dialog
	 * with it before the detail request starts.
	 */
	public static final String INTENT_DISCOUNT_BUNDLE = "discount_bundle";

	/**
	 * Made visible only after the detail response is applied; comment rows, dividers and the
	 * view-all footer are appended to it.
	 */
	private LinearLayout mainLayout;
	/**
	 * Checked state mirrors whether the place is a favourite; favPlace flips it before the request
	 * and flips it back if the request fails.
	 */
	private CheckedTextView favView;
	
	/**
	 * Non-interactive map preview; onDestroy clears it and the controller so a late setStaticMap
	 * call skips drawing.
	 */
	private MapView mMapView;
	private MapController mMapController;
	private GeoPoint mGeoPoint;
	
	/**
	 * Created on the first photo click and reused; after a camera result, onActivityResult reads
	 * the photo URI it holds.
	 */
	private CameraShareDialog mUploadDialog;
	/**
	 * Holds only the id between onCreate and the detail response, then the full record parsed by
	 * Gson.
	 */
	private Place place;
	/**
	 * Created on the first voice-comment click; onDestroy releases it.
	 */
	private MSXSoundPlayAsync soundPlayAsync;
	/**
	 * Built on the first correction click with the current place id and reused afterwards.
	 */
	private PlaceCorrectDialog placeCorrectDialog;
	
	/**
	 * Created in onCreate with this activity as its click listener, so the chosen item is
	 * delivered to onClick(DialogInterface, int).
	 */
	private ShareToFriendsDialog openShareDialog;

	/**
	 * Closes the dialog first, then branches on the chosen index; cases 0 to 4 follow the order of
	 * the choices array built in the share-friends click. Each branch logs its own analytics
	 * event.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ProfileConstant profile = ProfileConstant.getInstance(this);
		if (place != null) {
			String webpageUrl = null;
			switch (which) {
			case 0:
				// Both WeChat cases share the same web page URL built from the place id. They
				// differ only in sending to a chat session or to the timeline, and both pass the
				// category as the description.
				webpageUrl = String.format(
						"http://webshare.example/placenew/weixin/place?place_id=%s",
						place.getId());
				shareToWXSession(webpageUrl, place.getPlace_name(),
						place.getCategory(), "");
				MobclickAgent.onEvent(this, TAG
						+ "_share_weixin");
				break;
			case 1:
				webpageUrl = String.format(
						"http://webshare.example/placenew/weixin/place?place_id=%s",
						place.getId());
				shareToWXTimeline(webpageUrl, place.getPlace_name(),
						place.getCategory(), "");
				MobclickAgent.onEvent(this, TAG
						+ "_share_weixin_timeline");
				break;
			case 2:
				// When QQ is already authorized, the send screen opens directly. Otherwise the
				// auth flow runs with result_qq_auth, and a successful result re-clicks the share
				// button to reopen this dialog.
				if (profile.isQQAuth()) {
					Intent intentQQ = new Intent(this,
							CommonSendActivity.class);
					String dataQQ = String
							.format("lorvenia://CommonSend?send_type=%s&activity_type=%s",
									"qq", TAG);
					intentQQ.setData(Uri.parse(dataQQ));
					// The send screen gets an extra array with an empty first slot and the place
					// id as a string in the second slot.
					String[] extra = { "", String.valueOf(place.getId()) };
					intentQQ.putExtra("extra", extra);
					startActivityForResult(intentQQ,
							R.integer.result_qq_share);
				} else {
					CommonUtil.authForShare(this, "qq",
							R.integer.result_qq_auth);
				}
				MobclickAgent.onEvent(this, TAG + "_share_qq");
				break;
			case 3:
				// Same flow as QQ, for the Weibo account: send directly when authorized, otherwise
				// authorize with result_sina_auth.
				if (profile.isSinaAuth()) {
					Intent intentSina = new Intent(this,
							CommonSendActivity.class);
					String dataSina = String
							.format("lorvenia://CommonSend?send_type=%s&activity_type=%s",
									"sina", TAG);
					intentSina.setData(Uri.parse(dataSina));
					String[] extra = { "", String.valueOf(place.getId()) };
					intentSina.putExtra("extra", extra);
					startActivityForResult(intentSina,
							R.integer.result_sina_share);
				} else {
					CommonUtil.authForShare(this, "sina",
							R.integer.result_sina_auth);
				}
				MobclickAgent.onEvent(this, TAG
						+ "_share_weibo");
				break;
			case 4:
				MobclickAgent.onEvent(this, TAG + "_share_sms");
				try {
					// Opens the system SMS composer prefilled by getSmsContent. A toast replaces
					// it when no app handles the mms-sms type, and the event is logged before the
					// attempt.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", getSmsContent());
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);// 调用系统短信发送界面
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "没有发送短信的组件", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Every case depends on data set while the response was rendered: a listener set on the view,
	 * and for several rows a payload stored in the view's tag.
	 */
	@Override
	public void onClick(View view) {
		if (place != null) {
			switch (view.getId()) {
			case R.id.place_detail_tel_row:
				// Only the first entry of a semicolon-separated phone list is dialled, so
				// "021-111;021-222" dials "021-111". An empty first entry skips dialling, but the
				// event is still logged.
				String tel = place.getPhone().split(";")[0];
				if (!TextUtils.isEmpty(tel)) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + tel));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "没有拨打电话的设备", Toast.LENGTH_LONG)
								.show();
					}
				}
				MobclickAgent.onEvent(this, TAG + "_phone");
				break;
			case R.id.place_detail_route_row:
				Intent intent = new Intent(this, MapViewRouteActivity.class);
				// Route coordinates are passed as integers in millionths of a degree, so a
				// latitude of 31.5 becomes 31500000.
				intent.putExtra("end_lat",
						(int) (place.getPlace_geo_lat() * 1E06));
				intent.putExtra("end_lng",
						(int) (place.getPlace_geo_lng() * 1E06));
				intent.putExtra("end_name", place.getPlace_name());
				startActivity(intent);
				break;
			case R.id.place_detail_recdish_row:
				intent = new Intent(this, PlaceRecDishActivity.class);
				// The place id for the dish list comes from the row's tag, not from `place`.
				intent.setData(Uri.parse(String.format(
						"lorvenia://PlaceRecDish?place_id=%s", view.getTag())));
				intent.putExtra("place_name", place.getPlace_name());
				intent.putExtra("food_list_type", place.getFood_list_type());
				startActivityForResult(intent, R.integer.result_go_index);
				break;
			case R.id.place_detail_others_row:
				intent = new Intent(this, PlaceDetailOtherActivity.class);
				intent.putExtra("place_name", place.getPlace_name());
				intent.putExtra("place_tags", place.getTags());
				intent.putExtra("place_bus", place.getBus());
				startActivityForResult(intent, R.integer.result_go_index);
				break;

			// This layout only gets a listener when both coordinates are positive (see
			// refreshPlaceMap), so the full map never opens for a place without a position.
			case R.id.place_detail_address_layout:
				MobclickAgent.onEvent(getApplicationContext(), TAG
						+ "_ditu");
				intent = new Intent(this, MapViewDetailActicity.class);
				intent.putExtra("lat",	(int) (place.getPlace_geo_lat() * 1E06));
				intent.putExtra("lng",	(int) (place.getPlace_geo_lng() * 1E06));
				startActivity(intent);
				break;
			case R.id.place_detail_bottom_sharefriends:
				// A login is required before sharing. The login here is started without a request
				// code, so the share dialog is not reopened automatically afterwards.
				if(!ProfileConstant.getInstance(this).isLogin()) {
					CommonUtil.startLoginActivity(this);
				} else {
					String[] choices = {
							getString(R.string.weixin_session_share),
							getString(R.string.weixin_timeline_share),
							getString(R.string.setting_bind_qq),
							getString(R.string.setting_bind_weibo),
							getString(R.string.sms_msg_share)};
					openShareDialog.showDialog(choices);
					MobclickAgent.onEvent(this, TAG + "_share_friends");
				}
				break;
			case R.id.place_detail_bottom_fav:
				favPlace();
				MobclickAgent.onEvent(this, TAG + "_fav");
				break;
			case R.id.place_detail_bottom_photo:
				// Besides showing the camera dialog, this stamps the shared upload picture with
				// this place's id and name so the next upload is tied to it.
				if(mUploadDialog == null) {
					mUploadDialog = new CameraShareDialog(this);
				}
				mUploadDialog.showDialog();
				UploadPicture pic = UploadConstant.getInstance().getUploadPicture();
				pic.setPlace_id(place.getId());
				pic.setPlace_name(place.getPlace_name());
				break;
			case R.id.place_detail_bottom_correct:
				if (placeCorrectDialog == null) {
					placeCorrectDialog = new PlaceCorrectDialog(this,
							place.getId());
				}
				placeCorrectDialog.showDialog();
				MobclickAgent.onEvent(this, TAG + "_correct");
				break;
			// The avatar and the user name both carry the commenter's user id in their tag, so
			// both open the same profile.
			case R.id.place_detail_comment_userimg:
			case R.id.place_detail_comment_username:
				intent = new Intent(this, ProfileInfoActivity.class);
				intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s", view.getTag())));
				startActivityForResult(intent, R.integer.result_go_index);
				break;

			case R.id.place_detail_comment_midlayout:
			case R.id.place_detail_comment_foodimg:
				// Caches the comment's food object under its tweet id before opening the detail
				// screen, which is addressed by that same tweet id in its URI.
				Comment comment = (Comment)view.getTag();
				ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
				cache.putFoodCacheByTweetId(comment.getTinyFood(),comment.getTweet_id());
				intent = new Intent(this,FoodDetailActivity.class);
				intent.setData(Uri.parse(String.format("lorvenia://PictureDetail?tweet_id=%s", comment.getTweet_id())));
				startActivityForResult(intent, R.integer.result_go_index);
				break;
			case R.id.place_detail_view_allcomments:
				intent = new Intent(this,PlaceAllCommentsActivity.class);
				intent.setData(Uri.parse(String.format("lorvenia://PlaceAllComments?place_id=%s", place.getId())));
				intent.putExtra("place_name", place.getPlace_name());
				startActivityForResult(intent, R.integer.result_go_index);
				break;
			case R.id.sound_comment_layout:
				// The tag holds the voice comment URL. The single player instance gets the clicked
				// view as well as the URL.
				String soundUrl = String.valueOf(view.getTag());
				if(soundPlayAsync == null) {
					soundPlayAsync = new MSXSoundPlayAsync(this);
				}
				soundPlayAsync.play(soundUrl, view);
				MobclickAgent.onEvent(
						getApplicationContext(),
						TAG + "_play_sound");
				break;
			}
		}
	}

	/**
	 * A missing URI or an empty place_id closes the screen at once. Otherwise the header, map and
	 * share dialog are set up before refresh, because refresh's callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_detail);
		Uri uri = getIntent().getData();
		
		if (uri != null) {
			String placeIdStr = uri.getQueryParameter("place_id");
			if (TextUtils.isEmpty(placeIdStr)) {
				cancelAvtivity();
			}else {
				long placeId = Long.valueOf(placeIdStr);
				place = new Place();
				place.setId(placeId);
				HeaderBar header = new HeaderBar(this);
				header.setCommonLeft();
				header.setBackHomeRight();
				header.setTitle(getString(R.string.place_detail_title), true);
				mainLayout = (LinearLayout) findViewById(R.id.place_detail_main_layout);
				
				mMapView = (MapView) findViewById(R.id.place_detail_staticmap);
				// The map is a display-only preview with no zoom controls, taps or double-tap
				// zoom. Taps are handled by the surrounding address layout instead.
				mMapView.setBuiltInZoomControls(false);
				mMapView.setClickable(false);
				mMapView.setDoubleClickZooming(false);
				mMapController = mMapView.getController();
				// Zoom is fixed here; setStaticMap later only moves the center.
				mMapController.setZoom(15);
				
				openShareDialog = new ShareToFriendsDialog(this,this);
				Bundle discountBundle = getIntent().getBundleExtra(INTENT_DISCOUNT_BUNDLE);
				if(discountBundle!=null){
					UIUtil.showMSXDialog(this, R.id.discount_dialog, discountBundle);
				}
				refresh();
			}
 		}else {
			cancelAvtivity();
		}
	}

	/**
	 * Both volume keys change the music stream, showing the system volume bar, and report the key
	 * as handled. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isdown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			isdown = super.onKeyDown(keyCode, event);
			break;
		}
		return isdown;
	}

	
	/**
	 * Drops the map references so setStaticMap's null check skips any later drawing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(soundPlayAsync != null){
			soundPlayAsync.destory();
		}
		mMapView = null;
		mMapController = null;
	}

	/**
	 * Only RESULT_OK results are handled, and each one resumes the action that was waiting for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case R.integer.result_qq_auth:
			case R.integer.result_sina_auth:
				// After QQ or Weibo authorization succeeds, re-clicking the share button reopens
				// the choice dialog so the user can pick again.
				View shareBtn = findViewById(R.id.place_detail_bottom_sharefriends); 
				if(shareBtn != null){
					shareBtn.performClick();
				}
				break;
			// favPlace starts login with this code; on success the favourite click is replayed, so
			// it toggles and sends again now that the user is logged in.
			case R.integer.result_like_place:
				if(favView!=null) {
					favView.performClick();
				}
				break;
			case R.integer.result_take_photo:
				// The camera result carries no URI, so the one saved by the upload dialog is used.
				if (mUploadDialog != null) {
					Intent processIntent = new Intent(this,ProcessImageActivity.class);
					processIntent.setAction(Intent.ACTION_VIEW);
					processIntent.setData(mUploadDialog.getMCurrentPhotoUri());
					processIntent.putExtra("type", ProcessImageActivity.FOOD_TYPE);
					startActivity(processIntent);
				}
				break;
			case R.integer.result_pick_photo:
				// A gallery pick returns its URI in the result intent. Both photo paths open the
				// image editor in food mode.
				Intent intent = new Intent(this, ProcessImageActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(data.getData());
				intent.putExtra("type", ProcessImageActivity.FOOD_TYPE);
				startActivity(intent);
				break;
			}
		}
	}
	
	
	/**
	 * Only the loading dialog is built here; the discount dialog and any other id are left to the
	 * base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog d = null;
		switch (id) {
		case R.id.index_loading_dialog:
			d = UIUtil.showCommonLoadingDialog(this, "");
			break;
		case R.id.discount_dialog:
			d = super.onCreateDialog(R.id.discount_dialog, bundle);
			break;
		default:
			d = super.onCreateDialog(id, bundle);
			break;
		}
		return d;
	}
	
	
	/**
	 * Shows the loading dialog and sends the detail request. onMSXFinish dismisses the dialog
	 * again.
	 */
	private void refresh() {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				// Replaces the id-only place with the full record. The bottom bar is wired before
				// the sections are filled, and each section reads this new object.
				place = new Gson().fromJson(result.toString(), Place.class);
				initPlaceBottom();
				mainLayout.setVisibility(View.VISIBLE);
				refreshPlaceBaseInfo();
				refreshPlaceMap();
				refreshMoreInfo();
				// Comments sit in the "comment" array of the same result object and are mapped
				// into Comment objects.
				JSONArray comments = result.optJSONArray("comment");
				List<Comment> commentList = JSONUtil.jsonarrayToList(comments, Comment.class);
				refreshFoodComments(commentList);
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(PlaceDetailActivity.this,
						R.id.index_loading_dialog);
			}

		};
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		HTTPREQ.PLACE_DETAIL_INFO.execute(getPlaceBaseReq(), null, handler);

	}

	/**
	 * Each field hides its view when it has nothing to show. A star drawable id of 0 or less hides
	 * the rating, and an empty open time hides that line.
	 */
	private void refreshPlaceBaseInfo() {
		TextView placeName = (TextView) findViewById(R.id.place_detail_name);
		TextView perprice = (TextView) findViewById(R.id.place_detail_perprice);
		TextView openTime = (TextView) findViewById(R.id.place_detail_opentime);
		TextView favCount = (TextView) findViewById(R.id.place_detail_favcount);
		TextView eyeCount = (TextView) findViewById(R.id.place_detail_uvcount);
		ImageView ratingbar = (ImageView) findViewById(R.id.place_detail_ratingbar);

		int ratingBar_id = CommonUtil.getPlaceStarDrawId(place.getStar(), this);
		if (ratingBar_id > 0) {
			ratingbar.setImageResource(ratingBar_id);
		}else {
			ratingbar.setVisibility(View.GONE);
		}
		placeName.setText(place.getPlace_name());
		perprice.setText(place.getPerPrice());
		if (TextUtils.isEmpty(place.getOpen_time())) {
			openTime.setVisibility(View.GONE);
		} else {
			openTime.setText(String.format("营业时间: %s", place.getOpen_time()));
		}
		// The view count gets a 20dp left margin only when the favourite count is shown beside it.
		// With 0 favourites and 12 views, only "浏览12次" appears, with no margin.
		if (place.getFavorites_total() > 0) {
			favCount.setText(String.format("被%s人收藏", place.getFavorites_total()));
			((LinearLayout.LayoutParams) eyeCount.getLayoutParams()).leftMargin = DimensionUtil
					.dipTopx(20, this);
		} else {
			favCount.setVisibility(View.GONE);
		}
		if (place.getView_total() > 0) {
			eyeCount.setText(String.format("浏览%s次", place.getView_total()));
		} else {
			eyeCount.setVisibility(View.GONE);
		}

	}
	
	/**
	 * An empty address hides its text view. The map is drawn only when both coordinates are above
	 * 0, so any value of 0 or less counts as having no position.
	 */
	private void refreshPlaceMap() {
		TextView placeAddress = (TextView) findViewById(R.id.place_detail_address);

		if(!TextUtils.isEmpty(place.getAddress())){
			placeAddress.setText(place.getAddress());
		}else {
			placeAddress.setVisibility(View.GONE);
		}
		float lat = place.getPlace_geo_lat();
		float lng = place.getPlace_geo_lng();
		LinearLayout placeMap = (LinearLayout) findViewById(R.id.place_detail_address_layout);
		
		if (lat > 0 && lng > 0) {
			placeMap.setClickable(true);
			placeMap.setOnClickListener(this);
			setStaticMap(lat,lng);
		}else {
			// Without a position, the first child of the address layout is removed, and the layout
			// gets no click listener.
			placeMap.removeViews(0, 1);
		}
		
	}
	
	/**
	 * Builds the info table rows for this place and passes this activity as their click handler.
	 */
	private void refreshMoreInfo() {
		TableLayout layout = (TableLayout) findViewById(R.id.place_detail_info_tablelayout);
		PlaceDetailHowTableRow howTableRow = new PlaceDetailHowTableRow(this,
				layout, place);
		howTableRow.setEvent(this);
		howTableRow.create();
	}
	
	/**
	 * An empty list hides the comment title and adds no rows.
	 */
	private void refreshFoodComments(List<Comment> commentList) {
		TextView commentTitleT = (TextView) findViewById(R.id.place_detail_comment_title);

		if (commentList.size() == 0) {
			commentTitleT.setVisibility(View.GONE);
		} else {
			if (place.getPlace_comment_count() > 0) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				String baseTitle = getString(R.string.place_detail_food_comments);
				String commentCountStr = String.valueOf(place.getPlace_comment_count());
				ssb.append(String.format("%s(%s)", baseTitle,commentCountStr));
				// The count starts one character after the base title, which skips the "(". With a
				// 4-character title and 23 comments, "xxxx(23)" is colored red at indices 5 to 7.
				int start = baseTitle.length()+1;
				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start+commentCountStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentTitleT.setText(ssb);
			} else {
				commentTitleT.setText(R.string.place_detail_food_comments);
			}
			
			for (int i = 0; i < commentList.size(); i++) {
				LinearLayout commentView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.place_detail_comment_item, null);
				Comment comment = commentList.get(i);
				ImageView userImg = (ImageView) commentView
						.findViewById(R.id.place_detail_comment_userimg);
				// Without a user image, the default avatar is used. Otherwise the image is loaded
				// in the comment-avatar size at the view's layout width.
				if (TextUtils.isEmpty(comment.getUser_image())) {
					userImg.setImageResource(R.drawable.default_avatar);
				}else {
					String userImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_AVATAR
						.getSpecialSize(comment.getUser_image());
					mImageLoader.load(userImgUrl, userImg, userImg
							.getLayoutParams().width);
				}
				userImg.setTag(comment.getUser_id());
				userImg.setOnClickListener(this);

				TextView usernameT = (TextView) commentView
						.findViewById(R.id.place_detail_comment_username);
				usernameT.setText(comment.getUser_name());
				// Draws the commenter's level title image to the right of the user name.
				mImageLoader.loadTextDraw(
						UIUtil.getLevelTitleUrl(comment.getLevel_id()), usernameT,
						TEXT_DRAW_DIRECT.RIGHT);
				usernameT.setTag(comment.getUser_id());
				usernameT.setOnClickListener(this);

				TextView foodnameT = (TextView) commentView
						.findViewById(R.id.place_detail_comment_foodname);
				foodnameT.setText(comment.getFood_name());
				
				ImageView starImg = (ImageView)commentView.findViewById(R.id.place_detail_comment_star);
				int ratingBar_id = CommonUtil.getPlaceStarDrawId(comment.getStar(), this);
				starImg.setImageResource(ratingBar_id);
				
				LinearLayout midLayout = (LinearLayout) commentView
						.findViewById(R.id.place_detail_comment_midlayout);
				// The whole Comment object is stored as the tag so the click handler can reach its
				// tweet id and food object.
				midLayout.setTag(comment);
				midLayout.setClickable(true);
				midLayout.setOnClickListener(this);

				TextView commentT = (TextView) commentView
						.findViewById(R.id.place_detail_comment_desc);
				// A voice comment replaces the text view with the sound layout. That layout shows
				// the duration followed by a double-quote sign, so 12 is shown as 12", and stores
				// the sound URL as its tag.
				if (!TextUtils.isEmpty(comment.getSound_comment_url())) {
					midLayout.removeView(commentT);
					FrameLayout soundLayout = (FrameLayout) commentView
							.findViewById(R.id.sound_comment_layout);
					soundLayout.setVisibility(View.VISIBLE);
					TextView playSoundView = (TextView) soundLayout
							.findViewById(R.id.sound_comment_view);
					playSoundView.setText(String.format("%s\"", comment.getSound_comment_time()));
					soundLayout.setTag(comment.getSound_comment_url());
					soundLayout.setClickable(true);
					soundLayout.setOnClickListener(this);
				} else {
					commentT.setText(comment.getComment());
				}
				
				ImageView foodImg = (ImageView) commentView
						.findViewById(R.id.place_detail_comment_foodimg);
				String foodImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_FOODIMG
						.getSpecialSize(comment.getPicture_url());
				mImageLoader.load(foodImgUrl, foodImg, foodImg
						.getLayoutParams().width);
				
				foodImg.setTag(comment);
				foodImg.setOnClickListener(this);
				
				// Each comment is appended in list order. Except after the last comment, a
				// 2dp-high divider with 5dp margins above and below follows it.
				mainLayout.addView(commentView);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i == commentList.size() - 1) {
					// After the last comment, a "view all" footer with a 10dp top margin is added
					// only when fewer comments were returned than the place's total count.
					if(commentList.size() < place.getPlace_comment_count()) {
						layoutParams.topMargin = DimensionUtil.dipTopx(10, this);
						View bottomView = getLayoutInflater().inflate(R.layout.place_detail_comments_bottom, null);
						bottomView.findViewById(R.id.place_detail_view_allcomments).setOnClickListener(this);
						mainLayout.addView(bottomView, layoutParams);
					}
				}else {
					layoutParams.bottomMargin = DimensionUtil.dipTopx(5, this);
					layoutParams.topMargin = DimensionUtil.dipTopx(5, this);
					layoutParams.height = DimensionUtil.dipTopx(2, this);
					ImageView diver = new ImageView(this);
					diver.setScaleType(ImageView.ScaleType.FIT_XY);
					diver.setImageResource(R.drawable.rec_dish_border);
					
					mainLayout.addView(diver, layoutParams);
				}
			}
		}

	}
	
	/**
	 * Attaches the bottom-bar listeners only after the full place is known. The favourite box
	 * starts checked when the favour state is above 0.
	 */
	private void initPlaceBottom() {
		findViewById(R.id.place_detail_bottom_sharefriends)
				.setOnClickListener(this);
		findViewById(R.id.place_detail_bottom_correct).setOnClickListener(this);
		
		favView = (CheckedTextView)findViewById(R.id.place_detail_bottom_fav);
		favView.setOnClickListener(this);
		favView.setChecked(place.getPlace_favor_state()>0);
		findViewById(R.id.place_detail_bottom_photo).setOnClickListener(this);
	}
	

	/**
	 * Flips the box at once and blocks further clicks until a reply arrives. Success re-enables it
	 * and shows the like dialog for the new state. A failure shows the server's msg and flips the
	 * box back, and an error flips it back silently.
	 */
	private void favPlace() {
		favView.toggle();
		favView.setClickable(false);
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				favView.setClickable(true);
				UIUtil.showLikeDialog(PlaceDetailActivity.this,favView.isChecked());
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				String msg = response.optString("msg");
				Toast.makeText(PlaceDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				favView.toggle();
				favView.setClickable(true);
			}

			@Override
			protected void onMSXError() {
				favView.toggle();
				favView.setClickable(true);
			}

		};
		if (ProfileConstant.getInstance(this).isLogin()) {
			// The state sent is the box's state after the flip, so a box that is now checked sends
			// 1.
			HTTPREQ.PLACE_DETAIL_LIKE.execute("", getFavParam(favView.isChecked()),
					handler);
		}else {
			// When not logged in, the flip is undone immediately. Login starts with
			// result_like_place, and onActivityResult replays this click.
			favView.toggle();
			favView.setClickable(true);
			CommonUtil.startLoginActivity(this,R.integer.result_like_place);
		}
	}

	/**
	 * Request parameters are the session id, the place id, and the state as "1" for favourite or
	 * "0" for not.
	 */
	private RequestParams getFavParam(boolean checked) {
		RequestParams param = new RequestParams();
		param.put("session_id",
				ProfileConstant.getInstance(this).getSessionid());
		param.put("place_id", String.valueOf(place.getId()));
		param.put("state", String.valueOf(checked ? 1 : 0));

		return param;
	}

	/**
	 * Builds the query part of the detail request; place id 42 with session "abc" gives
	 * "place_id=42&session_id=abc".
	 */
	private String getPlaceBaseReq() {
		StringBuffer sb = new StringBuffer();
		sb.append("place_id=" + place.getId());
		sb.append("&session_id="
				+ ProfileConstant.getInstance(this).getSessionid());

		return sb.toString();
	}

	/**
	 * Skips drawing once onDestroy has cleared the map fields or the window is gone, since the
	 * response can arrive late. Otherwise it centers the map on the place in millionths of a
	 * degree and adds a marker overlay.
	 */
	private void setStaticMap(float lat,float lng) {
		if(mMapView != null && mMapController != null && getWindow()!=null){
			mGeoPoint = new GeoPoint((int) (lat * 1E06),
					(int) (lng * 1E06));
			mMapController.setCenter(mGeoPoint);
			MySimpleOverlay simpleOverlay = new MySimpleOverlay(mGeoPoint,this);
			mMapView.getOverlays().add(simpleOverlay);
		}
			
	}
	
	/**
	 * The place name is always included, while address and phone are added only when not empty,
	 * separated by spaces, as in "店名:A 地址:B".
	 */
	private String getSmsContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("店名:" + place.getPlace_name());
		if(!TextUtils.isEmpty(place.getAddress())) {
			sb.append(" 地址:" + place.getAddress());
		}
		if(!TextUtils.isEmpty(place.getPhone())) {
			sb.append(" 电话:" + place.getPhone());
		}
		return sb.toString();
	}

}
