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
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.AdvancedSearchActivity;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.HotTopicActivity;
import com.lorvenia.activity.PlaceAllCommentsActivity;
import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.PlaceDetailOtherActivity;
import com.lorvenia.activity.PlaceListActivity;
import com.lorvenia.activity.PlaceRecDishActivity;
import com.lorvenia.activity.SimpleSearchActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.AdvanceSearch;
import com.welvotro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the list's rows' views with this id, in list order. */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), id, out);
		}
		return out;
	}

	private static void texts(View v, int id, List<String> out) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Scrolls to the list's end until its paging row is gone. */
	private static void pageToEnd(ListView list) {
		waitUntil(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getFooterViewsCount() == 0;
		});
	}

	private static Intent next(Activity a, Class<?> cls) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen that an intent the app started names, as Android would: its extras parcelled. */
	private static <T extends Activity> T follow(Intent intent, Class<T> cls) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	private PlaceRecDishActivity recDish(String placeId, int type) {
		Intent intent = new Intent(app, PlaceRecDishActivity.class);
		intent.setData(Uri.parse("lorvenia://PlaceRecDish?place_id=" + placeId));
		intent.putExtra("place_name", "老弄堂本帮馆");
		intent.putExtra("food_list_type", type);
		return follow(intent, PlaceRecDishActivity.class);
	}

	private PlaceAllCommentsActivity allComments(String placeId) {
		Intent intent = new Intent(app, PlaceAllCommentsActivity.class);
		intent.setData(Uri.parse("lorvenia://PlaceAllComments?place_id=" + placeId));
		intent.putExtra("place_name", "老弄堂本帮馆");
		return follow(intent, PlaceAllCommentsActivity.class);
	}

	/** A logged-in user shares n photos of new dishes at the place, through the app's upload call. */
	private void shareDishes(long placeId, int n) throws Exception {
		logIn("美食家小王", "123456");
		File photo = new File(app.getCacheDir(), "dish.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		int[] done = { 0 };
		for (int i = 0; i < n; i++) {
			RequestParams params = new RequestParams();
			params.put("session_id", ProfileConstant.getInstance(app).getSessionid());
			params.put("place_id", String.valueOf(placeId));
			params.put("food_name", "新菜" + i);
			params.put("picture_image", photo);
			HTTPREQ.SHARE_UPLOAD.execute("", params, new MSXJsonHttpResponseHandler(app) {
				@Override
				protected void onMSXSuccess(JSONObject json) {
					done[0]++;
				}
			});
			int shared = i + 1;
			waitUntil(() -> done[0] == shared);
		}
	}

	/* ---------- 8. recommended dishes ---------- */

	@Test
	public void recommendedDishesShowAsPhotoGridAndOpenThePicture() {
		PlaceRecDishActivity screen = recDish("1", 1);
		ListView list = (ListView) screen.findViewById(R.id.place_recdish_listview);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("老弄堂本帮馆的推荐菜", text(screen, R.id.header_center_text));
		// most liked first, two to a row: 腌笃鲜 (3 likes), 红烧肉 (2), 油爆虾 (1)
		assertEquals(List.of("腌笃鲜", "红烧肉", "油爆虾"), rows(list, R.id.gallery_detail_item_foodname_for_recdish));
		assertEquals("3人喜欢 58元", rows(list, R.id.gallery_detail_item_others_for_recdish).get(0));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.place_detail_sighting_list_item_right).getVisibility());
		list.getChildAt(0).findViewById(R.id.place_detail_sighting_list_item_left).performClick();
		Intent picture = next(screen, FoodDetailActivity.class);
		assertEquals("lorvenia://PictureDetail?tweet_id=14", picture.getDataString());
	}

	@Test
	public void recommendedDishesAndCommentsPageToTheEnd() throws Exception {
		shareDishes(1, 10);
		// ranked dish names: the 3 liked dishes, then the 10 new ones, over two pages
		PlaceRecDishActivity text = recDish("1", 2);
		ListView names = (ListView) text.findViewById(R.id.place_recdish_listview);
		// 10 on page 1, and the paging row
		waitUntil(() -> names.getAdapter() != null && names.getAdapter().getCount() == 11);
		assertEquals(List.of("腌笃鲜", "红烧肉", "油爆虾"), rows(names, R.id.place_recdish_item_food_name).subList(0, 3));
		ImageView rank = (ImageView) names.getChildAt(0).findViewById(R.id.place_recdish_item_img);
		assertEquals(R.drawable.food_top_1, shadowOf(rank.getDrawable()).getCreatedFromResId());
		pageToEnd(names);
		assertEquals(13, names.getAdapter().getCount());
		// 13 photos: 5 rows on page 1, then 2 more
		ListView grid = (ListView) recDish("1", 1).findViewById(R.id.place_recdish_listview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		pageToEnd(grid);
		assertEquals(7, grid.getAdapter().getCount());
		// all 13 comments of the place
		ListView comments = (ListView) allComments("1").findViewById(R.id.following_fans_listview);
		waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 11);
		pageToEnd(comments);
		assertEquals(13, comments.getAdapter().getCount());
	}

	@Test
	public void recommendedDishesCloseWithoutPlaceOrOnServerError() {
		assertTrue(recDish("", 1).isFinishing());
		PlaceRecDishActivity unknown = recDish("999", 2);
		waitUntil(unknown::isFinishing);
		// no server: the request error is shown and the screen closes
		server.stop(0);
		PlaceRecDishActivity offline = recDish("1", 1);
		waitUntil(offline::isFinishing);
		assertEquals("网络请求发生异常", ShadowToast.getTextOfLatestToast());
	}

	/* ---------- 9. more about a place ---------- */

	@Test
	public void moreAboutPlaceShowsTagsAndBusOrTheNoResultStub() {
		Intent intent = new Intent(app, PlaceDetailOtherActivity.class);
		intent.putExtra("place_name", "老弄堂本帮馆");
		intent.putExtra("place_tags", "本帮 老字号 红烧肉");
		intent.putExtra("place_bus", "");
		PlaceDetailOtherActivity both = follow(intent, PlaceDetailOtherActivity.class);
		assertEquals("老弄堂本帮馆的其他信息", text(both, R.id.header_center_text));
		assertEquals("本帮 老字号 红烧肉", text(both, R.id.place_detail_tags));
		assertEquals(View.GONE, both.findViewById(R.id.place_detail_bus).getVisibility());
		assertTrue(both.findViewById(R.id.index_piclist_common_nores) instanceof ViewStub);

		intent.removeExtra("place_tags");
		PlaceDetailOtherActivity none = follow(intent, PlaceDetailOtherActivity.class);
		assertEquals(View.GONE, none.findViewById(R.id.place_detail_tags).getVisibility());
		// the stub is inflated in its place
		assertNull(none.findViewById(R.id.index_piclist_common_nores));
	}

	/* ---------- 10. all comments of a place ---------- */

	@Test
	public void allCommentsOfAPlaceListAndOpenThePicture() {
		PlaceAllCommentsActivity screen = allComments("1");
		ListView list = (ListView) screen.findViewById(R.id.following_fans_listview);
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals("老弄堂本帮馆的菜品评论", text(screen, R.id.header_center_text));
		// latest first, on one page
		assertEquals(List.of("红烧肉", "油爆虾", "腌笃鲜"), rows(list, R.id.place_detail_comment_foodname));
		assertEquals(List.of("浓油赤酱，肥而不腻", "虾壳酥脆", "春天的味道"), rows(list, R.id.place_detail_comment_desc));
		assertEquals(0, list.getFooterViewsCount());
		tapRow(list, 0);
		assertEquals("lorvenia://PictureDetail?tweet_id=1", next(screen, FoodDetailActivity.class).getDataString());

		waitUntil(allComments("999")::isFinishing);
	}

	/* ---------- 11. place lists ---------- */

	private void fixAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks the popup's option with this text. */
	private static void choose(String option) {
		ViewGroup panel = (ViewGroup) popup().getContentView()
				.findViewById(R.id.filter_panel_root);
		for (int i = 0; i < panel.getChildCount(); i++) {
			RadioButton b = (RadioButton) panel.getChildAt(i);
			if (b.getText().toString().equals(option)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	@Test
	public void nearbyPlacesFilterAndOpenAPlace() {
		ProfileConstant.getInstance(app).setManualCity(1, "上海");
		// the server's default distance picks the first filter
		ProfileConstant.getInstance(app).setDefaultDistance("1000");
		// left before the first fix: coming back asks again
		ActivityController<PlaceListActivity> nearby = open(PlaceListActivity.class, "lorvenia://PlaceList?type=nearby");
		PlaceListActivity screen = nearby.get();
		shadowOf(Looper.getMainLooper()).idle();
		nearby.pause();
		fixAt(31.2322, 121.475);
		nearby.resume();
		ListView list = (ListView) screen.findViewById(R.id.index_nearby_place_listview);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("1000米", text(screen, R.id.index_nearbyplace_panel_btn_filter1));
		assertEquals(List.of("老弄堂本帮馆"), rows(list, R.id.index_nearby_place_item_placename));
		assertEquals("人均: 85元", rows(list, R.id.index_nearby_place_item_perprice).get(0));

		screen.findViewById(R.id.index_nearbyplace_panel_btn_filter1).performClick();
		// the popup spans the screen from its left edge
		assertEquals(0, ((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).x);
		choose("2000米");
		waitUntil(() -> list.getChildCount() == 2);
		screen.findViewById(R.id.index_nearbyplace_panel_btn_filter3).performClick();
		choose("川菜");
		waitUntil(() -> rows(list, R.id.index_nearby_place_item_placename).equals(List.of("麻辣驿站")));
		assertEquals(List.of("距离1.4公里"), rows(list, R.id.index_nearby_place_item_walktime));
		assertEquals("川菜", text(screen, R.id.index_nearbyplace_panel_btn_filter3));
		tapRow(list, 0);
		assertEquals("lorvenia://PlaceDetail?place_id=2", next(screen, PlaceDetailActivity.class).getDataString());

		// no place of this cuisine: the no-result buttons, each with its word
		screen.findViewById(R.id.index_nearbyplace_panel_btn_filter3).performClick();
		choose("粤菜");
		waitUntil(() -> screen.findViewById(R.id.index_nearby_nores_btn1) != null);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(List.of("扩大范围", "高级搜索", "热门榜单"), List.of(text(screen, R.id.index_nearby_nores_btn1),
				text(screen, R.id.index_nearby_nores_btn2), text(screen, R.id.index_nearby_nores_btn3)));
		screen.findViewById(R.id.index_nearby_nores_btn1).performClick();
		assertTrue(popup().isShowing());
		choose("5000米");
		screen.findViewById(R.id.index_nearby_nores_btn2).performClick();
		next(screen, AdvancedSearchActivity.class);
		screen.findViewById(R.id.index_nearby_nores_btn3).performClick();
		next(screen, HotTopicActivity.class);
	}

	@Test
	public void topViewListsRankPlacesByViews() {
		ProfileConstant.getInstance(app).setManualCity(1, "上海");
		SimpleSearchActivity search = Robolectric.buildActivity(SimpleSearchActivity.class).setup().get();
		search.findViewById(R.id.simple_search_week_hot_place).performClick();
		PlaceListActivity week = follow(next(search, PlaceListActivity.class), PlaceListActivity.class);
		assertEquals("本周热门餐厅", text(week, R.id.header_center_text));
		assertEquals(List.of("樱花寿司", "老弄堂本帮馆", "麻辣驿站"), names(week, R.id.placelist_week_topview_listview));

		// as the hot topics open it
		Intent intent = new Intent(app, PlaceListActivity.class);
		intent.setData(Uri.parse("lorvenia://PlaceList?type=all_top_view"));
		intent.putExtra("title", "餐厅总榜");
		PlaceListActivity all = follow(intent, PlaceListActivity.class);
		assertEquals("餐厅总榜", text(all, R.id.header_center_text));
		assertEquals(List.of("老弄堂本帮馆", "樱花寿司", "麻辣驿站", "衡山甜品屋"), names(all, R.id.placelist_all_topview_listview));
	}

	/** The place names the list shows once loaded. */
	private static List<String> names(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		waitUntil(() -> list.getChildCount() > 0);
		return rows(list, R.id.index_nearby_place_item_placename);
	}

	/* ---------- 12. simple search ---------- */

	@Test
	public void simpleSearchTagsOpenAdvancedPlaceList() {
		ProfileConstant.getInstance(app).setManualCity(1, "上海");
		SimpleSearchActivity screen = Robolectric.buildActivity(SimpleSearchActivity.class).setup().get();
		waitUntil(() -> screen.findViewById(R.id.simple_search_region_tag) != null);
		// the regions and cuisines with the most photos in the city, three to a row
		ViewGroup regions = (ViewGroup) screen.findViewById(R.id.simple_search_hot_region_layout);
		assertEquals(List.of("人民广场", "新天地", "徐家汇"), tags(regions.getChildAt(1)));
		assertEquals(List.of("衡山路"), tags(regions.getChildAt(2)));
		ViewGroup cuisines = (ViewGroup) screen.findViewById(R.id.simple_search_hot_foodcate_layout);
		assertEquals(List.of("本帮菜", "川菜", "日本料理"), tags(cuisines.getChildAt(1)));

		((ViewGroup) regions.getChildAt(1)).getChildAt(2).performClick();
		PlaceListActivity byRegion = follow(next(screen, PlaceListActivity.class), PlaceListActivity.class);
		assertEquals(List.of("樱花寿司"), names(byRegion, R.id.placelist_searchplace_listview));
		((ViewGroup) cuisines.getChildAt(1)).getChildAt(1).performClick();
		PlaceListActivity byCuisine = follow(next(screen, PlaceListActivity.class), PlaceListActivity.class);
		assertEquals(List.of("麻辣驿站"), names(byCuisine, R.id.placelist_searchplace_listview));

		screen.findViewById(R.id.header_right_btn).performClick();
		next(screen, AdvancedSearchActivity.class);
	}

	private static List<String> tags(View row) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			out.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
		}
		return out;
	}

	@Test
	public void simpleSearchSuggestsPlacesAndFoods() {
		ProfileConstant.getInstance(app).setManualCity(1, "上海");
		SimpleSearchActivity screen = Robolectric.buildActivity(SimpleSearchActivity.class).setup().get();
		TextView input = (TextView) screen.findViewById(R.id.simple_search_input);
		ListView tips = (ListView) screen.findViewById(R.id.simple_search_suggest_tips);
		input.setText("寿司");
		waitUntil(() -> tips.getChildCount() == 2);
		assertEquals("樱花寿司", rows(tips, R.id.simple_list_item_t1).get(0));
		tapRow(tips, 1);
		Intent byName = next(screen, PlaceListActivity.class);
		assertEquals("樱花寿司", ((AdvanceSearch) byName.getSerializableExtra("advanced_search")).getKeyword());
		PlaceListActivity places = follow(byName, PlaceListActivity.class);
		ListView list = (ListView) places.findViewById(R.id.placelist_searchplace_listview);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(List.of("樱花寿司"), rows(list, R.id.index_nearby_place_item_placename));

		// foods: the header row searches the typed text
		screen.findViewById(R.id.simple_search_filter_food).performClick();
		tips.getChildAt(0).performClick();
		Intent food = next(screen, FoodListActivity.class);
		assertEquals("lorvenia://FoodList?type=search", food.getDataString());
		assertEquals("寿司", food.getStringExtra("search_key"));

		input.setText("");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.simple_search_main_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.simple_search_suggest_layout).getVisibility());
	}

	/* ---------- 13. advanced search ---------- */

	@Test
	public void advancedSearchOpensPlaceListWithTheChosenFilters() {
		ProfileConstant.getInstance(app).setManualCity(1, "上海");
		AdvancedSearchActivity screen = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.index_nav_advanced_search_key)).setText("寿司");
		screen.findViewById(R.id.index_nav_area_filter).performClick();
		ExpandableListView areas = (ExpandableListView) popup()
				.getContentView().findViewById(R.id.filter_expandable_panel_listview);
		waitUntil(() -> areas.getExpandableListAdapter() != null);
		// 徐汇区, then its 徐家汇
		areas.performItemClick(areas.getChildAt(1), 1, 1);
		waitUntil(() -> areas.getChildCount() == 4);
		areas.performItemClick(areas.getChildAt(2), 2, 0);
		assertEquals("徐家汇", text(screen, R.id.index_nav_area_filter));
		screen.findViewById(R.id.index_nav_price_filter).performClick();
		choose("100-200元");
		screen.findViewById(R.id.index_nav_cuisine_filter).performClick();
		choose("日本料理");
		screen.findViewById(R.id.index_nav_advanced_search_action).performClick();
		Intent search = next(screen, PlaceListActivity.class);
		assertEquals("lorvenia://PlaceList?type=advanced", search.getDataString());
		AdvanceSearch chosen = (AdvanceSearch) search.getSerializableExtra("advanced_search");
		assertEquals("&keyword=" + Uri.encode("寿司") + "&region_id=111&food_category_name=" + Uri.encode("日本料理")
				+ "&price=100-200", chosen.getReqestParams());
		assertEquals(List.of("樱花寿司"), names(follow(search, PlaceListActivity.class), R.id.placelist_searchplace_listview));

		// nothing that cheap there: the no-result stub
		screen.findViewById(R.id.index_nav_price_filter).performClick();
		choose("50元以下");
		screen.findViewById(R.id.index_nav_advanced_search_action).performClick();
		PlaceListActivity none = follow(next(screen, PlaceListActivity.class), PlaceListActivity.class);
		waitUntil(() -> none.findViewById(R.id.index_piclist_common_nores) == null);
		assertEquals(View.GONE, none.findViewById(R.id.placelist_searchplace_listview).getVisibility());
	}
}
