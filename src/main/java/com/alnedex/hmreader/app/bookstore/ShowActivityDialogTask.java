/*
 * Shows the activity dialog for the cover listener's ActivityInfo in the fragment's activity,
 * tagged with the bookstore page info. The dialog's participation results go to an
 * ActivityDialogListener that reaches the fragment back through this task.
 */
package com.alnedex.hmreader.app.bookstore;

import com.alnedex.hmreader.app.page.PageInfo;
import com.alnedex.hmreader.common.dialog.ActivityDialog;

class ShowActivityDialogTask implements Runnable {

    final CoverImageListener coverListener;

    ShowActivityDialogTask(CoverImageListener coverListener) {
        this.coverListener = coverListener;
    }

    @Override
    public void run() {
        new ActivityDialog(coverListener.owner.getActivity(), coverListener.info, new ActivityDialogListener(this))
                .setPageInfo(new PageInfo("PAGE_BOOKSTORE"))
                .show();
    }

}
