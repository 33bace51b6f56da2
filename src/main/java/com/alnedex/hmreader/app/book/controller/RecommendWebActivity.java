package com.alnedex.hmreader.app.book.controller;

import android.content.Context;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;

/**
 * The web page of a recommendation that the reader shows: the app's web page screen
 * (WebViewActivity) for the recommendation's URL, with the book it was shown in as the page's id.
 */
public class RecommendWebActivity {

    public static void start(Context context, String url, TextBooksRecommendedInfo info) {
        WebViewActivity.startWebViewWithTitleAndId(context, context.getString(R.string.book_recommend), url, info.getBookId());
    }
}
