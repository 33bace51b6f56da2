/*
 * Acts as the image listener, click handler and join callback for the shelf's activity banner.
 * Once the final picture is set, the banner is sized and given its click listener here. A tap
 * opens ActivityDialog with this object as the callback. A successful join shows the gained token
 * count in a countdown dialog that reports back to the fragment. A failed join shows the error as
 * a toast.
 */
package com.alnedex.hmreader.app.shelf.ui;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.view.ParticipateCallback;
import com.alnedex.hmreader.app.page.PageInfo;
import com.alnedex.hmreader.common.dialog.ActivityDialog;
import com.alnedex.hmreader.common.util.DialogHelper;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.common.IflyHelper;

/**
 * The shelf's activity banner: it opens once its picture is in, and a tap on it offers the
 * activity in its dialog. Joining shows the tokens gained in a countdown dialog, whose end the
 * shelf hears.
 */
class BannerControllerListener extends BaseControllerListener<ImageInfo> implements View.OnClickListener, ParticipateCallback {

    final ShelfFragment fragment;
    final ActivityInfo activityInfo;

    BannerControllerListener(ShelfFragment fragment, ActivityInfo activityInfo) {
        this.fragment = fragment;
        this.activityInfo = activityInfo;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // The 80 dp height is converted to pixels for this screen. Changing the layout params has
        // no effect until requestLayout runs.
        fragment.activityImage.getLayoutParams().height = CommonUtils.dp2px(fragment.activityImage.getContext(), 80);
        fragment.activityImage.requestLayout();
        // The click listener is attached only here, after the picture has been set.
        fragment.activityImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The PageInfo names the shelf as the page the dialog was opened from.
        new ActivityDialog(fragment.getActivity(), activityInfo, this).setPageInfo(new PageInfo("PAGE_SHELF")).show();
    }

    @Override
    public String getDeviceId() {
        return IflyHelper.getDeviceId(fragment.getContext());
    }

    /**
     * Start and end do nothing here; only success and error change the screen.
     */
    @Override
    public void onParticipateStart() {
    }

    @Override
    public void onParticipateSuccess(ParticipateInfo info) {
        // The token count is shown as text, and the fragment is the listener for the dialog's end.
        DialogHelper.showCountdownDialog(fragment.getContext(), String.valueOf(info.getBookToken()), R.drawable.activityresult, fragment);
    }

    @Override
    public void onParticipateError(IflyException e) {
        // The exception's message is shown to the user unchanged.
        fragment.showToast(e.getMessage());
    }

    @Override
    public void onParticipateEnd() {
    }
}
