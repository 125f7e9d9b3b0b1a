package com.welvotro.ui;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

// Shows ProgressRunnable's position (arg1, ms) of the duration (arg2, ms) on the UI thread.
final class PlayerHandler extends Handler {
    final MediaView view;

    PlayerHandler(MediaView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.arg2 > 0) {
            view.bufferBar.setProgress((int) (msg.arg1 * 100L / msg.arg2));
        }
        view.elapsedView.setText(DateUtils.formatElapsedTime(msg.arg1 / 1000));
    }
}
