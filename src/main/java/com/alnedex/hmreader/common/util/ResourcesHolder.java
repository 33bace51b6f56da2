package com.alnedex.hmreader.common.util;

import android.content.res.Resources;

import com.alnedex.hmreader.common.base.HMApp;

/**
 * The resources that the reader's page layout reads its sizes from; the reader hands them in as it
 * starts, the application's serve until then.
 */
public class ResourcesHolder {

    private static final ResourcesHolder instance = new ResourcesHolder();

    private Resources resources;

    public static ResourcesHolder getInstance() {
        return instance;
    }

    public void init(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources != null ? resources : HMApp.getApp().getResources();
    }
}
