/*
 * Fills a place detail table with up to four clickable rows in a fixed order: phone, route,
 * recommended dishes and other info, with addLine between them. The first row gets the top
 * background, the last the bottom one, and the middle rows the plain group background, so together
 * they look like one block. Every row sends its clicks to the rowClick listener from
 * CommonTableRow.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorvenia.pojo.FoodBase;
import com.lorvenia.pojo.Place;
import com.welvotro.R;

public class PlaceDetailHowTableRow extends CommonTableRow {
    
    private Place place;
    
    public PlaceDetailHowTableRow(Activity activity, TableLayout tl, Place place) {
        super(activity, tl);
        this.place = place;
    }
    
    public void create() {
        setTelRow();
        addLine();
        // The route row needs both coordinates to be strictly positive, so a place at latitude 0
        // or with a negative longitude such as -73.9 gets no route row.
        if(place.getPlace_geo_lat() > 0 && place.getPlace_geo_lng() > 0)  {
            setRouteRow();
            addLine();
        }
        // The dishes row is added only when the food list has at least one entry.
        if(place.getFood_list().size() > 0) {
            setRecdishRow();
            addLine();
        }
        // Always added last, with no line after it, because it carries the bottom background.
        setOthersRow();
    }
    
    private void setTelRow() {
        TableRow row = getRowById(R.id.place_detail_tel_row);
        // For example, phone 12345 gives "拨打电话: 12345", and a null phone prints "null".
        String telstr = String.format("拨打电话: %s", place.getPhone());
        
        setRowContent(row, R.drawable.store_detail_tel, telstr, null);
        this.layout.addView(row);
        row.setOnClickListener(rowClick);
        row.setBackgroundResource(R.drawable.group_row_top);
        setRowPadding(row);
    }
    
    private void setRouteRow() {
        TableRow row = getRowById(R.id.place_detail_route_row);
        
        setRowContent(row, R.drawable.store_detail_navigation, activity.getString(R.string.place_detail_route_desc), null);
        layout.addView(row);
        row.setOnClickListener(rowClick);
        row.setBackgroundResource(R.drawable.group_row);
        setRowPadding(row);
    }
    
    private void setRecdishRow() {
        TableRow row = getRowById(R.id.place_detail_recdish_row);
        
        StringBuffer sb = new StringBuffer();
        // Each name is followed by a space, so dishes A and B give "A B ".
        for(FoodBase food : place.getFood_list()) {
            sb.append(food.getFood_name() + " ");
        }
        setRowContent(row, R.drawable.store_detail_heart, activity.getString(R.string.place_detail_recdish_desc), sb.toString());
        layout.addView(row);
        // Stores the place id as a Long so the click listener can read it from this row.
        row.setTag(Long.valueOf(place.getId()));
        row.setOnClickListener(rowClick);
        row.setBackgroundResource(R.drawable.group_row);
        setRowPadding(row);
    }
    
    private void setOthersRow() {
        TableRow row = getRowById(R.id.place_detail_others_row);
        
        setRowContent(row, R.drawable.store_detail_info, activity.getString(R.string.place_detail_others_title), activity.getString(R.string.place_detail_others_desc));
        layout.addView(row);
        row.setOnClickListener(rowClick);
        row.setBackgroundResource(R.drawable.group_row_bottom);
        setRowPadding(row);
    }
    
}
