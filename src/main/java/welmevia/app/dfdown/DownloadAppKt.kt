/*
 * Runs a single download through a queue and one worker, then checks how it ended. The tracker and
 * the queue share one paused flag, the queue gets the download context, and worker w1 takes items
 * from that queue. After the worker starts, the main thread polls the item. It then expects
 * exactly three attempts and a recorded exception, and throws otherwise.
 */
package welmevia.app.dfdown

import welmevia.shared.concurrent.BlockingVar
import welmevia.shared.kotlin.ObservableValue

import java.io.File
import java.net.URL

fun main(vararg args:String) {
    val paused = BlockingVar(false)
    val downloadBase = ObservableValue<String>("/tmp/dfsdown/download")
    val localDataStore = File("/tmp/dfsdown/logs")

    val tracker = DownloadTracker(paused)
    val projectName = ObservableValue("My Test Project")
    val downloadContext = DownloadContext(localDataStore, downloadBase, projectName, ObservableValue(false))
    val queue = DownloadQueue(downloadContext, tracker, paused)
    val worker = DownloadWorker("w1", queue, tracker)

    val item = DownloadItem(Path("p1"),
        File("/Users/sampleuser/Desktop/M15B/image1.jpg"),
        URL("https://downloads.storage.example/sampleuser/3/27-2016010522/15_0002-0ef625a0b43f11e5aa0f1e19e45a27ea.jpg?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1452637023&Signature=YOUR_SIGNATURE")
    )
    queue.add(item)

    worker.start()
    // Blocks until the item has finished its attempts.
    while (!item.completed) Thread.sleep(100)

    assertEquals(3 , item.attempts)

    if (item.lastEx == null) {
        throw Exception("WTF")
    }

    System.exit(0)
}
