package work.timeout

import androidx.work.impl.a0_2
import androidx.work.impl.n0_2
import app.work.u_2
import java.util.concurrent.TimeUnit

/**
 * Hands a scheduled token to the launcher once [timeoutMs] milliseconds have passed,
 * unless it is cancelled before.
 */
class TokenTimeoutScheduler @JvmOverloads constructor(
	private val runnableScheduler: u_2,
	private val launcher: n0_2,
	private val timeoutMs: Long = TimeUnit.MINUTES.toMillis(90)
) {
	/**
	 * Keyed by token, so cancel can pass the same runnable instance back to the scheduler.
	 */
	private val runnables = LinkedHashMap<a0_2, Runnable>()
	private val lock = Any()

	fun schedule(token: a0_2) {
		val runnable = Runnable { launchToken(token); }

		synchronized(lock) {
			// Scheduling a token again replaces its entry, so cancel only removes the latest
			// runnable.
			runnables.put(token, runnable)
		}

		runnableScheduler.a(timeoutMs, runnable)
	}

	fun cancel(token: a0_2) {
		synchronized(lock) {
			// A token that was never scheduled or already cancelled is ignored.
			runnables.remove(token)
		}?.let { runnable ->
			runnableScheduler.b(runnable)
		}
	}

	private fun launchToken(token: a0_2) {
		launcher.c(token, 3)
	}
}
