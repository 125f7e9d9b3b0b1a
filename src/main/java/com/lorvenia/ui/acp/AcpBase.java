/*
 * Base for a search-as-you-type list. As a TextWatcher on acpEditText, it turns each edit into
 * refreshListView, which shows the header's loading indicator. It then runs either a keyword
 * search or the initial load, both supplied by subclass hooks. Subclasses must assign
 * acpHeaderView, acpEditText and acpListView before any refresh, because the header helpers look
 * up child views of acpHeaderView. Subclasses must also hide the loading indicator when their data
 * arrives. Touching the list hides the soft keyboard.
 */
package com.lorvenia.ui.acp;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvenia.util.CommonUtil;
import com.welvotro.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AcpBase implements TextWatcher, View.OnTouchListener {
    public static final String HEADER_TAG = "header";
    public BaseAdapter acpAdapter;
    public Activity activity;
    /**
     * Maps a search key to the server response for it. The one- and two-argument constructors
     * create it; the nocache constructor leaves it null.
     */
    public HashMap<String, JSONObject> acpCache;
    public ListView acpListView;
    public EditText acpEditText;
    public View.OnClickListener headerViewClick;
    public View acpHeaderView;
    public View rootlayout;

    public AcpBase(Activity activity, int layoutId) {
        this(activity);
        rootlayout = activity.findViewById(layoutId);
    }

    public AcpBase(Activity context) {
        this.activity = context;
        acpCache = new HashMap<String, JSONObject>(20);
    }

    public AcpBase(Activity context, boolean nocache) {
        this.activity = context;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        refreshListView(key);
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void refreshListView(String key) {
        changeLoading(true);
        // An empty key hides the header and loads the default list. Any other key is shown in the
        // header, which a subclass can make clickable.
        if (key.length() > 0) {
            changeHeaderText(true, key);
            customSearchHandle(key);
        } else {
            changeHeaderText(false, "");
            customInitHandle();
        }
    }

    protected void customSearchHandle(String keyword) {

    }

    protected void customInitHandle() {

    }

    public void setHeaderViewClick(View.OnClickListener click) {
        acpHeaderView.setOnClickListener(click);
    }

    /**
     * 
     * 功能描述: 更改LoadView
     * 
     * @param show
     */
    public void changeLoading(boolean show) {
        View loadingView = acpHeaderView.findViewById(R.id.acp_loading_search);
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * 功能描述: 更改头部文字;
     * 
     * @param show
     * @param desc
     */
    public void changeHeaderText(boolean show, String desc) {
        TextView addNew = (TextView) acpHeaderView
                .findViewById(R.id.acp_list_header_text);
        if (show) {
            addNew.setText(desc);
            addNew.setVisibility(View.VISIBLE);
        } else {
            // Hiding also empties the text, so getHeaderViewText returns an empty string while the
            // header is hidden, whatever desc was passed.
            addNew.setVisibility(View.GONE);
            addNew.setText("");
        }
    }

    public String getHeaderViewText() {
        TextView addNew = (TextView) acpHeaderView
                .findViewById(R.id.acp_list_header_text);
        return addNew.getText().toString();
    }

    /**
     * 
     * 功能描述: 设置EditText内容
     * 
     * @param str
     */
    public void setEditTextValue(String str) {
        // Detaching the watcher while setting the text keeps programmatic changes from starting a
        // new search.
        acpEditText.removeTextChangedListener(this);
        acpEditText.setText(str);
        acpEditText.addTextChangedListener(this);
    }

    public String getEditTextValue() {
        return acpEditText.getText().toString();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideInputKeyboard();
        }

        // Returning false leaves the event to the list, so scrolling and item clicks still work.
        return false;
    }

    /**
     * 
     * 功能描述:隐藏软键盘
     * 
     */
    public void hideInputKeyboard() {
        CommonUtil.hideInputKeyboard(activity.getApplicationContext(),
                acpEditText.getWindowToken());
    }
    
}
