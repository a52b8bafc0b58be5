/*
 * Measures elapsed milliseconds over one or more running spans: start opens a span, stop adds it
 * to pastTime, and time adds any open span to that total.
 */
package welmevia.shared

import welmevia.shared.kotlin.ObservableVal

class Timer {

    private var startTime = 0L
    private var pastTime = 0L

    /**
     * A startTime of 0 means stopped and gives 0; e.g. started at 1000 and read at 1500 gives 500.
     */
    private val runTime get() = if (startTime > 0) System.currentTimeMillis() - startTime else 0L

    val time
        get() = pastTime + runTime

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        pastTime += runTime
        startTime = 0
    }

    fun reset() {
        pastTime = 0L
        startTime = 0L
    }

    /**
     * True stops, false starts.
     */
    fun bindPause(value: ObservableVal<Boolean>): Timer {
        value.onChange { old, cur ->
            if (cur) {
                stop()
            } else {
                start()
            }
        }
        return this
    }

}
