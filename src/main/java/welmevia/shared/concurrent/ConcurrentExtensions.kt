/*
 * Helpers for locks, atomics, Var values and blocking queues. The Lock helpers release the lock in
 * finally, even when the block throws. The queue helpers return null or false on
 * InterruptedException instead of rethrowing it.
 */
package welmevia.shared.concurrent

import welmevia.shared.kotlin.Var

import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Lock

inline fun Lock.use(f: () -> Unit) {
    lock()
    try {
        f()
    } finally {
        unlock()
    }
}

/**
 * Lock.lock is not interruptible, so a false result can only come from f.
 */
inline fun Lock.useQuiet(f: () -> Unit): Boolean {
    try {
        use(f)
    } catch (ignore: InterruptedException) {
        return false
    }
    return true
}

inline fun <T> Lock.take(f: () -> T): T {
    lock()
    try {
        return f()
    } finally {
        unlock()
    }
}

/**
 * Returns false without running f if the lock is not obtained within time.
 */
inline fun Lock.use(time: Long, unit: TimeUnit, f: () -> Unit): Boolean {
    if (tryLock(time, unit)) {
        try {
            f()
        } finally {
            unlock()
        }
        return true
    }
    return false
}

var AtomicBoolean.value
    inline get() = get()
    inline set(value) = set(value)


/**
 * Synchronizes on the Var itself, so concurrent setLocked calls on one Var don't lose updates;
 * e.g. two concurrent increases from 0 give 2.
 */
inline fun <T> Var<T>.setLocked(f: (T) -> T) = synchronized(this) {
    value = f(value)
}

inline fun Var<Int>.increase() = setLocked { it + 1 }
inline fun Var<Int>.decrease() = setLocked { it - 1 }

fun <T> BlockingQueue<T>.takeBlockingSafe(): T? {
    try {
        return take()
    } catch (ignore: InterruptedException) {
        return null
    }
}

fun <T> BlockingQueue<T>.takeBlockingSafe(mills: Long): T? {
    try {
        return poll(mills, TimeUnit.MILLISECONDS)
    } catch (ignore: InterruptedException) {
        return null
    }
}

/**
 * offer without a timeout never waits, returning false at once when the queue is full.
 */
fun <T> BlockingQueue<T>.offerBlockingSafe(item: T): Boolean {
    try {
        return offer(item)
    } catch (ignore: InterruptedException) {
        return false
    }
}

fun <T> BlockingQueue<T>.offerBlockingSafe(item: T, mills: Long): Boolean {
    try {
        return offer(item, mills, TimeUnit.MILLISECONDS)
    } catch (ignore: InterruptedException) {
        return false
    }
}
