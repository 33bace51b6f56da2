/*
 * Waits for the cover image to finish loading before showing the activity dialog. Once the final
 * image is set, a dialog task goes into the owner's pendingAction. A visible page runs it at once,
 * clears it and hides the cover; otherwise it waits for runPendingAction. Intermediate images and
 * failures do nothing, so no dialog is shown for them.
 */
package com.alnedex.hmreader.app.bookstore;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.alnedex.hmreader.app.bean.ActivityInfo;

class CoverImageListener extends BaseControllerListener<ImageInfo> {

    final BookstorePagerFragment owner;
    final ActivityInfo info;

    CoverImageListener(BookstorePagerFragment owner, ActivityInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Assigned before the visibility check so that a hidden page still has the task waiting
        // for later.
        owner.pendingAction = new ShowActivityDialogTask(this);
        if (owner.isPageVisible()) {
            owner.pendingAction.run();
            owner.pendingAction = null;
            owner.coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }

}
