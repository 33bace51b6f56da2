package com.alnedex.hmreader.common.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.common.IflyHelper;

/**
 * The application: it sets up the settings, the helpers and the image pipeline before any screen
 * starts, binds the playback service for its life, and hands out itself as the app's context and
 * the running playback service (null until it has started).
 */
public class HMApp extends Application {

    private static HMApp app;
    private static PlayerService playerService;

    public static HMApp getApp() {
        return app;
    }

    public static PlayerService getPlayerService() {
        return playerService;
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
        playerService = null;
        bindService(new Intent(this, PlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                playerService = ((PlayerService.PlayerBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
            }
        }, BIND_AUTO_CREATE);
    }
}
