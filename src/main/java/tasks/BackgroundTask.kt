package tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A job with a main-thread start, a background body and a main-thread end. */
abstract class BackgroundTask {
    open fun onPreExecute() {}
    abstract fun doInBackground()
    open fun onPostExecute() {}

    fun execute() {
        onPreExecute()
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { doInBackground() }
            onPostExecute()
        }
    }
}
