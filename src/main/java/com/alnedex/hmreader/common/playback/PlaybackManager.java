package com.alnedex.hmreader.common.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's one audio player, over Android's MediaPlayer. It opens a source (a URL or a file),
 * starts at the set position once prepared, and tells its listener when it is prepared, where it
 * is (each second while it plays, and on each start and pause), when it completes and when it
 * fails.
 */
public class PlaybackManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface PlayListener {
        void onPrepared(int duration);

        void onProgress(int position, int duration);

        void onCompletion();

        void onError(int what);
    }

    private static PlaybackManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            notifyProgress();
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private MediaPlayer player;
    private PlayListener listener;
    private String source;
    private boolean prepared;
    private boolean autoPlay;
    private int startPosition;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /** The one listener; a new one replaces the last. */
    public void register(PlayListener listener) {
        this.listener = listener;
    }

    /** Where the next source starts, in ms; or, once prepared, a seek. */
    public void setStartPosition(int position) {
        if (prepared) {
            seekTo(position);
        } else {
            startPosition = position;
        }
    }

    /** Opens the source; it plays once prepared when autoPlay is set, else waits for play(). */
    public void open(String source, boolean autoPlay) {
        release();
        this.source = source;
        this.autoPlay = autoPlay;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** The source opened last, while it is open. */
    public String getSource() {
        return source;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void play() {
        autoPlay = true;
        if (prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(tick);
            tick.run();
        }
    }

    public void resume() {
        play();
    }

    public void pause() {
        autoPlay = false;
        if (isPlaying()) {
            player.pause();
            notifyProgress();
        }
    }

    /** Stops and closes the source. */
    public void stop() {
        release();
        source = null;
        startPosition = 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            notifyProgress();
        } else {
            startPosition = position;
        }
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : startPosition;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        startPosition = 0;
        if (listener != null) {
            listener.onPrepared(mp.getDuration());
        }
        if (autoPlay) {
            play();
        } else {
            notifyProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        notifyProgress();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        if (listener != null) {
            listener.onError(what);
        }
        return true;
    }

    private void notifyProgress() {
        if (listener != null && prepared) {
            listener.onProgress(player.getCurrentPosition(), player.getDuration());
        }
    }

    private void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
