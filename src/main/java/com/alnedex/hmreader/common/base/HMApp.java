package com.alnedex.hmreader.common.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.common.IflyHelper;

/**
 * The application: it sets up the settings, the helpers and the image pipeline before any screen
 * starts, and hands itself out as the app's context.
 */
public class HMApp extends Application {

    private static HMApp app;

    public static HMApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        IflyHelper.init(this);
        PreferenceUtils.getInstance().init(this);
        BuyRecordManager.getInstance().init(this);
        // Images are decoded by the platform in Java memory, so no native library must load.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
    }
}
