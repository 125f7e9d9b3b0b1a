/*
 * Controls the index header: a left image button, a centred title and a search button that is
 * added on request. The views are looked up once in the constructor, so the activity's layout must
 * be set before this object is built.
 */
package com.lorvenia.activity.base.index;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.activity.base.BaseActivity;
import com.welvotro.R;

public class IndexHeaderBar {

    private BaseActivity mActivity;
    /** 容纳按钮的view **/
    private FrameLayout mLayout;

    private ImageView mLeftImgBtn;
    private ImageView mRightImgBtn;
    private TextView mTitle;

    public IndexHeaderBar(BaseActivity context) {
        mActivity = context;
        mLayout = (FrameLayout) mActivity.findViewById(R.id.index_layout_header);
        mLeftImgBtn = (ImageView) mActivity.findViewById(R.id.index_title_left_imgbtn);
        mTitle = (TextView) mActivity.findViewById(R.id.index_title_center_text);
    }

    public void setTurnMenuHandle(View.OnClickListener click) {
        mLeftImgBtn.setOnClickListener(click);
    }
    /**
     * Each call adds a new ImageView to the right of the header, vertically centred, with the
     * header_right_btn id.
     */
    public void setSearchBtn(View.OnClickListener click) {
        FrameLayout.LayoutParams r_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        r_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView view = new ImageView(mActivity);
        view.setId(R.id.header_right_btn);
        view.setBackgroundResource(0);
        view.setPadding(0, 0, 0, 0);
        view.setImageResource(R.drawable.header_menu_search);
        mLayout.addView(view, r_params);
        view.setOnClickListener(click);
    }

    /**
     * Visibility only changes when isSelected is true. With false, the text changes but stays
     * hidden if hideTitle ran earlier.
     */
    public void setTitle(int resID, boolean isSelected) {
        mTitle.setText(mActivity.getString(resID));
        if (isSelected) {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title, boolean isSelected) {
        mTitle.setText(title);
        if (isSelected) {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the title's space in the layout, whereas GONE would give that space up.
     */
    public void hideTitle() {
        mTitle.setVisibility(View.INVISIBLE);
        if (mRightImgBtn != null) {
            mLayout.removeView(mRightImgBtn);
        }
    }
}
