/*
 * Fades, pins and scales ViewPager pages by their position: the page leaving to the left holds
 * still while it fades and shrinks toward three quarters size. The page coming in from the right
 * stays hidden until it is halfway in, then shows at three quarters size and grows to full size in
 * the last 0.3 of a width. Pages more than one width away are only made transparent.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import android.support.v4.view.ViewPager.PageTransformer;

public class DrawFromBackTransformer implements PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position > 1) {
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1 + position);
            // Translating by -position widths cancels the pager's own scroll, so the outgoing page
            // stays in place on screen.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if(position > 0.5 && position <= 1){
            view.setAlpha(0);
            view.setTranslationX(pageWidth * -position);
        } else if (position > 0.3 && position <= 0.5) {
            view.setAlpha(1);
            view.setTranslationX(pageWidth * position);
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position <= 0.3) { // (0,0.3]
            view.setAlpha(1);
            view.setTranslationX(pageWidth * position);
            float scaleFactor = MIN_SCALE;
            // The scale grows by 0.3 - position, capped at 0.25: position 0.1 gives 0.95, and any
            // position below 0.05 gives the full scale of 1.
            if ((float) (0.3 - position) < 0.25f) {
                scaleFactor += (float) (0.3 - position);
            } else {
                scaleFactor += 0.25f;
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

    }

}
