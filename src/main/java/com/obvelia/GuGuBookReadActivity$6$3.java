package com.obvelia;

import com.iflytek.util.Toast.ToastUtil;

import unnamed.StringIds;

class GuGuBookReadActivity$6$3 implements Runnable {
    final GuGuBookReadActivity$6 parent;

    GuGuBookReadActivity$6$3(GuGuBookReadActivity$6 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Shows the chapter load error hint with duration 500.
        ToastUtil.showToast(parent.activity.context, parent.activity.context.getString(StringIds.chapterLoadError), 500);
    }
}
