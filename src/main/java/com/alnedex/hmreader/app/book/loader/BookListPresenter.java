/*
 * Loads one page of books for a list view. The page number and size come from the pager inherited
 * from BasePresenter, and results go through the callback that the base class creates.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.BookModel;
import com.alnedex.hmreader.common.base.BasePresenter;
import com.alnedex.hmreader.common.base.BaseListView;

import java.util.List;

public class BookListPresenter extends BasePresenter<Book> {

    private BookModel bookModel;

    public BookListPresenter(BaseListView<Book> baseView) {
        super(baseView);
        bookModel = new BookModel();
    }

    @Override
    protected ActionCallback<List<Book>> createBookListCallback() {
        // Delegates unchanged to the base callback.
        return super.createBookListCallback();
    }

    public void loadBooks() {
        bookModel.fetchBooks(pager.getPageNo(), pager.getPageSize(), createBookListCallback());
    }

}
