package com.alnedex.hmreader.app.bean;

/**
 * An offer of a partner app: the text that presents it and the deep link that opens it once
 * installed.
 */
public class FlowMsg {

    private String flowAppSummary;
    private String flowDeepLink;

    public String getFlowAppSummary() {
        return flowAppSummary;
    }

    public String getFlowDeepLink() {
        return flowDeepLink;
    }
}
