package com.alnedex.hmreader.common.media;

import android.os.Handler;
import android.os.Message;

class AudioServiceHandler extends Handler {

    final AudioService service;

    AudioServiceHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {

            // Message 1000 polls itself every 5000 ms while playing. Once playback stops, the
            // chain ends and lastSaveTime resets to 0.
            case 1000:
                if(service.player.isPlaying()){
                    service.savePlayPosition();
                    service.lastSaveTime = System.currentTimeMillis();
                    service.handler.sendEmptyMessageDelayed(1000, 5000L);

                } else {
                    service.lastSaveTime = 0;
                }
                break;
        }
    }
}
