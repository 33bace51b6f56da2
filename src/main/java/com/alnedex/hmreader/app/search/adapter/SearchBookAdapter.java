/*
 * Binds each found book to a row, highlighting the key in name and author and loading the cover
 * through the shelf adapter's loader, and sets a tap handler on each row. A tap looks the book up
 * among the local buy records by id, so the choice of screen rests on the stored copy of the book,
 * not on the search result.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.shelf.adapter.ShelfAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Books found for a key: cover, name and author. A tap opens a book of the shelf in the reader,
 * as the shelf does, and any other book in its detail screen, with the activity the search was
 * opened for.
 */
public class SearchBookAdapter extends SearchResultAdapter<Book> {

    public SearchBookAdapter(Context context, List<Book> books, int layoutId, String key) {
        super(context, books, layoutId, key);
    }

    @Override
    public void convert(ViewHolder holder, final Book book, int position) {
        ((TextView) holder.getView(R.id.search_book_name)).setText(highlight(context, book.getName(), key));
        ((TextView) holder.getView(R.id.search_book_author)).setText(highlight(context, book.getAuthor(), key));
        ShelfAdapter.loadCover(book.absoluteCoverUrl(), (SimpleDraweeView) holder.getView(R.id.search_book_cover));
        // The click listener is set on every bind and replaces the previous book's, so a reused
        // row opens the book it now shows.
        holder.getView(R.id.search_book_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(book);
            }
        });
    }

    void openBook(Book book) {
        Book shelfBook = BuyRecordManager.getInstance().findBook(book.getBookId());
        // A record that exists but is not visible counts as off the shelf, so that book goes to
        // its detail screen.
        if (shelfBook != null && shelfBook.isVisible()) {
            // The stored copy's read type decides: audio books open for listening, every other
            // read type opens for reading.
            if (shelfBook.getReadType() == Book.BOOK_READ_TYPE_AUDIO) {
                BookReadActivity.startListenChapter(context, shelfBook, "from_bookshelf");
            } else {
                BookReadActivity.startReadChapter(context, shelfBook, "from_bookshelf");
            }
        } else {
            // context must be the Activity hosting the search, or the cast throws; when that
            // activity was opened without an activityInfo extra, null is passed to the detail
            // screen.
            ActivityInfo activityInfo = (ActivityInfo) ((Activity) context).getIntent().getSerializableExtra("activityInfo");
            BookDetailActivity.start(context, book.getBookId(), activityInfo);
        }
    }
}
