package com.alnedex.hmreader.app.search.view;

import com.alnedex.hmreader.app.search.bean.HotKeyInfo;

import java.util.List;

public interface HotKeyLoadListener {

    /** The list may be empty. */
    void onHotKeysLoaded(List<HotKeyInfo> hotKeys);
}
