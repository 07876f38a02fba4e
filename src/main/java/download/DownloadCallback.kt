package download

/**
 * Progress of one download, called on the main thread.
 */
interface DownloadCallback {
    fun onStart()

    fun onProgress(current: Long, total: Long)

    /** url is the address the file was downloaded from. */
    fun onSuccess(url: String)

    fun onFailure(exception: Exception)
}
