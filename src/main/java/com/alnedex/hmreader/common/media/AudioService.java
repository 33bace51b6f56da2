package com.alnedex.hmreader.common.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that plays a book's audio. Its player comes with the listening screens; stopping it
 * here ends its playing.
 */
public class AudioService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, AudioService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
