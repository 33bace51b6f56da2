/*
 * Data for one operation activity, whose type picks one of the codes below and decides what
 * OppContent.handleClick does with it. linkUrl, linkContent, content and deepLink are read
 * differently per type: content holds the book reference for book recommendations and linkContent
 * a package name for app downloads. absoluteCoverUrl resolves iconUrl for display.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

public class OppAct {
    public static int TYPE_OPPACT_ACTIVITY_SIGN = 0x01;//签到
    public static int TYPE_OPPACT_ACTIVITY_BOOKS = 0x02;//图荐
    public static int TYPE_OPPACT_ACTIVITY_SPECIAL = 0x03;//专题
    public static int TYPE_OPPACT_ACTIVITY_GUIDE = 0x04;//引流
    public static int TYPE_OPPACT_ACTIVITY_H5 = 0x05;//h5 跳
    public static int TYPE_OPPACT_ACTIVITY_GIFTS = 0x06;//游戏礼包领取
    public static int TYPE_OPPACT_ACTIVITY_APPLICATION = 0x07;//应用
    public static int TYPE_OPPACT_ACTIVITY_BRAND_PROMOTION = 0x08;//翻翻乐

    /**
     * OppContent checks bookRecType only against BOOK_REC_TYPE_DETAIL; any other value takes the
     * load-and-read path.
     */
    public static int BOOK_REC_TYPE_DETAIL = 0x01;//图荐详情
    public static int BOOK_REC_TYPE_READ = 0x02;//图荐阅读
    public long id;
    public int type;
    public String title;
    public String iconUrl;
    public String linkUrl;
    /**
     * For the application type, used as the package name and as the prefix of the download file
     * name.
     */
    public String linkContent;
    /**
     * 书籍介绍，专题，跳转链接推广文案
     */
    public String content;
    /**
     * Used to launch the app when the application type finds it already installed.
     */
    public String deepLink;
    /**
     * 是否有小图标
     */
    public boolean isShowIcon;

    public int triggerType;
    public String triggerParam;

    public int frequencyType;
    public int frequencyParam;

    /**
     * 1：图荐详情 2：图荐阅读
     */
    public int bookRecType;


    @Override
    public String toString() {
        return "OppAct{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkContent='" + linkContent + '\'' +
                ", content='" + content + '\'' +
                ", isShowIcon=" + isShowIcon +
                ", triggerType=" + triggerType +
                ", triggerParam='" + triggerParam + '\'' +
                ", frequencyType=" + frequencyType +
                ", frequencyParam=" + frequencyParam +
                ", bookRecType=" + bookRecType +
                '}';
    }

    /**
     * Values starting with "http" (which covers https) are returned unchanged; others go through
     * AppConfigUtil.getAbsoluteUrl. A null iconUrl throws NullPointerException.
     */
    public String absoluteCoverUrl() {
        return iconUrl.startsWith("http") ? iconUrl : AppConfigUtil.getAbsoluteUrl(iconUrl);
    }
}
