/*
 * Holds a value in a volatile field and notifies listeners with the old and new values whenever an
 * assignment changes it by equals.
 */
package welmevia.shared.kotlin

open class ObservableValue<T:Any>(init: T) : ObservableVar<T> {

    val listeners = ObserverList<T>()
    @Volatile override var value:T = init
        set(value) {
            val old = field
            field = value
            // Assigning an equal value stays silent; notifyListeners forces a call with the
            // current value as both arguments.
            if (old != value) listeners.notify(old, value)
        }

    override fun onChange(f: (T, T) -> Unit) {
        listeners.add(f)
    }

    override fun toString(): String {
        return value.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is Val<*>) {
            return value == other.value
        }
        return false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    fun notifyListeners() {
        listeners.notify(value, value)
    }
}
