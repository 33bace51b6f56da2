/*
 * Screens start a session through playTextChapter or playAudio, both going through start, which
 * records the book and catalogs and announces the mode. In text mode one sentence is spoken at a
 * time: speakFrom hands it to SpeechManager, onSpoken calls speakFrom again at the sentence's end,
 * and past the chapter's end nextChapter asks ChapterOrderer for the next chapter, whose success
 * restarts the chain at offset 0. The text-mode state lives in ttsState and changes only through
 * setTtsState, which broadcasts it; the audio-mode state is read from PlaybackManager. The audio
 * and tts interfaces arrive through the bind callbacks, so the methods that use them need the
 * binds to have connected.
 */
package com.alnedex.hmreader.app.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.app.book.model.BookModel;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ListenConfig;
import com.alnedex.hmreader.common.config.PlayConfig;
import com.alnedex.hmreader.common.config.ProgressConfig;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.media.IAudioServiceInterface;
import com.alnedex.hmreader.common.media.ITTSServiceInterface;
import com.alnedex.hmreader.common.playback.PlaybackManager;
import com.alnedex.hmreader.common.speech.SpeechManager;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.util.ListenPrefs;
import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;

import java.util.List;

/**
 * The reader's playback service. It plays a book to the listener: its text read aloud, sentence
 * by sentence and chapter after chapter, through TTSService's speech engine, or its audio through
 * AudioService, both of which it binds. It keeps the listening session (the book, its catalogs,
 * the chapter and the sentence, the voice, the sleep timer) and saves where the book is heard.
 * HMApp binds it for the app's life and hands it out. The screens learn what it does from local
 * broadcasts: where it is (with the sentence being read), its state (3 playing, 4 loading, 5
 * paused, 0 stopped), the chapter it moved to, the book's end, a chapter to buy, a failure. A
 * charged chapter that is not ordered is never read: it is handed to the reader to buy.
 */
public class PlayerService extends Service implements SpeechManager.SpeechListener {

    /**
     * Actions of the local broadcasts this service sends; receivers must register through
     * LocalBroadcastManager, since send uses it.
     */
    public static final String ACTION_PROGRESS = "com.alnedex.hmreader.player.PROGRESS";
    public static final String ACTION_SWITCH = "com.alnedex.hmreader.player.SWITCH";
    public static final String ACTION_STATUS = "com.alnedex.hmreader.player.STATUS";
    public static final String ACTION_PAY = "com.alnedex.hmreader.player.PAY";
    public static final String ACTION_BOOK_OVER = "com.alnedex.hmreader.player.BOOK_OVER";
    public static final String ACTION_LOAD_FAILED = "com.alnedex.hmreader.player.LOAD_FAILED";
    public static final String ACTION_MODE = "com.alnedex.hmreader.player.MODE";
    public static final String ACTION_RESET = "com.alnedex.hmreader.player.RESET";
    public static final String ACTION_URL = "com.alnedex.hmreader.player.URL";

    /** Hands the running service to the app that binds it. */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private IAudioServiceInterface audio;
    private ITTSServiceInterface tts;
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The audio binder goes through the stub's asInterface, while the tts binder is cast
            // directly, which needs TTSService to run in this process with a binder that
            // implements ITTSServiceInterface.
            audio = IAudioServiceInterface.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private final ServiceConnection ttsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            tts = (ITTSServiceInterface) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Created on the thread that builds the service, so the sleep runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable sleep = new Runnable() {
        @Override
        public void run() {
            // Cleared first so getSleepRemaining reports the timer as off once it has fired.
            sleepAt = 0;
            pause();
        }
    };

    private Book book;
    private List<TextChapterInfo> chapterInfos;
    private List<AudioChapter> audioChapters;
    private TextChapter textChapter;
    /**
     * Start and end offsets in the chapter text of the sentence being read; null before a
     * chapter's first sentence or after an automatic book end.
     */
    private int[] sentence;
    /** 1 reads the text aloud, 2 plays the audio, 0 is no session. */
    private int mode;
    /**
     * Text-mode state, one of 0, 3, 4 or 5 as in the status broadcasts.
     */
    private int ttsState;
    /**
     * Uptime in ms at which the sleep timer pauses; 0 when it is off.
     */
    private long sleepAt;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both binds complete asynchronously; audio and tts stay null until their connection
        // callbacks run.
        bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, TTSService.class), ttsConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerBinder();
    }

    @Override
    public void onDestroy() {
        // Stopping first saves text progress and silences both players while the bindings still
        // exist.
        stopPlay();
        if (audio != null) {
            audio.stopService();
        }
        unbindService(audioConnection);
        unbindService(ttsConnection);
        super.onDestroy();
    }

    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void stop() {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            service.stopPlay();
        }
    }

    public static boolean isPlaying() {
        PlayerService service = HMApp.getPlayerService();
        // Only 3 (playing) counts; loading and paused do not.
        return service != null && service.getState() == 3;
    }

    public static boolean hasSession() {
        PlayerService service = HMApp.getPlayerService();
        return service != null && service.mode != 0;
    }

    public static boolean isAudioMode() {
        return hasSession() && HMApp.getPlayerService().mode == 2;
    }

    public static boolean isTtsMode() {
        return hasSession() && HMApp.getPlayerService().mode == 1;
    }

    public static boolean isPlayingAudio(Book book, AudioChapter chapter) {
        // Needs both the session's book and the chapter AudioService currently holds to match.
        return isAudioMode() && HMApp.getPlayerService().isBook(book) && chapter != null && chapter.equals(AudioService.getAudioChapter());
    }

    public static boolean isPlayingText(Book book, String chapterIndex) {
        TextChapter playing = getPlayingTextChapter();
        // Chapters are matched here by their index string, but in isCurrentChapter by id.
        return playing != null && HMApp.getPlayerService().isBook(book) && playing.getChapterIndex().equals(chapterIndex);
    }

    public static TextChapter getPlayingTextChapter() {
        return isTtsMode() ? HMApp.getPlayerService().textChapter : null;
    }

    public static boolean isCurrentChapter(Book book, TextChapter chapter) {
        TextChapter playing = getPlayingTextChapter();
        // chapter.getChapterId runs only after a text chapter of this book is found playing; until
        // then a null chapter is not touched.
        return playing != null && HMApp.getPlayerService().isBook(book) && playing.getChapterId() == chapter.getChapterId();
    }

    public static boolean isCurrentAudio(Book book, AudioChapter chapter) {
        return isPlayingAudio(book, chapter);
    }

    private boolean isBook(Book other) {
        // Books match by id, not by reference; null on either side never matches.
        return book != null && other != null && book.getBookId().equals(other.getBookId());
    }

    public AnchorModel.AnchorInfo getAnchorInfo() {
        return AnchorModel.getInstance().getAnchorInfo();
    }

    public int getState() {
        if (mode == 2) {
            PlaybackManager player = PlaybackManager.getInstance();
            // The audio state is derived, not stored: playing gives 3, prepared but not playing 5,
            // a source set but not prepared 4, nothing 0.
            return player.isPlaying() ? 3 : player.isPrepared() ? 5 : player.getSource() != null ? 4 : 0;
        }
        return mode == 1 ? ttsState : 0;
    }

    public boolean hasChapter(Book book, int chapterId) {
        return isBook(book) && textChapter != null && textChapter.getChapterId() == chapterId;
    }

    public boolean hasAudio(Book book, AudioChapter chapter) {
        return isBook(book) && chapter != null && chapter.equals(AudioService.getAudioChapter());
    }

    /** Reads the chapter aloud from the offset; unless play is set it waits, paused, at the offset. */
    public void playTextChapter(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters,
                                TextChapter chapter, int offset, boolean play) {
        // start runs first so the session, and the stop of any audio that was playing, are in
        // place before anything is spoken.
        start(book, chapterInfos, audioChapters, 1);
        AnchorModel.AnchorInfo anchor = getAnchorInfo();
        if (anchor != null) {
            tts.setAnchor(anchor.anchor);
        }
        textChapter = chapter;
        // The state is set before speakFrom because speakFrom pauses right after queueing the
        // sentence when the state is 5, which is how play false leaves the chapter waiting at the
        // offset.
        setTtsState(play ? 3 : 5);
        speakFrom(offset);
        // Saved at once so reopening the book lands on this chapter even if nothing more is heard.
        saveProgress();
    }

    /** Plays the audio chapter from the position (ms); unless play is set it waits there. */
    public void playAudio(Book book, List<TextChapterInfo> chapterInfos, AudioChapter audioChapter,
                          List<AudioChapter> audioChapters, long position, boolean play) {
        // Speech is stopped first so the voice does not run on under the audio; start itself stops
        // audio only when leaving mode 2.
        tts.stop();
        start(book, chapterInfos, audioChapters, 2);
        audio.playBook(book, audioChapter, position, play);
    }

    /** Reads the chapter aloud from its start (after it was bought). */
    public void playChapter(Book book, TextChapter chapter, boolean play) {
        boolean same = isBook(book);
        // Catalogs are kept only for the same book; for another book they are null, so indexOf
        // gives -1 and reaching the chapter's end reports the book over.
        playTextChapter(book, same ? chapterInfos : null, same ? audioChapters : null, chapter, 0, play);
    }

    private void start(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters, int mode) {
        // Audio is stopped only when leaving audio mode; moving from audio to audio leaves it to
        // playBook.
        if (this.mode == 2 && mode != 2) {
            audio.stop();
        }
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.mode = mode;
        PlayConfig.isAudioPlaying = mode == 2;
        ListenConfig.getInstance().setListening(book, chapterInfos, audioChapters);
        ListenPrefs.getInstance().putString("book", new Gson().toJson(book));
        // The extra named playTime carries the new mode, 1 or 2.
        send(this, new Intent(ACTION_MODE).putExtra("playTime", mode));
    }

    public void resume() {
        if (mode == 1 && ttsState == 5) {
            setTtsState(3);
            // With no sentence yet, as after a chapter loaded while paused, the chapter starts at
            // 0; otherwise the engine resumes the paused sentence.
            if (sentence == null) {
                speakFrom(0);
            } else {
                tts.resume();
            }
        } else if (mode == 2) {
            // Resumes from the player's current position, not the saved progress that replay uses.
            audio.playBook(book, AudioService.getAudioChapter(), PlaybackManager.getInstance().getPosition(), true);
        }
    }

    /** Plays the session's chapter again from where it was. */
    public void replay() {
        if (mode == 1) {
            setTtsState(3);
            // Restarts at the current sentence's start, so a half-read sentence is read whole.
            speakFrom(sentence == null ? 0 : sentence[0]);
        } else if (mode == 2 && AudioService.getAudioChapter() != null) {
            AudioChapter chapter = AudioService.getAudioChapter();
            // The audio restarts at the progress ProgressConfig keeps for that chapter.
            audio.playBook(book, chapter, ProgressConfig.getInstance().getProgress(chapter), true);
        }
    }

    public void pause() {
        // Only playing or loading text can pause; pausing while paused or stopped does nothing.
        if (mode == 1 && (ttsState == 3 || ttsState == 4)) {
            tts.pausePlayback();
            setTtsState(5);
            saveProgress();
        } else if (mode == 2) {
            audio.pause();
        }
    }

    public void next() {
        if (mode == 1) {
            // byUser is true, so at the last chapter the book-over broadcast goes out but the
            // state and sentence are kept.
            nextChapter(true);
        } else if (mode == 2) {
            audio.next();
        }
    }

    public void previous() {
        if (mode == 1) {
            int index = indexOf(textChapter);
            TextChapterInfo previous = ListUtils.getItem(chapterInfos, index - 1);
            // With no previous chapter the reader is told it is at the first one.
            if (previous == null) {
                send(this, new Intent(BookReadActivity2_.ACTION_FIRST_CHAPTER));
            } else {
                // index is the 1-based number of the previous chapter: with the current chapter at
                // 0-based 4, the previous sits at 3 and loads as chapter 4.
                loadChapter(previous, index);
            }
        } else if (mode == 2) {
            audio.previous();
        }
    }

    /** Plays the audio catalog's chapter, as previous and next do. */
    public void switchAudio(AudioChapter chapter) {
        audio.switchTo(chapter);
    }

    /** Moves to the share (percent) of the chapter: its text read aloud, or its audio. */
    public void seekTo(int percent) {
        if (mode == 1 && textChapter != null) {
            // A paused reading stays paused at the new place, since speakFrom pauses again when
            // the state is 5; any other state becomes playing.
            if (ttsState != 5) {
                setTtsState(3);
            }
            // The percent maps to a word offset: 2000 words at 25 gives 500, and speakFrom starts
            // at the sentence holding that offset.
            speakFrom(textChapter.totalWordsCount() * percent / 100);
        } else if (mode == 2) {
            // Multiplying in long keeps duration times percent from overflowing; in int that would
            // happen past 21,474,836 ms.
            audio.seekTo((int) ((long) PlaybackManager.getInstance().getDuration() * percent / 100));
        }
    }

    public void setSpeed(int percent) {
        tts.setSpeed(percent);
    }

    /** Reads on in the anchor's voice, from the start of the sentence. */
    public void setAnchor(Anchor anchor) {
        AnchorModel.getInstance().select(anchor);
        tts.setAnchor(anchor);
        // Only speech in progress restarts, at the current sentence's start, so the new voice is
        // heard at once.
        if (mode == 1 && ttsState == 3 && sentence != null) {
            speakFrom(sentence[0]);
        }
    }

    /** Pauses after the minutes; 0 turns the timer off. */
    public void setSleepTimer(int minutes) {
        // Any earlier timer is removed first, so repeated calls never stack.
        handler.removeCallbacks(sleep);
        // 60000L makes the product long: 30 minutes gives a deadline 1,800,000 ms ahead on the
        // uptime clock, which does not advance in deep sleep.
        sleepAt = minutes > 0 ? SystemClock.uptimeMillis() + minutes * 60000L : 0;
        if (minutes > 0) {
            handler.postDelayed(sleep, minutes * 60000L);
        }
    }

    /** The ms left before the sleep timer pauses; 0 when it is off. */
    public long getSleepRemaining() {
        // Clamped at 0 for the moment between the deadline passing and the runnable running.
        return sleepAt == 0 ? 0 : Math.max(0, sleepAt - SystemClock.uptimeMillis());
    }

    void stopPlay() {
        if (mode == 1) {
            // Progress is saved while the mode still says text.
            saveProgress();
        }
        // tts is still null if its bind has not connected.
        if (tts != null) {
            tts.stop();
        }
        if (mode == 2) {
            audio.stop();
        }
        // The mode is cleared before the status 0 and ACTION_RESET broadcasts, so a receiver that
        // checks hasSession then sees no session.
        mode = 0;
        setSleepTimer(0);
        setTtsState(0);
        send(this, new Intent(ACTION_RESET));
    }

    /** Reads the sentence at the offset, or goes on to the next chapter past the text's end. */
    private void speakFrom(int from) {
        String text = textChapter.content();
        // Negative offsets are clamped to 0.
        int[] range = textChapter.getSentenceRangeByOffset(Math.max(from, 0));
        // Blank sentences are skipped by asking for the range that starts at the previous one's
        // end.
        while (range != null && text.substring(range[0], range[1]).trim().isEmpty()) {
            range = textChapter.getSentenceRangeByOffset(range[1]);
        }
        // No range left means the text is done: speech stops and the next chapter is loaded as an
        // automatic move.
        if (range == null) {
            SpeechManager.getInstance().stop();
            nextChapter(false);
            return;
        }
        sentence = range;
        // The percent is the sentence start over the text length, in integer division: start 1500
        // in 6000 chars gives 25.
        send(this, new Intent(ACTION_PROGRESS).putExtra("player.percent", range[0] * 100 / text.length())
                .putExtra("sentenct.start", range[0]).putExtra("sentenct.end", range[1]).putExtra("player.type", 1));
        SpeechManager.getInstance().speak(text.substring(range[0], range[1]).trim(), this);
        // In the paused state the sentence is queued and paused at once, so resume can pick it up
        // with tts.resume.
        if (ttsState == 5) {
            tts.pausePlayback();
        }
    }

    @Override
    public void onSpoken() {
        // Only playing text moves on; a paused, loading or stopped state ends the chain here.
        if (mode == 1 && ttsState == 3) {
            // The next sentence starts at this one's end offset.
            speakFrom(sentence[1]);
        }
    }

    @Override
    public void onSpeechError() {
        // Any speech error ends the reading with state 0 and a failure broadcast, while the mode
        // stays 1.
        setTtsState(0);
        send(this, new Intent(ACTION_LOAD_FAILED));
    }

    private int indexOf(TextChapter chapter) {
        // A linear search by chapter id; -1 when the chapter is null or its id is not in the
        // catalog.
        for (int i = 0; chapter != null && i < ListUtils.size(chapterInfos); i++) {
            if (chapterInfos.get(i).getChapterId() == chapter.getChapterId()) {
                return i;
            }
        }
        return -1;
    }

    /** The catalog's next chapter; past the last one (or with no catalog) the book is over. */
    private void nextChapter(boolean byUser) {
        int index = indexOf(textChapter);
        // next sits at 0-based index+1, so index+2 is its 1-based number: with the current chapter
        // at 0, chapter 2 loads.
        TextChapterInfo next = index < 0 ? null : ListUtils.getItem(chapterInfos, index + 1);
        if (next != null) {
            loadChapter(next, index + 2);
            return;
        }
        // An automatic end clears the sentence and stops; a user's next at the last chapter keeps
        // the state.
        if (!byUser) {
            sentence = null;
            setTtsState(0);
        }
        send(this, new Intent(ACTION_BOOK_OVER).putExtra("by.user", byUser));
    }

    private void loadChapter(TextChapterInfo info, final int chapterIndex) {
        tts.stop();
        // A paused session stays paused while the chapter loads and then waits at its start;
        // otherwise the state shows loading.
        if (ttsState != 5) {
            setTtsState(4);
        }
        // The book is captured so results that arrive after the session changed can be dropped.
        final Book listened = book;
        ChapterOrderer.getInstance(this).loadChapter(book.getBookId(), book.getContentId(), info.getChapterId(), book.isVt9Book(), "",
                chapterIndex, new ChapterOrderer.OrderCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadSuccess(TextChapter chapter) {
                        // Compared by reference: a result is dropped once start has set a
                        // different book object or a mode other than 1.
                        if (mode != 1 || listened != book) {
                            return;
                        }
                        textChapter = chapter;
                        sentence = null;
                        // Only a loading state turns to playing; a paused one stays paused.
                        if (ttsState == 4) {
                            setTtsState(3);
                        }
                        send(PlayerService.this, new Intent(ACTION_SWITCH).putExtra("chapter", chapter)
                                .putExtra("key.switched", true).putExtra("player.type", 1));
                        // Reading starts at the new chapter's first sentence, paused there if the
                        // state is 5.
                        speakFrom(0);
                        saveProgress();
                    }

                    @Override
                    public void onLoadFailure(IflyException e) {
                        setTtsState(0);
                        send(PlayerService.this, new Intent(BookReadActivity2_.ACTION_ERROR_MESSAGE)
                                .putExtra("err_msg", getString(R.string.network_not_available)));
                    }

                    @Override
                    public void onPayRequired(TextChapter chapter) {
                        // The charged chapter is not read; the state drops to 0 and the book and
                        // chapter are broadcast for buying.
                        setTtsState(0);
                        send(PlayerService.this, new Intent(ACTION_PAY).putExtra("book", listened).putExtra("chapter", chapter));
                    }

                    @Override
                    public void onPayRequiredAlt(TextChapter chapter) {
                        // Both pay cases are handled alike.
                        onPayRequired(chapter);
                    }

                    @Override
                    public void onLoadEnd() {
                    }
                });
    }

    private void setTtsState(int state) {
        // Broadcasts only on a change, so repeated sets of the same state send nothing.
        if (ttsState != state) {
            ttsState = state;
            send(this, new Intent(ACTION_STATUS).putExtra("status", state));
        }
    }

    /** Keeps where the text is heard in the book's record, for the next time it opens. */
    private void saveProgress() {
        if (book != null && textChapter != null) {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            book.setReadTextChapterId(NumberUtils.parseInt(textChapter.getChapterIndex(), 1));
            // The offset is the current sentence's start, or 0 when none has been read in this
            // chapter.
            book.setReadTextChapterOffset(sentence == null ? 0 : sentence[0]);
            book.setLastReadTime(System.currentTimeMillis());
            BookModel.update(book);
        }
    }
}
