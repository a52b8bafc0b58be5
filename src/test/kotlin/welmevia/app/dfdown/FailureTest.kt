package welmevia.app.dfdown

import java.io.File
import java.nio.file.Files
import javax.swing.JTextArea
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class FailureTest {
    companion object {
        val home = newHome()
        val service = Service()
    }

    private val base = Files.createTempDirectory(home.toPath(), "base").toFile()
    private val app = newApp(base)

    @Test
    fun missingFileGetsThreeTriesThenRetryFetchesIt() {
        val project = service.project("Gaps", "S/ok.jpg" to 1000, "S/gone.jpg" to 2000)
        val session = app.open("${service.base}/manifest/Gaps.json")
        session.frame.label("Save as:") // the manifest is read: take the file away
        val gone = File(project, "S/gone.jpg")
        val aside = File(service.root, "gone.jpg").also { gone.renameTo(it) }
        session.confirmLocation()
        session.awaitDone()

        assertEquals(3, service.fileRequests("Gaps/S/gone.jpg"))
        assertTrue(session.errors().startsWith("gone.jpg\tHttpException"))
        session.frame.label("Completed: 2 (1 Errors)")

        aside.renameTo(gone)
        click(session.frame.button("Retry"))
        session.frame.button("Close")
        assertContentEquals(gone.readBytes(), File(base, "Gaps/S/gone.jpg").readBytes())
    }

    @Test
    fun batchThatFailsToLoadEndsTheRunAndRetryLoadsIt() {
        val paged = Service("--page-size", "2")
        val project = paged.project("Paged", *(1..4).map { "S/f$it.bin" to 1000 }.toTypedArray())
        val session = app.open("${paged.base}/manifest/Paged.json")
        session.frame.label("Save as:") // the first batch is read: take the project away
        val aside = File(paged.root, "aside").also { project.renameTo(it) }
        session.confirmLocation()
        session.awaitDone()

        assertEquals(3, paged.requests.count { it.startsWith("GET /manifest/Paged.json?page=2") })
        aside.renameTo(project)
        click(session.frame.button("Retry"))
        session.frame.button("Close")
        assertSameFiles(project, File(base, "Paged"))
    }

    @Test
    fun expiredLinkFailsTheRestOfTheSession() {
        val expiring = Service("--link-lifetime", "1")
        expiring.project("Late", "S/a.jpg" to 1000, "S/b.jpg" to 1000, "S/c.jpg" to 1000)
        val session = app.open("${expiring.base}/manifest/Late.json")
        session.frame.label("Save as:")
        Thread.sleep(1500)
        session.confirmLocation()
        session.awaitDone()

        assertTrue(session.tracker.sessionFatal.value)
        assertEquals(3, session.errors().lines().count { it.contains("\tURLExpired") })
        val area = eventually { session.frame.find<JTextArea> { it.text.isNotEmpty() } } // a repeated showCard hides the card for a moment
        eventually { listOf(0, area.text.length - 1).all { area.visibleRect.contains(area.modelToView2D(it).bounds) } } // all three lines show
        assertTrue(expiring.fileRequests("Late/") <= 3) // no file is tried twice
        session.frame.button("Retry")
    }

    @Test
    fun archivedFileFailsAtOnce() {
        val project = service.project("Cold", "S/a.jpg" to 1000, "S/old.jpg" to 1000)
        File(project, "S/old.jpg.archived").createNewFile()
        val session = app.open("${service.base}/manifest/Cold.json")
        session.confirmLocation()
        session.awaitDone()

        assertEquals(1, service.fileRequests("Cold/S/old.jpg"))
        assertEquals("old.jpg\tFileNotActive:Unable to download, File in Cold Storage\n", session.errors())
        assertContentEquals(File(project, "S/a.jpg").readBytes(), File(base, "Cold/S/a.jpg").readBytes())
    }
}
