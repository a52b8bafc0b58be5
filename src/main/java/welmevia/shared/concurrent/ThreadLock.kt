/*
 * Wraps a ReentrantLock: use tries for up to waitMills milliseconds and reports whether f ran,
 * while take blocks until it holds the lock and returns f's result.
 */
package welmevia.shared.concurrent

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class ThreadLock(val waitMills: Int = 0) {

    private val lock = ReentrantLock()

    fun use(f: () -> Unit): Boolean {
        try {
            // With the default 0 this does not wait; interruption gives false.
            if (lock.tryLock(waitMills.toLong(), TimeUnit.MILLISECONDS)) {
                try {
                    f()
                } finally {
                    lock.unlock()
                }
                return true
            } else return false
        } catch (ex: InterruptedException) {
            return false
        }
    }

    fun <T> take(f: () -> T): T {
        lock.lock()
        try {
            return f()
        } finally {
            lock.unlock()
        }
    }


}
