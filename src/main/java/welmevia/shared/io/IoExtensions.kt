package welmevia.shared.io

import welmevia.shared.string.extensions.headLast
import welmevia.shared.string.extensions.tailLast

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Copies this stream to the given output stream, loop until reach the EOF or loopCheck is false.
 * Both streams are closed afterwards.
 * The function [loopCheck] is called after each chunk is written.
 * The function [loopCheck] will receive the numbers of bytes copied.
 * The function [loopCheck] must return boolean. True mean continue copy and false mean stop copy.
 * @return `true` when read to the EOF, `false` when stop by [loopCheck]
 */
inline fun InputStream.copyToLoop(
    output: OutputStream, buffer: ByteArray = ByteArray(1024),
    loopCheck: (Long) -> Boolean
): Boolean {
    // The nesting closes input first, then output, on every exit: EOF, loopCheck returning false,
    // or an exception.
    output.use {
        use { input ->
            var bytesCopied: Long = 0
            while (true) {
                // An empty buffer makes read return 0 each time, so only loopCheck can end the
                // loop.
                val bytes = input.read(buffer)
                if (bytes >= 0) {
                    bytesCopied += bytes
                    output.write(buffer, 0, bytes)
                    // loopCheck gets the running total. For example, reads of 1024 then 500 bytes
                    // pass 1024, then 1524.
                    if (!loopCheck.invoke(bytesCopied)) {
                        return false
                    }
                } else {
                    return true
                }
            }
        }
    }
}

/**
 * Try to open connection to [this] URL with the given [connectionTimeoutMills]
 * Throw [HttpException] if error
 *
 * @receiver URL
 * @param connectionTimeoutMills Int
 * @return HttpInputStream
 */
fun URL.openHttpConnection(connectionTimeoutMills: Int): HttpInputStream {
    val connection = openConnection() as HttpURLConnection
    try {
        // Must be set before inputStream connects. The read timeout keeps its default.
        connection.connectTimeout = connectionTimeoutMills
        // Connects and sends the request. An error status surfaces here as an IOException and is
        // converted below.
        val stream = connection.inputStream
        return HttpInputStream(connection, stream)
    } catch (ex: IOException) {
        throw connection.toHttpException(ex)
    }
}

fun HttpURLConnection.toHttpException(ex: IOException): IOException {
    // responseCode is -1 when no valid HTTP response arrived, and then the original exception is
    // returned unchanged.
    return if (responseCode > 0) {
        val errorStream = errorStream
        val errorMessage = if (errorStream != null) {
            // Content-Encoding names a compression such as gzip, not a charset; the body is read as UTF-8
            InputStreamReader(errorStream, Charsets.UTF_8).use { it.readText() }
        } else ""
        HttpException(responseCode, errorMessage, ex)
    } else {
        ex
    }
}

fun File.child(name: String) = File(this, name)

/**
 * Check if the given [List.isEmpty] directory is empty
 * @receiver File
 * @return Boolean, true if empty
 */
fun File.isEmpty(): Boolean = list().isEmpty()

/**
 * Check if the given [List.isNotEmpty] directory is not empty
 * @receiver File
 * @return Boolean, false if empty
 */
fun File.isNotEmpty(): Boolean = !isEmpty()

/**
 * Append number to file name.
 * if the file name is test.txt, new name will be test-{counter}.txt
 * @param counter Int
 * @return File
 */
fun File.appendNumber(counter: Int): File {
    val head = name.headLast(".")
    val ext = name.tailLast(".")
    // "test.txt" with counter 2 gives "test-2.txt". When head is empty the counter follows the
    // whole name.
    val newName = if (head.isEmpty()) {
        "$name-$counter"
    } else {
        "$head-$counter.$ext"
    }
    return File(parent, newName)
}

fun main(vararg args: String) {
    val url = URL("https://files.example/beta/12/sample-1.jpg?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1452887356&Signature=YOUR_SIGNATURE")
    val input = url.openHttpConnection(4000)
    input.read()
}
