/*
 * A RemoteViews subclass whose protected constructor passes a null Map to the superclass,
 * overriding apply and reapply just to delegate straight to RemoteViews.
 */
package com.welvotro.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.util.Map;

public class JPushRemoteViews extends RemoteViews {
    protected JPushRemoteViews() {
        super((Map) null);
    }

    @Override
    public View apply(Context context, ViewGroup parent) {
        return super.apply(context, parent);
    }

    @Override
    public void reapply(Context context, View view) {
        super.reapply(context, view);
    }
}
