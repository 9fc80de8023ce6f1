/*
 * Plain holder for a tag, an image reference and an int tint color, all set by the constructor.
 */
package com.alsatia.android.sdk.rest.pojo;

public class TagPojo {

    public String tag;
    public String image;
    public int tintColor;

    public TagPojo(String tag, String image, int tintColor) {
        this.tag = tag;
        this.image = image;
        this.tintColor = tintColor;
    }
}
