package com.welvotro.ui;

// What MediaView tells its owner.
public interface LoadCallback {
    // playback ended, or the close button was pressed
    void onClose();

    // the video could not be played
    void onDismiss();
}
