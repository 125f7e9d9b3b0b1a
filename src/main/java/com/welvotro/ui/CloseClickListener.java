package com.welvotro.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final MediaView view;

    CloseClickListener(MediaView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.releasePlayer();
        if (view.hasCallback) {
            view.callback.onClose();
        }
    }
}
