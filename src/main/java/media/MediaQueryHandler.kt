package media

/** Whether MediaStore change queries run; they run only while a recent-photos page is started. */
object MediaQueryHandler {
    @Volatile
    var isPaused = true
        private set

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }
}
