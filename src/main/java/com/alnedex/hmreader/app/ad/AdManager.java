package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.ad.view.ReadAdView;
import com.alnedex.hmreader.app.image.request.ImageRequest;

/**
 * The reader's ads: the slots the ad config opens (the last page of a chapter, pages between the
 * text, the bottom bar) and the ads for them. No ad network is built into this app, so there is no
 * config and every request is answered with no ad: the reader then shows its pages without ads.
 */
public class AdManager {

    /** The config of the reader's ad slots; null while there is none. */
    public static AdConfig adConfig;

    public static class AdConfig {
        public SlotConfig bookContentLastPageConfig;
        private SlotConfig bookContentConfig;

        public SlotConfig getBookContentConfig() {
            return bookContentConfig;
        }
    }

    /** A slot: open (1) or not, and for pages between the text, the first page and the pages between. */
    public static class SlotConfig {
        private int ifOpen;
        private int start;
        private int interval;

        public int getIfOpen() {
            return ifOpen;
        }

        public int getStart() {
            return start;
        }

        public int getInterval() {
            return interval;
        }
    }

    /** Told of an ad for the pages between the text. */
    public interface ReadAdListener {
        void onAdLoaded(View ad);
    }

    /** The ad for a chapter's last page in the given room; null: no ad. */
    public static ReadAdView createLastPageAdView(Activity activity, int width, int height, ImageRequest.ImageRequestListener listener) {
        return null;
    }

    public static boolean isBottomAdEnabled() {
        return false;
    }

    /** Puts an ad in the bottom bar's view; the handle to release it, null: no ad. */
    public static Object loadBottomAd(Activity activity, int viewId, Object listener) {
        return null;
    }

    /** Asks for an ad for the pages between the text; the listener hears of one only. */
    public static void loadReadAd(Context context, ReadAdListener listener) {
    }

    public static void release(Object handle) {
    }
}
