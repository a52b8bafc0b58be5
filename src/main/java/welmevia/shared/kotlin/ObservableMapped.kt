/*
 * Presents one key of a shared mutable map as a typed observable variable; cast uses defValue as
 * both the target type and the fallback for a missing or empty entry.
 */
package welmevia.shared.kotlin

open class ObservableMapped<T:Any>(val data: MutableMap<Any, Any>, val key: Any, val defValue: T) : ObservableVal<T>, ObservableVar<T> {

    val listeners = ObserverList<T>()

    override var value: T
        get() {
            return data[key].cast(defValue)
        }
        set(value) {
            val init = data[key].cast(defValue)
            // The entry is stored as a string, e.g. Int 42 becomes "42" and later reads parse it
            // back to 42.
            data[key] = value.toString()
            // Listeners fire only when the converted old value differs from the new one.
            if (init != value) listeners.notify(init, value)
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
