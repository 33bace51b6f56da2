package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * The buy screen's name for the charge loader: its callback takes the same answers under its own
 * names.
 */
public class ChaptersChargeLoader extends ChargeInfoLoader {

    public interface ChaptersChargeCallback extends ChargeInfoCallback {
        void onChargesLoaded(List<ChaptersChargeInfo> infos);

        void onChargesError(IflyException e);

        @Override
        default void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
            onChargesLoaded(chargeInfos);
        }

        @Override
        default void onError(IflyException e) {
            onChargesError(e);
        }
    }
}
