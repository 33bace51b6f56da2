/*
 * Fills state inherited from BatchDownloadFragment in lifecycle order. The argument fields are set
 * in onCreate, before any view exists. The view fields are bound in onViewCreated. Gravity and
 * size are set in onStart, once the dialog has a window. The argument keys are "book"
 * (Parcelable), "startChapter" and "activityInfo" (Serializable), and "downloadChapterCount"
 * (int).
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * The batch download as it runs (newInstance makes this class): a dialog docked at the bottom; it
 * takes the arguments, binds the views of fragment_batch_download and sets the download up.
 */
public final class BookDownloadFragment extends BatchDownloadFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        Bundle arguments = getArguments();
        book = (Book) arguments.getParcelable("book");
        startChapter = (TextChapter) arguments.getSerializable("startChapter");
        // A missing count reads as 0, the Bundle default.
        chapterCount = arguments.getInt("downloadChapterCount");
        activityInfo = (ActivityInfo) arguments.getSerializable("activityInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_batch_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batchCountView = (TextView) view.findViewById(R.id.batch_count);
        originalPriceView = (TextView) view.findViewById(R.id.batch_original_price);
        payPriceView = (TextView) view.findViewById(R.id.batch_pay_price);
        balanceView = (TextView) view.findViewById(R.id.batch_balance);
        priceLabelView = (TextView) view.findViewById(R.id.batch_price_label);
        chapterGrid = (GridView) view.findViewById(R.id.batch_chapter_grid);
        downloadButton = (Button) view.findViewById(R.id.batch_download);
        feeRow = view.findViewById(R.id.batch_fee_row);
        bottomRow = view.findViewById(R.id.batch_bottom_row);
        discountView = (TextView) view.findViewById(R.id.batch_discount);
        downloadTip = (TextView) view.findViewById(R.id.batch_download_tip);
        progressBar = (ProgressBar) view.findViewById(R.id.batch_progress);
        // Called only after every view field above is bound.
        setupDownloadView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, after super.onStart has shown the dialog and its window exists: docked to the
        // bottom, full width and as tall as its content.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
