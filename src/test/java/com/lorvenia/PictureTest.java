package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvenia.activity.CommonSendActivity;
import com.lorvenia.activity.FoodAllScreenActivity;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.FollowFansActivity;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.pojo.TinyFood;
import com.lorvenia.ui.module.MSXSoundPlayAsync;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welvotro.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PictureTest extends AppTestCase {

	private static FoodDetailActivity detail(long tweetId) {
		FoodDetailActivity a = open(FoodDetailActivity.class,
				String.format(FoodDetailActivity.INTENT_URI_TWEET_ID, tweetId)).get();
		waitUntil(() -> a.findViewById(R.id.food_detail_address_row) != null);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id), id);
	}

	/** All texts shown under a view, in order. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static List<String> comments(Activity a) {
		return texts(a.findViewById(R.id.food_detail_comments));
	}

	/** Starts the activity the given one started last, from the intent it used. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Has n new users like a picture, through the server's own register and like calls. */
	private void newLikers(int n, long tweetId) throws Exception {
		for (int i = 0; i < n; i++) {
			Matcher sid = Pattern.compile("\"session_id\":\"(\\w+)").matcher(post("/user/user/register", "user_name=fan" + i + "&passwd=p"));
			assertTrue(sid.find());
			post("/like/like/like_food", "session_id=" + sid.group(1) + "&picture_id=" + tweetId + "&state=1");
		}
	}

	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void detailShowsPictureAfterCachedPreview() {
		TinyFood preview = new TinyFood();
		preview.setFood_name("预览红烧肉");
		preview.setUser_id(1);
		preview.setUser_name("美食家小王");
		preview.setPicture_url("http://127.0.0.1:" + server.getAddress().getPort() + "/media/p1.png");
		ObjectCacheConstant.getInstance().putFoodCacheByTweetId(preview, 1);
		FoodDetailActivity a = open(FoodDetailActivity.class, String.format(FoodDetailActivity.INTENT_URI_TWEET_ID, 1)).get();
		assertEquals("预览红烧肉", ((TextView) a.findViewById(R.id.header_center_text)).getText().toString());
		waitUntil(() -> a.findViewById(R.id.food_detail_address_row) != null);
		assertEquals("美食家小王", text(a, R.id.food_detail_username));
		assertFalse(text(a, R.id.food_detail_userlevelvalue).isEmpty());
		assertEquals("2", text(a, R.id.food_detail_want));
		assertFalse(((CheckedTextView) a.findViewById(R.id.food_detail_want)).isChecked());
		assertEquals("老弄堂本帮馆", text(a.findViewById(R.id.food_detail_address_row), R.id.how_item_text1));
		assertEquals("021-63210001", text(a.findViewById(R.id.food_detail_tel_row), R.id.how_item_text1));
		assertEquals("晒图享8.5折", text(a.findViewById(R.id.food_detail_discount_row), R.id.how_item_text1));
		assertEquals("浓油赤酱，肥而不腻", text(a, R.id.food_detail_fooddesc));
		assertTrue(comments(a).contains("看着就好吃"));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.food_detail_comments)).getChildCount());
		waitUntil(() -> ((ImageView) a.findViewById(R.id.food_detail_photo)).getDrawable() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.food_detail_like_userlist).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.food_detail_moresights_title).getVisibility());
	}

	@Test
	public void likeAndUnlike() {
		logIn("吃货阿丽", "alipass");
		FoodDetailActivity a = detail(6);
		CheckedTextView top = (CheckedTextView) a.findViewById(R.id.food_detail_want);
		assertEquals("1", top.getText().toString());
		top.performClick();
		assertEquals("2", top.getText().toString());
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_checkview) != null);
		assertTrue(((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_checkview)).isChecked());
		waitUntil(top::isClickable);
		// the server now holds the like
		FoodDetailActivity again = detail(6);
		assertEquals("2", text(again, R.id.food_detail_want));
		assertTrue(((CheckedTextView) again.findViewById(R.id.food_detail_bottom_fav)).isChecked());
		again.findViewById(R.id.food_detail_bottom_fav).performClick();
		assertEquals("1", text(again, R.id.food_detail_want));
		waitUntil(() -> again.findViewById(R.id.food_detail_bottom_fav).isClickable());
		assertEquals("1", text(detail(6), R.id.food_detail_want));
	}

	@Test
	public void likeWhenLoggedOutLogsInFirst() {
		FoodDetailActivity a = detail(6);
		CheckedTextView top = (CheckedTextView) a.findViewById(R.id.food_detail_want);
		top.performClick();
		assertFalse(top.isChecked());
		assertEquals("1", top.getText().toString());
		assertTrue(top.isClickable());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
		logIn("吃货阿丽", "alipass");
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(top.isChecked());
		assertEquals("2", top.getText().toString());
		waitUntil(top::isClickable);
		assertEquals("2", text(detail(6), R.id.food_detail_want));
	}

	@Test
	public void commentAndReply() {
		logIn("吃货阿丽", "alipass");
		FoodDetailActivity a = detail(1);
		a.findViewById(R.id.food_detail_bottom_comment).performClick();
		CommonSendActivity send = follow(a, CommonSendActivity.class);
		// an empty comment is refused
		send.findViewById(R.id.common_send_submit).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_send_content_notnull), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		((TextView) send.findViewById(R.id.common_send_content)).setText("肥而不腻");
		send.findViewById(R.id.common_send_submit).performClick();
		waitUntil(send::isFinishing);
		back(a, send);
		waitUntil(() -> comments(a).contains("肥而不腻"));

		// reply to the seed comment's author
		View reply = a.findViewById(R.id.food_detail_comment_reply);
		reply.performClick();
		CommonSendActivity replySend = follow(a, CommonSendActivity.class);
		assertTrue(((TextView) replySend.findViewById(R.id.common_send_content)).getHint().toString().startsWith("回复 "));
		((TextView) replySend.findViewById(R.id.common_send_content)).setText("同感");
		replySend.findViewById(R.id.common_send_submit).performClick();
		waitUntil(replySend::isFinishing);
		back(a, replySend);
		waitUntil(() -> comments(a).contains("同感"));
		assertTrue(comments(a).stream().anyMatch(t -> t.startsWith("回复 ")));
	}

	@Test
	public void loggedOutCommentAndSharesOpenLogin() {
		FoodDetailActivity a = detail(1);
		for (int id : new int[] { R.id.food_detail_bottom_comment, R.id.food_detail_bottom_weibo, R.id.food_detail_bottom_qq }) {
			a.findViewById(id).performClick();
			assertEquals(LoginAndRegisterActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void unknownPictureClosesDetail() {
		FoodDetailActivity a = open(FoodDetailActivity.class, String.format(FoodDetailActivity.INTENT_URI_TWEET_ID, 999)).get();
		waitUntil(a::isFinishing);
	}

	@Test
	public void voiceCommentIsSentAndPlayed() {
		logIn("吃货阿丽", "alipass");
		FoodDetailActivity a = detail(4);
		a.findViewById(R.id.food_detail_bottom_comment).performClick();
		CommonSendActivity send = follow(a, CommonSendActivity.class);
		send.findViewById(R.id.common_send_switch_mode).performClick();
		View record = send.findViewById(R.id.common_send_sound);
		assertEquals(View.VISIBLE, record.getVisibility());
		// a recording under 2 s is dropped and nothing is sent, not even an empty comment
		record.performLongClick();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		record.performLongClick();
		long start = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - start > 2100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(send::isFinishing);
		back(a, send);
		waitUntil(() -> a.findViewById(R.id.sound_comment_layout) != null);

		// play it: the sound is fetched into the cache, then played
		View sound = a.findViewById(R.id.sound_comment_layout);
		String url = String.valueOf(sound.getTag());
		File cached = new File(FileUtil.getPersistInfoDir(a), CommonUtil.splitFileName(url));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		sound.performClick();
		TextView view = (TextView) sound.findViewById(R.id.sound_comment_view);
		waitUntil(() -> view.getCompoundDrawables()[2] != null
				&& shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.playing_lv3);
		assertTrue(cached.exists());
	}

	@Test
	public void soundCutShortIsNotKeptAndOvertakenSoundIsNotPlayed() throws Exception {
		CountDownLatch slow = new CountDownLatch(1);
		HttpServer sounds = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sounds.createContext("/", x -> {
			String name = CommonUtil.splitFileName(x.getRequestURI().getPath());
			try {
				slow.await(name.equals("slow.amr") ? 10 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			x.sendResponseHeaders(200, 100);
			// the connection drops after ten bytes of the cut sound
			x.getResponseBody().write(new byte[name.equals("cut.amr") ? 10 : 100]);
			x.close();
		});
		sounds.start();
		String base = "http://127.0.0.1:" + sounds.getAddress().getPort() + "/";
		FoodDetailActivity a = detail(4);
		File dir = FileUtil.getPersistInfoDir(a);
		MSXSoundPlayAsync player = new MSXSoundPlayAsync(a);
		player.play(base + "cut.amr", a.getLayoutInflater().inflate(R.layout.sound_comment, null));
		waitUntil(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(dir, "cut.amr").exists());

		// a sound still loading when another is played is not played after it
		Set<DataSource> played = new CopyOnWriteArraySet<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		player.play(base + "slow.amr", a.getLayoutInflater().inflate(R.layout.sound_comment, null));
		player.play(base + "next.amr", a.getLayoutInflater().inflate(R.layout.sound_comment, null));
		slow.countDown();
		AsyncTask<?, ?, ?> next = ReflectionHelpers.getField(player, "curTask");
		waitUntil(() -> next.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(Set.of(DataSource.toDataSource(new File(dir, "next.amr").getAbsolutePath())), played);
		sounds.stop(0);
	}

	@Test
	public void shareToSinaAfterAuthShowsDiscount() {
		logIn("吃货阿丽", "alipass");
		FoodDetailActivity a = detail(5);
		a.findViewById(R.id.food_detail_bottom_weibo).performClick();
		ProfileSettingActivity setting = follow(a, ProfileSettingActivity.class);
		waitUntil(setting::isFinishing);
		back(a, setting);
		CommonSendActivity send = follow(a, CommonSendActivity.class);
		TextView content = (TextView) send.findViewById(R.id.common_send_content);
		assertEquals("胡同烤鸭的烤鸭", content.getText().toString());
		content.setText("胡同烤鸭的烤鸭 皮脆");
		send.findViewById(R.id.common_send_submit).performClick();
		waitUntil(send::isFinishing);
		back(a, send);
		// Robolectric's showDialog calls only onCreateDialog(id), so the dialog the app asked for is
		// built here through the app's onCreateDialog(id, bundle) from the discount handed back.
		assertEquals(R.id.discount_dialog, (int) shadowOf(a).getLastShownDialogId());
		Bundle args = new Bundle();
		args.putSerializable("discount", shadowOf(send).getResultIntent().getSerializableExtra("discount"));
		Dialog d = ReflectionHelpers.callInstanceMethod(a, "onCreateDialog",
				ClassParameter.from(int.class, R.id.discount_dialog), ClassParameter.from(Bundle.class, args));
		assertEquals("胡同烤鸭", ((TextView) d.findViewById(R.id.discount_dialog_placename)).getText().toString());
		// the added words went up as a comment too
		waitUntil(() -> comments(detail(5)).contains("皮脆"));
	}

	@Test
	public void shareToQQWhenBound() {
		logIn("北京老饕", "beijing");
		waitUntil(() -> ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).isQQAuth());
		FoodDetailActivity a = detail(1);
		a.findViewById(R.id.food_detail_bottom_qq).performClick();
		CommonSendActivity send = follow(a, CommonSendActivity.class);
		send.findViewById(R.id.common_send_submit).performClick();
		waitUntil(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// the text was left as given, so no comment went up with the share
		assertEquals(3, ((ViewGroup) detail(1).findViewById(R.id.food_detail_comments)).getChildCount());
	}

	@Test
	public void shareToWeChatSessionAndTimeline() {
		FoodDetailActivity a = detail(1);
		for (int which = 0; which < 2; which++) {
			WXApiImpl.lastReq = null;
			a.findViewById(R.id.food_detail_bottom_wx).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(which);
			waitUntil(() -> WXApiImpl.lastReq != null);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastReq;
			assertEquals(which == 0 ? 0 : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("红烧肉", req.message.title);
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("tweet_id=1"));
			assertTrue(req.message.thumbData.length > 0);
		}
	}

	@Test
	public void likersListOpensProfileAndPages() throws Exception {
		FoodDetailActivity a = detail(1);
		a.findViewById(R.id.food_detail_like_userlist).performClick();
		FollowFansActivity likers = follow(a, FollowFansActivity.class);
		ListView list = (ListView) likers.findViewById(R.id.following_fans_listview);
		waitUntil(() -> list.getAdapter().getCount() >= 2);
		shadowOf(list).populateItems();
		assertEquals("北京老饕", text(list.getChildAt(0), R.id.following_fans_item_username));
		shadowOf(list).performItemClick(0);
		Intent profile = shadowOf(likers).getNextStartedActivity();
		assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("lorvenia://ProfileInfo?uid=3", profile.getDataString());

		// a second page comes when the list is scrolled to its end
		newLikers(11, 1);
		likers = Robolectric.buildActivity(FollowFansActivity.class, likers.getIntent()).setup().get();
		ListView paged = (ListView) likers.findViewById(R.id.following_fans_listview);
		waitUntil(() -> paged.getAdapter().getCount() >= 10);
		paged.setSelection(9);
		shadowOf(paged).populateItems();
		// the adapter asks for the next page a second after the last row is shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> paged.getAdapter().getCount() >= 13);

		// a food nobody liked shows the empty view instead of the list
		FollowFansActivity none = open(FollowFansActivity.class, String.format(FollowFansActivity.INTENT_TWEET_LIKE_URI, "food_like", 109, 4)).get();
		waitUntil(() -> none.findViewById(R.id.following_fans_listview).getVisibility() == View.GONE);
	}

	@Test
	public void fullScreenPhotoIsSaved() {
		FoodDetailActivity a = detail(1);
		a.findViewById(R.id.food_detail_photo).performClick();
		FoodAllScreenActivity full = follow(a, FoodAllScreenActivity.class);
		waitUntil(() -> full.findViewById(R.id.food_all_screen_progressbar).getVisibility() == View.GONE);
		assertTrue(shadowOf(full).clickMenuItem(R.id.picture_save_local));
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		String name = CommonUtil.splitFileName(full.getIntent().getData().getQueryParameter("image_url"));
		assertTrue(new File(FileUtil.getUploadDir(full), name).length() > 0);

		// a picture that cannot be fetched is reported and the screen closes
		String missing = full.getIntent().getDataString().replace(name, "nope.png");
		FoodAllScreenActivity broken = open(FoodAllScreenActivity.class, missing).get();
		waitUntil(broken::isFinishing);
		assertEquals("读取图片失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneRowDials() {
		FoodDetailActivity a = detail(1);
		a.findViewById(R.id.food_detail_tel_row).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63210001", dial.getDataString());
	}
}
