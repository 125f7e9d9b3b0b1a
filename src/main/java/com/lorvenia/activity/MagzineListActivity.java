/*
 * Shows a list of magazines fetched as page 1 through MagzineListAdapter, with a loading dialog
 * while the request runs and a no-result stub when the list comes back empty. A failure or error
 * response closes the activity through cancelAvtivity. Tapping an entry opens FoodListActivity
 * with a week_magzine URI plus the magazine's title and foodzine_id.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Magzine;
import com.lorvenia.ui.adapter.MagzineListAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MagzineListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MagzineListAdapter mAdapter;
	private AmazingListView magzineListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magzine_list);
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(R.string.index_nav_magzines, true);

		showListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both fields are assigned in showListView; the null checks cover a teardown that happens
		// before that point.
		if (magzineListView != null) {
			magzineListView.removeAllViewsInLayout();
		}
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.id.index_loading_dialog:
			// Loading dialog with an empty message; other ids go to the base class.
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showListView() {
		// The dialog is shown before the list is wired and is dismissed in onMSXFinish.
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		magzineListView = (AmazingListView) findViewById(R.id.magzine_list_listview);
		mAdapter = new MagzineListAdapter(this);
		magzineListView.setAdapter(mAdapter);
		magzineListView.setOnItemClickListener(this);

		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				// "result" holds a JSON array as text. Gson needs the TypeToken to know the
				// element type, because List<Magzine> loses its type argument at runtime.
				String result = response.optString("result");
				int pageTotal = response.optInt("page_total");

				Type type = new TypeToken<List<Magzine>>() {
				}.getType();
				List<Magzine> newlist = new Gson().fromJson(result, type);

				// A non-empty list becomes page 1 of pageTotal pages; a null or empty list shows
				// the no-result stub instead.
				if (newlist != null && newlist.size() > 0) {

					mAdapter.addData(newlist, 1,
							pageTotal);
				} else {
					// show nores
					ViewStub tipview = ((ViewStub) findViewById(R.id.index_piclist_common_nores));
					if (tipview != null) {
						tipview.inflate();
					}
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				MagzineListActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				MagzineListActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(MagzineListActivity.this, R.id.index_loading_dialog);
			}

		};
		// Only page 1 is requested here; the handler passes 1 to addData to match.
		mAdapter.request(1, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Magzine zine = (Magzine) adapterView.getAdapter().getItem(position);
		Intent intent = new Intent(this,
				FoodListActivity.class);
		// The list type is fixed to week_magzine, and the chosen magazine travels in the extras.
		String data = String.format("lorvenia://FoodList?type=%s", "week_magzine");
		intent.setData(Uri.parse(data));
		intent.putExtra("title", zine.getTitle());
		intent.putExtra("foodzine_id", zine.getFoodzine_id());
		// A resource id serves as the request code.
		startActivityForResult(intent, R.integer.result_go_index);
	}

}
