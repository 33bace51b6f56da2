package com.alnedex.hmreader.app.bean;

/**
 * An offer of a partner app: the text that presents it and the deep link that opens it once
 * installed, its package and where its installer is downloaded from, and whether the reader's
 * download entry offers it (1).
 */
public class FlowMsg {

    private String flowAppSummary;
    private String flowDeepLink;
    private String flowAppPackageName;
    private String downloadUrl;
    private int downloadWordIsOpen;

    public String getFlowAppPackageName() {
        return flowAppPackageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getDownloadWordIsOpen() {
        return downloadWordIsOpen;
    }

    public String getFlowAppSummary() {
        return flowAppSummary;
    }

    public String getFlowDeepLink() {
        return flowDeepLink;
    }
}
