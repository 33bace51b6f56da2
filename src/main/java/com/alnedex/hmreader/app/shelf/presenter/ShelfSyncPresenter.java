package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.mine.view.DataChangeListener;
import com.alnedex.hmreader.app.shelf.view.ShelfSyncView;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

/**
 * Syncs the shelf with the server's: it sends the ids of the shelf's books, and the server answers
 * with every book on the device's shelf there, as it stands (updated, off the shelf). Each goes on
 * the local shelf, keeping this device's own state of it.
 */
public class ShelfSyncPresenter {

    private final ShelfSyncView view;

    public ShelfSyncPresenter(ShelfSyncView view) {
        this.view = view;
    }

    public void sync(final DataChangeListener listener) {
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getShelfSyncUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).addParams("bookIds", view.getShelfBookIds())
                .type(new TypeToken<List<Book>>() {}.getType()).callback(new ActionCallback<List<Book>>() {
                    @Override
                    public void onResponse(List<Book> books) {
                        if (books != null) {
                            for (Book book : books) {
                                Book stored = BuyRecordManager.getInstance().findBook(book.getBookId());
                                if (stored != null) {
                                    book.keepLocalState(stored);
                                }
                                book.setVisibility(true);
                                BuyRecordManager.getInstance().saveBook(book);
                            }
                        }
                        view.onSyncCompleted();
                        listener.onDataChanged(books != null && !books.isEmpty());
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                    }
                }));
    }
}
