package app.target;

import android.widget.ImageView;

import fc.d_2;

/**
 * Fixes d_2's type parameter to ImageView and declares no members of its own.
 */
public interface ImageViewTarget extends d_2<ImageView> {}
