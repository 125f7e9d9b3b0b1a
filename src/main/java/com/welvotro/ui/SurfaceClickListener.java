package com.welvotro.ui;

import android.view.View;

// A tap on the video shows or hides the control bar.
final class SurfaceClickListener implements View.OnClickListener {
    final MediaView view;

    SurfaceClickListener(MediaView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.controlBar.setVisibility(view.controlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
