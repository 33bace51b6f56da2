/*
 * Plays a book's audio through the shared PlaybackManager and reports to the reader with
 * PlayerService.send intents. Play mode 1 plays an online chapter held in audioChapter, and uses
 * its downloaded file when there is one. Play mode 2 plays a downloaded chapter, held in
 * localChapter, from its saved progress. Mode 0 means stopped. The chapter fields are static, so
 * getAudioChapter works without a bound service. Player callbacks drive the rest: onProgress
 * updates the status and arms a delayed message 1000 while playing, and onCompletion moves on to
 * the next chapter in ListenConfig's catalog.
 */
package com.alnedex.hmreader.common.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.model.BookModel;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.config.ListenConfig;
import com.alnedex.hmreader.common.config.PlayConfig;
import com.alnedex.hmreader.common.config.ProgressConfig;
import com.alnedex.hmreader.common.playback.PlaybackManager;
import com.alnedex.hmreader.common.storage.AudioFileManager;
import com.alnedex.hmreader.common.util.ListenPrefs;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.List;

/**
 * The service that plays a book's audio through PlaybackManager: the chapter it is given (online,
 * or from its downloaded file), then the next ones of the listening book's audio catalog
 * (ListenConfig). It tells the reader where it is, saves the listening position every 5 s while it
 * plays, pauses during a phone call, and shows the playing book in a notification. When the
 * catalog ends while the book's text goes on, it leaves the offer to listen on with TTS.
 */
public class AudioService extends Service implements PlaybackManager.PlayListener {

    /**
     * A fixed id, so each showNotification replaces the foreground notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1001;

    static boolean started;
    /** The downloaded chapter to play offline (play mode 2). */
    static AudioChapter localChapter;
    /** The online chapter being played (play mode 1). */
    static AudioChapter audioChapter;

    PlaybackManager player;
    Book book;
    /**
     * Passed to player.open. switchTo sets it to true, so a chapter reached by next, previous or
     * completion starts at once.
     */
    boolean autoPlay;
    /**
     * Chooses which static chapter counts as current in playNext and savePlayPosition. switchTo
     * and stopPlay set it.
     */
    int playMode;
    boolean resumeAfterCall;
    long lastSaveTime;
    Handler handler;
    final PlaybackManager.PlayListener playListener = this;
    private PhoneStateListener phoneListener;
    /**
     * Starts at -1, which no caller passes, so the first setStatus call is always broadcast.
     */
    private int status = -1;

    /** The chapter being played, online or downloaded; null when none is. */
    public static AudioChapter getAudioChapter() {
        // The online chapter wins when both are set. switchTo and stopPlay clear localChapter.
        return audioChapter != null ? audioChapter : localChapter;
    }

    public static void stop(Context context) {
        PlaybackManager.getInstance().stop();
        context.stopService(new Intent(context, AudioService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = PlaybackManager.getInstance();
        handler = new AudioServiceHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Stopping comes first, so the position is saved, the chapters are cleared and the service
        // leaves the foreground before the call listener is removed.
        stopPlay();
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /** Listens for calls while the book plays. */
    void prepare() {
        // The null check registers only one call listener, however often prepare runs.
        if (phoneListener == null) {
            phoneListener = new AudioPhoneStateListener(this);
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    void prepareOnlinePlay() {
        player.register(playListener);
    }

    void playAudioChapter(AudioChapter chapter) {
        audioChapter = chapter;
        AudioFileManager files = AudioFileManager.getInstance();
        // Unlike playLocalChapter, no start position is set here, and a downloaded file is
        // preferred over the URL.
        open(chapter, files.isDownloaded(chapter) ? files.getChapterAudioPath(chapter.getBookId(), chapter.getChapterId()) : chapter.absoluteAudioUrl());
    }

    void playLocalChapter(AudioChapter chapter) {
        // The chapter's saved progress, from savePlayPosition, is set before open, so playback
        // resumes there.
        player.setStartPosition(ProgressConfig.getInstance().getProgress(chapter));
        open(chapter, AudioFileManager.getInstance().getChapterAudioPath(chapter.getBookId(), chapter.getChapterId()));
    }

    private void open(AudioChapter chapter, String source) {
        // A global flag: open sets it true and stopPlay sets it false.
        PlayConfig.isAudioPlaying = true;
        player.open(source, autoPlay);
        setStatus(4);
        showNotification(chapter);
        // The intent carries the chapter's online URL even when the source is a local file.
        PlayerService.send(this, new Intent(PlayerService.ACTION_URL).putExtra("url", chapter.absoluteAudioUrl()));
    }

    void stopPlay() {
        // The position is saved before the stop, and before the chapter fields are cleared,
        // because savePlayPosition needs both.
        savePlayPosition();
        player.stop();
        // Drops a pending message 1000, so nothing queued earlier runs after playback stops.
        handler.removeMessages(1000);
        audioChapter = null;
        localChapter = null;
        playMode = 0;
        PlayConfig.isAudioPlaying = false;
        stopForeground(true);
        setStatus(0);
    }

    void seekTo(int msecond) {
        player.seekTo(msecond);
    }

    void pausePlay() {
        player.pause();
        savePlayPosition();
    }

    void playNext() {
        playNext(true);
    }

    /** The next chapter of the catalog; past the last one, the book is over. */
    private void playNext(boolean byUser) {
        List<AudioChapter> chapters = ListenConfig.getInstance().getAudioChapters();
        AudioChapter current = playMode == 2 ? localChapter : audioChapter;
        // If there is no catalog, or the current chapter is not in it, the index is -1. The index
        // >= 0 check then keeps that case from jumping to the first chapter.
        int index = chapters == null ? -1 : chapters.indexOf(current);
        AudioChapter next = ListUtils.getItem(chapters, index + 1);
        // For example, with a catalog [A, B, C] and B current, index 1 gives C. With C current,
        // next is null and the book is over.
        if (index >= 0 && next != null) {
            switchTo(next);
        } else {
            // Skipping by the user past the end keeps the current chapter playing and only reports
            // the end. A natural completion instead offers TTS and stops.
            if (!byUser) {
                offerTts(current);
                stopPlay();
            }
            PlayerService.send(this, new Intent(PlayerService.ACTION_BOOK_OVER).putExtra("by.user", byUser));
        }
    }

    void playPrevious() {
        List<AudioChapter> chapters = ListenConfig.getInstance().getAudioChapters();
        // Based on audioChapter. At index 0, or when the chapter is not in the catalog, getItem
        // gets an index below zero and there is no previous chapter, so the reader is told this is
        // the first chapter.
        AudioChapter previous = ListUtils.getItem(chapters, chapters == null ? -1 : chapters.indexOf(audioChapter) - 1);
        if (previous != null) {
            switchTo(previous);
        } else {
            PlayerService.send(this, new Intent(BookReadActivity2_.ACTION_FIRST_CHAPTER));
        }
    }

    void switchTo(AudioChapter chapter) {
        // Saves the chapter being left before the fields change to the new one.
        savePlayPosition();
        autoPlay = true;
        // A switch always enters mode 1 and clears localChapter, even from mode 2.
        // playAudioChapter still picks the downloaded file when there is one.
        playMode = 1;
        localChapter = null;
        playAudioChapter(chapter);
        PlayerService.send(this, new Intent(PlayerService.ACTION_SWITCH).putExtra("audio.chapter", chapter)
                .putExtra("key.switched", true).putExtra("player.type", 2));
    }

    /** When the book's text goes on past the last audio chapter, TTS is offered from there. */
    private void offerTts(AudioChapter last) {
        List<TextChapterInfo> infos = ListenConfig.getInstance().getChapterInfos();
        // The bound size-1 skips the last text chapter, so TTS is offered only when a text chapter
        // follows. Example: with text ids [10, 11, 12], a last audio chapter starting at 10 stores
        // index 2, which is chapter 11. One starting at 12 stores nothing.
        for (int i = 0; last != null && book != null && i < ListUtils.size(infos) - 1; i++) {
            if (infos.get(i).getChapterId() == last.getStartTextChapterId()) {
                PreferenceUtils.getInstance().putString("audio_to_tts_book_id", book.getBookId());
                PreferenceUtils.getInstance().putInt("audio_to_tts_chapter_index", i + 2);
            }
        }
    }

    /**
     * Keeps where the book is being heard: in the book's record (the text chapter follows the
     * audio's) and as the last listen.
     */
    void savePlayPosition() {
        AudioChapter chapter = playMode == 2 ? localChapter : audioChapter;
        // Nothing is saved without a book, a current chapter and a prepared player.
        if (book == null || chapter == null || !player.isPrepared()) {
            return;
        }
        int position = player.getPosition();
        // Saved per chapter, which is what playLocalChapter reads back as its start position.
        ProgressConfig.getInstance().setProgress(chapter, position);
        book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
        book.setListenAudioChapterId(chapter.getChapterId());
        book.setListenTime(position);
        List<TextChapterInfo> infos = ListenConfig.getInstance().getChapterInfos();
        for (int i = 0; i < ListUtils.size(infos); i++) {
            if (infos.get(i).getChapterId() == chapter.getStartTextChapterId()) {
                // Stores the 1-based place i+1, not the chapter id. For example, a start text id
                // found third in the catalog stores 3.
                book.setReadTextChapterId(i + 1);
            }
        }
        BookModel.update(book);
        // The position in ms, stored under the key "duration".
        ListenPrefs.getInstance().putLong("duration", position);
    }

    @Override
    public void onPrepared(int duration) {
    }

    @Override
    public void onProgress(int position, int duration) {
        // The long arithmetic keeps position*100 from overflowing int past about 21.4 million ms.
        // Example: 90,000 of 360,000 ms gives 25. A duration of 0 gives 0.
        int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
        PlayerService.send(this, new Intent(PlayerService.ACTION_PROGRESS).putExtra("player.duration", duration)
                .putExtra("player.progress", position).putExtra("player.percent", percent)
                .putExtra("sentenct.start", -1).putExtra("sentenct.end", -1).putExtra("player.type", 2));
        boolean playing = player.isPlaying();
        setStatus(playing ? 3 : 5);
        // hasMessages keeps at most one message 1000 pending, and it is armed only while playing.
        if (playing && !handler.hasMessages(1000)) {
            handler.sendEmptyMessageDelayed(1000, 5000L);
        }
    }

    @Override
    public void onCompletion() {
        playNext(false);
    }

    @Override
    public void onError(int what) {
        // The chapter fields are kept, so the reader still sees which chapter failed to load.
        setStatus(0);
        PlayerService.send(this, new Intent(PlayerService.ACTION_LOAD_FAILED));
    }

    private void setStatus(int status) {
        // Only changes are broadcast, so repeated progress calls with the same state send nothing.
        if (this.status != status) {
            this.status = status;
            PlayerService.send(this, new Intent(PlayerService.ACTION_STATUS).putExtra("status", status));
        }
    }

    private void showNotification(AudioChapter chapter) {
        // Without a book there is no notification, and startForeground is not called.
        if (book == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel. Creating it again with the same id does not
            // add a second one.
            manager.createNotificationChannel(new NotificationChannel("player", getString(R.string.listen_tts), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = BookReadActivity.createNotificationIntent(this, book);
        Notification notification = new NotificationCompat.Builder(this, "player").setSmallIcon(R.drawable.audio_animation_other)
                .setContentTitle(book.getName()).setContentText(chapter.getName()).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Runs the service in the foreground with this notification. stopPlay's
        // stopForeground(true) removes it.
        startForeground(NOTIFICATION_ID, notification);
    }
}
