package com.lorvenia;

import static com.lorvenia.HomeTest.flowViews;
import static com.lorvenia.HomeTest.home;
import static com.lorvenia.HomeTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.http.ShuoTaoRestClient;
import com.lorvenia.widget.view.SlidingAnimationLayout;
import com.welvotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The side menu of the home screen and the sections its rows switch to. */
public class SideMenuTest extends AppTestCase {

	private static final int[] LOGGED_OUT = { R.id.index_nav_default, R.id.index_nav_login_register,
			R.id.index_nav_switchcity, R.id.index_nav_setting, R.id.index_nav_feedback };

	private static int[] rowIds(Activity a) {
		ViewGroup table = (ViewGroup) a.findViewById(R.id.index_nav_tablelayout);
		int[] ids = new int[table.getChildCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = table.getChildAt(i).getId();
		}
		return ids;
	}

	private static String text(Activity a, int id) {
		TextView view = (TextView) a.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	private static String rowText(Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.index_tablerow_middle_textview)).getText().toString();
	}

	private static boolean feedbackOpened() {
		return ShadowLog.getLogsForTag("UMFeedbackService").stream().anyMatch(l -> l.msg.equals("feedback opened"));
	}

	private static int items(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	private static ProfileConstant profile() {
		return ProfileConstant.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Logs in and waits for the session's CONFIG, as the login screen runs it. */
	private static IndexActivity homeAs(String name, String passwd) {
		logIn(name, passwd);
		waitUntil(() -> profile().getLastMsgfeedCount() > 0);
		return home(6);
	}

	@Test
	public void loggedOutMenuRowsAndLoginRow() {
		profile().setManualCity(3, "北京");
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity home = HomeTest.loaded(controller.get(), 6);
		assertArrayEquals(LOGGED_OUT, rowIds(home));
		assertEquals(home.getString(R.string.index_nav_switchcity) + "(北京)", rowText(home, R.id.index_nav_switchcity));

		home.findViewById(R.id.index_nav_switchcity).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SwitchCityActivity.class.getName(), pick.getComponent().getClassName());
		profile().setManualCity(1, "上海"); // as the city list does on a tap
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
		waitUntil(() -> flowViews(home, R.id.waterfall_lastfood_container).length == 8);
		assertEquals(home.getString(R.string.index_nav_switchcity) + "(上海)", rowText(home, R.id.index_nav_switchcity));
		home.findViewById(R.id.index_nav_setting).performClick();
		assertEquals(ProfileSettingActivity.class.getName(), started(home));
		home.findViewById(R.id.index_nav_feedback).performClick();
		assertTrue(feedbackOpened());

		home.findViewById(R.id.index_nav_login_register).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
		logIn("北京老饕", "beijing");
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		controller.pause().resume();
		waitUntil(() -> rowIds(home).length == 11);
		assertEquals("北京老饕", rowText(home, R.id.index_nav_profile));
	}

	@Test
	public void expiredSessionGetsLoggedOutMenu() {
		profile().setLogin(true);
		profile().setSessionid("expired");
		IndexActivity home = home(6);
		assertArrayEquals(LOGGED_OUT, rowIds(home));
		assertFalse(profile().isLogin());
		assertEquals("", profile().getSessionid());
	}

	@Test
	public void loggedInMenuShowsUserAndSwitchesContent() {
		IndexActivity home = homeAs("美食家小王", "123456");
		assertArrayEquals(new int[] { R.id.index_nav_default, R.id.index_nav_profile, R.id.index_nav_msgbox,
				R.id.index_nav_food_print, R.id.index_nav_favfood, R.id.index_nav_favplace, R.id.index_nav_friends_feed,
				R.id.index_nav_switchcity, R.id.index_nav_setting, R.id.index_nav_feedback, R.id.index_nav_exit },
				rowIds(home));
		assertEquals("美食家小王", rowText(home, R.id.index_nav_profile));

		home.findViewById(R.id.index_nav_profile).performClick();
		waitUntil(() -> "美食家小王".equals(text(home, R.id.profile_info_username)));
		assertEquals("美食家小王", text(home, R.id.index_title_center_text));
		home.findViewById(R.id.index_nav_food_print).performClick();
		waitUntil(() -> "美食家小王".equals(text(home, R.id.footprint_username)));
		home.findViewById(R.id.index_nav_default).performClick();
		waitUntil(() -> flowViews(home, R.id.waterfall_lastfood_container).length == 6);
	}

	@Test
	public void messagesShowBadgeAndPage() {
		IndexActivity home = homeAs("美食家小王", "123456");
		TextView badge = (TextView) home.findViewById(R.id.index_nav_msgbox).findViewById(R.id.index_tablerow_right_textview);
		assertEquals("11", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		home.findViewById(R.id.index_nav_msgbox).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		waitUntil(() -> home.findViewById(R.id.index_profile_message_listview) != null);
		ListView list = (ListView) home.findViewById(R.id.index_profile_message_listview);
		waitUntil(() -> items(list) == 10);
		list.setSelection(9);
		waitUntil(() -> items(list) == 11);
	}

	@Test
	public void likedFoodOpensPicture() {
		IndexActivity home = homeAs("美食家小王", "123456");
		home.findViewById(R.id.index_nav_favfood).performClick();
		waitUntil(() -> home.findViewById(R.id.fav_food_listview) != null);
		ListView list = (ListView) home.findViewById(R.id.fav_food_listview);
		// eight liked pictures, two to a row
		waitUntil(() -> items(list) == 4 && list.getChildCount() > 0);
		// the latest liked is tweet 9, liked an hour and a half ago
		list.getChildAt(0).findViewById(R.id.my_want_item_left).performClick();
		assertEquals(FoodDetailActivity.class.getName() + " lorvenia://PictureDetail?tweet_id=9", started(home));
	}

	@Test
	public void likedPlacesOpenPlace() {
		IndexActivity home = homeAs("美食家小王", "123456");
		home.findViewById(R.id.index_nav_favplace).performClick();
		waitUntil(() -> home.findViewById(R.id.index_favplace_listview) != null);
		ListView list = (ListView) home.findViewById(R.id.index_favplace_listview);
		waitUntil(() -> items(list) == 2 && list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(PlaceDetailActivity.class.getName() + " lorvenia://PlaceDetail?place_id=5", started(home));
	}

	@Test
	public void friendsFeedShowsFollowedUsersPictures() {
		IndexActivity home = homeAs("美食家小王", "123456");
		home.findViewById(R.id.index_nav_friends_feed).performClick();
		// 美食家小王 follows 吃货阿丽 and 北京老饕, who have ten pictures
		waitUntil(() -> flowViews(home, R.id.waterfall_friends_feed_container).length == 10);
		flowViews(home, R.id.waterfall_friends_feed_container)[0].performClick();
		assertEquals(FoodDetailActivity.class.getName() + " lorvenia://PictureDetail?tweet_id=5", started(home));
	}

	@Test
	public void logOutTakesNewSessionAndRebuildsMenu() {
		IndexActivity home = homeAs("美食家小王", "123456");
		String session = profile().getSessionid();
		// no answer: the logout dialog goes, the user stays logged in and the home section comes back
		String server = ShuoTaoRestClient.BASE_URL;
		ShuoTaoRestClient.BASE_URL = "http://127.0.0.1:1";
		home.findViewById(R.id.index_nav_exit).performClick();
		Dialog logout = ShadowDialog.getLatestDialog();
		waitUntil(() -> !logout.isShowing());
		ShuoTaoRestClient.BASE_URL = server;
		assertTrue(profile().isLogin());
		waitUntil(() -> flowViews(home, R.id.waterfall_lastfood_container).length == 6);
		home.findViewById(R.id.index_nav_exit).performClick();
		waitUntil(() -> rowIds(home).length == LOGGED_OUT.length);
		assertArrayEquals(LOGGED_OUT, rowIds(home));
		assertFalse(profile().isLogin());
		assertFalse(profile().getSessionid().isEmpty());
		assertNotEquals(session, profile().getSessionid());
	}

	@Test
	public void exitDialogAndDoubleBack() {
		IndexActivity home = home(6);
		shadowOf(home).clickMenuItem(R.id.index_exit);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.must_leave_out), shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(SideMenuTest::feedbackOpened);

		SlidingAnimationLayout door = (SlidingAnimationLayout) home.findViewById(R.id.index_sliding_animation_layout);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(door::isOpening);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
