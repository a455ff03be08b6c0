/*
 * Gives a monotonic nanosecond reading for measuring elapsed time, not wall-clock time.
 */
package timing

object Clock {
    fun nanos(): Long = System.nanoTime()
}
