/*
 * Forwards DataChangeListener calls to the ShelfFragment and passes loadNew on unchanged, so
 * loaders can report changes through the interface alone.
 */
package com.alnedex.hmreader.app.shelf.ui;

import com.alnedex.hmreader.app.mine.view.DataChangeListener;

/**
 * Hands the shelf's data changes to the shelf.
 */
class ShelfDataChangeListener implements DataChangeListener {

    final ShelfFragment fragment;

    ShelfDataChangeListener(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged(boolean loadNew) {
        fragment.onDataChanged(loadNew);
    }
}
