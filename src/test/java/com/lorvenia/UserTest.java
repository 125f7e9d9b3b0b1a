package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.lorvenia.activity.FollowFansActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.ProfileFoodPrintActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.widget.GridFlowView;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.http.ShuoTaoRestClient;
import com.tencent.tauth.TAuthView;
import com.welvotro.R;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserTest extends AppTestCase {

	private ProfileConstant profile() {
		return ProfileConstant.getInstance(RuntimeEnvironment.getApplication());
	}

	private LoginAndRegisterActivity loginScreen() {
		return Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void done(Activity a, int id) {
		((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void logInStoresSessionAndReturnsOk() {
		LoginAndRegisterActivity login = loginScreen();
		type(login, R.id.login_username_edit, "美食家小王");
		type(login, R.id.login_password_edit, "123456");
		done(login, R.id.login_password_edit);
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(profile().isLogin());
		// the stored session is the logged-in one: CONFIG now reports the bound Sina account
		waitUntil(() -> profile().thirdPartyStatus[0] == 1);
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		LoginAndRegisterActivity login = loginScreen();
		done(login, R.id.login_password_edit);
		assertEquals("账户不能为空～", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_edit, "美食家小王");
		done(login, R.id.login_password_edit);
		assertEquals("密码不能为空～", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_edit, "wrong");
		done(login, R.id.login_password_edit);
		waitUntil(UserTest::noDialog);
		assertFalse(login.isFinishing());
		assertFalse(profile().isLogin());
	}

	private static boolean noDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && !d.isShowing();
	}

	/** Fills the register tab and confirms; returns the screen. */
	private LoginAndRegisterActivity register(String name) {
		LoginAndRegisterActivity reg = loginScreen();
		reg.findViewById(R.id.filter_register).performClick();
		type(reg, R.id.register_email_edit, "new@example.com");
		type(reg, R.id.register_nickname_edit, name);
		type(reg, R.id.register_password_edit, "pw");
		done(reg, R.id.register_password_edit);
		waitUntil(() -> reg.isFinishing() || noDialog());
		return reg;
	}

	@Test
	public void registerLogsInAndTakenNameIsRefused() {
		LoginAndRegisterActivity empty = loginScreen();
		empty.findViewById(R.id.filter_register).performClick();
		done(empty, R.id.register_password_edit);
		assertEquals("email不能为空～", ShadowToast.getTextOfLatestToast());
		assertFalse(register("美食家小王").isFinishing());
		LoginAndRegisterActivity reg = register("新来的");
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(profile().isLogin());
		// the new account logs in with its password
		logIn("新来的", "pw");
	}

	@Test
	public void sinaLoginMakesAccountAndSharesApp() {
		LoginAndRegisterActivity login = loginScreen();
		login.findViewById(R.id.login_by_sina).performClick();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(profile().isLogin());
		assertTrue(profile().isSinaAuth());
		// CONFIG and SHARE_APP follow
		waitUntil(() -> profile().isShareWeibo() && profile().getLastVersionCode() == 20);
	}

	@Test
	public void qqLoginGoesThroughTheAuthScreensBroadcast() throws Exception {
		List<String> posted = new CopyOnWriteArrayList<>();
		AsyncHttpClient client = ReflectionHelpers.getStaticField(ShuoTaoRestClient.class, "client");
		((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((request, context) -> {
			if (request instanceof HttpEntityEnclosingRequest) {
				posted.add(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()));
			}
		});
		LoginAndRegisterActivity login = loginScreen();
		login.findViewById(R.id.login_by_qq).performClick();
		Intent auth = shadowOf(login).getNextStartedActivity();
		Robolectric.buildActivity(TAuthView.class, auth).setup();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(profile().isQQAuth());
		waitUntil(() -> profile().isShareWeibo() && profile().getLastVersionCode() == 20);
		// the token's lifetime, 7776000 s, reaches the server as an expiry 90 days ahead in ms
		Matcher expiry = Pattern.compile("expire_time=(\\d+)").matcher(String.join("&", posted));
		assertTrue(expiry.find());
		assertEquals(90 * 86400000L, Long.parseLong(expiry.group(1)) - System.currentTimeMillis(), 3600000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getData();
	}

	@Test
	public void profileShowsUserAndOpensItsScreens() {
		logIn("美食家小王", "123456");
		ProfileInfoActivity p = open(ProfileInfoActivity.class, "lorvenia://ProfileInfo?uid=3").get();
		waitUntil(() -> "北京老饕".equals(text(p, R.id.profile_info_username)));
		assertEquals("北京老饕", text(p, R.id.header_center_text));
		// the level is drawn right of the name
		assertNotNull(((TextView) p.findViewById(R.id.profile_info_username)).getCompoundDrawables()[2]);
		assertEquals("5", text(p, R.id.profile_info_foodprint_count));
		assertEquals("2", text(p, R.id.profile_info_follow_count));
		assertEquals("1", text(p, R.id.profile_info_fans_count));
		ImageView avatar = p.findViewById(R.id.profile_info_userimg);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		TableLayout recent = p.findViewById(R.id.profile_info_foodprint_list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < recent.getChildCount(); i++) {
			if (recent.getChildAt(i).getTag() != null) {
				rows.add(recent.getChildAt(i));
			}
		}
		assertEquals(3, rows.size());
		rows.get(0).performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=5", next(p));
		p.findViewById(R.id.profile_info_status_foodprint).performClick();
		Intent wall = shadowOf(p).getNextStartedActivity();
		assertEquals(3, ((UserBase) wall.getSerializableExtra("user")).getUser_id());
		p.findViewById(R.id.profile_info_status_follow).performClick();
		assertEquals("FollowFansActivity lorvenia://FollowFans?type=following&uid=3", next(p));
		p.findViewById(R.id.profile_info_status_fans).performClick();
		assertEquals("FollowFansActivity lorvenia://FollowFans?type=fans&uid=3", next(p));
	}

	private ProfileInfoActivity profileOf(long uid, String name) {
		ProfileInfoActivity p = open(ProfileInfoActivity.class, "lorvenia://ProfileInfo?uid=" + uid).get();
		waitUntil(() -> name.equals(text(p, R.id.profile_info_username)));
		return p;
	}

	@Test
	public void followAndUnfollowFromProfile() {
		logIn("美食家小王", "123456");
		profileOf(0, "美食家小王");
		ProfileInfoActivity p = profileOf(4, "西湖食客");
		CheckedTextView button = p.findViewById(R.id.profile_info_follow);
		assertFalse(button.isChecked());
		button.performClick();
		waitUntil(button::isChecked);
		assertEquals("已关注", button.getText().toString());
		assertEquals(3, IndexMainContent.currentUserbase.getUser_follow_count());
		ProfileInfoActivity again = profileOf(4, "西湖食客");
		assertEquals("2", text(again, R.id.profile_info_fans_count));
		CheckedTextView button2 = again.findViewById(R.id.profile_info_follow);
		assertTrue(button2.isChecked());
		button2.performClick();
		waitUntil(() -> !button2.isChecked());
		assertEquals("关注", button2.getText().toString());
		assertEquals(2, IndexMainContent.currentUserbase.getUser_follow_count());
		assertEquals("1", text(profileOf(4, "西湖食客"), R.id.profile_info_fans_count));
		// a follow the server refuses, here for an expired session, leaves the button and the count
		profile().setSessionid("expired");
		button2.performClick();
		settle();
		assertFalse(button2.isChecked());
		assertEquals(2, IndexMainContent.currentUserbase.getUser_follow_count());
	}

	@Test
	public void refusedProfileClosesAndLoggedOutFollowOpensLogin() {
		// my own profile while logged out, and a user the server does not know
		ProfileInfoActivity mine = open(ProfileInfoActivity.class, "lorvenia://ProfileInfo?uid=0").get();
		ProfileInfoActivity unknown = open(ProfileInfoActivity.class, "lorvenia://ProfileInfo?uid=99").get();
		waitUntil(() -> mine.isFinishing() && unknown.isFinishing());
		ProfileInfoActivity p = profileOf(4, "西湖食客");
		p.findViewById(R.id.profile_info_follow).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertFalse(((CheckedTextView) p.findViewById(R.id.profile_info_follow)).isChecked());
	}

	private FollowFansActivity list(String type, long uid) {
		FollowFansActivity a = open(FollowFansActivity.class, String.format(FollowFansActivity.INTENT_URI, type, uid)).get();
		waitUntil(() -> a.findViewById(R.id.following_fans_common_nores) == null
				|| ((ListView) a.findViewById(R.id.following_fans_listview)).getAdapter().getCount() > 0);
		return a;
	}

	private static View row(FollowFansActivity a, int position) {
		ListView lv = a.findViewById(R.id.following_fans_listview);
		shadowOf(lv).populateItems();
		return lv.getChildAt(position);
	}

	@Test
	public void followingAndFansListsOpenProfilesAndFollowFromRows() {
		logIn("西湖食客", "hz2024");
		FollowFansActivity following = list("following", 1);
		ListView lv = following.findViewById(R.id.following_fans_listview);
		assertEquals(2, lv.getAdapter().getCount());
		View first = row(following, 0);
		assertEquals("吃货阿丽", ((TextView) first.findViewById(R.id.following_fans_item_username)).getText().toString());
		lv.performItemClick(first, 0, 0);
		assertEquals("ProfileInfoActivity lorvenia://ProfileInfo?uid=2", next(following));
		// a fan of mine, whom I follow from the row
		FollowFansActivity fans = list("fans", 4);
		assertEquals(1, ((ListView) fans.findViewById(R.id.following_fans_listview)).getAdapter().getCount());
		CheckedTextView follow = row(fans, 0).findViewById(R.id.following_fans_item_follow);
		assertFalse(follow.isChecked());
		follow.performClick();
		waitUntil(() -> ((CheckedTextView) row(fans, 0).findViewById(R.id.following_fans_item_follow)).isChecked());
		// my following list now holds that fan
		assertEquals(1, ((ListView) list("following", 4).findViewById(R.id.following_fans_listview)).getAdapter().getCount());
	}

	@Test
	public void emptyListShowsItsStub() {
		FollowFansActivity a = list("following", 4);
		waitUntil(() -> a.findViewById(R.id.following_fans_common_nores) == null);
		assertEquals(View.GONE, a.findViewById(R.id.following_fans_listview).getVisibility());
	}

	/** The wall's photo tiles, column by column. */
	private static List<GridFlowView> tiles(Activity wall) {
		List<GridFlowView> tiles = new ArrayList<>();
		ViewGroup columns = wall.findViewById(R.id.footprint_container);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				View tile = ((ViewGroup) column.getChildAt(i)).getChildCount() > 0 ? ((ViewGroup) column.getChildAt(i)).getChildAt(0) : null;
				if (tile instanceof GridFlowView) {
					tiles.add((GridFlowView) tile);
				}
			}
		}
		return tiles;
	}

	/** Logs in and opens the food-print wall from the home screen's footprint button. */
	private ProfileFoodPrintActivity myWall() {
		logIn("美食家小王", "123456");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitUntil(() -> IndexMainContent.currentUserbase != null && home.findViewById(R.id.index_bottom_foot_print) != null);
		home.findViewById(R.id.index_bottom_foot_print).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ProfileFoodPrintActivity wall = Robolectric.buildActivity(ProfileFoodPrintActivity.class, intent).setup().get();
		waitUntil(() -> tiles(wall).size() == 5);
		return wall;
	}

	@Test
	public void foodPrintWallShowsDaysPagesToEndAndOpensPhoto() {
		ProfileFoodPrintActivity wall = myWall();
		assertEquals("美食家小王", text(wall, R.id.header_center_text));
		int counted = 0;
		ViewGroup columns = wall.findViewById(R.id.footprint_container);
		assertEquals(3, columns.getChildCount());
		for (int c = 0; c < 3; c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				TextView count = column.getChildAt(i).findViewById(R.id.footprint_item_foodcount);
				if (count != null) {
					counted += Integer.parseInt(count.getText().toString().replace("道美食", ""));
				}
			}
		}
		assertEquals(5, counted);
		// scrolling to the end asks for the days before the last one shown: none are left
		wall.findViewById(R.id.footprint_scroll).scrollTo(0, 100000);
		waitUntil(() -> "没有更多了".equals(text(wall, R.id.waterfall_suggest_tips)));
		GridFlowView photo = tiles(wall).get(0);
		photo.performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=" + photo.getGridFlowTag().getGridPic().getTweet_id(),
				next(wall));
	}

	@Test
	public void deleteOwnPhotoAfterConfirmingButNotOthers() {
		ProfileFoodPrintActivity wall = myWall();
		ViewGroup tile = (ViewGroup) tiles(wall).get(0).getParent();
		View delete = tile.getChildAt(1);
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(5, tiles(wall).size());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, tile.getChildCount());
		assertEquals("4", text(profileOf(0, "美食家小王"), R.id.profile_info_foodprint_count));
		// another user's wall has no delete buttons
		ProfileInfoActivity p = profileOf(3, "北京老饕");
		p.findViewById(R.id.profile_info_status_foodprint).performClick();
		ProfileFoodPrintActivity other = Robolectric.buildActivity(ProfileFoodPrintActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		waitUntil(() -> tiles(other).size() == 5);
		for (GridFlowView t : tiles(other)) {
			assertEquals(1, ((ViewGroup) t.getParent()).getChildCount());
		}
	}

	@Test
	public void fansListLoadsTheNextPageAtItsEnd() {
		for (int i = 0; i < 10; i++) {
			assertTrue(register("粉丝" + i).isFinishing());
			CheckedTextView follow = profileOf(4, "西湖食客").findViewById(R.id.profile_info_follow);
			follow.performClick();
			waitUntil(follow::isChecked);
		}
		FollowFansActivity fans = list("fans", 4);
		ListView lv = fans.findViewById(R.id.following_fans_listview);
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		// scrolling to the last row asks for page 2
		lv.setSelection(9);
		shadowOf(lv).populateItems();
		waitUntil(() -> lv.getFooterViewsCount() == 0);
		assertEquals(11, lv.getAdapter().getCount());
	}
}
