/*
 * Builds the dialog from an ActivityInfo. The picture loads only when a picture URL is set, and
 * the button shows the activity's label when one is given. Both the join and close buttons dismiss
 * the dialog. Join also logs the tap with the page name and enqueues the participate request with
 * the callback's device id and the activity's code. ParticipateRequestCallback relays that
 * request's start, result, failure and end to the caller's callback.
 */
package com.alnedex.hmreader.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.view.ParticipateCallback;
import com.alnedex.hmreader.app.page.PageInfo;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.util.StatLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * An operational activity offered to the user: its picture, name and description, and a button to
 * join it. Joining is reported to the callback; the tap is logged with the page it was shown on.
 */
public class ActivityDialog extends Dialog implements View.OnClickListener {

    final ActivityInfo info;
    final ParticipateCallback callback;
    private PageInfo pageInfo;

    public ActivityDialog(Activity activity, ActivityInfo info, ParticipateCallback callback) {
        super(activity);
        this.info = info;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hm_dialog_activity);
        // The check is on the raw URL, but the absolute form is what gets loaded.
        if (!TextUtils.isEmpty(info.getPicUrl())) {
            ((SimpleDraweeView) findViewById(R.id.activity_picture)).setImageURI(Uri.parse(info.absolutePicUrl()));
        }
        ((TextView) findViewById(R.id.activity_name)).setText(info.getName());
        ((TextView) findViewById(R.id.activity_description)).setText(info.getDescription());
        Button join = (Button) findViewById(R.id.activity_join);
        // With no label given, the button keeps the text from the layout.
        if (!TextUtils.isEmpty(info.getButtonName())) {
            join.setText(info.getButtonName());
        }
        join.setOnClickListener(this);
        findViewById(R.id.activity_close).setOnClickListener(this);
    }

    /**
     * Optional; it returns this so it can be chained before show(). Without it, the log gets a
     * null page name.
     */
    public ActivityDialog setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Dismissing comes first for any click, so close only dismisses, and every callback for
        // the join request arrives after the dialog is gone.
        dismiss();
        if (view.getId() == R.id.activity_join) {
            StatLogger.logPathWithActivity(pageInfo == null ? null : pageInfo.getName(), info);
            RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getParticipateUrl())
                    .addParams("deviceId", callback.getDeviceId()).addParams("code", info.getCode())
                    .type(ParticipateInfo.class).callback(new ParticipateRequestCallback(callback)));
        }
    }
}
