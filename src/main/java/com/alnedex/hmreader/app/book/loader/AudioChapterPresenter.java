/*
 * Loads an audio chapter for a weakly held view and prefers the local audio cache. A cached
 * section is read and shown synchronously, and an offline device gets an error at once. Only
 * otherwise is the model asked to fetch the chapter, with an AudioChapterCallback reporting back.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.view.AudioChapterView;
import com.alnedex.hmreader.app.book.model.AudioChapterModel;
import com.alnedex.hmreader.common.manager.AudioCacheManager;
import com.alnedex.hmreader.common.base.HMApp;

import java.lang.ref.WeakReference;

public class AudioChapterPresenter {

    /**
     * Weak so that a finished view can be collected; each use checks get() for null.
     */
    WeakReference<AudioChapterView> viewRef;
    private AudioChapterModel audioModel;

    public AudioChapterPresenter(AudioChapterView view) {
        viewRef = new WeakReference<>(view);
        audioModel = new AudioChapterModel();
    }

    public void loadAudioChapter(String sectionId, int price, float promotionalPrice) {

        // On the cache path, start, then show or error, then end are all called on the caller's
        // thread, in the same order a network load reports them.
        if (AudioCacheManager.getInstance().getCachedCount(sectionId) > 0) {
            if (viewRef != null) {
                AudioChapterView view = viewRef.get();
                if (view != null) {
                    view.onLoadStart();
                    try {
                        AudioChapter audioChapter = AudioCacheManager.getInstance().getCachedChapter(sectionId, price,
                                promotionalPrice);
                        view.showAudioChapter(audioChapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.onLoadError(IflyException.getException(e));
                    }
                    view.onLoadEnd();
                }
            }
            return;
        }

        boolean connected = IflyHelper.isConnectNetwork(HMApp.getApp().getApplicationContext());

        if (!connected) {
            // The offline case reports code "2004" with an empty message, and makes no start or
            // end calls.
            IflyException exception = new IflyException("2004", "");
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onLoadError(exception);
            }
            return;
        }

        // The amount sent is the sum of the two prices: price 10 and promotionalPrice 2.5 give
        // "12.5".
        audioModel.fetchAudioChapter(String.valueOf(price + promotionalPrice), sectionId,
                new AudioChapterCallback(this, sectionId));
    }
}
