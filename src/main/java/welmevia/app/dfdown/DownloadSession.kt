/*
 * Runs one download window: it wires a download context, tracker, queue and a fixed set of started
 * worker threads around a shared paused flag, and builds a Swing frame whose card panel shows
 * either a loading view or progress. load() submits a LoadTask to the context's thread pool and
 * keeps its future. The ask and check methods show modal prompts; declining one calls
 * closeAndEndLoad, which closes the session and throws CancellationException to end the calling
 * flow. runDone combines the loaded flag, queue state and every worker's working flag, and
 * switches the UI to a finished state. The top-level dereferenceUrl turns typed input into the
 * final download URL, usually by asking a server for it.
 */
package welmevia.app.dfdown

import welmevia.shared.concurrent.BlockingVar
import welmevia.shared.kotlin.ObservableCalc
import welmevia.shared.kotlin.ObservableEvery
import welmevia.shared.kotlin.ObservableValue
import welmevia.shared.kotlin.ReadOnceWriteChangesVar
import welmevia.shared.kotlin.listBy
import welmevia.shared.kotlin.toStringClassMessage
import welmevia.shared.log.KLog
import welmevia.shared.number.extensions.formatBytes
import welmevia.shared.number.extensions.toDeltaMedium
import welmevia.shared.os.AppInfo
import welmevia.shared.os.SwVersion
import welmevia.shared.string.extensions.head
import welmevia.shared.string.extensions.headOrAll
import welmevia.shared.string.extensions.tail
import welmevia.shared.swing.BackgroundPanel
import welmevia.shared.swing.DisclosurePanel
import welmevia.shared.swing.JBorderPanel
import welmevia.shared.swing.JBoxPanel
import welmevia.shared.swing.JCardPanel
import welmevia.shared.swing.JFlowPanel
import welmevia.shared.swing.JGridBagPanel
import welmevia.shared.swing.attemptPack
import welmevia.shared.swing.bind
import welmevia.shared.swing.bindChange
import welmevia.shared.swing.bindValue
import welmevia.shared.swing.focus
import welmevia.shared.swing.onClick
import welmevia.shared.swing.onClose
import welmevia.shared.swing.onMouseClick
import welmevia.shared.swing.popInfo
import welmevia.shared.swing.menu
import welmevia.shared.swing.setPadding
import welmevia.shared.swing.root
import welmevia.shared.swing.showDialog
import welmevia.shared.util.TimeDelta

import java.awt.Color
import java.awt.Font
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.Future

import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JProgressBar
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingConstants
import javax.swing.border.TitledBorder

/**
 * Workers start during construction, so they exist before any prompt runs, and they stay blocked
 * until something sets paused to false.
 */
class DownloadSession(
    val id: Int,
    internal val context: DownloadAppContext,
    inputUrl: String?,
    private val appMenu: DfsDownMenu,
    val closeCallback: (DownloadSession) -> Unit
) {

    /**
     * Holds the text bound to the URL field in askUrl, so each pass of that loop sees what the
     * user last typed; it starts as inputUrl, or empty when that is null.
     */
    private var jsonUrl = ObservableValue(inputUrl ?: "")
    /**
     * Starts true and is shared by tracker, queue and workers, so nothing downloads until a resume
     * clears it.
     */
    internal val paused = BlockingVar(true)

    internal val dlContext = DownloadContext(
        context.config.dataDir,
        ReadOnceWriteChangesVar(context.config.downloadLocation),
        ObservableValue(""),
        ObservableValue(true)
    )

    internal val tracker = DownloadTracker(paused)

    internal val queue = DownloadQueue(dlContext, tracker, paused)

    /**
     * One worker per configured thread, each named from the session id and its index, for example
     * "worker-3-0" and "worker-3-1" for two threads in session 3; the count is read once here.
     */
    private val workers = listBy(context.config.downloadThreads.value) { i ->
        DownloadWorker("worker-$id-$i", queue, tracker).start()
    }

    internal val loaded = ObservableValue(false)
    /**
     * True only once loading has finished, the queue is empty, the last URL has been reached and
     * no worker is busy. It recomputes when loaded, the queue's emptiness, the last URL or any
     * worker's working flag changes.
     */
    internal val runDone = ObservableCalc(loaded, queue.isEmpty, queue.isLastUrl, *workers.map(DownloadWorker::working).toTypedArray()) {
        // The fold is true only when no worker is working; with an empty worker list it yields
        // true.
        loaded.value && queue.isEmpty.value && queue.isLastUrl.value &&
                workers.fold(true) { prev, cur -> prev && !cur.working.value }
    }.also { calc ->
        calc.onChange { _, value ->
            if (value) {
                // Finishing sets paused back to true, which leaves the workers blocked on the
                // shared paused flag rather than polling.
                paused.value = true
                KLog.info("Done. Downloaded ${tracker.downloadedBytes.formatBytes()} in ${TimeDelta(tracker.timer.time)}")
            }
        }
    }

    /**
     * Drives the periodic refresh of the two statistics labels on the progress card.
     */
    private val everyTimer = ObservableEvery(context.timer, 10)

    /**
     * Recomputed on each read by summing every worker's current rate, so it reflects the moment
     * the label refreshes.
     */
    private val currentBytesPerSecond get() = workers.fold(0f) { prev, worker -> prev + worker.getBytesPerSecond() }
    private val totalBytesPerSecond get() = tracker.totalBytesPerSecond

    internal fun showLoading() {
        mainPanel.showCard(Card.LOADING)
    }

    internal fun showProgress() {
        mainPanel.showCard(Card.PROGRESS)
    }

    /**
     * The check runs only on macOS, for non-beta builds with a non-empty version, and any failure
     * other than a session close is logged and ignored, so loading continues.
     */
    internal fun checkVersion() {

        val info = AppInfo.getInstance()
        KLog.info("Application Version: ${info.versionDotRevision}")
        KLog.info("Java Version: ${info.javaInfo}")

        // check versions
        if (context.os.isMac && !info.isBeta && info.version.isNotEmpty())
            try {

                // get version file
                val versionUrl = "https://updates.vendor.example/macosx/version.txt"
                val uc = URL(versionUrl).openConnection()
                // Timeouts in milliseconds: one second to connect, three seconds to read, so a
                // slow server delays startup only briefly.
                uc.connectTimeout = 1000
                uc.readTimeout = 3000
                val updateText = uc.getInputStream().bufferedReader().use { it.readText() }
                if (updateText.isEmpty())
                    throw Exception("Version File is empty: $versionUrl")

                // check versions (major only)
                if (SwVersion(updateText.head(":")).major != info.swVersion.major) {

                    // get url
                    val updateUrl = updateText.tail(":").trim()

                    // show dialog
                    val response = mainPanel.showDialog("Software Update") {
                        body = JLabel("A new version is available.")
                        options = arrayOf("Update", "Close")
                    }
                    if (response == "Update")
                        context.os.open(updateUrl)

                    // close, which ends the load flow
                    closeAndEndLoad()
                }
            } catch (ex: Exception) {
                // A closed session (here or by its window) ends the load flow; other failures are only logged.
                if (ex is CancellationException || ex is InterruptedException) throw ex
                KLog.error("Error Checking Version, ${ex.javaClass.simpleName}(\"${ex.message}\"){${ex.stackTrace[0].fileName}:${ex.stackTrace[0].lineNumber}}")
            }
    }

    /**
     * Loops until dereferenceUrl succeeds: a blank field shows the plain prompt, while a non-blank
     * one that fails shows the red invalid message before asking again.
     */
    internal fun askUrl(): URL {
        KLog.info("askUrl")

        while (true) {

            // check url
            val urlBad = if (jsonUrl.value.isNotBlank())
                try {
                    // Any exception, whether bad syntax, a network error or a response that is not
                    // a URL, counts as invalid input.
                    return dereferenceUrl(jsonUrl.value)
                } catch (ex: Exception) {
                    true
                }
            else
                false

            // ask URL
            val response = mainPanel.showDialog("") {

                // panel
                body = JBorderPanel().apply {

                    // padding
                    setPadding(15, 15, 0, 15)

                    north = JBoxPanel.axisY().apply {

                        +JFlowPanel.left().apply {
                            if (urlBad)
                                +JLabel().apply {
                                    font = font.deriveFont(font.style or Font.BOLD)
                                    foreground = Color.RED
                                    text = "URL Invalid: Enter download URL"
                                }
                            else
                                +JLabel().apply {
                                    font = font.deriveFont(font.style or Font.BOLD)
                                    text = "Enter Download URL:"
                                }
                        }

                        +JTextField().bind(jsonUrl).focus()

                        +JFlowPanel.left().apply {
                            +JLabel().apply { text = "Valid URLs start with \"dfsdown\" or are Messenger URLs" }
                        }
                    }
                }

                // buttons
                options = arrayOf("OK", "Close")
            }

            // anything but OK closes the session
            if (response != "OK")
                // closeAndEndLoad returns Nothing, so the loop never repeats after the user closes
                // the prompt.
                closeAndEndLoad()
        }
    }

    internal fun askLocation() {
        // Only "OK" continues; any other answer, including dismissing the dialog, closes the
        // session.
        val response = mainPanel.showDialog("", AskLocationDialogBuilder(this))
        if (response != "OK") closeAndEndLoad()
    }

    internal fun askReuse() {

        // check reuse
        val dir = dlContext.projectFolder
        // Only "Continue" keeps the existing project folder in use; every other answer closes the
        // session.
        val response = mainPanel.showDialog("", ReuseDialogBuilder(this, dir))
        if (response != "Continue") closeAndEndLoad()
    }

    /** The running load flow, which close() cancels. */
    private var loadFuture: Future<*>? = null

    fun load() {
        // The future is kept so close() can cancel the flow with an interrupt while it waits at a
        // prompt.
        loadFuture = context.threads.submit(LoadTask(this))
    }

    /**
     * The listener is told first, then the window is disposed, and the workers are shut down. Last,
     * a load flow still waiting at a prompt is interrupted, which frees its loader thread.
     */
    internal fun close() {

        // close open listener
        closeCallback(this)

        // close frame
        frame.dispose()

        // shutdown handles
        workers.forEach(DownloadWorker::shutdown)

        // end the load flow
        loadFuture?.cancel(true)
    }

    /**
     * Closes the session from a prompt of the load flow and ends that flow, which frees its loader
     * thread.
     */
    private fun closeAndEndLoad(): Nothing {
        close()
        // Thrown after close() so the caller's flow unwinds; checkVersion rethrows this type
        // rather than logging it.
        throw CancellationException("Session closed")
    }

    /**
     * Keys for the two cards of mainPanel; showLoading and showProgress switch between them.
     */
    object Card {
        val LOADING = "Loading"
        val PROGRESS = "Progress"
    }

    /**
     * This must be initialised before frame, which sets it as its center. Lambdas below that use
     * frame only run after construction, so they see it set.
     */
    private val mainPanel = JCardPanel().apply {

        // loading
        set(Card.LOADING, JBorderPanel().apply {

            // padding
            border = BorderFactory.createEmptyBorder(10, 10, 10, 10)

            // north
            north = JGridBagPanel().apply {

                // labels
                anchorLineStart().fillFixed()

                // add progress title
                +JLabel("Loading...")
                nextLine()

                // progress
                anchorNorth().fillWidth()
                +JProgressBar().apply { isIndeterminate = true }
            }
        })

        // progress
        set(Card.PROGRESS, JGridBagPanel().apply {

            // padding
            setPadding(15)

            // header
            anchorLineStart().fillWidth()
            +JFlowPanel.left().apply {
                +JLabel("Downloading to:")
                +JButton().apply {
                    font = DfSwingConstants.buttonFont
                    icon = DfSwingConstants.folderIcon
                }.bindChange(dlContext.projectName) {
                    // The button's text follows the project name and changes whenever that name
                    // changes.
                    text = dlContext.projectName.value
                }.onClick {
                    // When the OS cannot open the folder, its absolute path is shown in an info
                    // popup instead.
                    if (!context.os.openFile(dlContext.projectFolder))
                        frame.popInfo("Download ${context.os.directoryName}", dlContext.projectFolder.absolutePath)
                }
            }
            nextLine()

            // counts label
            anchorLineStart().fillWidth()
            +JBorderPanel().apply {
                west = JLabel("File Count ").bindChange(
                    tracker.totalItemCount, tracker.completedCount, tracker.failedCount
                ) {
                    if (tracker.failedCount.value > 0)
                        // %,d groups thousands, so 1234 completed with 2 failures reads
                        // "Completed: 1,234 (2 Errors)".
                        text = "Completed: %,d (%,d Errors)".format(tracker.completedCount.value, tracker.failedCount.value)
                    else
                        text = "Completed: %,d ".format(tracker.completedCount.value)
                    setPadding(0, 0, 0, 5)
                }
                // Filled in proportion to completed items out of the tracked total.
                center = JProgressBar().bind(tracker.completedCount, tracker.totalItemCount)
                // Pause or Resume while the run goes on; once runDone is true, Close, or Retry
                // when files failed.
                east = JButton("Loading").bindChange(paused, runDone) {
                    // The setup runs with this button as receiver each time paused or runDone
                    // changes, so the label and action always match the current state.
                    if (runDone.value) FinishedButtonSetup(this@DownloadSession)(this)
                    else PauseButtonSetup(this@DownloadSession)(this)
                }
            }
            nextLine()

            // progress
            anchorLineStart().fillWidth()
            +JFlowPanel.right().apply {
                // stats label
                +JLabel("").bindChange(everyTimer) {
                    // Text is set only once the run is done with at least one file completed;
                    // before that it keeps its previous value, which is initially empty.
                    if (tracker.completedCount.value > 0 && runDone.value)
                        text = "Done in ${tracker.timer.time.toDeltaMedium()}"
                }

                +JLabel().apply { foreground = Color(60, 60, 60) }.bindChange(everyTimer, tracker.completedCount) {
                    text = " " +
                        when {
                            // The current rate is shown only while fewer items are completed than
                            // the total.
                            tracker.completedCount.value < tracker.totalItemCount.value -> "current: ${currentBytesPerSecond.formatBytes()}/s, "
                            else -> ""
                        } +
                        when {
                            // Until one item completes there is no average, so " calculating..."
                            // is shown instead.
                            tracker.completedCount.value > 0 -> "avg: ${totalBytesPerSecond.formatBytes()}/s, ${tracker.downloadedBytes.formatBytes()}"
                            else -> " calculating..."
                        }
                }
            }
            nextLine()

            // expander
            fillBoth()
            +JCardPanel().apply {
                // expander
                set("downloads", DisclosurePanel("Downloads").apply {
                    setAbridgedComponent(JBorderPanel().apply {
                        north = JFlowPanel.left().apply {
                            +JLabel("Details...").onMouseClick(DisclosureToggleAction)
                        }
                    })

                    // one label and progress bar per worker
                    setDisclosedComponent(JGridBagPanel().apply {
                        setPadding(3, 8, 8, 3)
                        for (worker in workers) {
                            anchorNorthWest()
                            fillFixed().insets(top = 0, bottom = 5).paddingX(10).paddingY(5)
                            +JLabel("...").bindChange(worker.item, worker.working) {
                                if (worker.working.value)
                                    text = worker.item.value.file.name
                                else
                                    text = "Waiting..."
                            }
                            anchorNorthWest()
                            fillWidth().insets(top = 0, bottom = 5, right = 20).paddingY(5)
                            +JProgressBar().apply { isIndeterminate = false }.bind(worker.bytesCopied, worker.bytesTotal)
                            nextLine()
                        }
                    })
                })

                // errors
                set("errors", JGridBagPanel().apply {
                    this.border = TitledBorder("Errors")

                    // add results text
                    fillBoth()
                    +JScrollPane(JTextArea().apply {
                        isEditable = false
                        rows = 1

                        // bind text
                        bindChange(runDone) {
                            text = if (runDone.value && tracker.failedCount.value > 0) {
                                // One row per failure up to ten, so 3 failures give 3 rows and 25
                                // give 10, with the scroll pane handling the rest.
                                rows = if (tracker.failedCount.value < 11) tracker.failedCount.value else 10
                                // Builds one line per failed item: the file name, a tab, and the
                                // class and message of its last exception.
                                tracker.toFailedList().fold("")
                                { prev, cur -> prev + cur.file.name + "\t" + cur.lastEx?.toStringClassMessage() + "\n" }
                            } else {
                                rows = 1
                                ""
                            }
                            // Setting text moves the caret to its end; back to the start, so the first
                            // failures show.
                            caretPosition = 0
                        }
                    })
                    nextLine()
                })

                bindChange(runDone) {
                    // The errors card replaces the per-worker view only when the run is done and
                    // has failures.
                    if (runDone.value && tracker.failedCount.value > 0) {
                        showCard("errors")
                        // The frame grows to the rows that the failures set.
                        topLevelAncestor?.attemptPack()
                    } else
                        showCard("downloads")
                }
            }
        })
    }

    internal val frame: JFrame = JFrame("Acme Downloader").apply {
        val staticText = "Download" + (if (context.info.isBeta) " (BETA)" else "")
        // The title follows the project name, so a project "Photos" gives "Download - Photos",
        // with " (BETA)" after "Download" on beta builds.
        bindValue(dlContext.projectName) { _, _, name ->
            title = if (name.isEmpty()) staticText else "$staticText - $name"
        }
        title = staticText

        // Closing the window runs the same close() as a declined prompt, so workers and the load
        // flow end either way.
        onClose { close() }

        addWindowStateListener(MaximizeResetListener(this))

        // The application menu is built once, when the frame is created.
        menu = appMenu.toMenu()
        root = JBorderPanel().apply {
            north = BackgroundPanel(ImageIO.read(context.resource("img/header-bg.png")), BackgroundPanel.Style.TILED).apply {
                add(JLabel(ImageIcon(context.resource("img/header.png")), SwingConstants.LEFT))
            }
            // mainPanel is already set because it is declared above the frame.
            center = mainPanel
        }
    }

    internal var firstRun = true
}

fun dereferenceUrl(input: String): URL
{
   KLog.info("input URL: $input")

   var url = if(input.startsWith("dfsdown:")) input.tail("dfsdown:") else input

   // trim the URL of pretty much anything
   url = url.trim().trimEnd('#', '<', '"')

   val protocol = url.head("://")
   if(protocol == "") url = "https://$url"

   // a URL that already points at JSON is used as-is
   val jsonUrlParam = "jsonDownloadUrl=true"
   val messengerUrl: URL
   if(url.headOrAll("?").endsWith("json"))
   {
       return URL(url)
   }
   else if(url.contains("/go/im/"))
   {
       messengerUrl = URL(url + (if(url.contains("?")) "&" else "?") + jsonUrlParam)
   }
   else if(url.contains("key="))
   {
       // build the messenger URL from the "key" parameter and the part before "/pub"
       val endIndex = url.indexOf("&", url.indexOf("key=")).let { if(it > 0) it else url.length }
       val key = url.substring(url.indexOf("key=") + 4, endIndex)
       val base = url.substring(0, url.indexOf("/pub"))

       messengerUrl = URL("$base/go/im/$key?$jsonUrlParam")
   }
   else
       messengerUrl = URL(url)

   KLog.info("Requesting JSON URL from: $messengerUrl")
   // The cast holds for the http and https URLs built above.
   val conn = messengerUrl.openConnection() as HttpURLConnection

   conn.requestMethod = "GET"
   // TODO - Test this timeout
   conn.readTimeout = 5000
   // Five seconds each for connecting and reading the JSON URL response.
   conn.connectTimeout = 5000

   // The whole body must parse as a URL; if it does not, URL throws and askUrl asks again.
   val json = conn.inputStream.bufferedReader().readText()
   return URL(json)
}
