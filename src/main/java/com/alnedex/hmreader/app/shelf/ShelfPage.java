package com.alnedex.hmreader.app.shelf;

/**
 * The shelf tab as its host sees it.
 */
public interface ShelfPage {

    void refreshShelf();

    /** Leaves edit mode (the host's Back). */
    void resetEditMode();

    /** The books or the tiles changed behind the shelf; loadNew: reload it. */
    void onDataChanged(boolean loadNew);

    /** Loads the shelf's activity banner again. */
    void reloadActivity();
}
