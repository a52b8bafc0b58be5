package welmevia.shared.kotlin

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.reflect.KProperty

//----------------------------------------------------------------------------------------------------------------------
// Object extensions

/** returns [this] witch applied [f]. */
inline fun <T: Any> T.with(f: T.() -> Unit) : T {
    this.f()
    return this
}

/** if not null, returns [this] witch applied [f]. */
inline fun <T: Any> T?.withNotNull(f: T.() -> Unit) : T? {
    if (this != null) this.f()
    return this
}

/**
 * Executes [block] with a maximum of [max] tries.
 * It will expect [millsSleep] millisecond for each attempt times number of failures squared.
 *
 * In other words, it will sleep for the first failure, [millsSleep], then sleep [millsSleep] * 2^2 after
 * the second failure, [millsSleep] * 3^2 after the third, and so on.
 */
inline fun <T> retry(max: Int = 3, millsSleep: Int = 0, crossinline block: () -> T) : T {
    var lastEx: Exception? = null
    // When max is below 1 the loop never runs, so block is not called and an IllegalStateException
    // is thrown.
    for (i in 1..max) {
        try {
            return block()
        }
        catch (ex: Exception) {
            lastEx = ex
            if (i < max) {
                // The wait grows with the square of the failure count: millsSleep = 100 waits 100,
                // 400, then 900 ms. There is no wait after the last try.
                Thread.sleep((millsSleep * i * i).toLong())
            }
        }
    }

    // The fallback is only reached when max is below 1; otherwise the last failure is rethrown.
    throw lastEx ?: IllegalStateException() //Last exception not present, just return a "normal" one
}

/**
 * Create a list of T by applying [f] for each index.
 */
inline fun <T> listBy(size: Int, f: (Int) -> T) : List<T> {
    val list = ArrayList<T>(size)

    for (i in 0 until size) {
        list.add(f(i))
    }
    return list
}

/**
 * If it is null or false, applies [f].
 */
inline fun Boolean?.otherwise(f: () -> Unit) {
    if (this == null || this == false) f()
}

/**
 * Returns the string if it is not null or blank or the [alt] string.
 */
fun String?.or(alt: String) : String {
    val trim = this?.trim()
    // Whitespace-only counts as empty. Otherwise the trimmed text is returned, so " a " gives "a".
    if (trim.isNullOrEmpty()) return alt
    return trim
}

/**
 * Returns [defString] if null (empty string by default) or toString in other cases.
 */
fun Any?.asString(defString: String = "") : String {
    if (this == null) return defString
    return this.toString()
}

/**
 * If greater than [max], will return [max].
 */
fun Int.orMax(max: Int) : Int {
    if (this > max) return max
    return this
}

//----------------------------------------------------------------------------------------------------------------------
// Thread

fun newThread(name: String, action: () -> Unit) : Thread = Thread(Runnable(action), name)

fun inThread(name: String, action: () -> Unit) : Thread {
    val thread = newThread(name, action)
    thread.start()
    return thread
}

fun sleep(mills: Int) = sleep(mills.toLong())

/**
 * Returns false when interrupted; Thread.sleep clears the interrupt flag when it throws.
 */
fun sleep(mills: Long) : Boolean {
    return try {
        Thread.sleep(mills)
        true
    } catch (ignore: InterruptedException) {
        false
    }
}

//----------------------------------------------------------------------------------------------------------------------
// Threads information

/**
 * Returns the path for this thread group.
 */
val ThreadGroup.fullName: String get() {
    val parent = this.parent
    return if (parent == null) {
        // The root group has no parent, so paths look like "system/main/worker".
        this.name ?: ""
    }
    else {
        "${parent.fullName}/${this.name}"
    }
}

val Thread.fullName: String get() {
    val group = this.threadGroup
    return if (group == null) {
        "[No Group]/${this.name}"
    }
    else {
        "${group.fullName}/${this.name}"
    }
}

val Thread.statusString: String get() {
    return (if (this.isAlive) "ALIVE" else "DEAD") + if (this.isDaemon) " DAEMON" else ""
}

fun printStackTracesAll() {
    Thread.getAllStackTraces().printTraces()
}

/**
 * Print a stack trace map.
 */
fun Map<Thread, Array<StackTraceElement>>.printTraces() {

    // Sorting by full path prints threads of the same group together.
    this.keys.sortedBy { it.fullName }. forEach { thread ->
        println("THREAD: ${thread.fullName} ${thread.statusString}")

        // The key comes from this same map, so the lookup is not null.
        this[thread]!!.forEach { trace ->
            println("  at ${trace.className}(${trace.fileName}:${trace.lineNumber})")
        }
    }

}

//----------------------------------------------------------------------------------------------------------------------
// Timer

fun Timer.runEvery(mills: Long, f: () -> Unit) = every(mills, f)

fun Timer.every(mills: Long, f: () -> Unit) : TimerTask {

    val task = object : TimerTask() {
        override fun run()  { f() }
    }
    // The first run comes after one period, not at once. With fixed-rate scheduling, a late run is
    // followed by quicker ones to catch up. An exception from f ends the Timer's thread.
    this.scheduleAtFixedRate(task, mills, mills)
    return task
}

fun Timer.once(delay: Long, f: () -> Unit) : TimerTask {
    val task = object : TimerTask() {
        override fun run()  { f() }
    }
    this.schedule(task, delay)
    return task
}

fun Timer.once(at: Date, f: () -> Unit) : TimerTask {
    val task = object : TimerTask() {
        override fun run()  { f() }
    }
    this.schedule(task, at)
    return task
}


//----------------------------------------------------------------------------------------------------------------------
// Observables

fun <T> Var<T>.setWhen(next: T, test: T) {
    if (this.value == test) this.value = next
}

infix fun <T: Any> Var<T>.setIfNot(next: T) {
    if (this.value != next) this.value = next
}

//----------------------------------------------------------------------------------------------------------------------
// Utils

/**
 * Makes a conversion based on the value of [defValue].
 *
 * The following types are accepted: [String] [Int] [Long] [Float] [Double] [Boolean]
 *
 * Additional types can be added, extending this method (not found a way to make this generic or generate an e
 * extension for each type using the same method name... 8|).
 */
fun <T : Any>Any?.cast(defValue: T) : T {
    // A null value or empty text gives defValue instead of parsing.
    if (this == null) return defValue

    val str = this.toString()
    if (str.isEmpty()) return defValue

    // The runtime type of defValue picks the parser, so "42".cast(0) gives 42. Bad numbers throw
    // NumberFormatException, and Boolean is true only for "true", in any case.
    return when(defValue) {
        is String -> str
        is Int -> Integer.parseInt(str)
        is Long -> java.lang.Long.parseLong(str)
        is Float -> java.lang.Float.parseFloat(str)
        is Double -> java.lang.Double.parseDouble(str)
        is Boolean -> java.lang.Boolean.parseBoolean(str)
        else -> throw ClassCastException("No conversion to <${defValue::class.java.simpleName}>")
    } as T
}

//----------------------------------------------------------------------------------------------------------------------
// Delegators

/**
 * Delegate operators allowing any [Val] or [Var] to back a property declared with `by`.
 */

inline operator fun <T> Val<T>.getValue(thisRef: Any?, prop: KProperty<*>) = value
inline operator fun <T> Var<T>.setValue(thisRef: Any?, prop: KProperty<*>, value: T) { this.value = value }

//----------------------------------------------------------------------------------------------------------------------
// Others

fun Exception.toStringClassMessage() : String {
    // For example "IOException:timeout", or just "IOException" when there is no message.
    return if (message.isNullOrBlank()) javaClass.simpleName else "${javaClass.simpleName}:$message"
}

//----------------------------------------------------------------------------------------------------------------------
