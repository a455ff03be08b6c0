package com.jalvalor.android.bluemagazine.data;

/**
 * Mutable holder of a magazine's name, url and image strings.
 */
public class BlueMagazine {
    public String name;
    public String url;
    public String image;
}
