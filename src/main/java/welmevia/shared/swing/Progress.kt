/*
 * Pairs an observable current value with an observable maximum.
 */
package welmevia.shared.swing

import welmevia.shared.kotlin.ObservableVal

class Progress<T>(val value: ObservableVal<T>, val max : ObservableVal<T>)
