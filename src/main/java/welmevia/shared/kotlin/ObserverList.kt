/*
 * Keeps callbacks in registration order; notify calls each with old and new values, and add and
 * onChange register alike.
 */
package welmevia.shared.kotlin

import java.util.LinkedList

class ObserverList<T> : Observable<T> {
    private val listeners: MutableList<(T, T) -> Unit> = LinkedList()

    fun notify(last: T, current: T) {
        listeners.forEach {
            it(last, current)
        }
    }

    fun add(f: (T, T) -> Unit) {
        listeners.add(f)
    }

    override fun onChange(f: (T, T) -> Unit) {
        listeners.add(f)
    }
}
