package welmevia.shared.swing

import javax.swing.SwingWorker

class SwingTask<T>(val backgroundAction : () -> T) : SwingWorker<T, Int>(){

    var uiAction : (T) -> Unit = {}

    override fun doInBackground(): T? {
        return backgroundAction.invoke()
    }

    override fun done() {
        // Runs on the event thread; get() throws if the background action failed or was cancelled,
        // and a null result throws too.
        uiAction.invoke(get()!!)
    }

    fun whenDone(uiAction : (T) -> Unit){
        this.uiAction = uiAction
    }
}
