/*
 * Recomputes f on the given Timer every mills milliseconds, keeps the latest result in a volatile
 * field and passes the old and new values to listeners after each run. The constructor computes
 * the first value synchronously before scheduling. cancel stops the repeating task.
 */
package welmevia.shared.kotlin

import java.util.Timer
import java.util.TimerTask

open class TimedCalc<T>(val timer: Timer, val mills: Long, private val f: () -> T): ObservableVal<T> {

    private val listeners = ObserverList<T>()
    // Written on the timer's thread and read on others
    @Volatile private var _value: T
    private var task: TimerTask? = null

    init {
        _value = f()
        reset()
    }

    private fun reset() {
        task?.cancel()

        task = object : TimerTask() {
            override fun run() {
                val last = _value
                _value = f()
                listeners.notify(last, _value)
            }
        }

        timer.scheduleAtFixedRate(task!!, mills, mills)
    }

    fun cancel() {
        task?.cancel()
    }

    override val value: T
        get() = _value

    override fun onChange(f: (T, T) -> Unit) {
        listeners.add(f)
    }
}
