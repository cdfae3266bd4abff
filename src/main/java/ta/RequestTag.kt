package ta

/** Tags a request to the app's server with what it is for. */
sealed class RequestTag {
    /** The photo upload of one task. */
    data class Upload(val taskId: String) : RequestTag()
}
