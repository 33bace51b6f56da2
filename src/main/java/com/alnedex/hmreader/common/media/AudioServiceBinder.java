/*
 * Exposes AudioService to binder clients. Most methods forward one-to-one to service methods,
 * while playBook does the setup itself: it stops TTS, chooses between an online chapter (playMode
 * 1) and the stored local chapter (playMode 2), and ends by sending a local CHANGE_ANCHOR
 * broadcast. It reads and clears the static audioChapter and localChapter fields of AudioService,
 * so starting one kind of source pauses and drops the other.
 */
package com.alnedex.hmreader.common.media;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.PlayConfig;
import com.alnedex.hmreader.common.config.ProgressConfig;
import com.alnedex.hmreader.common.playback.PlaybackManager;
import com.alnedex.hmreader.common.tts.TTSService;

class AudioServiceBinder extends IAudioServiceInterface.Stub {

    final AudioService service;

    AudioServiceBinder(AudioService service) {
        this.service = service;
    }

    @Override
    public void stop() {
        service.stopPlay();
    }

    @Override
    public void seekTo(int msecond) {
        service.seekTo(msecond);
    }

    @Override
    public void stopService() {
        // Removes the foreground state and its notification, then stops the player only if it is
        // currently playing.
        service.stopForeground(true);
        if(service.player != null && service.player.isPlaying()) {
            service.player.stop();
        }
    }

    @Override
    public void pause() {
        service.pausePlay();
    }

    @Override
    public void next() {
        service.playNext();
    }

    @Override
    public void previous() {
        service.playPrevious();
    }

    @Override
    public void switchTo(AudioChapter chapter) {
        service.switchTo(chapter);
    }

    @Override
    public void playBook(Book book, AudioChapter chapter, long pos, boolean autoPlay) {
        AudioService.started = true;
        // Runs before any of the player calls below.
        service.prepare();
        PlayConfig.isAudioPlaying = true;
        TTSService.stop(service);
        service.book = book;
        service.autoPlay = autoPlay;
        // When the stored book id matches this book, autoPlay is forced to false whatever the
        // caller passed.
        String lastPlayBookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        if(!TextUtils.isEmpty(lastPlayBookId)
                && service.book != null
                && lastPlayBookId.equals(service.book.getBookId())) {
            service.autoPlay = false;
        }
        // The position is cast to int, so it has to fit in an int count of milliseconds.
        service.player.setStartPosition((int) pos);
        if(chapter != null) {
            // A local chapter in progress is paused and cleared before online playback takes over.
            if(AudioService.localChapter != null) {
                service.player.pause();
                AudioService.localChapter = null;
            }
            service.prepareOnlinePlay();
            service.playMode = 1;
            // A different chapter is started fresh; the same chapter only resumes if the player is
            // not already playing.
            if(!chapter.equals(AudioService.audioChapter)) {
                service.playAudioChapter(chapter);
            } else {
                if(!service.player.isPlaying()) {
                    service.player.play();
                }
            }
        } else {
            // With no chapter given, the stored local chapter is played if there is one; otherwise
            // nothing starts, but the broadcast below is still sent.
            if(AudioService.localChapter != null) {
                if(AudioService.audioChapter != null) {
                    service.player.pause();
                    AudioService.audioChapter = null;
                }
                // Progress for the local chapter is reset to 0 before it plays.
                ProgressConfig.getInstance().setProgress(AudioService.localChapter, 0);
                service.playMode = 2;
                PlaybackManager.getInstance().register(service.playListener);
                service.playLocalChapter(AudioService.localChapter);
            }
        }
        Intent intent = new Intent("com.alnedex.hmread.CHANGE_ANCHOR");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }
}
