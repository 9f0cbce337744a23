package app.install

interface StatusFeed {
    val message: String?

    val shown: String

    /**
     * Returns null unless an implementation overrides it, so callers must handle a missing detail.
     */
    val detail: String?
        get() = null

    /** Suspending call that hands each text update to the given sink. */
    suspend fun collect(sink: suspend (String) -> Unit)
}
