/*
 * A derived value recomputed by compute on each read; its listeners fire when any observable
 * passed to the constructor changes.
 */
package welmevia.shared.kotlin

open class ObservableCalc<T>(vararg whenChange: Observable<*>, private val compute: () -> T) : ObservableVal<T> {

    override val value: T get() { return compute() }
    val listeners = ObserverList<T>()

    init {
        for (value in whenChange) {
            value.onChange { _, _->
                val newValue = compute()
                // No earlier result is kept, so the old and new arguments are the same value.
                listeners.notify(newValue, newValue)
            }
        }
    }

    override fun onChange(f: (T, T) -> Unit) {
        listeners.add(f)
    }

    fun notifyListeners() {
        listeners.notify(value, value)
    }
}
