/*
 * Drives a paged list of places inside an activity. It binds an ExPlaceListAdapter to an
 * AmazingListView and has the adapter request page 1 with a JSON handler. The reply's "result"
 * array becomes NearByPlace objects, or an empty reply inflates a no-result stub. For the nearby
 * list it also builds a three-button filter panel (distance, price, cuisine); the selected items
 * become extra query parameters, and picking a new item empties the list and requests again.
 * pageTotal from the last reply is shared between the reply handler and the path that reuses held
 * data, so the adapter knows whether more pages exist.
 */
package com.lorvenia.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.AdvancedSearchActivity;
import com.lorvenia.activity.HotTopicActivity;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.AdvanceSearch;
import com.lorvenia.pojo.NearByPlace;
import com.lorvenia.ui.adapter.ExPlaceListAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.view.SearchFilterPanel;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PlaceListBase implements SearchFilterPanel.OnActionItemClickListener, View.OnClickListener {
    
    /**
     * Used for every view lookup, dialog and intent in this class.
     */
    protected Activity activity;
    protected AmazingListView placeListView;
    protected ExPlaceListAdapter placeListAdapter;
    
    /**
     * Releases the panel and empties the adapter but keeps both references; destroy() instead
     * detaches the list views and nulls the adapter.
     */
    public void destory(){
        if (filterPanel!=null) {
            filterPanel.destory();
        }
        if (placeListAdapter!=null) {
            placeListAdapter.clear();
        }
    }

    /**
     * Fetches only when the adapter holds nothing. Otherwise the data already held is shown again
     * at the last position and the paging state is reset from pageTotal, with no network call.
     */
    protected void doReqestet() {
        if (placeListAdapter.getCount() == 0) {
            
            MSXJsonHttpResponseHandler refreshListHandler = new MSXJsonHttpResponseHandler(activity) {

                @Override
                protected void onMSXSuccess(JSONObject response) {
                    // placeListView is null after destroy(), and a reply arriving then is dropped.
                    if (placeListView != null) {

                        // optString returns "" when the key is absent. Gson needs the TypeToken to
                        // parse into List<NearByPlace>, because the generic element type is erased
                        // at runtime.
                        String result = response.optString("result");

                        // Stored before parsing so the held-data branch of doReqestet can compare
                        // it with the adapter's current page later; optInt gives 0 when the key is
                        // absent.
                        pageTotal = response.optInt("page_total");

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<NearByPlace>>() {
                        }.getType();
                        List<NearByPlace> placeList = gson.fromJson(result, type);

                        // A non-empty list goes to the adapter as page 1 together with the total
                        // page count.
                        if (placeList != null && placeList.size() > 0) {
                            placeListView.setVisibility(View.VISIBLE);
                            placeListAdapter.addData(placeList, 1, pageTotal);
                        } else {
                            // A null or empty list hides the list view; the nearby list and other
                            // lists each use their own no-result stub.
                            ViewStub tipview = null;
                            if (placeListView.getId() == R.id.index_nearby_place_listview)
                                tipview = (ViewStub) activity.findViewById(R.id.index_piclist_nearbypalce_nores);
                            else {
                                tipview = (ViewStub) activity.findViewById(R.id.index_piclist_common_nores);
                            }
                            placeListView.setVisibility(View.GONE);
                            // The stub is inflated only if it is still found in the layout.
                            if (tipview != null) {
                                tipview.inflate();
                                // Only the nearby empty view gets actions. Its buttons reopen the
                                // distance filter, open advanced search, or open the hot topic
                                // screen, all handled in onClick.
                                if (placeListView.getId() == R.id.index_nearby_place_listview) {
                                    ViewGroup layout = (ViewGroup) activity.findViewById(R.id.place_list_nearby_layout);

                                    Button noresBtn1 = (Button) layout.findViewById(R.id.index_nearby_nores_btn1);
                                    Button noresBtn2 = (Button) layout.findViewById(R.id.index_nearby_nores_btn2);
                                    Button noresBtn3 = (Button) layout.findViewById(R.id.index_nearby_nores_btn3);
                                    noresBtn1.setBackgroundResource(R.drawable.nores_filter_btn);
                                    noresBtn2.setBackgroundResource(R.drawable.nores_search_btn);
                                    noresBtn1.setOnClickListener(PlaceListBase.this);
                                    noresBtn2.setOnClickListener(PlaceListBase.this);
                                    noresBtn3.setOnClickListener(PlaceListBase.this);
                                }

                            }
                        }
                    }
                }

                @Override
                protected void onMSXFinish() {
                    // Closes the loading dialog opened under the same id, e.g. the one shown by
                    // onItemClick.
                    UIUtil.dismissMSXDialog(activity, R.id.index_loading_dialog);
                }

            };
            placeListAdapter.request(1, refreshListHandler);

        } else {
            
            // Restores the scroll position the adapter remembers.
            placeListView.setSelection(placeListAdapter.getLastPosition());
            // E.g. current page 2 with pageTotal 5 keeps the load-more state, while page 5 of 5
            // marks the end.
            if (placeListAdapter.getCurPage() < pageTotal) {
                placeListAdapter.notifyMayHaveMorePages();
            } else {

                placeListAdapter.notifyNoMorePages();
            }

            UIUtil.dismissMSXDialog(activity, R.id.index_loading_dialog);
        }
    }

    /**
     * The nearby constructor does not show its list, so this must be called after it. Call
     * setNearbySearchFilterPanel first if the first request should carry the filter params,
     * because doReqestet sends the request at once.
     */
    public void showplaceListView(AdapterView.OnItemClickListener placeListItemClick) {
        showListView(placeListItemClick, R.id.index_nearby_place_listview);
    }

    /**
     * If the id is not found, placeListView stays null and nothing is requested.
     */
    protected void showListView(AdapterView.OnItemClickListener placeListItemClick, int listViewId) {

        placeListView = (AmazingListView) activity.findViewById(listViewId);
        if (placeListView != null) {
            // A height of 0 hides the dividers between rows.
            placeListView.setDividerHeight(0);
            placeListView.setOnItemClickListener(placeListItemClick);
            placeListView.setAdapter(placeListAdapter);
            doReqestet();
        }
    }

    /**
     * Sets the adapter's extra params from the advanced search before binding, so the first
     * request already carries them; as must not be null.
     */
    protected void showListView(AdapterView.OnItemClickListener placeListItemClick, int listViewId, AdvanceSearch as) {

        placeListView = (AmazingListView) activity.findViewById(listViewId);
        if (placeListView != null) {
            placeListView.setDividerHeight(0);
            placeListAdapter.setRequestParamEx(as.getReqestParams());
            placeListView.setOnItemClickListener(placeListItemClick);
            placeListView.setAdapter(placeListAdapter);
            doReqestet();
        }
    }

    /**
     * Any list other than the nearby one is shown and requested at once.
     */
    public PlaceListBase(Activity activity, AdapterView.OnItemClickListener placeListItemClick, int listViewId) {
        this.activity = activity;
        placeListAdapter = new ExPlaceListAdapter(activity, listViewId);
        if (listViewId != R.id.index_nearby_place_listview) {
            showListView(placeListItemClick, listViewId);
        }
    }
    
    /**
     * Stays null until setNearbySearchFilterPanel finds the filter buttons; destory and onClick
     * check for that.
     */
    private SearchFilterPanel filterPanel;
    /**
     * 0 until the first successful reply.
     */
    private int pageTotal;
    private static final String TAG = PlaceListBase.class.getSimpleName();
    /**
     * Builds one filter list per button from paired key/value string arrays, each with its query
     * prefix. Distance starts at the entry whose value equals the saved default distance, or the
     * first entry if none matches. Price and cuisine start at their first entries. Each button
     * shows its selected item's display text, and the selection is applied to the adapter before
     * any request.
     */
    public void setNearbySearchFilterPanel() {
        
        Button btn1 = (Button) activity.findViewById(R.id.index_nearbyplace_panel_btn_filter1);
        Button btn2 = (Button) activity.findViewById(R.id.index_nearbyplace_panel_btn_filter2);
        Button btn3 = (Button) activity.findViewById(R.id.index_nearbyplace_panel_btn_filter3);
        // Only btn1 is tested, so a layout without the panel skips the whole setup.
        if (btn1 != null) {
            
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            btn3.setOnClickListener(this);
            filterPanel = new SearchFilterPanel(activity);
            SparseArray<List<SearchFilterPanel.ActionItem>> filterMap = new SparseArray<List<SearchFilterPanel.ActionItem>>(3);
            List<SearchFilterPanel.ActionItem> distanceList = filterPanel.getFilterList(R.array.distance_key, R.array.distance_value, btn1.getId(), "distance=");
            List<SearchFilterPanel.ActionItem> priceList = filterPanel.getFilterList(R.array.price_key, R.array.price_value, btn2.getId(), "price=");
            List<SearchFilterPanel.ActionItem> cuisineList = filterPanel.getFilterList(R.array.cuisine_key, R.array.cuisine_value, btn3.getId(), "food_category_name=");
            
            SparseArray<SearchFilterPanel.ActionItem> selectedMap = new SparseArray<SearchFilterPanel.ActionItem>(3);
            // E.g. if the saved default "500" is at index 2 of distance_value, the item at index 2
            // of distanceList is preselected.
            SearchFilterPanel.ActionItem distanceSelectedItem = distanceList.get(0);
            String[] distance_array = activity.getResources().getStringArray(R.array.distance_value);
            for (int i = 0;i<distance_array.length;i++) {
                if (distance_array[i].equals(ProfileConstant.getInstance(activity).getDefaultDistance())) {
                    distanceSelectedItem = distanceList.get(i);
                    break;
                }
            }
            // SparseArray keeps entries in ascending key order, so valueAt in
            // setNearbySearchReqestParamEx reads the selections in ascending button-id order.
            selectedMap.append(btn1.getId(), distanceSelectedItem);
            selectedMap.append(btn2.getId(), priceList.get(0));
            selectedMap.append(btn3.getId(), cuisineList.get(0));
            filterMap.append(btn1.getId(), distanceList);
            filterMap.append(btn2.getId(), priceList);
            filterMap.append(btn3.getId(), cuisineList);
            filterPanel.setPanelData(filterMap, selectedMap);
            filterPanel.setOnActionItemClickListener(this);
            btn1.setText(filterPanel.getSelectedItem(btn1.getId()).display);
            btn2.setText(filterPanel.getSelectedItem(btn2.getId()).display);
            btn3.setText(filterPanel.getSelectedItem(btn3.getId()).display);
            setNearbySearchReqestParamEx(selectedMap);
        }
    }

    /**
     * The advanced-search variant always shows its list and requests at once with the search
     * params.
     */
    public PlaceListBase(Activity activity, AdapterView.OnItemClickListener placeListItemClick, int listViewId, AdvanceSearch as) {
        this.activity = activity;
        placeListAdapter = new ExPlaceListAdapter(activity, listViewId);
        showListView(placeListItemClick, listViewId, as);
    }

    /**
     * Afterwards this object must not be used again, because doReqestet and onItemClick
     * dereference the adapter.
     */
    public void destroy() {
        if (null != placeListView) {
            placeListView.removeAllViewsInLayout();
            placeListView = null;
        }
        placeListAdapter = null;
    }
    private void setNearbySearchReqestParamEx(SparseArray<SearchFilterPanel.ActionItem> selectedMap ) {
        // Joins the three selected params, each preceded by "&"; e.g. params a, b and c give
        // "&a&b&c". The three values are read by position, so the map must hold three entries.
        String nearbyPlaceParamEx = String.format("&%s&%s&%s",selectedMap.valueAt(0).param,selectedMap.valueAt(1).param, selectedMap.valueAt(2).param);
        placeListAdapter.setRequestParamEx(nearbyPlaceParamEx);
    }
    @Override
    public void onItemClick(SearchFilterPanel.ActionItem item, SparseArray<SearchFilterPanel.ActionItem> selectedMap) {
        Button btn = (Button) activity.findViewById(item.anchorId);
        btn.setText(item.display);
        placeListAdapter.clear();
        placeListAdapter.notifyNoMorePages();
        UIUtil.showMSXDialog(activity, R.id.index_loading_dialog);
        setNearbySearchReqestParamEx(selectedMap);
        doReqestet();
    }
    @Override
    public void onClick(View v) {

        // Handles both the no-result buttons and the three filter buttons.
        switch (v.getId()) {
        case R.id.index_nearby_nores_btn1:
            MobclickAgent.onEvent(activity,TAG+"_nores_distance");
            Button btn1 = (Button) activity.findViewById(R.id.index_nearbyplace_panel_btn_filter1);
            // btn1's listener is this object, so performClick comes back here as the filter1 case
            // and opens the distance panel.
            btn1.performClick();
            break;
        case R.id.index_nearby_nores_btn2:
            
            Intent intent = new Intent(activity, AdvancedSearchActivity.class);
            // The activity gets the result back in onActivityResult with this request code.
            activity.startActivityForResult(intent, R.integer.result_go_index);
            break;
        case R.id.index_nearby_nores_btn3:
            
            Intent hotTopicIntent = new Intent(activity, HotTopicActivity.class);
            activity.startActivityForResult(hotTopicIntent, R.integer.result_go_index);
            break;

        case R.id.index_nearbyplace_panel_btn_filter1:
        case R.id.index_nearbyplace_panel_btn_filter2:
        case R.id.index_nearbyplace_panel_btn_filter3:
            // The panel is null when setNearbySearchFilterPanel skipped setup.
            if (filterPanel!=null) {
                filterPanel.showRelative(v.getId(), v);
            }
            break;
        }
    }
}
