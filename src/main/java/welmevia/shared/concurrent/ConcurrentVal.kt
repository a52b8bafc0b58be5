package welmevia.shared.concurrent

import welmevia.shared.kotlin.Val

import java.util.concurrent.TimeUnit

/**
 *  A value which methods maybe block a thread
 */
interface ConcurrentVal<T> : Val<T> {
    /**
     * Waits until 'this' is set and returns
     * the value of 'this'
     */
    fun waitForValue(): T

    /**
     * Waits indefinitely for 'this' until it equals to @check
     */
    fun waitFor(check: T): Unit

    /**
     * Waits quietly (no thread interruption exception will
     * be thrown) until 'this' equals to @check.
     * @return true if value is set, or false if the
     * thread is interrupted.
     */
     fun waitForQuiet(check: T): Boolean

    /**
     * Waits for 'this' to equal @check, giving up
     * once @time has passed
     * @param time maximum time to wait
     * @param timeUnit time unit
     * @param check the value to compare
     * @return true if 'this' equals @check, false if it did not within @time
     */
    fun waitFor(time: Long, timeUnit: TimeUnit, check: T): Boolean
}
