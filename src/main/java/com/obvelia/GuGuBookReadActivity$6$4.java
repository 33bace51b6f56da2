package com.obvelia;

import com.iflytek.util.Toast.ToastUtil;

import unnamed.StringIds;

class GuGuBookReadActivity$6$4 implements Runnable {
    final GuGuBookReadActivity$6 parent;

    GuGuBookReadActivity$6$4(GuGuBookReadActivity$6 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Shows the catalog-load failure hint with duration 500, the same as the chapter-list
        // error path.
        ToastUtil.showToast(parent.activity.context, parent.activity.context.getString(StringIds.catalogLoadFailedHint), 500);
    }
}
