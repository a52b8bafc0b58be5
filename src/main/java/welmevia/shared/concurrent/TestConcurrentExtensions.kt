/*
 * Demo in which thread T1 and the main thread each wait for the next assignment to a BlockingVar,
 * made by T2 after sleeping 2000 ms.
 */
package welmevia.shared.concurrent

import welmevia.shared.kotlin.inThread
import welmevia.shared.kotlin.printStackTracesAll
import welmevia.shared.kotlin.sleep

fun main(vararg args: String) {
    val barrier = BlockingVar("")
    inThread("T1") {
        println("T1: Got Value: ${barrier.waitForValue()}")
    }

    inThread("T2") {
        sleep(2000)
        barrier.value = "T2 set it"
    }

    println("Main: Got Value: ${barrier.waitForValue()}")
    printStackTracesAll()
}
