/*
 * Boolean BlockingVar used as a gate: while true, await blocks; unblock sets false and wakes every
 * waiter.
 */
package welmevia.shared.concurrent

class AtomicBarrier(blocked: Boolean = true) : BlockingVar<Boolean>(blocked) {

    fun await(): Unit {
        waitFor(false)
    }

    fun awaitQuiet(): Boolean {
        return waitForQuiet(false)
    }

    val isBlocked: Boolean get() {
        return value
    }

    fun block(): Unit {
        value = true
    }

    fun unblock(): Unit {
        value = false
    }
}
