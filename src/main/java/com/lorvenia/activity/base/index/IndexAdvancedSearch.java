/*
 * Runs the advanced-search bar on the index screen, made of a keyword field and area, price and
 * cuisine filter buttons. The constructor builds two popup panels and registers itself as their
 * item listener, then fills them with defaults through showLayout(null). A pick in either panel
 * only changes the label on the matching button. When search is pressed, the current choices are
 * read back from the panels, packed into an AdvanceSearch and sent to PlaceListActivity.
 */
package com.lorvenia.activity.base.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvenia.activity.PlaceListActivity;
import com.lorvenia.pojo.AdvanceSearch;
import com.lorvenia.ui.adapter.RegionExpandableListViewaAdapter;
import com.lorvenia.widget.view.ExpandableSearchFilterPanel;
import com.lorvenia.widget.view.SearchFilterPanel;
import com.welvotro.R;

import java.util.List;

public class IndexAdvancedSearch implements SearchFilterPanel.OnActionItemClickListener,
        ExpandableSearchFilterPanel.OnActionItemClickListener, View.OnClickListener {
    private Activity mActivity;
    private Button areaFilterBtn, priceFilterBtn, cuisineFilterBtn, actionSearchBtn;
    private SearchFilterPanel filterPanel;
    private ExpandableSearchFilterPanel exFilterPanel;
    private EditText eText;
    
    /**
     * Passes teardown on to both popup panels.
     */
    public void destory(){
        if (filterPanel != null) {
            filterPanel.destory();
        }
        if (exFilterPanel != null) {
            exFilterPanel.destory();
        }
    }
    
    public IndexAdvancedSearch(Activity activity) {
        mActivity = activity;
        filterPanel = new SearchFilterPanel(activity);
        filterPanel.setOnActionItemClickListener(this);
        exFilterPanel = new ExpandableSearchFilterPanel(activity);
        exFilterPanel.setOnActionItemClickListener(this);
        // Must come after both panels exist, because showLayout feeds data to filterPanel and
        // reads its selections back.
        showLayout(null);
    }

    /**
     * Looks the views up in the activity's current content, so that layout must already contain
     * these ids before the listeners are attached.
     */
    private void initLayout() {
        eText = (EditText)mActivity.findViewById(R.id.index_nav_advanced_search_key);
        areaFilterBtn = (Button)mActivity.findViewById(R.id.index_nav_area_filter);
        priceFilterBtn = (Button)mActivity.findViewById(R.id.index_nav_price_filter);
        cuisineFilterBtn = (Button)mActivity.findViewById(R.id.index_nav_cuisine_filter);
        actionSearchBtn = (Button)mActivity.findViewById(R.id.index_nav_advanced_search_action);

        areaFilterBtn.setOnClickListener(this);
        priceFilterBtn.setOnClickListener(this);
        cuisineFilterBtn.setOnClickListener(this);
        actionSearchBtn.setOnClickListener(this);
    }
    
    /**
     * 
     * @param advancedSearch 用户传过来的原有数据来显示（如首页的筛选）
     */
    public void showLayout(AdvanceSearch advancedSearch) {
        // Views are bound again on every call, so the button ids used below come from the current
        // layout.
        initLayout();
        List<SearchFilterPanel.ActionItem> priceList= filterPanel.getFilterList(R.array.price_key, R.array.price_value, priceFilterBtn.getId(), "price=");
        List<SearchFilterPanel.ActionItem> cuisineList= filterPanel.getFilterList(R.array.cuisine_key, R.array.cuisine_value, cuisineFilterBtn.getId(), "food_category_name=");
        // Selections are keyed by button id. Index 0 of each list is the default, so both
        // string-array lists must be non-empty.
        SparseArray<SearchFilterPanel.ActionItem> selectedMap = new SparseArray<SearchFilterPanel.ActionItem>(2);
        // A null argument means there is no earlier search: price and cuisine take their first
        // items, and the keyword and area stay as they are.
        if (advancedSearch == null) {
            selectedMap.append(priceFilterBtn.getId(), (priceList.get(0)));
            selectedMap.append(cuisineFilterBtn.getId(), cuisineList.get(0));
        } else {
            eText.setText(advancedSearch.getKeyword());
            // The area choice lives in exFilterPanel, not in selectedMap, so here it only goes to
            // that panel and to the button label.
            if (advancedSearch.getAreaItem() != null) {
                exFilterPanel.setSelectedItem(advancedSearch.getAreaItem());
                areaFilterBtn.setText(advancedSearch.getAreaItem().area);
            }
            // Each missing item falls back on its own. For example, a saved price with a null
            // cuisine keeps that price and shows cuisineList.get(0) for cuisine.
            if (advancedSearch.getPriceItem() != null) {
                selectedMap.append(priceFilterBtn.getId(), advancedSearch.getPriceItem());
            }else{
                selectedMap.append(priceFilterBtn.getId(), priceList.get(0));
            }
            if (advancedSearch.getCuisineItem() != null) {
                selectedMap.append(cuisineFilterBtn.getId(), advancedSearch.getCuisineItem());
            }else{
                selectedMap.append(cuisineFilterBtn.getId(), cuisineList.get(0));
            }
        }
        SparseArray<List<SearchFilterPanel.ActionItem>> filterMap = new SparseArray<List<SearchFilterPanel.ActionItem>>(2);
        filterMap.append(priceFilterBtn.getId(), priceList);
        filterMap.append(cuisineFilterBtn.getId(), cuisineList);
        // Lists and selections are handed over together under the same button ids. The labels
        // below are then read from the panel, so they match what it stored.
        filterPanel.setPanelData(filterMap, selectedMap);
        
        priceFilterBtn.setText(filterPanel.getSelectedItem(priceFilterBtn.getId()).display);
        cuisineFilterBtn.setText(filterPanel.getSelectedItem(cuisineFilterBtn.getId()).display);
    }

    @Override
    public void onItemClick(SearchFilterPanel.ActionItem actionItem, SparseArray<SearchFilterPanel.ActionItem> selectedMap) {
        // The button is found by the item's anchorId, which lets one handler serve both the price
        // and the cuisine lists.
        Button btn = (Button) mActivity.findViewById(actionItem.anchorId);
        btn.setText(actionItem.display);
    }

    @Override
    public void onItemClick(RegionExpandableListViewaAdapter.RegionItem item) {
        // Only the label changes. The region itself is read from exFilterPanel when search is
        // pressed.
        areaFilterBtn.setText(item.area);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.index_nav_area_filter:
            if (exFilterPanel != null) {
                exFilterPanel.show(v.getRootView(), R.style.popmenu_push_up_down);
            }
            break;

        case R.id.index_nav_price_filter:
        case R.id.index_nav_cuisine_filter:
            if (filterPanel != null) {
                // Price and cuisine share one panel. It gets the tapped button's id so it can show
                // that button's list.
                filterPanel.showAtAbsMiddle(v.getId() ,v,R.style.popmenu_push_up_down);
            }
            break;
        case R.id.index_nav_advanced_search_action:
            // Builds the request from the panels' current state, not from the button labels.
            SearchFilterPanel.ActionItem priceItem = filterPanel.getSelectedItem(priceFilterBtn.getId());
            SearchFilterPanel.ActionItem cuisineItem = filterPanel.getSelectedItem(cuisineFilterBtn.getId());
            AdvanceSearch as  = new AdvanceSearch();
            as.setKeyword(eText.getText().toString());
            as.setCuisineItem(cuisineItem);
            as.setPriceItem(priceItem);
            as.setAreaItem(exFilterPanel.getSelectedItem());
            Intent intent = new Intent(mActivity, PlaceListActivity.class);
            // The URI carries type=advanced, and the full criteria travel as the "advanced_search"
            // extra.
            String data = String.format("lorvenia://PlaceList?type=%s", "advanced");
            intent.setData(Uri.parse(data));
            intent.putExtra("advanced_search", as);
            mActivity.startActivityForResult(intent, R.integer.result_go_index);
            break;
        default:
            break;
        }
    }
}
