/*
 * Lists users who are a user's following or fans, or who liked a food at a place, as chosen by the
 * launching URI's query parameters. onCreate sets up a FollowingFansAdapter for one of these modes
 * and asks it to load page 1. The response either fills the adapter or replaces the list with a
 * no-results stub. FollowUserBase reports follow changes through followAction and unFollowAction,
 * which update that uid's status in the adapter. Tapping any user other than the signed-in one
 * opens their profile.
 */
package com.lorvenia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.FollowUserBase;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.SimpleUser;
import com.lorvenia.ui.adapter.FollowingFansAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.ui.module.HeaderBar;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注粉丝Activity
 */
public class FollowFansActivity extends BaseActivity implements FollowUserBase.FollowUserListener {

	private static final String	TAG					= FollowFansActivity.class.getSimpleName();

	private HeaderBar			header;
	private AmazingListView		listview;
	private FollowingFansAdapter	adapter;
	private FollowUserBase		followUserBase;

	/**
	 * Formatted with the type ("following" or "fans") and then the uid.
	 */
	public static final String	INTENT_URI			= "lorvenia://FollowFans?type=%s&uid=%s";

	/**
	 * Formatted with the type, food_id and place_id; onCreate needs both ids for this mode.
	 */
	public static final String	INTENT_TWEET_LIKE_URI		= "lorvenia://FollowFans?type=%s&food_id=%s&place_id=%s";
	public static final String	INTENT_TYPE_FOODLIKE		= "food_like";

	public static final String	INTENT_HEADER_TITLE	= "header_title";
	public static final String	INTENT_TYPE_FOLLOWING	= "following";
	public static final String	INTENT_TYPE_FANS		= "fans";

	private static final String	INTENT_TYPE			= "type";
	private static final String	INTENT_UID			= "uid";
	private static final String	INTENT_FOODID		= "food_id";
	private static final String	INTENT_PLACEID		= "place_id";

	@Override
	public void followAction(long uid) {
		// Status 1 marks the user as followed here; unFollowAction sets 0.
		adapter.modifyUserFollowStatus(uid, 1);
	}

	@Override
	public void unFollowAction(long uid) {
		adapter.modifyUserFollowStatus(uid, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following_fans);

		Uri uri = getIntent().getData();
		if (uri != null) {
			header = new HeaderBar(this);
			header.setCommonLeft();
			header.setBackHomeRight();
			// The title comes from an intent extra, not from the URI.
			header.setTitle(getIntent().getStringExtra(INTENT_HEADER_TITLE), true);

			String type = uri.getQueryParameter(INTENT_TYPE);
			String uid = uri.getQueryParameter(INTENT_UID);
			String foodId = uri.getQueryParameter(INTENT_FOODID);
			String placeId = uri.getQueryParameter(INTENT_PLACEID);
			// type is required. A uid takes priority over the food and place ids, and the like
			// mode needs both ids; any other combination closes the screen.
			if (TextUtils.isEmpty(type)) {
				cancelAvtivity();
				return ;
			}
			adapter = new FollowingFansAdapter(this);
			if (!TextUtils.isEmpty(uid)) {
				adapter.setFollowingFansType(type, uid);
			} else if (!TextUtils.isEmpty(placeId) && !TextUtils.isEmpty(foodId)) {
				adapter.setFoodLikeType(type, foodId, placeId);
			} else {
				cancelAvtivity();
				return ;
			}
			listview = (AmazingListView) findViewById(R.id.following_fans_listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(goProfileInfo);
			
			// This activity is passed as both the context and the FollowUserListener that receives
			// follow changes.
			followUserBase = new FollowUserBase(this, this);
			
			showListView();
		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover the early exits in onCreate, which leave listview and adapter
		// unset.
		if (listview != null) {
			listview.removeAllViewsInLayout();
		}
		if (adapter != null) {
			adapter.clear();
		}
	}

	private void showLoading() {
		header.showLoading();
	}

	private void dismissLoading() {
		header.dismissLoading();
	}

	private void showListView() {
		showLoading();
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result = response.optString("result");
				// page_total from the response is handed to the adapter together with page number
				// 1.
				int page_total = response.optInt("page_total");
				Type type = new TypeToken<List<SimpleUser>>() {}.getType();
				List<SimpleUser> newlist = new Gson().fromJson(result, type);
				if (newlist != null && newlist.size() > 0) {
					adapter.addData(newlist, 1, page_total);
				} else {
					// A null or empty list hides the list and inflates the no-results stub. After
					// the first inflate, findViewById no longer finds the stub, hence the null
					// check.
					ViewStub viewStub = (ViewStub) findViewById(R.id.following_fans_common_nores);
					listview.setVisibility(View.GONE);
					if (viewStub != null) {
						viewStub.inflate();
					}
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				// A failure or error response closes the screen, since the list has nothing else
				// to show.
				cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				dismissLoading();
			}
		};
		adapter.requestUserlist(1, handler);
	}

	/**
	 * 个人信息
	 */
	private AdapterView.OnItemClickListener goProfileInfo = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Rows tagged "nextPage" are skipped, so only user rows open a profile.
			if (!v.getTag().equals("nextPage")) {
				SimpleUser user = (SimpleUser) parent.getAdapter().getItem(position);
				// Tapping the signed-in user does nothing; any other user opens ProfileInfo with
				// that uid in the URI.
				if (ProfileConstant.getInstance(getApplicationContext()).getUid() != user.getUser_id()) {
					Intent intent = new Intent(FollowFansActivity.this, ProfileInfoActivity.class);
					String data = String.format("lorvenia://ProfileInfo?uid=%s", user.getUser_id());
					intent.setData(Uri.parse(data));
					// The request code is the resource id R.integer.result_go_index.
					startActivityForResult(intent, R.integer.result_go_index);
				}
			}
		}
	};

	public FollowUserBase getFollowUserBase() {
		return followUserBase;
	}
	
}
