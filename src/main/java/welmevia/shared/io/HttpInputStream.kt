/*
 * Each stream operation is delegated to the wrapped stream. Reads, skip, available, reset and
 * close pass any IOException through connection.toHttpException. When the connection has a
 * response code, that gives an HttpException with the status and the error body. Otherwise the
 * original exception is rethrown. mark and markSupported pass straight through with no
 * translation. The header-based properties query the connection on each access instead of caching
 * a value.
 */
package welmevia.shared.io

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Wraps the input stream of an HTTP connection, turning I/O errors into [HttpException]
 * when the server responded with a status code.
 */
class HttpInputStream(
    val connection: HttpURLConnection, val stream: InputStream
) :
    InputStream() {

    /** -1 when the response has no length, as with a chunked body. */
    val contentLength: Long
        get() = connection.getHeaderField(HTTP_CONTENT_LENGTH)?.toLong() ?: -1
    /**
     * Queried from the connection on every access; null when the type is not known.
     */
    val contentType: String?
        get() = connection.contentType
    /**
     * Names a compression such as gzip, not a charset; null when the response sends none.
     */
    val contentEncoding: String?
        get() = connection.contentEncoding

    override fun read(): Int {
        try {
            return stream.read()
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    override fun read(b: ByteArray?): Int {
        try {
            return stream.read(b)
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    override fun read(b: ByteArray?, off: Int, len: Int): Int {
        try {
            return stream.read(b, off, len)
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    /**
     * Returns the count the wrapped stream actually skipped, which may be less than n.
     */
    override fun skip(n: Long): Long {
        try {
            return stream.skip(n)
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    override fun available(): Int {
        try {
            return stream.available()
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    override fun mark(readlimit: Int) {
        stream.mark(readlimit)
    }

    override fun markSupported(): Boolean {
        return stream.markSupported()
    }

    override fun reset() {
        try {
            stream.reset()
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    /**
     * Closes only the wrapped stream; the connection itself is not disconnected here.
     */
    override fun close() {
        try {
            stream.close()
        } catch (ex: IOException) {
            throw connection.toHttpException(ex)
        }
    }

    companion object {
        private const val HTTP_CONTENT_LENGTH = "content-length"
    }
}
