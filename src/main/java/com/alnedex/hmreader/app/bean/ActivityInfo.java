/*
 * Serializable record of one promotional activity: its code, name, landing link, picture,
 * placement, display frequency, target users, sleep days, active time window and required tokens,
 * plus two public display-state fields, isShow and lastShowTime. Equality rests on code alone, so
 * two instances with the same code compare equal whatever their other fields hold. The picture and
 * link are stored as given and turned into full URLs only on demand through AppConfigUtil.
 * OppContent.handleClick builds one holding just the code (the activity id as text) and the name,
 * and passes it to each screen it opens.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.io.Serializable;

/**
 * 运营活动
 */
public class ActivityInfo implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 0L;
    /**
     * Public and boxed, so it can be null; the same value is also reached through getId and setId.
     */
    public Long id;

    /**
     * 运营活动编码
     */
    private String code;

    /**
     * 运营活动描述
     */
    private String description;

    /**
     * 运营活动名字
     */
    private String name;

    /**
     * 活动落地页类型
     */
    private int linkType;

    /**
     * 活动落地页URL
     */
    private String link;

    /**
     * 活动图片URL
     */
    private String picUrl;

    /**
     * 按钮名字
     */
    private String buttonName;

    /**
     * 提示框位置类型
     */
    private int positionType;

    /**
     * 位置具体位置 标识第几个
     */
    private int position;

    /**
     * 弹框频次
     */
    private int frequency;

    /**
     * 弹框人群
     */
    private int userType;

    /**
     * 沉睡时间
     */
    private int sleepDay;

    /**
     * 开始时间 时间戳
     */
    private long beginTime;

    /**
     * 结束时间 时间戳
     */
    private long endTime;

    /**
     * 活动类型
     */
    private int showType;

    /**
     * 所需书币
     */
    private int bookTokenMin;

    /**
     * Public display flag, readable and writable directly or through getIsShow and setIsShow.
     */
    public boolean isShow;

    /**
     * Public timestamp of the last display, readable and writable directly or through
     * getLastShowTime and setLastShowTime.
     */
    public long lastShowTime;

    /**
     * Assigns each argument as given, with no range or order checks, so beginTime may exceed
     * endTime and strings may be null.
     */
    public ActivityInfo(Long id, String code, String description, String name, int linkType, String link, String picUrl, String buttonName, int positionType, int position, int frequency, int userType, int sleepDay, long beginTime, long endTime, int showType, int bookTokenMin, boolean isShow, long lastShowTime) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.name = name;
        this.linkType = linkType;
        this.link = link;
        this.picUrl = picUrl;
        this.buttonName = buttonName;
        this.positionType = positionType;
        this.position = position;
        this.frequency = frequency;
        this.userType = userType;
        this.sleepDay = sleepDay;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.showType = showType;
        this.bookTokenMin = bookTokenMin;
        this.isShow = isShow;
        this.lastShowTime = lastShowTime;
    }


    /**
     * Leaves strings and id null, numbers zero and isShow false until setters fill them;
     * OppContent uses this and sets only code and name.
     */
    public ActivityInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getSleepDay() {
        return sleepDay;
    }

    public void setSleepDay(int sleepDay) {
        this.sleepDay = sleepDay;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getBookTokenMin() {
        return bookTokenMin;
    }

    public void setBookTokenMin(int bookTokenMin) {
        this.bookTokenMin = bookTokenMin;
    }

    @Override
    public String toString() {
        // Prints every private field but leaves out id, isShow and lastShowTime.
        return "ActivityInfo{" +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", linkType=" + linkType +
                ", link='" + link + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", buttonName='" + buttonName + '\'' +
                ", positionType=" + positionType +
                ", position=" + position +
                ", frequency=" + frequency +
                ", userType=" + userType +
                ", sleepDay=" + sleepDay +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", showType=" + showType +
                ", bookTokenMin=" + bookTokenMin +
                '}';
    }

    /**
     * Returns false for null or any other type. With a non-null code the result is whether the
     * other code is equal, e.g. code "12" matches another "12" even if names differ; when this
     * code is null the result is false for every argument.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ActivityInfo) {
            if (code != null){
                return code.equals(((ActivityInfo) o).code);
            }
        }
        return false;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsShow() {
        return this.isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public long getLastShowTime() {
        return this.lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    /**
     * Resolves picUrl on each call through AppConfigUtil.getAbsoluteUrl; the stored picUrl stays
     * as it was set.
     */
    public String absolutePicUrl() {
        return AppConfigUtil.getAbsoluteUrl(picUrl);
    }

    /**
     * Uses getAbsoluteLinkUrl, the link resolver, not the one used for the picture.
     */
    public String absoluteLinkUrl() {
        return AppConfigUtil.getAbsoluteLinkUrl(link);
    }
}
