/*
 * Starts from inner's current value, then writes each reported change back into inner.
 */
package welmevia.shared.kotlin

class ReadOnceWriteChangesVar<T: Any>(val inner: Var<T>) : ObservableValue<T>(inner.value) {

    init {
        onChange { oldValue, newValue ->
            inner.value = newValue
        }
    }
}
