/*
 * Observable variable whose setter, under a ReentrantLock, notifies listeners with old and new
 * values, then signals all waiters on the lock's condition. Waiters take the same lock, so a set
 * cannot slip between check and wait.
 */
package welmevia.shared.concurrent

import welmevia.shared.kotlin.ObservableVar
import welmevia.shared.kotlin.ObserverList

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

open class BlockingVar<T>(init: T) : ConcurrentVal<T>, ObservableVar<T> {
    @Volatile override var value = init
        set(value) {
            lock.lock()
            try {
                // Listeners run on the setting thread with the lock held, before waiters wake.
                val old = field; field = value; listeners.notify(old, value); condition.signalAll()
            } finally {
                lock.unlock()
            }
        }

    val listeners = ObserverList<T>()

    override fun onChange(f: (old: T, cur: T) -> Unit) {
        listeners.add(f)
    }

    fun notifyListeners() {
        // Old and new are both the current value.
        listeners.notify(value, value)
    }


    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    override fun waitForValue(): T {
        // Waits for the next assignment of any value; one made before the call is not seen.
        lock.use { condition.await() }
        return value
    }

    override infix fun waitFor(check: T): Unit {
        while (value != check) {
            // Checked again under the lock, so an assignment just before it is not missed
            lock.use { if (value != check) condition.await() }
        }
    }

    override fun waitForQuiet(check: T): Boolean {
        // True at once on a match; false only if interrupted.
        if (value != check) try {
            lock.use { while (value != check) condition.await() }
            return true
        } catch (ignore: InterruptedException) {
            //ignored
        } else return true
        return false
    }

    override fun waitFor(time: Long, timeUnit: TimeUnit, check: T): Boolean {
        if (value != check) {
            // The limit applies separately to getting the lock and to waiting on the condition.
            var nanos = timeUnit.toNanos(time)
            if (lock.use(time, timeUnit) { while (value != check && nanos > 0) nanos = condition.awaitNanos(nanos) })
                return value == check
        } else return true
        return false
    }

    override fun toString(): String = "$value"
}
