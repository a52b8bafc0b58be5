/*
 * An ObservableValue that can also back a property declared with by, reading and writing value.
 */
package welmevia.shared.kotlin

import kotlin.reflect.KProperty

class ObservableProperty<T:Any>(init: T) : ObservableValue<T>(init) {
    inline operator fun getValue(thisRef: Any?, prop: KProperty<*>): T = value
    inline operator fun setValue(thisRef: Any?, prop: KProperty<*>, value: T) { this.value = value }
}
