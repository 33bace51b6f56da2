/*
 * Carries the server's config in plain fields: getters and setters for the URL bases and the
 * server time, setters for the share links and the charge switch, and public batch fields that are
 * read directly. BatchOrderChapterScope pairs a chapter count with its discount.
 */
package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The server's config: the bases of its image, page and service URLs, the server time, share
 * links and the charge and batch settings.
 */
public class ConfigInfo {

    private String oss;
    private String fastdfsUrl;
    private String pageUrl;
    private String serviceUrl;
    private String shareArticleUrl;
    private String shareAuthorUrl;
    private String shareBookUrl;
    private long time;
    private int chargeSwitch;

    /**
     * The batch fields are public with no accessors, so code that reads the config uses them as
     * they were filled.
     */
    public int batchDownChapterDefault;
    public int[] batchDownChapterScope;
    public List<BatchOrderChapterScope> batchOrderChapterScope;

    public String getOss() {
        return oss;
    }

    public void setOss(String oss) {
        this.oss = oss;
    }

    public String getFastdfsUrl() {
        return fastdfsUrl;
    }

    public void setFastdfsUrl(String fastdfsUrl) {
        this.fastdfsUrl = fastdfsUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setShareArticleUrl(String shareArticleUrl) {
        this.shareArticleUrl = shareArticleUrl;
    }

    public void setShareAuthorUrl(String shareAuthorUrl) {
        this.shareAuthorUrl = shareAuthorUrl;
    }

    public void setShareBookUrl(String shareBookUrl) {
        this.shareBookUrl = shareBookUrl;
    }

    /** The server's time in ms when it answered. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setChargeSwitch(int chargeSwitch) {
        this.chargeSwitch = chargeSwitch;
    }

    /** A discount for buying count chapters at once. */
    public static class BatchOrderChapterScope {
        public int count;
        public float discount;

        /**
         * A no-argument constructor lets the class be built by reflection and then filled field by
         * field.
         */
        public BatchOrderChapterScope() {
        }

        /**
         * Stores count and discount as given, with no check. For example, new
         * BatchOrderChapterScope(10, 0.9f) pairs ten chapters with the discount 0.9, and a zero
         * count is kept as it is.
         */
        public BatchOrderChapterScope(int count, float discount) {
            this.count = count;
            this.discount = discount;
        }
    }
}
