/*
 * Forwards clicks on the search view to the bookstore fragment's openSearch, which starts search
 * with an empty key.
 */
package com.alnedex.hmreader.app.bookstore;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final BookstoreFragment owner;

    SearchClickListener(BookstoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearch();
    }
}
