package com.alnedex.hmreader.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.hmreader.app.bean.Book;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The books this device keeps, read or bought; those on the shelf are the visible ones. One
 * SQLite table: each row holds the book as JSON beside the columns that the shelf queries. The
 * Application calls init first.
 */
public class BuyRecordManager {

    private static BuyRecordManager instance;

    private final Gson gson = new Gson();
    private SQLiteOpenHelper helper;

    public static synchronized BuyRecordManager getInstance() {
        if (instance == null) {
            instance = new BuyRecordManager();
        }
        return instance;
    }

    public void init(Context context) {
        helper = new SQLiteOpenHelper(context, "books.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE book (book_id TEXT PRIMARY KEY, visible INTEGER, last_read_time INTEGER, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The books on the shelf, the last read first. */
    public List<Book> getShelfBooks() {
        return query("visible = 1", null);
    }

    /** The stored record of the book; null when there is none. */
    public Book findBook(String bookId) {
        List<Book> books = query("book_id = ?", new String[]{bookId});
        return books.isEmpty() ? null : books.get(0);
    }

    /** Whether the book is on the shelf: kept and visible. */
    public boolean isOnBookshelf(String bookId) {
        Book book = findBook(bookId);
        return book != null && book.isVisible();
    }

    /** Puts the book on the shelf. */
    public void addBook(Book book) {
        book.setVisibility(true);
        saveBook(book);
    }

    /** Readies a book that joins the shelf now: it counts as the last read. */
    public void prepareBook(Book book) {
        book.setLastReadTime(System.currentTimeMillis());
    }

    /** Stores the book, replacing its record. */
    public void saveBook(Book book) {
        ContentValues values = new ContentValues();
        values.put("book_id", book.getBookId());
        values.put("visible", book.isVisible() ? 1 : 0);
        values.put("last_read_time", book.getLastReadTime());
        values.put("data", gson.toJson(book));
        helper.getWritableDatabase().insertWithOnConflict("book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBooks(List<Book> books) {
        for (Book book : books) {
            helper.getWritableDatabase().delete("book", "book_id = ?", new String[]{book.getBookId()});
        }
    }

    private List<Book> query(String selection, String[] args) {
        List<Book> books = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("book", new String[]{"data"}, selection, args, null, null, "last_read_time DESC");
        try {
            while (cursor.moveToNext()) {
                books.add(gson.fromJson(cursor.getString(0), Book.class));
            }
        } finally {
            cursor.close();
        }
        return books;
    }
}
