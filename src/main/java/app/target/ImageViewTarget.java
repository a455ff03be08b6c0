package app.target;

import android.widget.ImageView;

import com.koushikdutta.async.future.Future;

/**
 * Fixes Future's type parameter to ImageView and declares no members of its own.
 */
public interface ImageViewTarget extends Future<ImageView> {}
