/*
 * Parcelable profile of an anchor: ids, name, avatar, labels, identifier, summary, an effect
 * setting and offline-package data. Parcel transfer carries only the six string fields, written
 * and read in the same order, so id, effect, both flags, offLineUrl and packetSize arrive as null,
 * 0 or false on the receiving side. Equality compares identifier only. Whether an anchor counts as
 * offline depends on AppConfig: with offline URLs enabled, a non-blank offLineUrl also makes
 * isOffLine() true, while getIsOffLine() returns the stored flag alone.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * 主播信息
 */
public class Anchor implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel rebuilds through the protected Parcel constructor
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel source) {
            return new Anchor(source);
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };
    /**
     * Kind codes 1 and 0; within this class the new or old state is held as the boolean isNew
     * instead.
     */
    public static final int ANCHOR_TYPE_NEW = 1;
    public static final int ANCHOR_TYPE_OLD = 0;
    private String anchorId; //主播ID
    private String name; //主播名称
    private String avatar; //主播图标
    private String labels; //主播标签
    private String identifier; //主播标识
    private String summary; //主播简介
    private Long id; // id

    private int effect; // 主播特效设置

    private boolean isOffLine; // 是否离线

    private boolean isNew;

    private String offLineUrl; // 离线地址

    private String packetSize;//离线包大小

    public Anchor() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: anchorId, name, avatar, labels, identifier,
     * summary; changing one side alone shifts every later value into the wrong field.
     */
    protected Anchor(Parcel in) {
        this.anchorId = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.labels = in.readString();
        this.identifier = in.readString();
        this.summary = in.readString();
    }

    /**
     * Assigns every field, including the ones the Parcel path leaves unset.
     */
    public Anchor(Long id, String anchorId, String name, String avatar, String labels, String identifier, String summary, int effect, boolean isOffLine, boolean isNew, String offLineUrl, String packetSize) {
        this.id = id;
        this.anchorId = anchorId;
        this.name = name;
        this.avatar = avatar;
        this.labels = labels;
        this.identifier = identifier;
        this.summary = summary;
        this.effect = effect;
        this.isOffLine = isOffLine;
        this.isNew = isNew;
        this.offLineUrl = offLineUrl;
        this.packetSize = packetSize;
    }

    public String getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(String packetSize) {
        this.packetSize = packetSize;
    }

    public String getOffLineUrl() {
        return this.offLineUrl;
    }

    public void setOffLineUrl(String offLineUrl) {
        this.offLineUrl = offLineUrl;
    }

    /**
     * Resolves offLineUrl on each call through AppConfigUtil.getAbsoluteUrl; the stored value is
     * unchanged.
     */
    public String absoluteOffLineUrl() {
        return AppConfigUtil.getAbsoluteUrl(offLineUrl);
    }

    /**
     * Example: stored flag false and offLineUrl "a" gives true when isOfflineUrlEnabled() is true
     * and false when it is not; a null or blank offLineUrl never turns the result true.
     */
    public boolean isOffLine() {
        return AppConfig.isOfflineUrlEnabled() ? isOffLine || !StringUtils.isBlank(offLineUrl) : isOffLine;
    }

    public void setOffLine(boolean offLine) {
        isOffLine = offLine;
    }

    public int getEffect() {
        return this.effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public String absoluteAvatar() {
        return AppConfigUtil.getAbsoluteUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getId() {
        return this.id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabels() {
        return this.labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Compares the other anchor's identifier with this one. If the other identifier is null, the
     * NullPointerException is caught, printed and false returned; a null identifier here matches
     * nothing, since equals(null) is false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof Anchor) {
                return ((Anchor) o).identifier.equals(this.identifier);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the six strings; to carry another field, add it here and in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anchorId);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.labels);
        dest.writeString(this.identifier);
        dest.writeString(this.summary);
    }

    public String getAvatar() {
        return this.avatar;
    }

    /**
     * Raw stored flag, unlike isOffLine(), which may also consult offLineUrl.
     */
    public boolean getIsOffLine() {
        return this.isOffLine;
    }

    public void setIsOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }

    public boolean getIsNew() {
        return this.isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * The "id" label prints anchorId; the Long id field is not shown.
     */
    @Override
    public String toString() {
        return "Anchor{" +
                "id='" + anchorId + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", labels='" + labels + '\'' +
                ", identifier='" + identifier + '\'' +
                ", summary='" + summary + '\'' +
                ", effect=" + effect +
                ", isOffLine=" + isOffLine +
                ", isNew=" + isNew +
                ", offLineUrl='" + offLineUrl + '\'' +
                ", packetSize='" + packetSize + '\'' +
                '}';
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnchorId() {
        return this.anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

}
