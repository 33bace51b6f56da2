/*
 * Shows a book's details from an id. start puts the id and optional activity info into the intent,
 * and onCreate reads them, binds the views and starts BookDetailInfoLoader with this activity as
 * its IBookView. The loader reports back through the onLoadBookInfo methods, which fill the views
 * or show the failure. The book field, set only on success, decides whether a tap on the state
 * view loads again.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.book.loader.BookDetailInfoLoader;
import com.alnedex.hmreader.app.book.view.IBookView;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.widget.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;

/**
 * A book's detail page: the book as the server describes it, with a button that opens it in the
 * reader. A failed load shows the server's reason, and a tap on the failure loads it again.
 */
public class BookDetailActivity extends BaseActivity implements IBookView, View.OnClickListener {

    String bookId;
    ActivityInfo activityInfo;
    /**
     * Null until onLoadBookInfoSuccess; onClick checks it to decide whether a tap retries.
     */
    Book book;

    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView stateView;
    private View readButton;

    /** activityInfo: the activity the book is offered in, or null. */
    public static void start(Context context, String bookId, ActivityInfo activityInfo) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("activityInfo", activityInfo);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        bookId = getIntent().getStringExtra("bookId");
        // Null when the caller passed no activity info.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        coverView = (SimpleDraweeView) findViewById(R.id.book_cover);
        nameView = (TextView) findViewById(R.id.book_name);
        authorView = (TextView) findViewById(R.id.book_author);
        stateView = (TextView) findViewById(R.id.book_state);
        readButton = findViewById(R.id.book_read);
        stateView.setOnClickListener(this);
        readButton.setOnClickListener(this);
        // The load reports back through the onLoadBookInfo methods below.
        new BookDetailInfoLoader(this).loadBookDetail(bookId);
    }

    @Override
    public void onClick(View view) {
        // Only the state view and the read button carry this listener, so any other view here is
        // the state view.
        if (view == readButton) {
            BookReadActivity.startReadWithInfo(this, book, "from_book_detail", activityInfo);
        } else if (book == null) {
            // The retry runs only while no book has loaded, so after a success a tap on the state
            // view does nothing.
            new BookDetailInfoLoader(this).loadBookDetail(bookId);
        }
    }

    @Override
    public void onLoadBookInfoStart() {
        stateView.setText(R.string.book_detail_loading);
        stateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadBookInfoSuccess(BookDetailInfo bookDetailInfo) {
        book = bookDetailInfo.getBook();
        setTitleText(book.getName());
        nameView.setText(book.getName());
        authorView.setText(book.getAuthor());
        coverView.setImageURI(book.absoluteCoverUrl());
        stateView.setVisibility(View.GONE);
        readButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadBookInfoFailure(IflyException exception) {
        // The state view stays visible with the failure text, which leaves it as the tap target
        // for a retry.
        stateView.setText(R.string.hm_load_failed);
        ToastHelper.show(this, exception.getMessage());
    }

    @Override
    public void onLoadBookInfoEnd() {
    }
}
