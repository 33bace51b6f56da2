package com.alnedex.hmreader.common.base;

import android.content.Intent;

/**
 * Starts a screen for a result that goes to the given listener.
 */
public interface ActivityStarter {

    void start(int requestCode, Intent intent, ActivityResultListener listener);
}
