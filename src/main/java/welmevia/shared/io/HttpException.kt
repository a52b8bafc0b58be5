/*
 * IOException that carries the HTTP status beside its message and cause.
 */
package welmevia.shared.io

import java.io.IOException

class HttpException(
    val status: Int, message: String, ex: Exception? = null
) : IOException(message, ex)
