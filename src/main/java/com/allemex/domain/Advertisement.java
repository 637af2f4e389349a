package com.allemex.domain;

import android.graphics.Bitmap;

/**
 * A station's ad: the link to its image and, once fetched, the image.
 */
public class Advertisement {
    private String mImageLink;
    /**
     * This stays null until a caller sets it; only the link is parsed.
     */
    private Bitmap mImage;

    public String getImageLink() {
        return mImageLink;
    }
    public void setImageLink(String imageLink) {
        this.mImageLink = imageLink;
    }
    public Bitmap getImage() {
        return mImage;
    }
    public void setImage(Bitmap image) {
        this.mImage = image;
    }
}
