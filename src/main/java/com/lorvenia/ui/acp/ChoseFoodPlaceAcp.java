/*
 * Drives the picker for either a place or a food dish in the upload flow, chosen by the type
 * string: type_food lists dishes, and any other value lists places. Typing queries the server for
 * matches. An empty box loads the places near the profile location, or the dishes of the picture's
 * chosen place. Each response is cached by its key, so repeating a key needs no request. Picking a
 * row writes its id and name into the shared UploadPicture and opens the next screen. Tapping the
 * header instead carries the typed text forward as a new food or a new place to add.
 */
package com.lorvenia.ui.acp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.upload.AddNewPlaceActivity;
import com.lorvenia.activity.upload.ChoseFoodPlaceActivity;
import com.lorvenia.activity.upload.PictureUploadActivity;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.FoodBase;
import com.lorvenia.pojo.PlaceBase;
import com.lorvenia.ui.adapter.FoodListAdapter;
import com.lorvenia.ui.adapter.PlaceListAdapter;
import com.lorvenia.util.URLEncodeUtils;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ChoseFoodPlaceAcp extends AcpBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private UploadPicture pic;

    private ProfileConstant profile;
    /**
     * Holds the type string from the constructor; only the exact value type_food selects food
     * mode.
     */
    private String CUR_TYPE;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks on the header row are ignored here because onClick handles them. The adapter from
        // parent wraps the header, so position needs no offset.
        if (!HEADER_TAG.equals(String.valueOf(view.getTag()))) {
            if ("type_food".equals(CUR_TYPE)) {
                FoodBase food = (FoodBase) parent.getAdapter().getItem(position);
                setEditTextValue(food.getFood_name());
                pic.setFood_id(food.getFood_id());
                pic.setFood_name(food.getFood_name());
                Intent intent = new Intent(activity,PictureUploadActivity.class);
                activity.startActivityForResult(intent,R.integer.result_finish_upload);
            } else {
                PlaceBase place = (PlaceBase) parent.getAdapter().getItem(
                        position);
                setEditTextValue(place.getPlace_name());
                pic.setPlace_id(place.getPlace_id());
                pic.setPlace_name(place.getPlace_name());
                // After a place is chosen, the same picker screen opens again in food mode, so a
                // dish of that place can be picked next.
                Intent intent = new Intent(activity,ChoseFoodPlaceActivity.class);
                String dataUri = String.format(
                        "lorvenia://ChoseFoodPlace?type=%s", "type_food");
                intent.setData(Uri.parse(dataUri));
                activity.startActivityForResult(intent,R.integer.result_finish_upload);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header text is empty only while the header is hidden, that is, while the search box
        // is empty, so taps then do nothing.
        if (!TextUtils.isEmpty(getHeaderViewText())) {
            if ("type_food".equals(CUR_TYPE)) {
                // Only the food name comes from the typed text; the food id on the picture is left
                // as it is.
                pic.setFood_name(getEditTextValue());
                Intent intent = new Intent(activity,PictureUploadActivity.class);
                activity.startActivityForResult(intent,R.integer.result_finish_upload);
            } else {
                // The header shows the add-place prefix followed by the typed text, so removing
                // the prefix recovers the name: the prefix plus Cafe Ming yields Cafe Ming.
                String newPlacename = getHeaderViewText().replace(
                        activity.getString(R.string.acp_header_text_add_place),
                        "");
                Intent intent = new Intent(activity,AddNewPlaceActivity.class);
                intent.putExtra("place_name", newPlacename);
                activity.startActivityForResult(intent,R.integer.result_add_place_to_upload);
            }
        }
    }

    public ChoseFoodPlaceAcp(Activity context, UploadPicture pic,
            String type) {
        super(context);
        profile = ProfileConstant.getInstance(context);
        this.CUR_TYPE = type;
        this.pic = pic;
        this.acpEditText = (EditText) context
                .findViewById(R.id.chose_fp_search);
        this.acpEditText.addTextChangedListener(this);

        this.acpListView = (ListView) context
                .findViewById(R.id.chose_fp_listview);
        this.acpListView.setOnItemClickListener(this);
        acpListView.setOnTouchListener(this);

        if ("type_food".equals(type)) {
            acpAdapter = new FoodListAdapter(context);
        } else {
            acpAdapter = new PlaceListAdapter(context);
        }
        // The header must be inflated and added before setAdapter and before the first refresh.
        // The base helpers look up its children, and older ListView versions accept headers only
        // before an adapter is set.
        acpHeaderView = LayoutInflater.from(context).inflate(
                R.layout.acp_listview_header, null);
        acpListView.addHeaderView(acpHeaderView);
        setHeaderViewClick(this);

        acpListView.setAdapter(acpAdapter);
        // Refreshing with an empty key runs customInitHandle, which fills the list before the user
        // types.
        refreshListView("");
    }

    public void successHandle(JSONObject response, String key) {
        View nodataView = activity.findViewById(R.id.chose_fp_nores);
        // View.findViewById returns the view itself when its id matches, so this lookup returns
        // nodataView, and the cast needs that view to be a TextView.
        TextView noresView = (TextView) nodataView
                .findViewById(R.id.chose_fp_nores);
        // The raw response is cached, so a cache hit replays the same parsing and empty-list
        // handling.
        acpCache.put(key, response);
        String result = response.optString("result");
        if (acpAdapter instanceof PlaceListAdapter) {
            Type type = new TypeToken<List<PlaceBase>>() {
            }.getType();
            Gson gson = new Gson();
            List<PlaceBase> list = gson.fromJson(result, type);
            ((PlaceListAdapter) acpAdapter).setList(list);
            if (list.size() == 0) {
                noresView.setText(R.string.no_places_nearby);
                nodataView.setVisibility(View.VISIBLE);
            } else {
                nodataView.setVisibility(View.GONE);
            }
        } else {
            Type type = new TypeToken<List<FoodBase>>() {
            }.getType();
            Gson gson = new Gson();
            List<FoodBase> list = gson.fromJson(result, type);
            ((FoodListAdapter) acpAdapter).setList(list);
            if (list.size() == 0) {
                noresView.setText(R.string.no_dishes_bill);
                nodataView.setVisibility(View.VISIBLE);
            } else {
                nodataView.setVisibility(View.GONE);
            }
        }
        acpAdapter.notifyDataSetChanged();
    }

    @Override
    protected void customSearchHandle(final String keyword) {
        // A cached key is applied at once and the loading indicator is hidden here, because no
        // request will reach onMSXFinish.
        if (acpCache.containsKey(keyword)) {
            successHandle(acpCache.get(keyword), keyword);
            changeLoading(false);
        } else {
            MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
                    activity) {

                @Override
                protected void onMSXSuccess(JSONObject response) {
                    // keyword is captured, so the response is cached under the key that was typed,
                    // even if the box has changed since.
                    successHandle(response, keyword);
                }

                @Override
                protected void onMSXFinish() {
                    changeLoading(false);
                }
            };
            if ("type_food".equals(CUR_TYPE)) {
                HTTPREQ.FOOD_LIST_BY_KEY.execute(getReqFoodListUrlByKey(keyword),
                        null, handler);
            } else {
                HTTPREQ.NEARBY_PLACE_BY_KEY.execute(getReqNearByKey(keyword),
                        null, handler);
            }
        }
    }

    @Override
    protected void customInitHandle() {
        if (acpCache.containsKey("")) {
            successHandle(acpCache.get(""), "");
            changeLoading(false);
        } else {
            MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
                    activity) {
                @Override
                protected void onMSXSuccess(JSONObject response) {
                    successHandle(response, "");
                }

                @Override
                protected void onMSXFinish() {
                    changeLoading(false);
                }
            };
            if ("type_food".equals(CUR_TYPE)) {
                // With no place chosen yet (place id 0) there is nothing to list, so only the
                // loading indicator is hidden.
                if (pic.getPlace_id() == 0) {
                    changeLoading(false);
                } else {
                    HTTPREQ.FOOD_LIST_BY_PLACEID.execute(getReqFoodListUrlById(),
                            null, handler);
                }
            } else {
                HTTPREQ.NEARBY_PLACE_BY_POI.execute(getReqNearByPoi(), null, handler);
            }
        }
    }

    public void changeHeaderText(boolean show, String desc) {
        // Overrides the base version so that every header text gets the add-food or add-place
        // prefix; refreshListView in AcpBase also reaches this version.
        if ("type_food".equals(CUR_TYPE)) {
            super.changeHeaderText(show, activity.getString(R.string.acp_header_text_add_food)
                    + desc);
        } else {
            super.changeHeaderText(show, activity.getString(R.string.acp_header_text_add_place)
                    + desc);
        }

    }

    private String getReqNearByPoi() {
        StringBuffer sb = new StringBuffer();
        sb.append("lng=" + profile.getLng());
        sb.append("&lat=" + profile.getLat());
        // Produces a query such as lng=116.3&lat=39.9&correct_offset=0 from the profile location.
        sb.append("&correct_offset=0");
        return sb.toString();
    }

    private String getReqNearByKey(String keyword) {
        StringBuffer sb = new StringBuffer();
        sb.append("keyword=" + URLEncodeUtils.encodeURL(keyword));
        // 有照片位置时不限定城市
        if(profile.getPhotoLat()>0.0f&&profile.getPhotoLng()>0.0f){
            sb.append("&city_id=" + "0");
        }
        else{
            sb.append("&city_id=" + profile.getCityId());
        }
        sb.append("&lng=" + profile.getLng());
        sb.append("&lat=" + profile.getLat());
        return sb.toString();
    }

    private String getReqFoodListUrlById() {
        return "place_id=" + pic.getPlace_id();
    }

    private String getReqFoodListUrlByKey(String keyword) {
        // Unlike the place search, this sends no city or coordinates, only the encoded keyword.
        return "keyword=" + URLEncodeUtils.encodeURL(keyword);
    }
}
