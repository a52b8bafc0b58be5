/*
 * Number helpers for printf- and DecimalFormat-style formatting, binary-scaled size strings,
 * time-delta text and an upper clamp, with a main that prints sample values.
 */
package welmevia.shared.number.extensions

import welmevia.shared.util.TimeDelta

import java.text.DecimalFormat

fun Number.format(str: String): String = str.format(this)
fun Number.formatDecimal(str: String): String = DecimalFormat(str).format(this)

/**
 * Moves to the next unit each time value reaches the current measure. For example, 100000 reaches
 * 1024, so it picks KB with a measure of 1048576 and prints 100000/1024 as "97.7 KB". Later units
 * are skipped because the measure only grows.
 */
fun Number.formatMetricBase2(vararg units: String): String {
    val value = this.toFloat()
    var unitMeasure = 1024f
    var unit = units.first()

    units.forEachIndexed {
        pos, unitX -> run { if(value >= unitMeasure) {
            if(pos != 0) { unit = unitX; unitMeasure *= 1024f }
        } else { return@forEachIndexed } }
    }

    return (value / (unitMeasure/1024)).format("%,3.1f $unit")
}

fun Number.formatBytes(): String {
    return this.formatMetricBase2("bytes", "KB", "MB", "GB", "TB", "PB")
}

fun Long.toDeltaMedium(): String = if(this < 0) "..." else TimeDelta(if(this < 1000) 1000L else this).toStringMedium()


fun Int.max(limit: Int): Int {
    if(this > limit) return limit
    return this
}


fun main(vararg args: String) {
    System.err.println(testNumber(500))
    System.err.println(testNumber(1000))
    System.err.println(testNumber(1024))
    System.err.println(testNumber(100000))
}

fun testNumber(number: Int): String {
    return number.format("%,d") + ":  " + number.formatBytes()
}
