package com.obvelia;

import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ChapterInfo;
import com.iflytek.business.content.readtext.ReadSpeaker;

class GuGuBookReadActivity$11 implements Runnable {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$11(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String chapterNumber = String.valueOf(activity.currentChapterNumber);
        // Expects an offline copy of the current chapter. Its data becomes previousChapterId
        // before the refresh reads it.
        ChapterInfo offlineChapter = BookDownloadManager.getInstance(activity.context).getOfflineChapter(activity.bookId, activity.currentChapterNumber);
        activity.previousChapterId = offlineChapter.getData();
        activity.refreshCurrentChapter(activity.previousChapterId, chapterNumber, false);
        // Reading aloud restarts after the refresh only when the speak status is 1.
        if (ReadSpeaker.getInstance().getSpeakStatus() == 1) {
            activity.speakSentence(null);
        }
    }
}
