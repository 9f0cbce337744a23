package app.install

/**
 * Collect every status line emitted by a [StatusFeed] into [onStatus].
 */
internal suspend fun collectStatus(feed: StatusFeed, onStatus: suspend (String) -> Unit) {
    // Suspends for as long as the feed's collect call runs.
    feed.collect(onStatus)
}
