package com.alnedex.hmreader.app.bookstore.view;

/**
 * The bookstore's data as its page (and the page's reload button) asks for it again.
 */
public interface BookstoreDataView {

    void loadChannels();

    /** Loads the activity offered in the bookstore again. */
    void reloadActivity();

    void onDataChanged();
}
