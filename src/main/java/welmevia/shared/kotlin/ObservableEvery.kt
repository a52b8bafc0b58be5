/*
 * Notifies listeners on the given Timer every everySeconds seconds, first after one full period,
 * passing the current epoch milliseconds as the new value.
 */
package welmevia.shared.kotlin

import java.util.Timer

class ObservableEvery(timer: Timer, everySeconds: Int) : Observable<Long> {

    val listeners = ObserverList<Long>()

    init {
        timer.runEvery(everySeconds * 1000L) {
            val time = System.currentTimeMillis()
            listeners.notify(time -5, time)
        }
    }

    override fun onChange(f: (Long, Long) -> Unit) {
        listeners.add(f)
    }
}
