/*
 * Holds one magazine entry: its name, an image reference and a URL.
 */
package com.jalvalor.android.data;

@SuppressWarnings("WeakerAccess")
public class BlueMagazine {

    public String name;

    public String image;

    public String url;

}
