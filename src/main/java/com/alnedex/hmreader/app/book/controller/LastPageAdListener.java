/*
 * Sizes and positions the activity's ad view once its image has loaded. The image is scaled to fit
 * the maximum box from the constructor, the ad view is attached to the book view and given the
 * same size, and two online boolean parameters decide title visibility and whether the ad aligns
 * to the bottom. Progress and submit events are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.util.log.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.image.request.ImageRequest;

class LastPageAdListener implements ImageRequest.ImageRequestListener {

    /**
     * Box the image must fit in; maxWidth is also the width the ad is centred within.
     */
    final int maxWidth;
    final int maxHeight;
    /**
     * topOffset is the top margin when top-aligned, bottomOffset is subtracted from the screen
     * height when bottom-aligned, and leftOffset is added to the centring margin.
     */
    final int topOffset;
    final int bottomOffset;
    final int leftOffset;
    final DisplayMetrics displayMetrics;

    final BookReadActivity activity;

    /**
     * Parameter order is width, height, top, left, metrics, bottom, which differs from the field
     * order, so callers must pass left before metrics and bottom last.
     */
    LastPageAdListener(BookReadActivity activity, int width, int height, int top, int left, DisplayMetrics metrics, int bottom) {
        this.activity = activity;
        this.maxWidth = width;
        this.maxHeight = height;
        this.topOffset = top;
        this.leftOffset = left;
        this.displayMetrics = metrics;
        this.bottomOffset = bottom;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSubmit(ImageRequest request) {
    }

    @Override
    public void onFinalImageSet(ImageRequest request, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
        // Nothing is done when the activity has no ad view.
        if (this.activity.adView != null) {
            // Boolean.parseBoolean returns false for null or any text other than "true" ignoring
            // case, so a missing parameter hides the title.
            boolean isWithTitle = Boolean.parseBoolean(FlowerCollector.getOnlineParams(this.activity.context, "book_last_page_ad_with_title"));
            Logging.d("jdoe", "book_last_page_ad_with_title : " + isWithTitle);
            if (isWithTitle) {
                this.activity.adView.showTitle();
            } else {
                this.activity.adView.hideTitle();
            }
            ImageView image = (ImageView) this.activity.adView.findViewById(R.id.image);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // Fit the image into maxWidth x maxHeight while keeping its aspect ratio
            float scale = Math.min((float) this.maxWidth / imageInfo.getWidth(), (float) this.maxHeight / imageInfo.getHeight());
            // Example: a 600x400 image into 300x300 gives scale min(0.5, 0.75)=0.5, so 300x200.
            // The int cast truncates.
            layoutParams.width = (int) (imageInfo.getWidth() * scale);
            layoutParams.height = (int) (imageInfo.getHeight() * scale);
            image.setLayoutParams(layoutParams);
            Logging.d("xxx", "real size " + imageInfo.getWidth() + "*" + imageInfo.getHeight() + ", scale:" + scale + ", scale size:" + layoutParams.width + "*" + layoutParams.height);
            this.activity.bookView.setStickADView(this.activity.adView);
            // The ad view's layout params are cast to RelativeLayout params, so the ad view must
            // sit in a RelativeLayout.
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) this.activity.adView.getLayoutParams();
            rllp.width = layoutParams.width;
            rllp.height = layoutParams.height;
            boolean isAlignBottom = Boolean.parseBoolean(FlowerCollector.getOnlineParams(this.activity.context, "book_last_page_ad_align_bottom"));
            Logging.d("jdoe", "book_last_page_ad_align_bottom : " + isAlignBottom);
            if (isAlignBottom) {
                // Example: screen height 1920, bottomOffset 100 and an ad 200 pixels high give a
                // top margin of 1620, so the ad's bottom edge sits 100 pixels above the screen
                // bottom.
                rllp.topMargin = (this.displayMetrics.heightPixels - this.bottomOffset) - rllp.height;
            } else {
                rllp.topMargin = this.topOffset;
            }
            // Centres horizontally within maxWidth: with maxWidth 300 and a scaled width of 240,
            // the left margin is 30 plus leftOffset.
            rllp.leftMargin = ((this.maxWidth - layoutParams.width) / 2) + this.leftOffset;
            this.activity.adView.setLayoutParams(rllp);
        }
    }
}
