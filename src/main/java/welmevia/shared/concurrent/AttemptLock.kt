/*
 * Runs a block only when no other caller is inside it, never waiting.
 */
package welmevia.shared.concurrent

import java.util.concurrent.atomic.AtomicBoolean

class AttemptLock {
    private val lock = AtomicBoolean(false)

    infix fun use(f: () -> Unit): Boolean {
        // finally clears the flag even if f throws.
        if (lock.compareAndSet(false,true)){
            try {
                f()
            } finally {
                lock.set(false)
            }
            return true
        } else return false
    }
}
