package welmevia.app.dfdown

/**
 *  An exception that is so fatal, it is also fatal to the session.
 */
open class SessionFatalException(message: String) : Exception(message)
