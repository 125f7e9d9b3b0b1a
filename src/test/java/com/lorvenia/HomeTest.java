package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.HotFoodActivity;
import com.lorvenia.activity.HotTopicActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.MagzineListActivity;
import com.lorvenia.activity.PlaceListActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.ProfileFoodPrintActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.SimpleSearchActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.widget.FlowView;
import com.lorvenia.widget.view.LazyScrollView;
import com.lorvenia.widget.view.SlidingAnimationLayout;
import com.welvotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home screen: the waterfall feed, the ribbons, the bottom bar and the header. */
public class HomeTest extends AppTestCase {

	/** Opens the home screen in 北京 and waits for its waterfall to hold the given number of pictures. */
	static IndexActivity home(int pictures) {
		ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).setManualCity(3, "北京");
		return loaded(Robolectric.buildActivity(IndexActivity.class).setup().get(), pictures);
	}

	static IndexActivity loaded(IndexActivity home, int pictures) {
		waitUntil(() -> flowViews(home, R.id.waterfall_lastfood_container).length == pictures
				&& ((ViewGroup) home.findViewById(R.id.index_nav_tablelayout)).getChildCount() > 0);
		return home;
	}

	/** The pictures of a waterfall, column by column. */
	static FlowView[] flowViews(Activity a, int containerId) {
		ViewGroup container = (ViewGroup) a.findViewById(containerId);
		java.util.List<FlowView> views = new java.util.ArrayList<>();
		for (int c = 0; container != null && c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				views.add((FlowView) column.getChildAt(i).findViewWithTag("FlowView"));
			}
		}
		return views.toArray(new FlowView[0]);
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName()
				+ (next.getData() == null ? "" : " " + next.getData());
	}

	@Test
	public void homeFeedPagesAndOpensPictureAndUser() {
		IndexActivity home = home(6);
		// the newest picture in 北京 is first in the left column: tweet 5 by 北京老饕 (user 3)
		FlowView first = flowViews(home, R.id.waterfall_lastfood_container)[0];
		first.performClick();
		assertEquals(FoodDetailActivity.class.getName() + " lorvenia://PictureDetail?tweet_id=5", started(home));
		((View) first.getParent()).findViewById(R.id.index_waterfallitem_userimg).performClick();
		assertEquals(ProfileInfoActivity.class.getName() + " lorvenia://ProfileInfo?uid=3", started(home));

		// scrolling to the bottom asks for page 2, which is past the end of the six
		LazyScrollView scroll = (LazyScrollView) home.findViewById(R.id.waterfall_lastfood_scroll);
		scroll.scrollTo(0, 100000);
		TextView tip = (TextView) home.findViewById(R.id.waterfall_suggest_tips);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.common_no_more_res), tip.getText().toString());
		assertEquals(6, flowViews(home, R.id.waterfall_lastfood_container).length);
	}

	@Test
	public void failedPageShowsRequestError() {
		IndexActivity home = home(6);
		server.stop(0);
		((LazyScrollView) home.findViewById(R.id.waterfall_lastfood_scroll)).scrollTo(0, 100000);
		waitUntil(() -> "网络请求发生异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ribbonsOpenNearbyFoodNearbyPlacesAndHotFood() {
		IndexActivity home = home(6);
		home.findViewById(R.id.index_home_ribbons_textview1).performClick();
		assertEquals(FoodListActivity.class.getName() + " lorvenia://FoodList?type=nearby", started(home));
		home.findViewById(R.id.index_home_ribbons_textview2).performClick();
		assertEquals(PlaceListActivity.class.getName() + " lorvenia://PlaceList?type=nearby", started(home));
		home.findViewById(R.id.index_home_ribbons_textview3).performClick();
		assertEquals(HotFoodActivity.class.getName(), started(home));
	}

	@Test
	public void bottomBarAndHeaderLoggedOut() {
		IndexActivity home = home(6);
		home.findViewById(R.id.index_bottom_hot_topic).performClick();
		assertEquals(HotTopicActivity.class.getName(), started(home));
		home.findViewById(R.id.index_bottom_magzine_list).performClick();
		assertEquals(MagzineListActivity.class.getName(), started(home));
		home.findViewById(R.id.index_bottom_foot_print).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), started(home));
		home.findViewById(R.id.index_bottom_my_index).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(), started(home));
		home.findViewById(R.id.header_right_btn).performClick();
		assertEquals(SimpleSearchActivity.class.getName(), started(home));

		SlidingAnimationLayout door = (SlidingAnimationLayout) home.findViewById(R.id.index_sliding_animation_layout);
		home.findViewById(R.id.index_title_left_imgbtn).performClick();
		waitUntil(door::isOpening);
		home.findViewById(R.id.index_title_left_imgbtn).performClick();
		waitUntil(() -> !door.isOpening());
	}

	@Test
	public void bottomBarLoggedInOpensOwnFootprintAndPage() {
		logIn("北京老饕", "beijing");
		IndexActivity home = home(6);
		home.findViewById(R.id.index_bottom_foot_print).performClick();
		Intent footprint = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileFoodPrintActivity.class.getName(), footprint.getComponent().getClassName());
		assertEquals("北京老饕", ((UserBase) footprint.getSerializableExtra("user")).getName());
		home.findViewById(R.id.index_bottom_my_index).performClick();
		assertEquals(ProfileInfoActivity.class.getName() + " lorvenia://ProfileInfo?uid=3", started(home));
		// the newest picture is 北京老饕's own: tapping his own avatar opens nothing
		((View) flowViews(home, R.id.waterfall_lastfood_container)[0].getParent())
				.findViewById(R.id.index_waterfallitem_userimg).performClick();
		assertNull(started(home));
	}

	@Test
	public void cameraSharesAPickedPhoto() {
		IndexActivity home = home(6);
		home.findViewById(R.id.index_upload_camera).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("分享美食", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent process = shadowOf(home).getNextStartedActivity();
		assertEquals(ProcessImageActivity.class.getName(), process.getComponent().getClassName());
		assertEquals(photo, process.getData());
		assertEquals(1, process.getIntExtra("type", 0));
	}

	/** Starts the app as a user does, with the given version installed, and opens home from the welcome screen. */
	private IndexActivity launchHome(int appVersion) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = appVersion;
		ReflectionHelpers.setStaticField(ProfileConstant.class, "instance", null);
		ProfileConstant profile = ProfileConstant.getInstance(app);
		profile.setManualCity(3, "北京");
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		waitUntil(() -> welcome.isFinishing() && !profile.getSessionid().isEmpty());
		return loaded(Robolectric.buildActivity(IndexActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get(), 6);
	}

	private static AlertDialog updateDialog(IndexActivity home) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getOwnerActivity() == home && d instanceof AlertDialog
					&& home.getString(R.string.new_version_update).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void updateNoticeOnlyWhenServerVersionIsNewer() {
		// the server's android_version is 20
		assertNull(updateDialog(launchHome(20)));
		IndexActivity home = launchHome(19);
		updateDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ProfileSettingActivity.class.getName() + " lorvenia://ProfileSetting?action=update_apk", started(home));
	}
}
