package app.core

import android.os.Looper
import android.view.View

class MainLooperQuitter {

    companion object {

        /**
         * Will cause the main looper to quit in 30 seconds.
         */
        fun quitMainLooperDelayed(view: View) {
            val mainLooper = Looper.getMainLooper()
            // The main looper disallows quitting, so quit() throws IllegalStateException after
            // 30000 ms.
            view.postDelayed({
                mainLooper.quit()
            }, 30000)
        }
    }
}
