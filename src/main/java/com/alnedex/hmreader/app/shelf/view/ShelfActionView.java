package com.alnedex.hmreader.app.shelf.view;

/**
 * The shelf's edit mode as its adapter reports it.
 */
public interface ShelfActionView {

    void updateSelectedCount(int count);

    void onDeleteCompleted();
}
