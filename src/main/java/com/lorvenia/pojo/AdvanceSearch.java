/*
 * Holds the search filters picked in the UI (keyword, price, cuisine and region) and turns them
 * into a query-string fragment for the next request.
 */
package com.lorvenia.pojo;

import android.text.TextUtils;

import com.lorvenia.ui.adapter.RegionExpandableListViewaAdapter;
import com.lorvenia.util.URLEncodeUtils;
import com.lorvenia.widget.view.SearchFilterPanel;

import java.io.Serializable;

/**
 *
 *高级搜索参数，更新参数用于传递到一下个界面
 *
 */
public class AdvanceSearch implements Serializable {

    private static final long serialVersionUID = -8862779418916019090L;

    private String keyword;

    /**
     * Serializing this object also serializes any set items, so their types must be Serializable.
     */
    private SearchFilterPanel.ActionItem priceItem;

    private SearchFilterPanel.ActionItem cuisineItem;

    private RegionExpandableListViewaAdapter.RegionItem areaItem;


    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchFilterPanel.ActionItem getPriceItem() {
        return priceItem;
    }

    public void setPriceItem(SearchFilterPanel.ActionItem priceItem) {
        this.priceItem = priceItem;
    }

    public SearchFilterPanel.ActionItem getCuisineItem() {
        return cuisineItem;
    }

    public void setCuisineItem(SearchFilterPanel.ActionItem cuisineItem) {
        this.cuisineItem = cuisineItem;
    }

    public RegionExpandableListViewaAdapter.RegionItem getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(RegionExpandableListViewaAdapter.RegionItem areaItem) {
        this.areaItem = areaItem;
    }

    /**
     * 获取请求参数串
     * @return 条件串
     */
    public String getReqestParams() {
        // Each part starts with "&", so the result is appended to a URL that already has a query,
        // and it is empty when nothing is set. For example, keyword "noodle" and region id 3 give
        // "&keyword=noodle&region_id=3".
        StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(keyword)) {
            sb.append("&keyword=" + URLEncodeUtils.encodeURL(keyword));
        }

        // A region id of 0 or less is left out, the same as no region chosen.
        if (areaItem != null && areaItem.id > 0) {
            sb.append("&region_id=" + areaItem.id);
        }

        if (cuisineItem != null) {
            // param is appended as is, so it must already hold a name=value pair.
            sb.append(String.format("&%s", cuisineItem.param));
        }

        if (priceItem != null) {
            sb.append(String.format("&%s", priceItem.param));
        }

        return sb.toString();
    }
}
