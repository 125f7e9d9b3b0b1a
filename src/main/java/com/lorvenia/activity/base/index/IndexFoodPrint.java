/*
 * Builds a FoodPrintBase for IndexMainContent.currentUserbase, shows it at construction and passes
 * destory through to it.
 */
package com.lorvenia.activity.base.index;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.FoodPrintBase;

public class IndexFoodPrint{

    private FoodPrintBase mFootBase;
    private BaseActivity mActivity;

    public IndexFoodPrint(BaseActivity activity) {
        mActivity = activity;
        // The static user is read once, at construction, so it must be set before this object is
        // created.
        mFootBase = new FoodPrintBase(activity,IndexMainContent.currentUserbase);
        mFootBase.showLayout();
    }
    
    public void destory(){
    	mFootBase.destory();
    }

}
