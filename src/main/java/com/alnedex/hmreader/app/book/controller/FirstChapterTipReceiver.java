/*
 * Turns every broadcast it receives into a showFirstChapterTip call on the held BookReadActivity2_
 * activity, without reading the intent.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FirstChapterTipReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    FirstChapterTipReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showFirstChapterTip();
    }
}
