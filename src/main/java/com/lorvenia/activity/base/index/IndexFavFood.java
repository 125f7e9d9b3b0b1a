/*
 * Shows the favourite-food feed list on the index screen. The adapter is created once per instance
 * and keeps the pages it has loaded. showMywantListView asks for page 1 when the adapter is empty.
 * Otherwise it restores the paging state and scroll position from the data already loaded. Both
 * paths close the loading dialog.
 */
package com.lorvenia.activity.base.index;

import android.view.ViewStub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Feed;
import com.lorvenia.ui.adapter.IndexFavFoodAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class IndexFavFood {
	private static final String TAG = IndexFavFood.class.getSimpleName();
    /**
     * Set from "page_total" in the first-page response. It stays 0 until a response arrives, and
     * later calls compare against it.
     */
    private int pageTotal;// 我喜欢的的总页数
    private IndexFavFoodAdapter mAdapter;// 我喜欢的适配器
    private AmazingListView wantListView;
    private BaseActivity mActivity;

    public IndexFavFood(BaseActivity activity) {
        mActivity = activity;
        mAdapter = new IndexFavFoodAdapter(activity);
        showMywantListView();
    }

    public void destory() {
        mAdapter.clear();
    }

    public void showMywantListView() {
        wantListView = (AmazingListView) mActivity.findViewById(R.id.fav_food_listview);
        wantListView.setAdapter(mAdapter);
        int mWantNum = mAdapter.getCount();
        // An empty adapter means nothing has loaded yet, so the first page is fetched.
        if (mWantNum == 0) {
            MSXJsonHttpResponseHandler wantHandler = new MSXJsonHttpResponseHandler(mActivity) {
                @Override
                protected void onMSXSuccess(JSONObject response) {
                    // "result" holds the feed array as a JSON string, which Gson turns into a
                    // List<Feed>. A null or empty list leads to the no-results stub.
                    String result = response.optString("result");
                    pageTotal = response.optInt("page_total");
                    Type type = new TypeToken<List<Feed>>() {
                    }.getType();
                    List<Feed> newlist = new Gson().fromJson(result, type);
                    if (newlist != null && newlist.size() > 0) {
                        mAdapter.addData(newlist, 1, pageTotal);
                    } else {
                        ViewStub viewStub = (ViewStub) mActivity.findViewById(R.id.index_piclist_common_nores);
                        // After inflate the stub leaves the view tree, so findViewById returns
                        // null and a later empty response does not inflate it again.
                        if(viewStub != null)
                            viewStub.inflate();
                    }
                }

                @Override
                protected void onMSXFinish() {
                    UIUtil.dismissMSXDialog(mActivity, R.id.index_loading_dialog);
                }
            };
            mAdapter.request(1, wantHandler);
        } else {
            // For example, with page 2 loaded and pageTotal 5, the adapter is told more pages may
            // follow.
            if (mAdapter.getCurPage() < pageTotal) {
                mAdapter.notifyMayHaveMorePages();
            } else {
                mAdapter.notifyNoMorePages();
            }
            // Scrolls back to the position the adapter recorded.
            wantListView.setSelection(mAdapter.getLastPosition());
            // 因为走了onmsxsuccess 会关闭loading框 所以这里也关闭
            UIUtil.dismissMSXDialog(mActivity, R.id.index_loading_dialog);
        }
    }

}
