package com.alnedex.hmreader.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * The articles kept on the device (those with downloaded audio), one row per article id.
 */
public class ArticleDao extends SQLiteOpenHelper {

    private static ArticleDao instance;

    private ArticleDao() {
        super(HMApp.getApp(), "articles.db", null, 1);
    }

    public static synchronized ArticleDao getInstance() {
        if (instance == null) {
            instance = new ArticleDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE article (article_id TEXT PRIMARY KEY, title TEXT, author TEXT, author_id TEXT,"
                + " cover_url TEXT, audio_url TEXT, audio_duration INTEGER, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(Article article) {
        ContentValues values = new ContentValues();
        values.put("article_id", article.getArticleId());
        values.put("title", article.getTitle());
        values.put("author", article.getAuthor());
        values.put("author_id", article.getAuthorId());
        values.put("cover_url", article.absoluteCoverUrl());
        values.put("audio_url", article.absoluteAudioUrl());
        values.put("audio_duration", article.getAudioDuration());
        values.put("update_time", article.getUpdateTime());
        getWritableDatabase().insertWithOnConflict("article", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
