/*
 * Shows the profile message feed in a list view and fetches page 1 from the server only when the
 * adapter holds no items. The constructor creates the adapter and calls showProfileMessageListView
 * at once, so the activity's layout must already contain the list view. A fetch parses the JSON
 * "result" string into MessageFeed items and gives them to the adapter with the page total. When
 * the adapter already has items, only the paging state and scroll position are restored.
 */
package com.lorvenia.activity.base.index;

import android.app.Activity;
import android.view.ViewStub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.MessageFeed;
import com.lorvenia.ui.adapter.IndexProfileMessageAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class IndexProfileMessage {
	  private Activity mActivity;
	  private IndexProfileMessageAdapter mAdapter;
	  private AmazingListView mListview;
	  /**
	   * Page count from this instance's last response; it stays 0 until a fetch succeeds.
	   */
	  private int pageTotal;
	  private static final String TAG = IndexProfileMessage.class.getSimpleName();
	  public IndexProfileMessage(Activity mActivity) {
		this.mActivity = mActivity;
		mAdapter = new IndexProfileMessageAdapter(mActivity);
		showProfileMessageListView();
	}
	  
	public void destory(){
		mAdapter.clear();
	}
	  public void showProfileMessageListView(){
		   mListview=(AmazingListView)mActivity.findViewById(R.id.index_profile_message_listview);
		   mListview.setAdapter(mAdapter);
		if(mAdapter.getCount()==0){
		MSXJsonHttpResponseHandler handler=new MSXJsonHttpResponseHandler(mActivity){

			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result=response.optString("result");
				pageTotal=response.optInt("page_total");
				Type foodListType=new TypeToken<List<MessageFeed>>(){}.getType();
				List<MessageFeed> newlist=new Gson().fromJson(result,foodListType);
				// An empty first page means there are no messages, so the no-result view is
				// inflated. The null check skips this once the stub has been replaced by an
				// earlier inflate.
				if(newlist.size() > 0){
						mAdapter.addData(newlist, 1,pageTotal);
						
					}else{
						ViewStub viewStub=(ViewStub)mActivity.findViewById(R.id.index_piclist_common_nores);
						if(viewStub != null){
							viewStub.inflate();
						}
					}
			}
			
			@Override
			protected void onMSXFinish() {
			UIUtil.dismissMSXDialog(mActivity,R.id.index_loading_dialog);
			}
			
		};
		HTTPREQ.PROFILE_MSGFEED_LIST.execute(mAdapter.getReqUrl(1),null, handler);
		
			}else{		
				// For example, current page 2 of 5 keeps the load-more state on, while page 5 of 5
				// marks the end.
				if( mAdapter.getCurPage() < pageTotal){
					mAdapter.notifyMayHaveMorePages();
				}else{
					mAdapter.notifyNoMorePages();
				}
				mListview.setSelection(mAdapter.getLastPosition());
			UIUtil.dismissMSXDialog(mActivity,R.id.index_loading_dialog);
		}
	    }
}
