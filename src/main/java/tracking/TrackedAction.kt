/*
 * from ignores its context and returns the shared instance. track writes the action's name at INFO
 * level under MBPHelper.TAG through NetworkLogger.
 */
package tracking

import android.content.Context
import android.util.Log
import app.boardingpass.MBPHelper
import app.core.NetworkLogger

/**
 * User actions recorded through [track] (app.base.BaseActivity records a confirmed leave).
 */
enum class TrackedAction {
    /**
     * The constant's name is the text that gets logged.
     */
    LEAVE_CONFIRMED
}

/** The shared helper; it lives on the application context, whatever context is passed. */
fun MBPHelper.Companion.from(context: Context): MBPHelper = MBPHelper.instance

/** Records the action in the log that goes with crash reports. */
fun MBPHelper.track(action: TrackedAction) = NetworkLogger.log(Log.INFO, MBPHelper.TAG, action.name)
