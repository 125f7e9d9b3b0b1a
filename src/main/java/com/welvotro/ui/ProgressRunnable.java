package com.welvotro.ui;

import android.media.MediaPlayer;

// Sends the playback position to the view's handler every second until the player is released.
final class ProgressRunnable implements Runnable {
    final MediaView view;
    final int duration;

    ProgressRunnable(MediaView view, int duration) {
        this.view = view;
        this.duration = duration;
    }

    @Override
    public final void run() {
        while (true) {
            MediaPlayer player = view.player;
            if (player == null) {
                return;
            }
            try {
                view.handler.obtainMessage(0, player.getCurrentPosition(), duration).sendToTarget();
                Thread.sleep(1000);
            } catch (IllegalStateException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
