/*
 * Open exception type that carries only a message, extended by FileNotActive.
 */
package welmevia.app.dfdown

open class FileFatalException(message: String) : Exception(message)
