/*
 * Activity-result listener that holds a reference to the JavaScript bridge; results passed to it
 * are not acted on.
 */
package com.alnedex.hmreader.app.common;

import android.content.Intent;

class JSActivityResultListener implements com.alnedex.hmreader.common.base.ActivityResultListener {

    final JSInterface jsInterface;

    JSActivityResultListener(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
    }
}
