package welmevia.app.dfdown

import welmevia.shared.concurrent.BlockingVar
import welmevia.shared.concurrent.increase
import welmevia.shared.concurrent.offerBlockingSafe
import welmevia.shared.concurrent.takeBlockingSafe
import welmevia.shared.kotlin.ObservableValue
import welmevia.shared.kotlin.Var
import welmevia.shared.kotlin.setIfNot
import welmevia.shared.log.KLog

import java.io.File
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class DownloadQueue(
  private val downloadContext: DownloadContext,
  private val tracker: DownloadTracker,
  val appPausedState: BlockingVar<Boolean>
) {

  /**
   * Capacity is 2,000, so add blocks while the queue is full.
   */
  private val queue = ArrayBlockingQueue<DownloadItem>(2_000)
  private val tempItem = ThreadLocal<DownloadItem>()

  private val isEmptyState = BlockingVar(true)
  val isEmpty: BlockingVar<Boolean> = isEmptyState

  private val nextUrl = BlockingVar<URL?>(null)
  private val lastUrlState = ObservableValue(true)
  val isLastUrl: ObservableValue<Boolean> = lastUrlState

  fun add(item: DownloadItem) {
    // Cleared before put, since put can block while the queue is full.
    isEmptyState setIfNot false

    queue.put(item)
  }

  fun take(working: Var<Boolean>): DownloadItem {
    appPausedState waitFor false

    // An item that requeue could not fit is handed back to the same thread before any queued item.
    var item = tempItem.get()
    if (item != null) tempItem.set(null)

    while (item == null) {
      // Make sure we're not paused before we take it from the queue and it's lost forever
      appPausedState waitFor false
      item = queue.takeBlockingSafe()
    }

    // The taker counts as working before the queue reads empty, so runDone waits for this item
    working.value = true
    // If we just took the last item, mark the queue as empty
    if (queue.isEmpty()) isEmptyState.value = true

    loadNextBatchIfLow()
    return item
  }

  private fun loadNextBatchIfLow() {
    // If we're down to last 8, reload new "next" batch of download items
    if (queue.size <= 8 && nextUrl.value != null) {
      // The value is checked again under the lock so only one thread starts the next batch.
      // Clearing it first makes other threads skip the block.
      synchronized(nextUrl) {
        // Prevents other threads from getting hung up on this when possible
        if (nextUrl.value != null) {
          val theNextUrl = URL(nextUrl.value!!.toExternalForm())
          nextUrl.value = null
          downloadAndProcessNextUrl(theNextUrl) // Runs in background
        }
      }
    }
  }

  infix fun requeue(item: DownloadItem) {
    isEmptyState setIfNot false
    // If the full queue doesn't accept the item within the timeout, it is parked for this thread's
    // next take.
    val added = queue.offerBlockingSafe(item, 1_000)
    if (!added) tempItem.set(item)
  }


  /** populates nextUrl with the next URL in the queue,
   *  so that it can be downloaded asynchronously
   *  when the current list of downloadItems runs low. */
  internal fun setNextUrl(nextUrl: URL) {
    this.nextUrl.value = nextUrl
    lastUrlState.value = false
    // Workers may already wait on an empty queue, with no take left to start the next batch
    loadNextBatchIfLow()
  }

  internal fun markFinalUrl() {
    lastUrlState.value = true
  }

  @Throws(Exception::class)
  fun downloadInitialUrl(url: URL): JsonFile {
    return downloadJson(url, downloadContext.localDataStore, downloadBatchNumber.getAndIncrement())
  }

  // Bubbles up exceptions to the caller
  fun parseJson(jsonFile: JsonFile) {
    _parseJson(jsonFile)

    jsonFile.nextUrl?.let {
      val nextUrl = dereferenceUrl(it)
      setNextUrl(nextUrl)
    }
  }

  // Bubbles up exceptions to the caller
  private fun _parseJson(jsonFile: JsonFile) {
    jsonFile.parse(File(downloadContext.downloadBase.value), downloadContext.projectFolder, downloadContext.setupsAsFolders.value) { path, file, url ->
      val item = tracker.toItem(path, file, url)
      if (!item.completed) add(item)
      item.file
    }
  }

  /** If we're running low on URLs, read the next JSON file and process any URLs within,
   * as well as the next-next-URL if possible.
   * */
  // A batch that cannot be loaded ends the chain as a failure, so the run ends and offers Retry,
  // which reloads the manifest.
  private fun downloadAndProcessNextUrl(url: URL) {
    // The number is taken on the calling thread, so batches are numbered in request order.
    val batchNumber = downloadBatchNumber.getAndIncrement()
    Thread({
      try {
        val jsonFile = downloadJson(url, downloadContext.localDataStore, batchNumber)

        _parseJson(jsonFile)

        // A batch without a next URL marks the end of the chain.
        jsonFile.nextUrl?.let {
          val nextUrl = dereferenceUrl(it)
          setNextUrl(nextUrl)
        } ?:
          markFinalUrl()
      } catch (ex: Exception) {
        KLog.error("Error Loading JSON batch $batchNumber ex: $ex")
        tracker.failedCount.increase()
        markFinalUrl()
      }

    }, "JSON-Batch-$batchNumber").start()
  }

  private val downloadBatchNumber = AtomicInteger(1)

  @Throws(Exception::class)
  private fun downloadJson(url: URL, localDataStore: File, batchNumber: Int): JsonFile {
    val maxAttempts = 3
    val millsSleep = 1_000

    var lastEx: Exception? = null
    for (attempt in 1..maxAttempts) {
      try {
        return JsonFile.download(url, batchNumber, JsonFile.getJsonFileStorageLocation(localDataStore))
      } catch (ex: Exception) {
        lastEx = ex
        if (attempt < maxAttempts)
          // Sleeps 1,000 ms after the first failure and 4,000 ms after the second, with no sleep
          // after the last.
          Thread.sleep((millsSleep * attempt * attempt).toLong())
      }
    }

    // The fallback is reached only if the loop never ran.
    throw lastEx ?: IllegalStateException()  // throws to calling function to handle/catch ...
  }

}
