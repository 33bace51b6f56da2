package com.alnedex.hmreader.common.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.iflytek.lab.util.CommonExecutor;

/**
 * The app's download provider. Downloads.CONTENT_URI is its table of downloads, and
 * DownloadInfos.CONTENT_URI the same table read for the sizes. A row inserted asks for the file at
 * "uri" to be saved at "_data": the provider downloads it at once, off the UI thread (see
 * DownloadTask).
 */
public class DownloadProvider extends ContentProvider {

    static final String TABLE = "downloads";
    /** Asked for, not started yet. */
    static final int STATUS_PENDING = 190;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The columns are those that DownloadHelper's rows give, and the state the provider keeps.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, _data TEXT, title TEXT,"
                        + " description TEXT, control INTEGER, visibility INTEGER, notification_when_downloading INTEGER,"
                        + " open_when_downloaded INTEGER, last_modified INTEGER, duration INTEGER, thumbnail TEXT, media_type TEXT,"
                        + " outer_type TEXT, outer_id TEXT, outer_sort TEXT, outer_item_id TEXT, status INTEGER, total_bytes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", STATUS_PENDING);
        row.put("total_bytes", -1);
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        Integer open = row.getAsInteger("open_when_downloaded");
        CommonExecutor.execute(new DownloadTask(this, id, row.getAsString("uri"), row.getAsString("_data"), open != null && open == 1));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Sets a row's status and its size (-1 while unknown). */
    void setStatus(long id, int status, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("total_bytes", totalBytes);
        helper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
    }
}
