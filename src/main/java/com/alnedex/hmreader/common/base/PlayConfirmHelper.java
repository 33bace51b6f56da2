package com.alnedex.hmreader.common.base;

/**
 * The answers to the mobile-data play confirm (CellularPlayConfirm).
 */
public class PlayConfirmHelper {

    public interface ConfirmCallback extends CellularPlayConfirm.Callback {
    }
}
