/*
 * Property delegate that passes each assigned value to setF before storing it for later reads.
 */
package welmevia.shared.swing

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class OnSetProperty<T : Any>(val setF : (T)->Unit) : ReadWriteProperty<Any?, T> {

    var _value:T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A read before any set throws NullPointerException, since _value starts null.
        return _value!!
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        setF.invoke(value)
        _value = value
    }
}
