package com.alnedex.hmreader.app.image.request;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A request for an image, e.g. an ad's, and what its listener is told as it loads.
 */
public class ImageRequest {

    public interface ImageRequestListener {
        void onProgress(int progress);

        void onSubmit(ImageRequest request);

        void onFinalImageSet(ImageRequest request, ImageInfo imageInfo);
    }
}
