/*
 * Turns any broadcast it receives into an addBookmark call on the held BookReadActivity2_
 * activity, without reading the intent's action or extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AddBookmarkReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    AddBookmarkReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.addBookmark();
    }
}
