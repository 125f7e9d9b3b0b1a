/*
 * Lists dish comments for one place. The place id comes from the place_id query parameter of the
 * launch URI and the place name from an extra. Page 1 is requested through PlaceCommentAdapter
 * under a loading dialog; an empty result hides the list and shows a no-result stub, and failure
 * or error closes the screen. Tapping a comment caches its food in ObjectCacheConstant by tweet id
 * and opens FoodDetailActivity.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.ui.adapter.PlaceCommentAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PlaceAllCommentsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String INTENT_PLACEID = "place_id";
	public static final String INTENT_URI = "lorvenia://PlaceAllComments?place_id=%s";
	public static final String INTENT_PLACE_NAME = "place_name";

	private AmazingListView listview;
	private PlaceCommentAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		// Rows tagged "nextPage" open nothing. Every row view is expected to carry a non-null tag.
		if (!v.getTag().equals("nextPage")) {
			Comment comment = (Comment) parent.getAdapter().getItem(position);
			ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
			// The food is cached under the same tweet_id that goes into the detail URI.
			cache.putFoodCacheByTweetId(comment.getTinyFood(), comment.getTweet_id());
			Intent intent=new Intent(this, FoodDetailActivity.class);
			String data =String.format("lorvenia://PictureDetail?tweet_id=%s", comment.getTweet_id());
			intent.setData(Uri.parse(data));
			startActivityForResult(intent, R.integer.result_go_index);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the following/fans layout, so its list and stub ids are the following_fans ones.
		setContentView(R.layout.following_fans);

		HeaderBar header = new HeaderBar(this);
		header.setCommonLeft();
		header.setBackHomeRight();
		
		Uri uri = getIntent().getData();
		// Without a URI the screen closes before adapter or listview are set, which is why
		// onDestroy checks for null.
		if (uri != null) {
			String placeName = getIntent().getStringExtra(INTENT_PLACE_NAME);
			// A missing name extra is formatted as the text "null" in the title.
			header.setTitle(String.format("%s的菜品评论", placeName), true);
			String placeId = uri.getQueryParameter(INTENT_PLACEID);
			adapter = new PlaceCommentAdapter(this, placeId);
			listview = (AmazingListView) findViewById(R.id.following_fans_listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			showListView();
		} else {
			cancelAvtivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here and adjust the music stream.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		switch (id) {
		case R.id.index_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		return dialog;
	}

	private void showListView() {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				// "result" is parsed as a JSON array of Comment through a TypeToken, in the same
				// way as the magazine list.
				String result = response.optString("result");
				int page_total = response.optInt("page_total");

				Type type = new TypeToken<List<Comment>>() {
				}.getType();
				List<Comment> newlist = new Gson().fromJson(result, type);
				if (newlist != null && newlist.size() > 0) {

					adapter.addData(newlist, 1, page_total);
				} else {
					// show nores
					ViewStub viewStub = ((ViewStub) findViewById(R.id.following_fans_common_nores));
					// The list is hidden first, so only the no-result tip remains visible.
					listview.setVisibility(View.GONE);
					if (viewStub != null) {
						viewStub.inflate();
					}
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				PlaceAllCommentsActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				PlaceAllCommentsActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(PlaceAllCommentsActivity.this, R.id.index_loading_dialog);
			}

		};
		// Shown just before page 1 is requested and dismissed in onMSXFinish.
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		adapter.request(1, handler);
	}
}
