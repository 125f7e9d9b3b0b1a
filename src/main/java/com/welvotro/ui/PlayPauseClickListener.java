package com.welvotro.ui;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    final MediaView view;

    PlayPauseClickListener(MediaView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.isPlaying) {
            view.pausePlayback();
        } else {
            view.startPlayback();
        }
    }
}
