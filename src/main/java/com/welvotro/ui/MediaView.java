/*
 * A video player view built in code. initViews lays out a SurfaceView, a hint text, a close
 * button, a bottom control bar with play/pause, elapsed time, buffer bar and duration, and a
 * centred loading spinner. Loading begins when the surface is created: a MediaPlayer is set up for
 * videoPath and prepared asynchronously, then onPrepared enables play, sizes the surface, starts
 * playback and launches a ProgressRunnable thread. Completion, errors and surface destruction each
 * release the player, reporting onClose or onDismiss to the optional LoadCallback. setVideoPath
 * and initViews must run before the surface appears.
 */
package com.welvotro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MediaView
extends RelativeLayout
implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback {
    /**
     * Slots 0 and 1 are prefixes joined to videoPath in surfaceCreated, slot 2 is the asset name
     * of the close icon and slot 3 is the hint text.
     */
    private static final String[] lookupStrings;
    /**
     * Read once at class load; onInfo compares it against FROYO.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    // Decodes the XOR-masked string table.
    static {
        String[] buffers = new String[5];
        String input = "";
        // mode walks -1, 0, 1, 2, 3, storing into slots 0 to 4 in turn; mode 3 writes the last
        // slot and publishes the table.
        int mode = -1;
        String[] buffersRef = buffers;
        int index = 0;
        outer:
        while (true) {
            char[] chars = input.toCharArray();
            int len = chars.length;
            int flag = 1;
            int start = 0;
            while (true) {
                if (flag == 0) {
                    int key = start;
                    char[] chars1 = chars;
                    while (true) {
                        char ch = chars1[start];
                        int mask;
                        // The mask repeats every five positions, for example position 3 gives key
                        // % 5 = 3 and mask 52.
                        switch (key % 5) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 90;
                                break;
                            case 2:
                                mask = 81;
                                break;
                            case 3:
                                mask = 52;
                                break;
                            default:
                                mask = 17;
                        }
                        chars1[start] = (char) (mask ^ ch);
                        start = key + 1;
                        if (len == 0) {
                            key = start;
                            start = len;
                            chars1 = chars;
                        } else {
                            break;
                        }
                    }
                    flag = 1;
                    continue;
                }
                if (len <= start) {
                    String decoded = new String(chars).intern();
                    switch (mode) {
                        case 0:
                            buffers[index] = decoded;
                            input = "";
                            index = 2;
                            buffers = buffersRef;
                            mode = 1;
                            continue outer;
                        case 1:
                            buffers[index] = decoded;
                            input = "";
                            index = 3;
                            buffers = buffersRef;
                            mode = 2;
                            continue outer;
                        case 2:
                            buffers[index] = decoded;
                            index = 4;
                            buffers = buffersRef;
                            input = "";
                            mode = 3;
                            continue outer;
                        case 3:
                            buffers[index] = decoded;
                            lookupStrings = buffersRef;
                            break outer;
                    }
                    // Reached only when mode is -1, because the switch has no default; it fills
                    // slot 0 and moves on to mode 0.
                    buffers[index] = decoded;
                    input = "";
                    index = 1;
                    buffers = buffersRef;
                    mode = 0;
                    continue outer;
                }
                flag = 0;
            }
        }
    }

    /**
     * Mirrors callback != null and is set together with it in setCallback; the player callbacks
     * test this flag rather than the reference.
     */
    boolean hasCallback;
    /**
     * Set by startPlayback and cleared only by releasePlayer.
     */
    boolean hasStarted;
    boolean isPlaying;
    int videoWidth;
    int videoHeight;
    TextView hintView;
    ImageButton closeButton;
    LinearLayout controlBar;
    ImageButton playButton;
    TextView elapsedView;
    ProgressBar bufferBar;
    TextView durationView;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    RelativeLayout.LayoutParams layoutParams;
    String videoPath;
    MediaPlayer player;
    /**
     * 1.0 until initViews reads the display density; it scales the close button and the buffer bar
     * height.
     */
    float density = 1.0f;
    /**
     * Set true in onPrepared; releasePlayer does not clear it.
     */
    boolean prepared = false;
    LoadCallback callback;
    Context context;
    ProgressBar loadingBar;
    Handler handler = new PlayerHandler(this);

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // the same form as the elapsed time beside it: MM:SS, or H:MM:SS from an hour on
    private static String formatTime(int ms) {
        // Integer division drops the sub-second part, so 61999 ms becomes 61 s and formats as
        // 01:01.
        return DateUtils.formatElapsedTime(ms / 1000);
    }

    /**
     * Builds the whole view tree and adds each child to this layout; a second call adds a second
     * set, since nothing removes the earlier children.
     */
    public final void initViews() {
        RelativeLayout.LayoutParams params;
        this.layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.density = this.context.getResources().getDisplayMetrics().density;
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        Context context = this.context;
        this.surfaceView = new SurfaceView(context);
        SurfaceView surfaceView = this.surfaceView;
        this.addView(surfaceView, params);
        this.surfaceHolder = surfaceView.getHolder();
        // Registering this view as the holder callback ties the player to the surface lifecycle:
        // surfaceCreated starts loading and surfaceDestroyed releases.
        this.surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored from API 11 on, but older versions need it for
        // MediaPlayer output.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setOnClickListener(new SurfaceClickListener(this));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView textView = new TextView(context);
        this.hintView = textView;
        textView.setText(lookupStrings[3]);
        // Hidden until setHintVisible(true) is called.
        textView.setVisibility(View.GONE);
        textView.setPadding(20, 5, 20, 5);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.argb(80, 255, 255, 255));
        int textColor = Color.WHITE;
        textView.setTextColor(textColor);
        this.addView(textView, params);
        // A 30 dp square, so at density 2.0 the button is 60 px on each side.
        int closeSize = (int) (this.density * 30);
        params = new RelativeLayout.LayoutParams(closeSize, closeSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton imageButton = new ImageButton(context);
        this.closeButton = imageButton;
        imageButton.setPadding(10, 15, 15, 10);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        try {
            // Falls back to the platform delete icon both when the asset can't be opened
            // (IOException) and when it can't be decoded (null bitmap).
            InputStream inputStream = context.getAssets().open(lookupStrings[2]);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                imageButton.setImageBitmap(bitmap);
            } else {
                imageButton.setImageResource(android.R.drawable.ic_delete);
            }
        } catch (IOException ex) {
            imageButton.setImageResource(android.R.drawable.ic_delete);
        }
        imageButton.setOnClickListener(new CloseClickListener(this));
        this.addView(imageButton, params);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout linearLayout = new LinearLayout(context);
        this.controlBar = linearLayout;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(Color.argb(55, 0, 0, 0));
        this.addView(linearLayout, params);
        LinearLayout.LayoutParams specialParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        specialParams.setMargins(10, 0, 10, 0);
        ImageButton playButton = new ImageButton(context);
        // Stays disabled until onPrepared enables it.
        playButton.setEnabled(false);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setPadding(10, 0, 10, 0);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        linearLayout.addView(this.playButton = playButton, specialParams);
        specialParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView elapsedView = new TextView(context);
        elapsedView.setTextColor(textColor);
        linearLayout.addView(this.elapsedView = elapsedView, specialParams);
        // 11 dp tall; weight 1 makes the bar take all width left over by the text views.
        specialParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (11 * this.density));
        specialParams.weight = 1.0f;
        specialParams.setMargins(10, 10, 10, 10);
        ProgressBar bufferBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bufferBar.setIndeterminate(false);
        bufferBar.setBackgroundColor(Color.TRANSPARENT);
        bufferBar.setMinimumHeight(20);
        // Max 100 matches the 0 to 100 percent that onBufferingUpdate sets as secondary progress.
        bufferBar.setMax(100);
        linearLayout.addView(this.bufferBar = bufferBar, specialParams);
        specialParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        specialParams.setMargins(0, 0, 10, 0);
        TextView durationView = new TextView(context);
        durationView.setTextColor(textColor);
        linearLayout.addView(this.durationView = durationView, specialParams);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Visible from the start; onPrepared hides it, and buffering info events show and hide it
        // again.
        this.loadingBar = new ProgressBar(context);
        this.addView(loadingBar, params);
    }

    public final void setCallback(LoadCallback callback) {
        this.callback = callback;
        this.hasCallback = callback != null;
    }

    public final void setVideoPath(String path) {
        this.videoPath = path;
    }

    public final void setHintVisible(boolean visible) {
        TextView hint = this.hintView;
        if (hint != null) {
            hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when there is no player or it is not playing; otherwise pauses and switches the
     * icon back to play.
     */
    public final void pausePlayback() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.player.pause();
                this.isPlaying = false;
                ImageButton button = this.playButton;
                if (button != null) {
                    button.setImageResource(android.R.drawable.ic_media_play);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing when there is no player or it is already playing; starting also marks
     * hasStarted and shows the pause icon.
     */
    public final void startPlayback() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                this.player.start();
                this.isPlaying = true;
                this.hasStarted = true;
                ImageButton button = this.playButton;
                if (button != null) {
                    button.setImageResource(android.R.drawable.ic_media_pause);
                    return;
                }
            }
        }
    }

    /**
     * A second call only clears the flags, since player is already null.
     */
    public final void releasePlayer() {
        this.hasStarted = false;
        this.isPlaying = false;
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // With player null, startPlayback and pausePlayback do nothing until surfaceCreated
            // builds a new player.
            this.player = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is released before the callback runs, so onClose sees no player.
        this.releasePlayer();
        if (this.hasCallback) {
            this.callback.onClose();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        this.releasePlayer();
        if (this.hasCallback) {
            this.callback.onDismiss();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // The buffering info codes exist from API 9 on, hence the check for versions above FROYO
        // (API 8).
        if (MediaView.sdkVersion > Build.VERSION_CODES.FROYO) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                this.loadingBar.setVisibility(View.VISIBLE);
            } else {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    this.loadingBar.setVisibility(View.GONE);
                }
            }
        }
        // Returning false leaves the info unhandled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.prepared = true;
        this.playButton.setEnabled(true);
        this.loadingBar.setVisibility(View.GONE);
        this.videoWidth = player.getVideoWidth();
        this.videoHeight = player.getVideoHeight();
        // Fixes the surface buffer to the video's pixel size, for example 640 by 360, and the
        // SurfaceView scales it into the layout.
        this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        this.startPlayback();
        // Read from this.player, the same instance passed in, and handed to the ProgressRunnable
        // thread.
        int duration = this.player.getDuration();
        this.durationView.setText(formatTime(duration));
        new Thread(new ProgressRunnable(this, duration)).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A null or empty path skips player setup and reports onDismiss instead.
            if (!TextUtils.isEmpty(this.videoPath)) {
                new StringBuilder(lookupStrings[0]).append(this.videoPath).toString();
                MediaPlayer player = this.player;
                // After surfaceDestroyed the player is null and a fresh one is built; reset covers
                // a player that still exists.
                if (player == null) {
                    this.player = new MediaPlayer();
                } else {
                    player.reset();
                }
                player = this.player;
                player.setDataSource(this.videoPath);
                player.setDisplay(this.surfaceHolder);
                player.setOnCompletionListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setOnPreparedListener(this);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnErrorListener(this);
                player.setOnInfoListener(this);
                // prepareAsync returns at once; onPrepared or onError arrives later on this
                // listener.
                player.prepareAsync();
                // The pause icon shows while the video loads, matching playback starting
                // automatically in onPrepared.
                this.playButton.setImageResource(android.R.drawable.ic_media_pause);
                return;
            }
            new StringBuilder(lookupStrings[1]).append(this.videoPath).toString();
            if (this.hasCallback) {
                this.callback.onDismiss();
            }
            return;
        } catch (Exception e) {
            this.releasePlayer();
            if (this.hasCallback) {
                this.callback.onDismiss();
                return;
            }
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here keeps the player from outliving its display surface; the next
        // surfaceCreated builds a new one.
        this.releasePlayer();
    }


}
