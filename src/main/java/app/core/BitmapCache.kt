package app.core

import android.graphics.Bitmap
import android.view.View

class BitmapCache {

    companion object Preloader {

        private val bitmaps = ArrayList<Bitmap>()

        /**
         * Reschedules itself every 5 ms for as long as the view runs posted work. Each bitmap is
         * 1000 × 500 × 4 bytes, about 2 MB, and stays referenced from the list.
         */
        private fun postAllocation(view: View) {
            // Post this runnable to the message queue, so it executes soon, but not now
            view.postDelayed({
                // Make a new, pointless bitmap
                val bmp = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)
                getBitmaps().add(bmp)

                // Yet again post to the system to kick off the next allocation
                postAllocation(view)
            }, 5)
        }

        /**
         * The first allocation is delayed by 5 × 1000 = 5000 ms.
         */
        fun startAllocation(view: View) {
            // Start the allocation
            view.postDelayed({ postAllocation(view) }, 5 * 1000.toLong())
        }

        fun getBitmaps(): ArrayList<Bitmap> {
            return bitmaps
        }
    }
}
