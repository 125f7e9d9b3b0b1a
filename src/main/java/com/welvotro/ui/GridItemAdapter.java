package com.welvotro.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvotro.card.PushMessage;

import java.util.List;

// One cell per item of the group: its text.
final class GridItemAdapter extends ArrayAdapter {
    GridItemAdapter(Context context, int resource, List items) {
        super(context, resource, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        view.setText(((PushMessage) getItem(position)).htmlContent);
        return view;
    }
}
