package com.alnedex.hmreader.common.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that reads a book's text aloud. Its speech engine comes with the listening screens;
 * stopping it here ends its reading.
 */
public class TTSService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, TTSService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
