package app.install

/**
 * Forward every status line produced by [service]'s feed into [onStatus].
 */
internal suspend fun collectFeed(
    service: UpdateService,
    onStatus: suspend (String) -> Unit
) {
    // Any exception thrown by collect reaches the caller uncaught.
    service.feed.collect(onStatus)
}
