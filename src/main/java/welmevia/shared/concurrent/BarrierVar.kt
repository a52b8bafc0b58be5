/*
 * Var whose reads block until the first assignment, since the barrier starts blocked and each set
 * unblocks it.
 */
package welmevia.shared.concurrent

import welmevia.shared.kotlin.Var

class BarrierVar<T>(def: T)  : Var<T> {
    val barrier = AtomicBarrier()
    private var _value: T = def

    init {
        barrier.block()
    }

    override var value: T
        get() {
            barrier.await()
            return _value
        }
        set(input) {
            _value = input
            barrier.unblock()
        }

    fun waitFor(f: (T) -> Boolean) {
        // Once a value is set the barrier stays open, so this loop rechecks f without blocking.
        while (!f(_value)) barrier.await()
    }
}
