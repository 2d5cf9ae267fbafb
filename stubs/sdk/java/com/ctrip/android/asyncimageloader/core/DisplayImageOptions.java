// Stand-in for the maker's re-package of Universal Image Loader
// (com.ctrip.android.asyncimageloader, served by no registry): display options, building
// Universal Image Loader's options.
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        mOptions = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** Same as showImageOnLoading. */
        public Builder showStubImage(int imageRes) {
            mBuilder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            mBuilder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            mBuilder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            mBuilder.showImageOnFail(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            mBuilder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            mBuilder.cacheOnDisk(cacheOnDisc);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            mBuilder.bitmapConfig(bitmapConfig);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            mBuilder.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(mBuilder.build());
        }
    }
}
