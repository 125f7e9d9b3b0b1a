/*
 * Lists favourite places on the index screen, handing setup to PlaceListBase with the
 * index_favplace_listview list id.
 */
package com.lorvenia.activity.base.index;

import android.app.Activity;
import android.widget.AdapterView;

import com.lorvenia.activity.base.PlaceListBase;
import com.welvotro.R;

public class IndexFavPlace extends PlaceListBase {

    public IndexFavPlace(Activity activity, AdapterView.OnItemClickListener placeListItemClick) {
        super(activity, placeListItemClick, R.id.index_favplace_listview);
    }

    /**
     * Shows the same list again under a new item-click listener.
     */
    public void showFavPlaceListView(AdapterView.OnItemClickListener placeListItemClick) {
        super.showListView(placeListItemClick, R.id.index_favplace_listview);
    }
}
