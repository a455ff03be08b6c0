/*
 * Loads a bitmap from the first url passed to execute on a background thread. It hands the bitmap
 * to the callback on the main thread, or reports cancellation instead.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Downloads a notification image in the background and hands it to its callback. */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    public interface ImageCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onCancelled();
    }

    private ImageCallback callback;

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read. A malformed url and a failed download are both IOExceptions, and
        // they, like undecodable data, give the callback null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // If no callback is set before the task finishes, the bitmap is dropped.
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
