package com.alnedex.hmreader.common.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;

/**
 * Binder interface to the audio service: the player's controls and the book to play.
 */
public interface IAudioServiceInterface extends IInterface {

    void stop();

    void seekTo(int msecond);

    void stopService();

    void pause();

    void next();

    void previous();

    /** Plays the chapter of the audio catalog as previous and next do. */
    void switchTo(AudioChapter chapter);

    void playBook(Book book, AudioChapter chapter, long pos, boolean autoPlay);

    /**
     * The service's side. The app binds it in its own process, where asInterface hands back this
     * object itself.
     */
    abstract class Stub extends Binder implements IAudioServiceInterface {

        private static final String DESCRIPTOR = "com.alnedex.hmreader.common.media.IAudioServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioServiceInterface asInterface(IBinder binder) {
            return binder == null ? null : (IAudioServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
