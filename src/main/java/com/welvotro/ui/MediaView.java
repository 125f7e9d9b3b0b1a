package com.welvotro.ui;

import android.content.Context;
import android.content.res.AssetManager;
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
    private static final String[] lookupStrings;
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    // Decodes the XOR-masked string table.
    static {
        String[] buffers = new String[5];
        String input = "";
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

    boolean hasCallback;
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
    float density = 1.0f;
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
        return DateUtils.formatElapsedTime(ms / 1000);
    }

    public final void initViews() {
        RelativeLayout.LayoutParams params;
        float density;
        this.layoutParams = params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        density = this.context.getResources().getDisplayMetrics().density;
        this.density = density;
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        Context context = this.context;
        this.surfaceView = new SurfaceView(context);
        SurfaceView surfaceView = this.surfaceView;
        this.addView(surfaceView, params);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder = surfaceHolder;
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        SurfaceView.OnClickListener surfaceClickListener = new SurfaceClickListener(this);
        surfaceView.setOnClickListener(surfaceClickListener);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView textView = new TextView(context);
        this.hintView = textView;
        textView.setText(lookupStrings[3]);
        textView.setVisibility(View.GONE);
        textView.setPadding(20, 5, 20, 5);
        textView.setGravity(Gravity.CENTER);
        int bgColor = Color.argb(80, 255, 255, 255);
        textView.setBackgroundColor(bgColor);
        int textColor = Color.WHITE;
        textView.setTextColor(textColor);
        RelativeLayout.LayoutParams params2 = params;
        this.addView(textView, params2);
        float currentDensity = this.density;
        int closeSize = (int) ((currentDensity) * (float) 30);
        int wrapContent = LayoutParams.WRAP_CONTENT;
        params = new RelativeLayout.LayoutParams(closeSize, closeSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton imageButton = new ImageButton(context);
        this.closeButton = imageButton;
        imageButton.setPadding(10, 15, 15, 10);
        int bgColor1 = 0;
        imageButton.setBackgroundColor(bgColor1);
        try {
            String assetPath = lookupStrings[2];
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(assetPath);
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
        View.OnClickListener closeClickListener = new CloseClickListener(this);
        imageButton.setOnClickListener(closeClickListener);
        this.addView(imageButton, params);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, wrapContent);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout linearLayout = new LinearLayout(context);
        this.controlBar = linearLayout;
        linearLayout.setOrientation(bgColor1);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        int barColor = Color.argb(55, bgColor1, bgColor1, bgColor1);
        linearLayout.setBackgroundColor(barColor);
        this.addView(linearLayout, params);
        LinearLayout.LayoutParams specialParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        specialParams.setMargins(10, bgColor1, 10, bgColor1);
        ImageButton playButton = new ImageButton(context);
        boolean enabled = false;
        playButton.setEnabled(enabled);
        playButton.setBackgroundColor(bgColor1);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setPadding(10, bgColor1, 10, bgColor1);
        View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
        playButton.setOnClickListener(playPauseListener);
        LinearLayout.LayoutParams playParams = specialParams;
        linearLayout.addView(this.playButton = playButton, playParams);
        specialParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        TextView elapsedView = new TextView(context);
        elapsedView.setTextColor(textColor);
        linearLayout.addView(this.elapsedView = elapsedView, specialParams);
        specialParams = new LinearLayout.LayoutParams(wrapContent, (int) ((11) * this.density));
        specialParams.weight = 1.0f;
        specialParams.setMargins(10, 10, 10, 10);
        ProgressBar bufferBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bufferBar.setIndeterminate(enabled);
        bufferBar.setBackgroundColor(bgColor1);
        int minHeight = 20;
        bufferBar.setMinimumHeight(minHeight);
        int max = 100;
        bufferBar.setMax(max);
        linearLayout.addView(this.bufferBar = bufferBar, specialParams);
        specialParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        specialParams.setMargins(bgColor1, bgColor1, 10, bgColor1);
        TextView durationView = new TextView(context);
        durationView.setTextColor(textColor);
        linearLayout.addView(this.durationView = durationView, specialParams);
        params = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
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
            int visibility = visible ? View.VISIBLE : View.GONE;
            hint.setVisibility(visibility);
        }
    }

    public final void pausePlayback() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.player.pause();
                this.isPlaying = false;
                ImageButton button = this.playButton;
                if (button != null) {
                    int icon = android.R.drawable.ic_media_play;
                    button.setImageResource(icon);
                    return;
                }
            }
        }
    }

    public final void startPlayback() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                this.player.start();
                this.isPlaying = true;
                this.hasStarted = true;
                ImageButton button = this.playButton;
                if (button != null) {
                    int icon = android.R.drawable.ic_media_pause;
                    button.setImageResource(icon);
                    return;
                }
            }
        }
    }

    public final void releasePlayer() {
        this.hasStarted = false;
        this.isPlaying = false;
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = this.player;
            mediaPlayer.release();
            this.player = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.releasePlayer();
        boolean notify = this.hasCallback;
        if (notify) {
            this.callback.onClose();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        this.releasePlayer();
        boolean notify = this.hasCallback;
        if (notify) {
            this.callback.onDismiss();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        int sdk = MediaView.sdkVersion;
        if (sdk > Build.VERSION_CODES.FROYO) {
            int infoCode = MediaPlayer.MEDIA_INFO_BUFFERING_START;
            if (what == infoCode) {
                this.loadingBar.setVisibility(View.VISIBLE);
            } else {
                infoCode = MediaPlayer.MEDIA_INFO_BUFFERING_END;
                if (what == infoCode) {
                    this.loadingBar.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        boolean isPrepared = true;
        this.prepared = isPrepared;
        this.playButton.setEnabled(isPrepared);
        this.loadingBar.setVisibility(View.GONE);
        int value = player.getVideoWidth();
        this.videoWidth = value;
        value = player.getVideoHeight();
        this.videoHeight = value;
        SurfaceHolder holder = this.surfaceHolder;
        value = this.videoWidth;
        int height = this.videoHeight;
        holder.setFixedSize(value, height);
        this.startPlayback();
        value = this.player.getDuration();
        TextView durationText = this.durationView;
        CharSequence formatted = formatTime(value);
        durationText.setText(formatted);
        Thread progressThread = new Thread(new ProgressRunnable(this, value));
        progressThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            String path = this.videoPath;
            boolean empty = TextUtils.isEmpty(path);
            if (!empty) {
                StringBuilder message = new StringBuilder(lookupStrings[0]);
                String currentPath = this.videoPath;
                message.append(currentPath).toString();
                String dataSource = this.videoPath;
                MediaPlayer player = this.player;
                if (player == null) {
                    this.player = new MediaPlayer();
                } else {
                    player.reset();
                }
                player = this.player;
                player.setDataSource(dataSource);
                player = this.player;
                SurfaceHolder display = this.surfaceHolder;
                player.setDisplay(display);
                player = this.player;
                player.setOnCompletionListener(this);
                player = this.player;
                player.setOnBufferingUpdateListener(this);
                player = this.player;
                player.setOnPreparedListener(this);
                player = this.player;
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player = this.player;
                player.setOnErrorListener(this);
                player = this.player;
                player.setOnInfoListener(this);
                player = this.player;
                player.prepareAsync();
                ImageButton button = this.playButton;
                int icon = android.R.drawable.ic_media_pause;
                button.setImageResource(icon);
                return;
            }
            StringBuilder message = new StringBuilder(lookupStrings[1]);
            String currentPath = this.videoPath;
            message.append(currentPath).toString();
            boolean notify = this.hasCallback;
            if (notify) {
                this.callback.onDismiss();
            }
            return;
        } catch (Exception e) {
            this.releasePlayer();
            boolean notify = this.hasCallback;
            if (notify) {
                this.callback.onDismiss();
                return;
            }
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.releasePlayer();
    }


}
