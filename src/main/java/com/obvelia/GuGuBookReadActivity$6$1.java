package com.obvelia;

import com.iflytek.util.Toast.ToastUtil;

import unnamed.StringIds;

class GuGuBookReadActivity$6$1 implements Runnable {
    final GuGuBookReadActivity$6 parent;

    GuGuBookReadActivity$6$1(GuGuBookReadActivity$6 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Shows the chapter notice hint with duration 1000.
        ToastUtil.showToast(parent.activity.context, parent.activity.context.getString(StringIds.chapterNotice), 1000);
    }
}
