/*
 * Records, in "audio_download_records.db", who owns downloaded audio, through one lazily created
 * helper. Each owner is a row keyed by outer type and outer id, with a title, subtitle, thumbnail
 * and last download time. save inserts a row, or replaces the existing row for the same pair.
 */
package com.alnedex.hmreader.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * The owners of downloaded audio, one row per owner (type and id), with the last download time.
 */
public class AudioDownloadRecordDao extends SQLiteOpenHelper {

    private static AudioDownloadRecordDao instance;

    private AudioDownloadRecordDao() {
        super(HMApp.getApp(), "audio_download_records.db", null, 1);
    }

    public static synchronized AudioDownloadRecordDao getInstance() {
        if (instance == null) {
            instance = new AudioDownloadRecordDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key keeps the same id under two different types as separate rows.
        db.execSQL("CREATE TABLE record (outer_type TEXT, outer_id TEXT, outer_title TEXT, outer_subtitle TEXT,"
                + " outer_thumb TEXT, last_download_time INTEGER, PRIMARY KEY (outer_type, outer_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(AudioDownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("outer_type", record.outerType);
        values.put("outer_id", record.outerId);
        values.put("outer_title", record.outerTitle);
        values.put("outer_subtitle", record.outerSubtitle);
        values.put("outer_thumb", record.outerThumb);
        values.put("last_download_time", record.lastDownloadTime);
        // Replace-on-conflict overwrites every column, so last_download_time is always the one
        // from the latest save.
        getWritableDatabase().insertWithOnConflict("record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
