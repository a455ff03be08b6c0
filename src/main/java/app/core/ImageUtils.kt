/*
 * View helpers that swap in a resource with the fade_in animation. They also load a URI through
 * Ion, showing a cached bitmap at once when Ion has one and otherwise loading asynchronously with
 * a fade and an error placeholder.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.res.R
import com.koushikdutta.ion.Ion

class ImageUtils {
    fun setBackgroundWithAnimation(context: Context?, view: View, drawableRes: Int) {
        // A null context skips everything, so the resource is not set either.
        context?.let {
            val animation = AnimationUtils.loadAnimation(it, R.anim.fade_in)
            view.setBackgroundResource(drawableRes)
            view.startAnimation(animation)
        }
    }

    fun setImageWithAnimation(context: Context?, imageView: ImageView, drawable: Int) {
        context?.let {
            val animation = AnimationUtils.loadAnimation(it, R.anim.fade_in)
            imageView.setImageResource(drawable)
            imageView.startAnimation(animation)
        }
    }

    fun loadImage(
        image: ImageView,
        imageMissing: Int,
        uri: Uri,
        cacheTime: Long = -1L,
    ) {
        val imageRequest = Ion.with(image.context)
            .load(uri.toString())
            .apply {
                // The default -1 sends no Cache-Control header; 3600 would send max-age=3600.
                if (cacheTime != -1L) setHeader("Cache-Control", "max-age=$cacheTime")
            }.withBitmap()

        // Use the locally cached bitmap when there is one
        val resource = imageRequest.asCachedBitmap()
        if (resource != null) {
            image.setImageBitmap(resource.bitmap)
        } else {
            imageRequest
                .fadeIn(true)
                .error(imageMissing)
                .intoImageView(image)
                .setCallback { e, _ ->
                    if (e != null)
                        // After a failed load, the cached bitmap for this request is removed.
                        imageRequest.removeCachedBitmap()
                }
        }
    }
}
