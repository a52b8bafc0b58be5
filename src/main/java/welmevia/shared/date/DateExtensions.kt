package welmevia.shared.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Get the day of week. Sunday is 1 to Saturday is 7
 */
val Date.dayOfWeek: Int
    get() {
        // Uses the default time zone, so the weekday follows local time; DAY_OF_WEEK numbering
        // stays fixed whatever the locale's first day is.
        val cal = Calendar.getInstance()
        cal.time = this
        return cal.get(Calendar.DAY_OF_WEEK)
    }

/**
 * Format date with format
 * @param format
 */
fun Date.toString(format: String): String {
    // A new formatter per call because SimpleDateFormat is not thread-safe. Default locale and
    // time zone apply.
    val formatter = SimpleDateFormat(format)
    return formatter.format(this)
}

/**
 * Format date to String format "yyyyMMdd"
 * @receiver Date
 * @return String
 */
fun Date.toStringDateCompact(): String = this.toString("yyyyMMdd")

/**
 * Format date to String format "yyyy-MM-dd"
 * @receiver Date
 * @return String
 */
fun Date.toStringDate(): String = this.toString("yyyy-MM-dd")

/**
 * Format date to String format "yyyy-MM-dd HH:mm:ss.SSS"
 * @receiver Date
 * @return String
 */
fun Date.toStringDateTimeMills(): String = this.toString("yyyy-MM-dd HH:mm:ss.SSS")

/**
 * Format date to String format "yyyy-MM-dd_HH-mm-ss_SSS"
 * @receiver Date
 * @return String
 */
fun Date.toStringDateTimeMillsFileName(): String = this.toString("yyyy-MM-dd_HH-mm-ss_SSS")
