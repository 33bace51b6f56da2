package com.alnedex.hmreader.common.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.media.ITTSServiceInterface;
import com.alnedex.hmreader.common.speech.SpeechManager;

import java.util.List;

/**
 * The service that holds the speech engine (SpeechManager over Android's TextToSpeech) while the
 * app lives; its binder sets the voice and the speed and pauses, resumes, skips and stops the
 * reading. Stopping it here ends its reading.
 */
public class TTSService extends Service {

    public static void stop(Context context) {
        SpeechManager.getInstance().stop();
        context.stopService(new Intent(context, TTSService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SpeechManager.getInstance().init(this);
    }

    @Override
    public void onDestroy() {
        SpeechManager.getInstance().shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ITTSServiceInterface.Stub() {
            @Override
            public void playArticle(Book book, Article currentArticle, List<Article> toObtainTtsSynthArticles, int[] effects, boolean goOnToSynthNext) {
                // Articles are heard from their audio files; this app has no article text to read.
            }

            @Override
            public void seekTo(int msecond) {
                // Speech has no time line; the reader moves by text offsets instead.
            }

            @Override
            public void setAnchor(Anchor anchor) {
                SpeechManager.getInstance().setSpeaker(anchor);
            }

            @Override
            public void stop() {
                SpeechManager.getInstance().stop();
            }

            @Override
            public void setAutoPlay(boolean autoPlay) {
                // The player that feeds the sentences decides whether the next one follows.
            }

            @Override
            public void resume() {
                SpeechManager.getInstance().resume();
            }

            @Override
            public void pausePlayback() {
                SpeechManager.getInstance().pause();
            }

            @Override
            public void setLooping(boolean looping) {
                // The reader goes on sentence by sentence; nothing is read again.
            }

            @Override
            public void setSpeed(int speed) {
                SpeechManager.getInstance().setSpeed(speed);
            }

            @Override
            public void skipNext() {
                SpeechManager.getInstance().skip();
            }
        };
    }
}
