/*
 * Keeps articles in a local SQLite file, "articles.db", through one lazily created helper on the
 * app context. The table has a row per article id. save writes an article and replaces any row
 * with the same id. getArticles reads every row back, the most recently updated first. It rebuilds
 * each Article by putting the columns into a JSON object under camel-case keys and letting Gson
 * map that object onto the class.
 */
package com.alnedex.hmreader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.base.HMApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles kept on the device (those with downloaded audio), one row per article id.
 */
public class ArticleDao extends SQLiteOpenHelper {

    private static ArticleDao instance;

    private ArticleDao() {
        super(HMApp.getApp(), "articles.db", null, 1);
    }

    /**
     * Synchronized, so concurrent first calls still create only one helper. The database itself
     * opens on the first read or write.
     */
    public static synchronized ArticleDao getInstance() {
        if (instance == null) {
            instance = new ArticleDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because article_id is the primary key, save's replace-on-conflict works as an
        // insert-or-update.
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
        // The URLs are stored as absoluteCoverUrl() and absoluteAudioUrl() return them, not as the
        // raw fields.
        values.put("cover_url", article.absoluteCoverUrl());
        values.put("audio_url", article.absoluteAudioUrl());
        values.put("audio_duration", article.getAudioDuration());
        values.put("update_time", article.getUpdateTime());
        // Saving an id again replaces the whole row, so its latest update_time sets its place in
        // getArticles.
        getWritableDatabase().insertWithOnConflict("article", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The kept articles, the last updated first. */
    public List<Article> getArticles() {
        List<Article> articles = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("article", null, null, null, null, null, "update_time DESC");
        try {
            while (cursor.moveToNext()) {
                // The keys are taken as Article's JSON field names. Gson leaves at its default any
                // field whose key does not match.
                JsonObject article = new JsonObject();
                article.addProperty("articleId", cursor.getString(cursor.getColumnIndexOrThrow("article_id")));
                article.addProperty("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
                article.addProperty("author", cursor.getString(cursor.getColumnIndexOrThrow("author")));
                article.addProperty("authorId", cursor.getString(cursor.getColumnIndexOrThrow("author_id")));
                article.addProperty("coverUrl", cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
                article.addProperty("audioUrl", cursor.getString(cursor.getColumnIndexOrThrow("audio_url")));
                article.addProperty("audioDuration", cursor.getLong(cursor.getColumnIndexOrThrow("audio_duration")));
                article.addProperty("updateTime", cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
                articles.add(new Gson().fromJson(article, Article.class));
            }
        } finally {
            // Closed in finally, so the cursor is released even if getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
        return articles;
    }
}
