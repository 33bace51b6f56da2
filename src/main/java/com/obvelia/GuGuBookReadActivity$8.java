package com.obvelia;

import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.tts.ITTSListener;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.log.Logging;

import unnamed.StringIds;

/**
 * TTS listener that drives reading aloud: progress can turn the screen, and each completed
 * sentence starts the next.
 */
class GuGuBookReadActivity$8 implements ITTSListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$8(GuGuBookReadActivity guGuBookReadActivity) {
        this.activity = guGuBookReadActivity;
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onSpeakBegin() {
        Logging.d(GuGuBookReadActivity.TAG, "开始播放");
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onSpeakPaused() {
        Logging.d(GuGuBookReadActivity.TAG, "暂停播放");
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onSpeakResumed() {
        Logging.d(GuGuBookReadActivity.TAG, "继续播放");
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        Logging.d(GuGuBookReadActivity.TAG, "onSpeakProgress info : " + percent);
        // speed stays 0 when there is no ttsHelper or the speed setting is not an integer; isPoll
        // still runs with 0.
        int speed = 0;
        if (this.activity.ttsHelper != null) {
            try {
                speed = Integer.parseInt(this.activity.ttsHelper.getSp().getSpeed());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The reader moves on one screen only when isPoll accepts this sentence, progress and
        // speed.
        if (ReadUtil.isPoll(ReadSpeaker.getInstance().getSentence(), percent, speed)) {
            GuGuBookReadActivity.advanceToNextScreen(this.activity, false);
        }
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onCompleted() {
        Logging.d(GuGuBookReadActivity.TAG, "播放完成");
        this.activity.speakNextSentence();
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onError(int error) {
        Logging.e(GuGuBookReadActivity.TAG, "合成失败:" + error);
        // A synthesis error only shows a short toast; nothing is retried and the next sentence is
        // not started.
        ToastUtil.showToast(this.activity.context, this.activity.context.getString(StringIds.ttsError), 500);
    }

    @Override // com.iflytek.business.content.tts.ITTSListener
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        Logging.d(GuGuBookReadActivity.TAG, "onBufferProgress info : " + info);
    }
}
