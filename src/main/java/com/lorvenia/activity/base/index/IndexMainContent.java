/*
 * Swaps the sections of the index screen inside a sliding-door layout and routes taps on their
 * items to detail screens. Each switch method first tears down the current section through
 * destory. It then closes the sidebar, sets the header title and posts a delayed message to the
 * shared handler. processHandleMsg later inflates that section's layout, installs it as the door's
 * content and creates the section object that fills it. The static currentUserbase holds the
 * signed-in user, which the profile and footprint switches read for their titles. Only the home
 * section object survives destory; every other section is released and built anew on the next
 * visit.
 */
package com.lorvenia.activity.base.index;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.WATER_FALL;
import com.lorvenia.pojo.FriendFeedPic;
import com.lorvenia.pojo.IndexPicture;
import com.lorvenia.pojo.NearByPlace;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.pojo.WaterFallPicInterface;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.FlowView;
import com.lorvenia.widget.view.SlidingAnimationLayout;
import com.welvotro.R;
import com.umeng.fb.UMFeedbackService;

public class IndexMainContent implements FlowView.WaterFallItemOnClickListener {

	private static final String TAG = IndexMainContent.class.getSimpleName();

	/**
	 * Delay, in milliseconds, between a switch call and processHandleMsg building the new section;
	 * every switch method uses the same value.
	 */
	private static final long delayMillis = 550;

	/**
	 * Set by IndexNavMenu when the profile request returns a user id above zero. switchProfile and
	 * switchFoodPrint dereference it, so they must only run after it is set.
	 */
	public static UserBase currentUserbase;

	private Handler handler;

	private BaseActivity mActivity;
	private SlidingAnimationLayout mSlidingDoor;

	private IndexHome mIndexHome;
	private IndexFavFood mIndexFavFood;
	private IndexFavPlace mIndexFavPlace;
	private IndexProfile mIndexProfile;
	private IndexProfileMessage mIndexProfileMessage;
	private IndexWaterfall mIndexWaterfall;
	private IndexFoodPrint mIndexFoodPrint;

	private IndexHeaderBar header;

	private AdapterView.OnItemClickListener placeListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (!view.getTag().equals("nextPage")) {
				Intent intent = new Intent(mActivity, PlaceDetailActivity.class);
				NearByPlace place = (NearByPlace) parent.getAdapter().getItem(
						position);
				String data = String.format("lorvenia://PlaceDetail?place_id=%s",
						place.getPlace_id());
				intent.setData(Uri.parse(data));
				mActivity.startActivityForResult(intent,
						R.integer.result_go_index);
			}
		}
	};


	/**
	 * Builds the section named by msg.what, which matches the codes the switch methods post. Each
	 * section case opens the loading dialog first. It then replaces the door's content before
	 * constructing the section object, so a section such as IndexProfile can look up its views
	 * through the activity. IndexProfile closes the dialog once it has filled itself.
	 */
	public void processHandleMsg(final Message msg) {
		switch (msg.what) {
			case R.integer.index_main_switch_home : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				LinearLayout homeView = (LinearLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.index_piclist_home, null);
				FrameLayout pine = (FrameLayout) homeView
						.findViewById(R.id.waterfall_food_list_layout);
				// The home layout carries the shared waterfall views, found by tag. They get the
				// home-specific ids here, before anything looks them up by id.
				initWaterfall(pine, R.id.waterfall_lastfood_scroll,
						R.id.waterfall_lastfood_container);
				// The bottom bar is overlaid before the view is installed, so it appears together
				// with the waterfall.
				refreshUploadView(pine);
				refreshMainView(homeView);
				// The home section is created only once. On later visits it is asked to show its
				// page again, because destory keeps this reference.
				if (mIndexHome == null) {
					mIndexHome = new IndexHome(mActivity, this, handler);
				} else {
					mIndexHome.showHomePage();
				}
				break;
			}
			case R.integer.index_main_switch_favplace : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout favPlaceView = (FrameLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.index_piclist_favplace, null);
				refreshMainView(favPlaceView);
				// Taps on favourite-place rows open place details through placeListItemClick.
				mIndexFavPlace = new IndexFavPlace(mActivity,
						placeListItemClick);
				break;
			}
			case R.integer.index_main_switch_profile : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout favProfileView = (FrameLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.index_piclist_profile, null);
				refreshMainView(favProfileView);
				mIndexProfile = new IndexProfile(mActivity, currentUserbase);
				break;
			}
			case R.integer.index_main_switch_profilemsg : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout profileMsgView = (FrameLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.index_profile_message, null);
				refreshMainView(profileMsgView);
				mIndexProfileMessage = new IndexProfileMessage(mActivity);
				break;
			}
			case R.integer.index_main_switch_favfood : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout profileMsgView = (FrameLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.index_piclist_favfood, null);
				refreshMainView(profileMsgView);
				mIndexFavFood = new IndexFavFood(mActivity);
				break;
			}
			case R.integer.index_main_switch_feed : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout feedView = (FrameLayout) mActivity
						.getLayoutInflater()
						.inflate(
								R.layout.index_piclist_common_waterfall_layout,
								null);
				// Uses the common waterfall layout, retagged with the friends-feed scroll and
				// container ids.
				initWaterfall(feedView, R.id.waterfall_friends_feed_scroll,
						R.id.waterfall_friends_feed_container);
				refreshUploadView(feedView);
				refreshMainView(feedView);
				// Passing this makes onWaterFallItemClick handle taps on feed pictures.
				mIndexWaterfall = new IndexWaterfall(mActivity, WATER_FALL.FRIENDS_FEED, this);
				break;
			}
			// The bar messages act whenever the home section exists, whichever section is showing,
			// because destory never nulls mIndexHome. They are also not among the messages destory
			// removes.
			case R.integer.indexhome_showbar : {
				if (mIndexHome != null) {
					mIndexHome.showBar();
				}
				break;
			}
			case R.integer.indexhome_hidebar : {
				if (mIndexHome != null) {
					mIndexHome.hideBar();
				}
				break;
			}
			case R.integer.index_main_switch_food_print : {
				UIUtil.showMSXDialog(mActivity, R.id.index_loading_dialog);
				FrameLayout foodPrintView = (FrameLayout) mActivity
						.getLayoutInflater().inflate(
								R.layout.user_footprint_main, null);
				refreshMainView(foodPrintView);
				mIndexFoodPrint = new IndexFoodPrint(mActivity);
				break;
			}
		}
	}

	public void refreshProfileCount() {
		if (mIndexProfile != null) {
			mIndexProfile.refreshCount();
		}
	}

	/**
	 * Makes the new view fill the whole sliding door. The LinearLayout params take the fill-parent
	 * constants from FrameLayout, which share the same value.
	 */
	private void refreshMainView(View view) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mSlidingDoor.refreshContentView(view, param);
	}

	/**
	 * Overlays the bottom action bar on the given frame, pinned to the bottom edge across the full
	 * width. The four buttons and the bar itself send their clicks to the activity, which must
	 * therefore be an IndexActivity or the cast fails.
	 */
	private void refreshUploadView(FrameLayout pine) {
		LinearLayout uploadLayout = (LinearLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.index_piclist_home_bottom, null);
		uploadLayout.findViewById(R.id.index_bottom_hot_topic)
				.setOnClickListener((IndexActivity) mActivity);
		uploadLayout.findViewById(R.id.index_bottom_magzine_list)
				.setOnClickListener((IndexActivity) mActivity);
		uploadLayout.findViewById(R.id.index_bottom_foot_print)
				.setOnClickListener((IndexActivity) mActivity);
		uploadLayout.findViewById(R.id.index_bottom_my_index)
				.setOnClickListener((IndexActivity) mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		pine.addView(uploadLayout, params);
		uploadLayout.setOnClickListener((IndexActivity) mActivity);
	}

	/**
	 * Gives the views tagged "scroll" and "container" the ids of one specific section, so a single
	 * layout can serve several waterfalls. Both tags must exist in the layout, or setId is called
	 * on null.
	 */
	private void initWaterfall(ViewGroup pine, int sid, int cid) {
		View scroll = pine.findViewWithTag("scroll");
		scroll.setId(sid);
		View container = pine.findViewWithTag("container");
		container.setId(cid);
	}

	/**
	 * Only stores the collaborators; nothing is shown until a switch method runs.
	 */
	public IndexMainContent(BaseActivity activity,
							SlidingAnimationLayout mSlidingDoor, IndexHeaderBar header,
							Handler handler) {
		this.handler = handler;
		this.mActivity = activity;
		this.mSlidingDoor = mSlidingDoor;
		this.header = header;
	}

	/**
	 * Opens login with result_login_to_index as the request code and leaves the current section in
	 * place.
	 */
	public void switchLogin() {
		CommonUtil.startLoginActivity(mActivity,
				R.integer.result_login_to_index);
	}

	/**
	 * The title is the special city name followed directly by the last-food label, with no
	 * separator.
	 */
	public void switchHome() {
		destory();
		mSlidingDoor.closeSidebar();
		String title = ProfileConstant.getInstance(mActivity)
				.getSpecialCityName()
				+ mActivity.getString(R.string.index_nav_lastfood);
		header.setTitle(title, true);
		// destory() has removed any earlier pending switch, so only the last of two quick
		// switches builds its section.
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_home),
				delayMillis);
	}

	public void switchFavPlace() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(R.string.index_nav_favplace, true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_favplace),
				delayMillis);
	}

	/**
	 * The title is the user's name, so currentUserbase must already be set.
	 */
	public void switchProfile() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(currentUserbase.getName(), true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_profile),
				delayMillis);
	}

	public void switchFoodPrint() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(currentUserbase.getName(), true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_food_print),
				delayMillis);
	}

	public void switchProfileMessage() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(R.string.profile_msgfeed_title, true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_profilemsg),
				delayMillis);
	}

	public void switchFavFood() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(R.string.my_want_title, true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_favfood),
				delayMillis);
	}

	public void switchFriendsFeed() {
		destory();
		mSlidingDoor.closeSidebar();
		header.setTitle(R.string.index_nav_friends_feed, true);
		handler.sendMessageDelayed(
				handler.obtainMessage(R.integer.index_main_switch_feed),
				delayMillis);
	}

	/**
	 * Opens the city picker for a result under result_switch_city_to_index, sliding it up while
	 * the current screen fades out.
	 */
	public void swichCity() {
		Intent intent = new Intent(mActivity, SwitchCityActivity.class);
		mActivity.startActivityForResult(intent,
				R.integer.result_switch_city_to_index);
		CommonUtil.switchActivityByAnim(mActivity, R.anim.push_up_in,
				R.anim.fade_out);
	}

	/**
	 * Starts settings without a request code, so no result comes back here.
	 */
	public void switchProfileSetting() {
		Intent intent = new Intent(mActivity, ProfileSettingActivity.class);
		mActivity.startActivity(intent);
		CommonUtil.switchActivityByAnim(mActivity, R.anim.push_up_in,
				R.anim.fade_out);
	}

	public void switchFeedBack() {
		UMFeedbackService.openUmengFeedbackSDK(mActivity);
	}

	public void switchShareApp() {

	}

	public void switchMoreTools() {

	}

	/**
	 * Hides the title, drops any switch still pending, releases every section and strips the
	 * sliding door back to its header. mIndexHome is released but kept for reuse.
	 */
	public void destory() {
		header.hideTitle();
		for (int what : new int[] { R.integer.index_main_switch_home, R.integer.index_main_switch_favplace,
				R.integer.index_main_switch_profile, R.integer.index_main_switch_profilemsg,
				R.integer.index_main_switch_favfood, R.integer.index_main_switch_feed,
				R.integer.index_main_switch_food_print }) {
			handler.removeMessages(what);
		}
		// Keeping mIndexHome lets the home case call showHomePage instead of building a new
		// IndexHome.
		if (mIndexHome != null) {
			mIndexHome.destory();
		}
		if (mIndexFavFood != null) {
			mIndexFavFood.destory();
			mIndexFavFood = null;
		}
		if (mIndexFavPlace != null) {
			mIndexFavPlace.destory();
			mIndexFavPlace = null;
		}
		if (mIndexProfile != null) {
			mIndexProfile.destory();
			mIndexProfile = null;
		}
		if (mIndexProfileMessage != null) {
			mIndexProfileMessage.destory();
			mIndexProfileMessage = null;
		}
		if (mIndexWaterfall != null) {
			mIndexWaterfall.destory();
			mIndexWaterfall = null;
		}
		if (mIndexFoodPrint != null) {
			mIndexFoodPrint.destory();
			mIndexFoodPrint = null;
		}
		// Everything the sections added is cleared, leaving only the header, before the next
		// section inflates its own view.
		mSlidingDoor.removeAllViewButHeader();
	}

	@Override
	public void onWaterFallItemClick(Object pic) {
		Intent intent = new Intent(mActivity, FoodDetailActivity.class);

		ObjectCacheConstant cache = ObjectCacheConstant.getInstance();

		long tweetId = 0;
		if (pic instanceof FriendFeedPic) {
			tweetId = ((FriendFeedPic) pic).getId();
		} else {
			tweetId = ((IndexPicture) pic).getTweet_id();
		}
		cache.putFoodCacheByTweetId(((WaterFallPicInterface) pic).getTinyFood(), tweetId);

		String data = String.format("lorvenia://PictureDetail?tweet_id=%s",
				tweetId);
		intent.setData(Uri.parse(data));
		mActivity.startActivityForResult(intent, R.integer.result_go_index);
	}

}
