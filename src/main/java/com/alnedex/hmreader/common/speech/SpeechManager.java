package com.alnedex.hmreader.common.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.alnedex.hmreader.app.bean.Anchor;

import java.util.Locale;

/**
 * Reads text aloud with Android's TextToSpeech, one sentence at a time, and tells its listener when
 * each is spoken. The engine starts with init; what is asked before it is ready is spoken once it
 * is. The speaker (an Anchor) sets the engine's language by its identifier, a language tag; the
 * speed is a percentage of the normal rate. Android's engine cannot pause, so a pause stops the
 * sentence and resume speaks it again.
 */
public class SpeechManager {

    public interface SpeechListener {
        void onSpoken();

        void onSpeechError();
    }

    private static SpeechManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ready;
    private Anchor speaker;
    private int speed = 100;
    private String text;
    private SpeechListener listener;
    private boolean paused;
    private int utterance;

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    /** Starts the engine, with nothing to say yet. */
    public void init(Context context) {
        shutdown();
        stop();
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (!ready) {
                    failed();
                    return;
                }
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        post(utteranceId, true);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        post(utteranceId, false);
                    }
                });
                setSpeaker(speaker);
                setSpeed(speed);
                if (!paused) {
                    speakNow();
                }
            }
        });
    }

    public void shutdown() {
        ready = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    /** Speaks the text, in place of what was being spoken. */
    public void speak(String text, SpeechListener listener) {
        this.text = text;
        this.listener = listener;
        paused = false;
        speakNow();
    }

    /** Stops speaking and forgets the text. */
    public void stop() {
        text = null;
        listener = null;
        paused = false;
        silence();
    }

    public void pause() {
        paused = true;
        silence();
    }

    public void resume() {
        if (paused) {
            paused = false;
            speakNow();
        }
    }

    /** Ends the sentence now, as if it had been spoken. */
    public void skip() {
        silence();
        post(String.valueOf(utterance), true);
    }

    public boolean isSpeaking() {
        return text != null && !paused;
    }

    public void setSpeed(int percent) {
        speed = percent;
        if (ready) {
            tts.setSpeechRate(percent / 100f);
        }
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeaker(Anchor anchor) {
        speaker = anchor;
        if (ready && anchor != null && anchor.getIdentifier() != null) {
            tts.setLanguage(Locale.forLanguageTag(anchor.getIdentifier()));
        }
    }

    public Anchor getSpeaker() {
        return speaker;
    }

    private void speakNow() {
        if (ready && text != null && !paused) {
            if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++utterance)) != TextToSpeech.SUCCESS) {
                failed();
            }
        }
    }

    private void silence() {
        utterance++;
        if (tts != null) {
            tts.stop();
        }
    }

    /** The engine's answer for an utterance; one for an utterance since replaced is dropped. */
    private void post(final String utteranceId, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (String.valueOf(utterance).equals(utteranceId) && text != null && !paused) {
                    if (done) {
                        SpeechListener spoken = listener;
                        text = null;
                        spoken.onSpoken();
                    } else {
                        failed();
                    }
                }
            }
        });
    }

    private void failed() {
        SpeechListener failed = listener;
        text = null;
        listener = null;
        if (failed != null) {
            failed.onSpeechError();
        }
    }
}
