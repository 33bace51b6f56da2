package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.view.BookInfoView;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Refreshes a shelf book from the server. The server answers no book when the book is no longer
 * on sale; when it cannot be asked, the stored book stands.
 */
public class BookInfoPresenter {

    private final BookInfoView view;

    public BookInfoPresenter(BookInfoView view) {
        this.view = view;
    }

    public void loadBook(final Book book) {
        view.showLoading();
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getBookInfoUrl()).addParams("bookId", book.getBookId())
                .type(Book.class).callback(new ActionCallback<Book>() {
                    @Override
                    public void onResponse(Book fresh) {
                        if (fresh != null) {
                            fresh.keepLocalState(book);
                        }
                        view.hideLoading();
                        view.onBookUpdated(book.getBookId(), fresh);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        view.hideLoading();
                        view.onBookUpdated(book.getBookId(), book);
                    }
                }));
    }
}
