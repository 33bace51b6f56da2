/*
 * Chains asynchronous server requests, each callback calling the next step. loadTextChapter and
 * loadAudioChapter both fetch the text catalog; opened then takes either the text path,
 * openChapter through ChapterOrderer, or the audio path: loadAudioCatalog, then loadAudioData for
 * the lyrics, then loadAudioText. The three listener fields are the only state and are read
 * without null checks, so the setters must be called first: the load listener on every path, the
 * play-start listener when listening, and the audio listener on the audio path. Results reach the
 * caller only through those listeners.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.db.BookChapterManager;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.util.common.IflyHelper;

import java.util.Collections;
import java.util.List;

/**
 * Opens a book's text for the reader screen: its catalog from the server (kept in
 * BookChapterManager; the kept one serves when the server cannot be reached), then the chapter of
 * the given 1-based index (the first one for none) through ChapterOrderer. An unpaid chapter is
 * handed on to be bought; once it is, it is shown. To listen, the text chapter is then read aloud;
 * an audio book instead loads its audio catalog, the chapter to hear (the one asked for, else the
 * one of the text chapter, else the first), its lyrics and the text they follow, and plays it.
 */
public class ChapterLoader {

    /**
     * On the text path onCatalogLoaded comes first, then at most one of the other three, since
     * ChapterOrderer drops answers once its registered screen has changed; after onBuyBook the
     * purchase may still lead to onChapterLoaded or onChapterFailed. On the audio path
     * onChapterFailed is heard only when the audio catalog fails.
     */
    public interface ChapterLoadListener {
        void onCatalogLoaded(ChapterLoader loader, boolean success, List<TextChapterInfo> chapters, IflyException error);

        void onChapterLoaded(ChapterLoader loader, TextChapter chapter);

        void onChapterFailed(ChapterLoader loader, IflyException error);

        /**
         * chapterIndex is the 1-based number actually loaded, after openChapter's fallback to the
         * first chapter; payListener is what finishes the load once the purchase ends.
         */
        void onBuyBook(ChapterLoader loader, Book book, TextChapter chapter, int chapterIndex, List<TextChapterInfo> chapters, ChapterPayListener payListener);
    }

    /** The steps of a chapter's purchase. */
    public interface PayCallback {
        void onPayStart();

        void onPaySuccess(TextChapter chapter, OrderChapterInfo orderInfo);

        void onPayFailure(IflyException e);

        void onPayEnd();
    }

    /**
     * A purchase's listener. The purchase tells its steps as the PayCallback's (a failed order as
     * onPayError); a listener may take them instead as onStart, onSuccess, onFailure and onFinish.
     */
    public interface ChapterPayListener extends PayCallback {
        default void onStart() {
        }

        default void onSuccess(TextChapter chapter, OrderChapterInfo orderInfo) {
        }

        default void onFailure(IflyException e) {
        }

        default void onFinish() {
        }

        /**
         * Each onPay method forwards to its short-named twin, so an implementer overrides one set
         * or the other; the listener built in openChapter overrides the onPay ones, so its
         * short-named defaults never run.
         */
        @Override
        default void onPayStart() {
            onStart();
        }

        @Override
        default void onPaySuccess(TextChapter chapter, OrderChapterInfo orderInfo) {
            onSuccess(chapter, orderInfo);
        }

        @Override
        default void onPayFailure(IflyException e) {
            onFailure(e);
        }

        @Override
        default void onPayEnd() {
            onFinish();
        }

        /**
         * Routed through onPayFailure, so whoever overrides onPayFailure also hears a failed
         * order; left as is, it ends in onFailure.
         */
        default void onPayError(IflyException e) {
            onPayFailure(e);
        }
    }

    /** What listening starts with: a text chapter read aloud, or an audio chapter. */
    public interface PlayStartListener {
        /**
         * Called right after onChapterLoaded, with the same chapter.
         */
        void onStartTts(ChapterLoader loader, TextChapter chapter);

        /**
         * Called for the chosen audio chapter once its lyrics have loaded or failed, before its
         * text is sought.
         */
        void onStartAudio(ChapterLoader loader, AudioChapter chapter);
    }

    /** An audio book's parts as they come: its catalog, a chapter's lyrics and the text they follow. */
    public interface LoadCallback {
        void onAudioListLoaded(ChapterLoader loader, List<AudioChapter> audioChapters);

        void onAudioLrcLoaded(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc);

        void onAudioLrcFailed(ChapterLoader loader, IflyException e);

        /**
         * textChapters holds the one text chapter the audio chapter starts at.
         */
        void onAudioTextLoaded(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, List<TextChapter> textChapters);

        void onAudioTextFailed(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, IflyException e);
    }

    /**
     * Adds nothing to LoadCallback; setAudioLoadCallback takes either.
     */
    public interface AudioLoadCallback extends LoadCallback {
    }

    /**
     * Used for the device id sent with the catalog request and to reach ChapterOrderer.
     */
    private final Context context;
    /**
     * Read without a null check on both the text and the audio path.
     */
    private ChapterLoadListener listener;
    private PlayStartListener playStartListener;
    private LoadCallback audioListener;

    public ChapterLoader(Context context) {
        this.context = context;
    }

    /**
     * Each setter returns this so they can be chained before a load; none may be skipped for a
     * path that reads its field.
     */
    public ChapterLoader setLoadCallback(ChapterLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public ChapterLoader setPlayStartCallback(PlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
        return this;
    }

    public ChapterLoader setAudioLoadCallback(LoadCallback audioListener) {
        this.audioListener = audioListener;
        return this;
    }

    /**
     * chapterIndex is a 1-based number as text; one that does not parse becomes 0 and falls back
     * as openChapter decides.
     */
    public void loadTextChapter(Book book, String chapterIndex) {
        loadCatalog(book, chapterIndex, null, false);
    }

    /** Opens the book to listen from the text chapter of the index, or from the audio chapter. */
    public void loadAudioChapter(Book book, AudioChapter audioChapter, String chapterIndex, int offset) {
        // listen is true, so either the text chapter is read aloud once shown or the audio catalog
        // is loaded, as opened decides.
        loadCatalog(book, chapterIndex, audioChapter, true);
    }

    private void loadCatalog(final Book book, final String chapterIndex, final AudioChapter audioChapter, final boolean listen) {
        // Sends the book id and this device's id; the answer is parsed as a list of text chapter
        // infos.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChapterListUrl())
                .addParams("bookId", book.getBookId()).addParams("deviceId", IflyHelper.getDeviceId(context))
                .type(new TypeToken<List<TextChapterInfo>>() {
                }.getType()).callback(new ActionCallback<List<TextChapterInfo>>() {
                    @Override
                    public void onResponse(List<TextChapterInfo> chapters) {
                        // An empty or null answer is never saved.
                        if (ListUtils.isNotEmpty(chapters)) {
                            BookChapterManager.getInstance().saveCatalog(book.getBookId(), book.isVt9Book(), chapters);
                        }
                        // No error is passed on server success, even for an empty list;
                        // openChapter builds its own error for that case.
                        opened(book, chapterIndex, audioChapter, listen, chapters, null);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        // After a server failure the kept catalog is used with the error attached;
                        // openChapter drops that error when the kept catalog is not empty and
                        // reports success.
                        opened(book, chapterIndex, audioChapter, listen, BookChapterManager.getInstance().getCatalog(book.getBookId(), book.isVt9Book()), exception);
                    }
                }));
    }

    private void opened(Book book, String chapterIndex, AudioChapter audioChapter, boolean listen, List<TextChapterInfo> chapters, IflyException error) {
        // && binds before ||, so audio is chosen when listening and either an audio chapter was
        // given or the book has audio and is not read by TTS. Example: listen true, no audio
        // chapter, hasAudio true, read type TTS gives the text path, read aloud.
        if (listen && (audioChapter != null || book.hasAudio() && book.getReadType() != Book.BOOK_READ_TYPE_TTS)) {
            // Here success only means the catalog is not empty; error stays set after a server
            // failure even when the kept catalog served, and the audio path goes on either way.
            listener.onCatalogLoaded(this, ListUtils.isNotEmpty(chapters), chapters, error);
            // chapterIndex "3" picks chapters' item 2, the third text chapter, which
            // loadAudioCatalog matches against when no audio chapter was asked for.
            loadAudioCatalog(book, audioChapter, ListUtils.getItem(chapters, NumberUtils.parseInt(chapterIndex, 0) - 1), chapters);
        } else {
            openChapter(book, chapterIndex, chapters, error, listen);
        }
    }

    private void openChapter(final Book book, String chapterIndex, final List<TextChapterInfo> chapters, IflyException error, final boolean listen) {
        // A null or empty catalog ends the load: the server's error if there was one, else a new
        // "empty" one, goes to both callbacks.
        if (ListUtils.isEmpty(chapters)) {
            IflyException failure = error != null ? error : new IflyException("empty", "no chapters");
            listener.onCatalogLoaded(this, false, chapters, failure);
            listener.onChapterFailed(this, failure);
            return;
        }
        listener.onCatalogLoaded(this, true, chapters, null);
        int index = NumberUtils.parseInt(chapterIndex, 0);
        // An index with no chapter at index - 1, such as 0 from a non-number, falls back to the
        // first chapter; the get below relies on this check.
        if (ListUtils.getItem(chapters, index - 1) == null) {
            index = 1;
        }
        // Final copy for the callbacks; onBuyBook gets this 1-based number.
        final int chapterNumber = index;
        TextChapterInfo info = chapters.get(index - 1);
        // A cached chapter answers at once, within this call; a fetched one answers later, and not
        // at all if the registered screen has changed meanwhile.
        ChapterOrderer.getInstance(context).loadChapter(book.getBookId(), book.getContentId(), info.getChapterId(), book.isVt9Book(), "", index, new ChapterOrderer.OrderCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(TextChapter chapter) {
                // The chapter is shown before reading starts, so onStartTts follows
                // onChapterLoaded with the same chapter.
                listener.onChapterLoaded(ChapterLoader.this, chapter);
                if (listen) {
                    playStartListener.onStartTts(ChapterLoader.this, chapter);
                }
            }

            @Override
            public void onLoadFailure(IflyException e) {
                listener.onChapterFailed(ChapterLoader.this, e);
            }

            @Override
            public void onPayRequired(TextChapter chapter) {
                // The bought chapter is fed back through onLoadSuccess, so it is shown and, when
                // listening, read aloud like any loaded one; a failed purchase ends the load
                // through onChapterFailed, and the start and end steps are ignored.
                listener.onBuyBook(ChapterLoader.this, book, chapter, chapterNumber, chapters, new ChapterPayListener() {
                    @Override
                    public void onPayStart() {
                    }

                    @Override
                    public void onPaySuccess(TextChapter paid, OrderChapterInfo orderInfo) {
                        onLoadSuccess(paid);
                    }

                    @Override
                    public void onPayFailure(IflyException e) {
                        listener.onChapterFailed(ChapterLoader.this, e);
                    }

                    @Override
                    public void onPayEnd() {
                    }
                });
            }

            @Override
            public void onPayRequiredAlt(TextChapter chapter) {
                // Handled exactly as onPayRequired.
                onPayRequired(chapter);
            }

            @Override
            public void onLoadEnd() {
            }
        });
    }

    /** The audio catalog, then the chapter to hear: its lyrics and text, and its play. */
    private void loadAudioCatalog(final Book book, final AudioChapter asked, final TextChapterInfo textChapter, final List<TextChapterInfo> chapters) {
        // Only the book id is sent with this request.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getAudioCatalogUrl())
                .addParams("bookId", book.getBookId()).type(new TypeToken<List<AudioChapter>>() {
                }.getType()).callback(new ActionCallback<List<AudioChapter>>() {
                    @Override
                    public void onResponse(List<AudioChapter> audioChapters) {
                        // An empty or null list counts as a failure: onAudioListLoaded is skipped
                        // and onChapterFailed reports it.
                        if (ListUtils.isEmpty(audioChapters)) {
                            onFailure(new IflyException("empty", "no audio"));
                            return;
                        }
                        audioListener.onAudioListLoaded(ChapterLoader.this, audioChapters);
                        // The first chapter is the default. The loop does not stop at a match, so
                        // the last match wins; with an asked chapter it matches by equals, without
                        // one by start text chapter id, and a null text chapter matches none.
                        // Example: audio chapters starting at text ids 1, 5 and 9 with text
                        // chapter id 5 pick the second.
                        AudioChapter chapter = audioChapters.get(0);
                        for (AudioChapter each : audioChapters) {
                            if (asked == null ? textChapter != null && each.getStartTextChapterId() == textChapter.getChapterId() : each.equals(asked)) {
                                chapter = each;
                            }
                        }
                        // start is true, so play begins once the lyrics request answers.
                        loadAudioData(book, chapter, chapters, true);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        listener.onChapterFailed(ChapterLoader.this, exception);
                    }
                }));
    }

    /** Loads the audio chapter's lyrics and the text chapter they follow. */
    public void loadChapterData(Book book, AudioChapter audioChapter, List<TextChapterInfo> chapters) {
        // start is false: play is not started, and only the audio listener hears the results.
        loadAudioData(book, audioChapter, chapters, false);
    }

    private void loadAudioData(final Book book, final AudioChapter audioChapter, final List<TextChapterInfo> chapters, final boolean start) {
        // Asks for the lyrics by book id and audio chapter id.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getAudioLrcUrl())
                .addParams("bookId", book.getBookId()).addParams("chapterId", audioChapter.getChapterId())
                .type(AudioLrc.class).callback(new ActionCallback<AudioLrc>() {
                    @Override
                    public void onResponse(AudioLrc lrc) {
                        // Play starts after the lyrics are handed over, then the text is sought;
                        // on failure play still starts but no text is loaded.
                        audioListener.onAudioLrcLoaded(ChapterLoader.this, audioChapter, lrc);
                        if (start) {
                            playStartListener.onStartAudio(ChapterLoader.this, audioChapter);
                        }
                        loadAudioText(book, audioChapter, lrc, chapters);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        audioListener.onAudioLrcFailed(ChapterLoader.this, exception);
                        if (start) {
                            playStartListener.onStartAudio(ChapterLoader.this, audioChapter);
                        }
                    }
                }));
    }

    /** The text chapter the audio chapter starts at; one not ordered has no text to follow. */
    private void loadAudioText(Book book, final AudioChapter audioChapter, final AudioLrc lrc, List<TextChapterInfo> chapters) {
        // Linear search for the catalog entry whose chapter id equals the audio chapter's start
        // id; its position gives the index below, and an empty catalog fails at once.
        int index = 0;
        while (index < ListUtils.size(chapters) && chapters.get(index).getChapterId() != audioChapter.getStartTextChapterId()) {
            index++;
        }
        if (index == ListUtils.size(chapters)) {
            audioListener.onAudioTextFailed(this, audioChapter, lrc, new IflyException("empty", "no text chapter"));
            return;
        }
        // index + 1 turns the 0-based position into the 1-based chapter index ChapterOrderer
        // takes.
        ChapterOrderer.getInstance(context).loadChapter(book.getBookId(), book.getContentId(), audioChapter.getStartTextChapterId(), book.isVt9Book(), "",
                index + 1, new ChapterOrderer.OrderCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadSuccess(TextChapter chapter) {
                        // Wrapped as a one-item list.
                        audioListener.onAudioTextLoaded(ChapterLoader.this, audioChapter, lrc, Collections.singletonList(chapter));
                    }

                    @Override
                    public void onLoadFailure(IflyException e) {
                        audioListener.onAudioTextFailed(ChapterLoader.this, audioChapter, lrc, e);
                    }

                    @Override
                    public void onPayRequired(TextChapter chapter) {
                        // Here an unpaid chapter is not offered for purchase; it counts as a
                        // failure to load the text.
                        onLoadFailure(new IflyException("unpaid", "not ordered"));
                    }

                    @Override
                    public void onPayRequiredAlt(TextChapter chapter) {
                        onPayRequired(chapter);
                    }

                    @Override
                    public void onLoadEnd() {
                    }
                });
    }
}
