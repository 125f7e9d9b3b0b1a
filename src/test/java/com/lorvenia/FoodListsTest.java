package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.HotFoodActivity;
import com.lorvenia.activity.HotTopicActivity;
import com.lorvenia.activity.MagzineListActivity;
import com.lorvenia.activity.UserTopActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.widget.FlowView;
import com.welvotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FoodListsTest extends AppTestCase {

	/** The pictures a waterfall shows, column by column. */
	private static List<FlowView> pictures(Activity a, int containerId) {
		List<FlowView> found = new ArrayList<>();
		ViewGroup container = a.findViewById(containerId);
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				found.add((FlowView) ((ViewGroup) column.getChildAt(i)).getChildAt(0));
			}
		}
		return found;
	}

	private static Intent foodListIntent(String type, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lorvenia://FoodList?type=" + type));
		intent.putExtra("title", title);
		return intent;
	}

	private static FoodListActivity start(Intent intent) {
		return Robolectric.buildActivity(FoodListActivity.class, intent).setup().get();
	}

	/** The next activity a screen started: its class and data. */
	private static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + next.getDataString();
	}

	/** Drags the list to its end once the laid-out pictures reach past the screen. */
	private static void scrollToEnd(ScrollView scroll) {
		waitUntil(() -> scroll.getChildAt(0).getHeight() > scroll.getScrollY() + scroll.getHeight());
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void weekHotListShowsWaterfallAndOpensPicture() {
		FoodListActivity list = start(foodListIntent("week_hot", "本周最佳"));
		waitUntil(() -> pictures(list, R.id.waterfall_hotfood_container).size() == 4);
		assertEquals("本周最佳", text(list, R.id.header_center_text));
		// most liked first: 北京's 烤鸭 has three likes
		FlowView first = pictures(list, R.id.waterfall_hotfood_container).get(0);
		assertEquals("烤鸭  168元\n皮脆肉嫩", ((TextView) ((View) first.getParent()).findViewById(R.id.waterfall_pic_desc)).getText().toString());
		first.performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=5", next(list));
	}

	@Test
	public void nearbyListWaitsForFixThenPagesToTheEnd() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		Context app = RuntimeEnvironment.getApplication();
		// left before the first fix: coming back asks again
		ActivityController<FoodListActivity> nearby = Robolectric.buildActivity(FoodListActivity.class, foodListIntent("nearby", null)).setup();
		FoodListActivity list = nearby.get();
		shadowOf(Looper.getMainLooper()).idle();
		nearby.pause();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		nearby.resume();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> pictures(list, R.id.waterfall_nearbyfood_container).size() == 10);
		assertEquals(31.23f, ProfileConstant.getInstance(app).getLat(), 0.001f);
		// nearest first: 老弄堂本帮馆 lies some 500 m from the fix
		View nearest = (View) pictures(list, R.id.waterfall_nearbyfood_container).get(0).getParent();
		assertTrue(((TextView) nearest.findViewById(R.id.waterfall_nearby_distance)).getText().toString().matches("距离\\d+米"));
		ScrollView scroll = list.findViewById(R.id.waterfall_nearbyfood_scroll);
		TextView tip = list.findViewById(R.id.waterfall_suggest_tips);
		scrollToEnd(scroll);
		waitUntil(() -> pictures(list, R.id.waterfall_nearbyfood_container).size() == 20);
		scrollToEnd(scroll);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("没有更多了", tip.getText().toString());
		assertEquals(20, pictures(list, R.id.waterfall_nearbyfood_container).size());
	}

	@Test
	public void searchShowsCityFoodsByNameOrNoResultTip() {
		ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).setManualCity(1, "上海");
		Intent intent = foodListIntent("search", "鱼");
		intent.putExtra("search_key", "鱼");
		FoodListActivity found = start(intent);
		waitUntil(() -> pictures(found, R.id.waterfall_search_food_container).size() == 3);
		pictures(found, R.id.waterfall_search_food_container).get(0).performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=2", next(found));

		intent.putExtra("search_key", "烤鸭");
		FoodListActivity none = start(intent);
		TextView tip = none.findViewById(R.id.waterfall_suggest_tips);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", tip.getText().toString());
	}

	@Test
	public void foodListClosesWithoutTypeOrMagazine() {
		assertTrue(start(foodListIntent("week_magzine", "杂志")).isFinishing());
		assertTrue(start(foodListIntent("other", "x")).isFinishing());
		assertTrue(Robolectric.buildActivity(FoodListActivity.class).setup().get().isFinishing());
	}

	@Test
	public void magazineListOpensIssueAsFoodList() {
		ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).setManualCity(1, "上海");
		MagzineListActivity magazines = Robolectric.buildActivity(MagzineListActivity.class).setup().get();
		ListView lv = magazines.findViewById(R.id.magzine_list_listview);
		waitUntil(() -> lv.getChildCount() == 1);
		// one page only: no "next page" row follows the issue
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("本周上海必吃", ((TextView) row.findViewById(R.id.magzine_list_item_title)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent issue = shadowOf(magazines).getNextStartedActivity();
		assertEquals("lorvenia://FoodList?type=week_magzine", issue.getDataString());

		FoodListActivity list = start(issue);
		waitUntil(() -> pictures(list, R.id.waterfall_week_magzine_container).size() == 6);
		assertEquals("本周上海必吃", text(list, R.id.header_center_text));
		pictures(list, R.id.waterfall_week_magzine_container).get(0).performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=1", next(list));
	}

	@Test
	public void magazineListShowsNoResultForCityWithout() {
		MagzineListActivity magazines = Robolectric.buildActivity(MagzineListActivity.class).setup().get();
		waitUntil(() -> magazines.findViewById(R.id.index_piclist_common_nores) == null);
		assertEquals(0, ((ListView) magazines.findViewById(R.id.magzine_list_listview)).getCount());
	}

	@Test
	public void hotFoodShowsThreeStripsWithMoreAndPictures() {
		HotFoodActivity hot = Robolectric.buildActivity(HotFoodActivity.class).setup().get();
		int[] strips = { R.id.hot_food_week_best_layout, R.id.hot_food_month_best_layout, R.id.hot_food_like_most_layout };
		String[] types = { "week_hot", "all_hot", "like_most" };
		int[] counts = { 4, 6, 6 };
		ViewGroup week = hot.findViewById(strips[0]);
		waitUntil(() -> ((ViewGroup) week.findViewById(R.id.hot_food_item_hlistview)).getChildCount() == 4);
		for (int i = 0; i < 3; i++) {
			ViewGroup strip = hot.findViewById(strips[i]);
			assertEquals(counts[i], ((ViewGroup) strip.findViewById(R.id.hot_food_item_hlistview)).getChildCount());
			TextView more = strip.findViewById(R.id.hot_food_item_more);
			assertEquals(((TextView) strip.findViewById(R.id.hot_food_item_title)).getText(), more.getTag());
			more.performClick();
			Intent list = shadowOf(hot).getNextStartedActivity();
			assertEquals("lorvenia://FoodList?type=" + types[i], list.getDataString());
			assertEquals(more.getTag(), list.getStringExtra("title"));
		}
		// the all-time list the last "more" opened shows its own waterfall
		FoodListActivity likeMost = start(foodListIntent("like_most", "最多人想吃"));
		waitUntil(() -> pictures(likeMost, R.id.waterfall_like_most_container).size() == 6);

		((ViewGroup) week.findViewById(R.id.hot_food_item_hlistview)).getChildAt(0).performClick();
		assertEquals("FoodDetailActivity lorvenia://PictureDetail?tweet_id=5", next(hot));
	}

	@Test
	public void rankingsHubTilesOpenTheirLists() {
		HotTopicActivity hub = Robolectric.buildActivity(HotTopicActivity.class).setup().get();
		TableLayout table = hub.findViewById(R.id.hot_topic_tablelayout);
		waitUntil(() -> table.getChildCount() == 3);
		String[] opens = { "FoodListActivity lorvenia://FoodList?type=all_hot",
				"FoodListActivity lorvenia://FoodList?type=week_hot",
				"PlaceListActivity lorvenia://PlaceList?type=all_top_view",
				"PlaceListActivity lorvenia://PlaceList?type=week_top_view",
				"UserTopActivity null" };
		String[] titles = { "最受欢迎美食", "本周热门美食", "人气餐厅", "本周热门餐厅", "美食达人" };
		for (int i = 0; i < 5; i++) {
			View tile = ((TableRow) table.getChildAt(i / 2)).getChildAt(i % 2);
			assertEquals(titles[i], ((TextView) tile.findViewById(R.id.hot_topic_item_desc)).getText().toString());
			tile.findViewById(R.id.hot_topic_item_img).performClick();
			Intent intent = shadowOf(hub).peekNextStartedActivity();
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals(opens[i], next(hub));
		}
	}

	@Test
	public void userRankingShowsMyRankAndTopListsAndOpensProfile() {
		logIn("北京老饕", "beijing");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserTopActivity.class).putExtra("title", "美食达人");
		UserTopActivity top = Robolectric.buildActivity(UserTopActivity.class, intent).setup().get();
		View main = top.findViewById(R.id.user_top_main_layout);
		waitUntil(() -> main.getVisibility() == View.VISIBLE);
		assertEquals("美食达人", text(top, R.id.header_center_text));
		assertEquals("北京 排行", text(top, R.id.user_top_local_title));
		TableLayout me = top.findViewById(R.id.user_top_me_layout);
		assertEquals("全国排名\n4", ((TextView) me.findViewById(R.id.user_top_item_rank)).getText().toString());
		assertEquals("北京老饕", ((TextView) me.findViewById(R.id.user_top_item_username)).getText().toString());
		// rows and the lines between them
		TableLayout local = top.findViewById(R.id.user_top_local_layout);
		assertEquals(3, local.getChildCount());
		TableLayout all = top.findViewById(R.id.user_top_all_layout);
		assertEquals(7, all.getChildCount());
		assertEquals("4", ((TextView) all.getChildAt(6).findViewById(R.id.user_top_item_rank)).getText().toString());
		all.getChildAt(0).performClick();
		assertEquals("ProfileInfoActivity lorvenia://ProfileInfo?uid=1", next(top));
	}

	@Test
	public void userRankingLoggedOutHidesMyRank() {
		UserTopActivity top = Robolectric.buildActivity(UserTopActivity.class).setup().get();
		View main = top.findViewById(R.id.user_top_main_layout);
		waitUntil(() -> main.getVisibility() == View.VISIBLE);
		assertNull(top.findViewById(R.id.user_top_me_layout));
		assertNull(top.findViewById(R.id.user_top_me_title));
	}

	@Test
	public void rankingScreensCloseWhenServerFails() {
		server.stop(0);
		List<Activity> screens = new ArrayList<>();
		screens.add(Robolectric.buildActivity(HotTopicActivity.class).setup().get());
		screens.add(Robolectric.buildActivity(UserTopActivity.class).setup().get());
		screens.add(Robolectric.buildActivity(MagzineListActivity.class).setup().get());
		for (Activity screen : screens) {
			waitUntil(screen::isFinishing);
		}
		assertEquals("网络请求发生异常", ShadowToast.getTextOfLatestToast());
	}
}
