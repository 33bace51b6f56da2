package com.alnedex.hmreader.app.shelf.view;

/**
 * How removing books from the server's shelf went.
 */
public interface ShelfDeleteView {

    void onDeleteSuccess();

    void onDeleteFailure();
}
