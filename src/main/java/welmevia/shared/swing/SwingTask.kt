package welmevia.shared.swing

import welmevia.shared.log.KLog
import javax.swing.SwingWorker

class SwingTask<T>(val backgroundAction : () -> T) : SwingWorker<T, Int>(){

    var uiAction : (T) -> Unit = {}

    override fun doInBackground(): T? {
        return backgroundAction.invoke()
    }

    override fun done() {
        // Runs on the event thread. A cancelled or failed task is logged and uiAction is skipped;
        // a null result is handed on as it is.
        val result = try { get() } catch (ex: Exception) { KLog.error("Task failed: $ex"); return }
        @Suppress("UNCHECKED_CAST")
        uiAction.invoke(result as T)
    }

    fun whenDone(uiAction : (T) -> Unit){
        this.uiAction = uiAction
    }
}
