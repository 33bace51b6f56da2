/*
 * Holds one slot's position id, the OppContent items placed there, and the ad start index and
 * spacing.
 */
package com.alnedex.hmreader.app.bean;

import java.util.List;

public class OperationPosition {

    public static final int POSID_TYPE_SHELF_BOOKS = 0x04;//引流位

    public int posId;
    public List<OppContent> posContent;
    public int adStart;//广告起始位
    public int adInterval;//广告位间隔

    @Override
    public String toString() {
        return "OperationPosition{" +
                "posId=" + posId +
                ", posContent=" + posContent +
                ", adStart=" + adStart +
                ", adInterval=" + adInterval +
                '}';
    }
}
