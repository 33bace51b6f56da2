/*
 * Sets up the buy screen in onCreate: the launch extras fill BuyDialog's fields, each view id is
 * bound to the field the dialog works with, the close button gets a CancelClickListener, and
 * loading starts only after all of that.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * The buy screen as it runs (BuyDialog's intents start this class): it takes the extras, binds the
 * views of dialog_buy_layout and its close button, and loads the prices and the balance.
 */
public final class BuyActivity_ extends BuyDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match the ones the launching intent puts; a missing
        // is.pay.by.play reads as false.
        Bundle extras = getIntent().getExtras();
        chapter = (TextChapter) extras.getSerializable("chapter");
        book = (Book) extras.getParcelable("book");
        isPayByPlay = extras.getBoolean("is.pay.by.play");
        activityInfo = (ActivityInfo) extras.getSerializable("activityInfo");
        priceLabel = (TextView) findViewById(R.id.buy_price_label);
        priceText = (TextView) findViewById(R.id.buy_price);
        originalPriceText = (TextView) findViewById(R.id.buy_original_price);
        balanceText = (TextView) findViewById(R.id.buy_balance);
        payButton = (Button) findViewById(R.id.buy_pay);
        scopeGrid = (GridView) findViewById(R.id.buy_scope_grid);
        vt9Panel = findViewById(R.id.buy_vt9_panel);
        autoBuyCheck = (CheckBox) findViewById(R.id.buy_auto_buy);
        batchHintView = findViewById(R.id.buy_batch_hint);
        findViewById(R.id.buy_close).setOnClickListener(new CancelClickListener(this));
        // Called last, so every field above is already assigned when loading begins.
        loadData();
    }
}
