/*
 * Waits for the result of a purchase screen and, only when it returns RESULT_OK, asks the
 * ChapterOrderer to load the chosen chapter again with the stored order type. Any other result
 * code, cancellation included, does nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.common.base.ActivityResultListener;

class BuyResultListener implements ActivityResultListener {

    final ChapterLoadListener owner;
    final ChapterOrderer buyer;
    final Book book;
    final int chapterIndex;
    final int orderType;

    BuyResultListener(ChapterLoadListener owner, ChapterOrderer buyer, Book book, int chapterIndex, int orderType) {
        this.owner = owner;
        this.buyer = buyer;
        this.book = book;
        this.chapterIndex = chapterIndex;
        this.orderType = orderType;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Book id, content id and the isVt9Book flag come from the captured book, while the
            // empty string and the activity's readStateListener are passed as they are.
            buyer.loadChapter(book.getBookId(), book.getContentId(), chapterIndex, book.isVt9Book(), "", orderType, owner.activity.readStateListener);
        }
    }
}
