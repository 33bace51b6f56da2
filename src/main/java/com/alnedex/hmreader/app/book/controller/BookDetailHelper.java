/*
 * Opens the detail page of the given book from an activity, passing along the activity info it was
 * offered under.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;

/**
 * Opens a book's detail page.
 */
class BookDetailHelper {

    static void open(Activity activity, Book book, ActivityInfo activityInfo) {
        BookDetailActivity.start(activity, book.getBookId(), activityInfo);
    }
}
