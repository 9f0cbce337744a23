/*
 * Downloads the tool through AppInfo.fetch and passes progress to the caller's report callback. A
 * child coroutine drains queued ticks into report, and download errors are rethrown as
 * InstallFailure.
 */
package app.install

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Downloads ktfmt from Maven Central, relaying progress as it goes. */
internal class DownloadStep(private val tool: AppInfo) : StatusFeed {
    override val shown = "Download ktfmt ${tool.entry().version} from Maven Central " +
        "(${tool.entry().bytes / 1_000_000} MB), checked by its SHA-256"

    override val message: String? = null

    override val detail: String? = null

    override suspend fun collect(report: suspend (String) -> Unit) = coroutineScope {
        report("Downloading ktfmt ${tool.entry().version} from Maven Central…")
        // Unlimited capacity lets trySend in the non-suspending tick always queue its line.
        val ticks = Channel<String>(Channel.UNLIMITED)
        val relay = launch { for (line in ticks) report(line) }
        var last = -1L

        // Reports only when the downloaded share crosses another tenth.
        fun tick(received: Long, total: Long) {
            // For 45 MB of 100 this gives 4; a total of zero keeps it at 0, so only the first tick
            // reports.
            val tenth = if (total > 0) received * 10 / total else 0L
            if (tenth != last) {
                last = tenth
                ticks.trySend("${received / 1_000_000} of ${total / 1_000_000} MB")
            }
        }

        try {
            tool.fetch(::tick)
        } catch (failed: DownloadError) {
            throw InstallFailure(failed.code, failed.message)
        } finally {
            // Closing ends the relay loop even after a failure.
            ticks.close()
        }
        // Waits so every queued line is reported before the final message.
        relay.join()

        report("Checked and installed: ${tool.installedPath()}")
    }
}
