package com.obvelia;

import com.iflytek.util.Toast.ToastUtil;

import unnamed.StringIds;

class GuGuBookReadActivity$4$2 implements Runnable {
    final GuGuBookReadActivity$4 parent;

    GuGuBookReadActivity$4$2(GuGuBookReadActivity$4 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs after a chapter-list error and shows the catalog-load failure hint with duration
        // 500.
        ToastUtil.showToast(parent.activity.context, parent.activity.context.getString(StringIds.catalogLoadFailedHint), 500);
    }
}
