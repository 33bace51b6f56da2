package com.alnedex.hmreader.app.ad.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * An ad on the reader's page: its image (id image) under a title that can be hidden.
 */
public class ReadAdView extends LinearLayout {

    private final TextView title;

    public ReadAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setText(R.string.ad_title);
        addView(title);
        ImageView image = new ImageView(context);
        image.setId(R.id.image);
        addView(image);
    }

    public void showTitle() {
        title.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        title.setVisibility(GONE);
    }
}
