/*
 * Defines the binder contract for the text-to-speech playback service, plus a server-side Stub
 * that unpacks incoming transactions. onTransact checks the interface token, reads arguments from
 * the Parcel in the exact order a caller must write them, calls the matching abstract method and
 * writes a success reply. Codes it does not know go to the default Binder handling. A concrete
 * service subclasses Stub and implements the ten declared methods.
 */
package com.alnedex.hmreader.common.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

public interface ITTSServiceInterface extends IInterface {

    public void playArticle(Book book, Article currentArticle, List<Article> toObtainTtsSynthArticles, int[] effects, boolean goOnToSynthNext);

    public void seekTo(int msecond);

    public void setAnchor(Anchor anchor);

    public void stop();

    public void setAutoPlay(boolean autoPlay);

    public void resume();

    public void pausePlayback();

    public void setLooping(boolean looping);

    public void setSpeed(int speed);

    public void skipNext();


    public static abstract class Stub extends Binder implements ITTSServiceInterface {

        /**
         * Interface token: enforceInterface rejects a transaction whose token differs, and
         * INTERFACE_TRANSACTION replies with this string.
         */
        private static final String DESCRIPTOR = "com.alnedex.hmreader.common.media.ITTSServiceInterface";

        /**
         * These codes are the wire format, so callers must use these exact numbers; skipNext and
         * setSpeed are numbered in the opposite order from their declarations above.
         */
        static final int TRANSACTION_playArticle = IBinder.FIRST_CALL_TRANSACTION + 0; //1
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 1; //2
        static final int TRANSACTION_setAnchor = IBinder.FIRST_CALL_TRANSACTION + 2; //3
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3; //4
        static final int TRANSACTION_setAutoPlay = IBinder.FIRST_CALL_TRANSACTION + 4; //5
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 5; //6
        static final int TRANSACTION_pausePlayback = IBinder.FIRST_CALL_TRANSACTION + 6; //7
        static final int TRANSACTION_setLooping = IBinder.FIRST_CALL_TRANSACTION + 7; //8
        static final int TRANSACTION_skipNext = IBinder.FIRST_CALL_TRANSACTION + 8; //9
        static final int TRANSACTION_setSpeed = IBinder.FIRST_CALL_TRANSACTION + 9; //10

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so
            // queryLocalInterface in the same process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_playArticle: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each Parcelable argument is preceded by an int flag: 0 means null, and any
                    // other value means the object follows.
                    Book book = null;
                    if(0 != data.readInt()) {
                        book = Book.CREATOR.createFromParcel(data);
                    }
                    Article currentArticle = null;
                    if(0 != data.readInt()) {
                        currentArticle = Article.CREATOR.createFromParcel(data);
                    }
                    // A list or array that was null on the sending side is read back as null here.
                    List<Article> toObtainTtsSynthArticles = data.createTypedArrayList(Article.CREATOR);
                    int[] effects = data.createIntArray();
                    // Booleans travel as ints, and any nonzero value means true.
                    boolean goOnToSynthNext = (data.readInt() != 0);
                    this.playArticle(book, currentArticle, toObtainTtsSynthArticles, effects, goOnToSynthNext);
                    reply.writeNoException();
                    // effects is written back after the call, behind the no-exception header that
                    // the caller reads first, so changes playArticle makes to the array reach the
                    // caller.
                    reply.writeIntArray(effects);
                    return true;

                }

                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int msecond = data.readInt();
                    this.seekTo(msecond);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_setAnchor: {
                    data.enforceInterface(DESCRIPTOR);
                    Anchor anchor = null;
                    if(0 != data.readInt()) {
                        anchor = Anchor.CREATOR.createFromParcel(data);
                    }
                    this.setAnchor(anchor);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_setAutoPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean autoPlay = (data.readInt() != 0);
                    this.setAutoPlay(autoPlay);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resume();
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_pausePlayback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pausePlayback();
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_setLooping: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean looping = (data.readInt() != 0);
                    this.setLooping(looping);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_skipNext: {
                    data.enforceInterface(DESCRIPTOR);
                    this.skipNext();
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_setSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    int speed = data.readInt();
                    this.setSpeed(speed);
                    reply.writeNoException();
                    return true;

                }
            }
            // Codes not listed above, such as the standard dump and ping codes, go to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }


    }
}
