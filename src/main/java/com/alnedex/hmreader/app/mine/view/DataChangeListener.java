package com.alnedex.hmreader.app.mine.view;

/**
 * Hears that data a page shows has changed; loadNew tells whether there is new data to load.
 */
public interface DataChangeListener {

    void onDataChanged(boolean loadNew);
}
