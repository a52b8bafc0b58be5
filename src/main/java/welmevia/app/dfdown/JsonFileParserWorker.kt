/*
 * Downloads one JSON page on its own thread, retrying up to three times with growing pauses. It
 * hands the page to the parser, which fills the download queue. It then gives the queue either the
 * next page URL or the mark that this page was the last one. Call start once to launch the work.
 */
package welmevia.app.dfdown

import java.net.URL

class JsonFileParserWorker(
    private val nextUrl: URL,
    private val batchNumber: Int,
    private val jsonFileParser: JsonFileParser,
    private val downloadQueue: DownloadQueue
) : Runnable {

    private val thread = Thread(this)

    fun start() = apply { thread.start() }


    override fun run() {

        val MAX_RETRY_COUNT = 3
        val RETRY_INITIAL_PAUSE_MS = 1000

        // download the json file, retrying on failure
        var lastEx: Exception? = null
        var downloaded: JsonFile? = null
        for (attempt in 1..MAX_RETRY_COUNT) {
            try {
                downloaded = JsonFile.download(nextUrl, batchNumber, jsonFileParser.jsonFileStorageLocation)
                break
            } catch (ex: Exception) {
                lastEx = ex
                // wait before retrying
                if (attempt < MAX_RETRY_COUNT) {
                    // The pause grows with the square of the attempt number: 1000 ms after attempt
                    // 1 and 4000 ms after attempt 2. There is no pause after the final attempt.
                    Thread.sleep(RETRY_INITIAL_PAUSE_MS * attempt * attempt.toLong())
                }
            }
        }

        // If every attempt failed, the last exception is rethrown on this thread, so the queue
        // gets neither a next URL nor the final mark.
        val nextJsonFile = downloaded ?: throw (lastEx ?: IllegalStateException())
        jsonFileParser.parseJsonFile(nextJsonFile, downloadQueue)

        // there is a next page
        if (nextJsonFile.nextUrl != null) {
            val nextUrl = dereferenceUrl(nextJsonFile.nextUrl!!)
            downloadQueue.setNextUrl(nextUrl)
        }
        // there is no next page
        else {
            downloadQueue.markFinalUrl()
        }

    }
}
