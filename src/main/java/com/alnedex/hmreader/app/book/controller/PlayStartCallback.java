/*
 * Decides how to start playback once a ChapterLoader has a chapter ready, either as TTS of a text
 * chapter or as an audio chapter, for a BookReadActivity. Both paths drop events from a replaced
 * loader, set the owner's playMode (1 for TTS, 2 for audio) and need HMApp's PlayerService. When
 * the content is not already current, or the state checks pass, forcePlay replays content the
 * service already holds. Anything else starts fresh from the owner's stored position.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

class PlayStartCallback implements ChapterLoader.PlayStartListener {

    final BookReadActivity owner;
    final boolean resume;
    final boolean forcePlay;
    final boolean syncLrc;

    /**
     * resume makes the TTS path treat the chapter as new even when it is current, and syncLrc
     * makes the audio path recompute listenTime from the text offset.
     */
    PlayStartCallback(BookReadActivity owner, boolean resume, boolean forcePlay, boolean syncLrc) {
        this.owner = owner;
        this.resume = resume;
        this.forcePlay = forcePlay;
        this.syncLrc = syncLrc;
    }

    @Override
    public void onStartTts(ChapterLoader loader, TextChapter textChapter) {
        if (loader != owner.chapterLoader) {
            return;
        }
        Log.d("playlog", "开始播放TTS");
        PlayerService service = HMApp.getPlayerService();
        if (service == null) {
            return;
        }
        owner.playMode = 1;
        owner.playerControlView.setTextChapter(textChapter);
        // With resume true, previous is always false, so the state checks are skipped and playback
        // goes straight to replay or a fresh start.
        boolean previous = !resume && PlayerService.isCurrentChapter(owner.book, textChapter);
        if (previous) {
            int state = service.getState();
            // A current chapter in state 5 is resumed and returns before forcePlay is checked, and
            // states 4 and 3 return without any service call.
            if (state == 5) {
                service.resume();
                return;
            } else if (NumberUtils.isIn(state, 4, 3)) {
                return;
            }
            if (forcePlay && service.hasChapter(owner.book, textChapter.getChapterId())) {
                service.replay();
            } else {
                owner.playFromChapter(owner.book, owner.chapterInfos, owner.audioChapters, textChapter, owner.chapterOffset);
            }
        } else {
            if (forcePlay && service.hasChapter(owner.book, textChapter.getChapterId())) {
                service.replay();
            } else {
                owner.playFromChapter(owner.book, owner.chapterInfos, owner.audioChapters, textChapter, owner.chapterOffset);
            }
        }
    }

    @Override
    public void onStartAudio(ChapterLoader loader, final AudioChapter audioChapter) {
        if (loader != owner.chapterLoader) {
            return;
        }
        // playMode and the audio chapter are set before the service check, so they change even
        // when no service exists; the TTS path returns before changing anything.
        owner.playMode = 2;
        Log.d("playlog", "开始播放Audio");
        owner.audioChapter = audioChapter;
        owner.playerControlView.setAudioChapter(audioChapter);
        PlayerService service = HMApp.getPlayerService();
        if (service == null) {
            return;
        }
        // Statistics are logged on every audio start that reaches the service, without the pay
        // check the text paths use.
        owner.logReadStatistics();
        if (syncLrc) {
            TextChapter textChapter = owner.bookView.getChapter();
            AudioLrc audioLrc = owner.playerControlView.getLrc();
            long listenSeconds = BookReadActivity.getAudioTimeMillis(owner.chapterOffset, audioLrc, textChapter, false);
            // A negative result leaves the earlier listenTime in place.
            if (listenSeconds >= 0) {
                owner.listenTime = listenSeconds;
            }
        }
        // Unlike the TTS path, resume is not consulted here, so a current audio always goes
        // through the state checks.
        boolean previous = PlayerService.isCurrentAudio(owner.book, audioChapter);
        if (previous) {
            int state = service.getState();
            if (state == 5) {
                service.resume();
                return;
            } else if (NumberUtils.isIn(state, 4, 3)) {
                return;
            }
            if (forcePlay && service.hasAudio(owner.book, audioChapter)) {
                service.replay();
            } else {
                owner.playAudioChapter(owner.book, owner.chapterInfos, owner.audioChapters, audioChapter, owner.listenTime);
            }
        } else {
            if (forcePlay && service.hasAudio(owner.book, audioChapter)) {
                service.replay();
            } else {
                owner.playAudioChapter(owner.book, owner.chapterInfos, owner.audioChapters, audioChapter, owner.listenTime);
            }
        }
    }
}
