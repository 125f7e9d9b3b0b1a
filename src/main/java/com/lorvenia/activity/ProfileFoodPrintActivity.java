/*
 * Shows the food-print feed of a UserBase passed as a serializable extra, and cancels the activity
 * when the extra is missing. The header is titled with the user's name. A FoodPrintBase is built
 * for that user and its layout is shown after the loading dialog appears. That base is destroyed
 * with the activity.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.FoodPrintBase;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

public class ProfileFoodPrintActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ProfileFoodPrintActivity.class.getSimpleName();
    public static final String INTENT_USER = "user";

    private UserBase userbase;
    private HeaderBar header;

    private FoodPrintBase mFootBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_footprint);
        userbase = (UserBase) getIntent().getSerializableExtra(INTENT_USER);
        if (userbase == null) {
            // Cancelling here leaves mFootBase null, which onDestroy checks.
            cancelAvtivity();
        } else {
            header = new HeaderBar(this);
            header.setCommonLeft();
            header.setBackHomeRight();
            header.setTitle(userbase.getName(), true);
            mFootBase = new FoodPrintBase(this, userbase);
            initFeedList();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case R.id.index_loading_dialog:
            dialog = UIUtil.showCommonLoadingDialog(this, "");
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFootBase != null) {
            mFootBase.destory();
        }
        // Drops the user reference once the feed base is destroyed.
        userbase = null;
    }

    /*-- custom method --*/
    private void initFeedList() {
        // The loading dialog is shown before the layout; nothing in this class dismisses it.
        UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
        mFootBase.showLayout();
    }
}
