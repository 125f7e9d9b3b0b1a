package com.welvotro.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.welvotro.card.PushMessage;
import com.welvotro.service.ServiceInterface;

import java.util.List;

// A tap on an item opens its target.
final class GridItemClickListener implements AdapterView.OnItemClickListener {
    final Activity activity;
    final List items;

    GridItemClickListener(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceInterface.handleMessage(activity, (PushMessage) items.get(position));
    }
}
