/*
 * Forwards the lifecycle of a lyrics request to the owner presenter's weakly held view. Start,
 * result, failure and finish each reach the view only when it still exists; otherwise they are
 * logged at debug level and dropped.
 */
package com.alnedex.hmreader.app.book.loader;

import android.util.Log;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioLrc;

class AudioLrcCallback extends ActionCallback {

    final AudioLrcPresenter owner;

    AudioLrcCallback(AudioLrcPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        // Unchecked cast; a null lyrics object is passed to showLrc unchanged, while a failure
        // arrives through onFailure instead.
        AudioLrc lrc = (AudioLrc) response;
        deliverLrc(lrc);
    }

    @Override
    public void onStart() {
        // super runs first, so the base class handling happens even when no view is attached.
        super.onStart();
        if (owner.viewRef == null || owner.viewRef.get() == null) {
            Log.d("xxx", "LrcPresenter->onStart: 没有观察者");
            return;
        }
        owner.viewRef.get().onLoadStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (owner.viewRef == null || owner.viewRef.get() == null) {
            Log.d("xxx", "LrcPresenter->onFinish: 没有观察者");
            return;
        }
        owner.viewRef.get().onLoadEnd();
    }

    public void deliverLrc(AudioLrc lrc) {
        if (owner.viewRef == null || owner.viewRef.get() == null) {
            Log.d("xxx", "LrcPresenter->onResponse: 没有观察者");
            return;
        }
        owner.viewRef.get().showLrc(lrc);
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.viewRef == null || owner.viewRef.get() == null) {
            Log.d("xxx", "LrcPresenter->onFailure: 没有观察者");
            return;
        }
        owner.viewRef.get().onLoadError(e);
    }
}
