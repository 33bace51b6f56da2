package com.alnedex.hmreader.app.shelf.view;

/**
 * The shelf as its sync with the server sees it.
 */
public interface ShelfSyncView {

    /** The ids of the shelf's books, comma-separated. */
    String getShelfBookIds();

    void onSyncCompleted();
}
