/*
 * Queues an endless busy loop on the view's message queue, after which later posted messages never
 * run.
 */
package app.core

import android.view.View

class ViewLoopHelper {
    companion object {
        fun postInfiniteLoop(view: View) {
            // blocks the view's thread forever
            view.post {
                while (true) {
                }
            }
        }
    }
}
