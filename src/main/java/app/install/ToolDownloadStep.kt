/*
 * Turns a download into a stream of status lines: a start line, progress lines throttled by
 * quarter and relayed by a child coroutine through a channel, then a version line. A DownloadError
 * is rethrown as InstallFailure with its code and message.
 */
package app.install

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ToolDownloadStep(
    private val installer: Downloader,
    override val shown: String,
    private val searcher: ToolLocator,
) : StatusFeed {

    // "Node.js" as soon as one of the installer's sources cannot be located
    override val message: String?
        get() = if (installer.sources().any { searcher.find(it) == null }) "Node.js" else null

    override suspend fun collect(emit: suspend (String) -> Unit) {
        coroutineScope {
            emit("Downloading the ${installer.label}…")
            // Unbounded, so trySend from the progress callback succeeds until the channel is
            // closed, and the relay emits lines in the order sent.
            val lines = Channel<String>(Channel.UNLIMITED)
            val relay = launch {
                for (text in lines) emit(text)
            }
            // Starts outside the 0..4 range that progress within the total gives, so the first
            // report with a known total is shown.
            var lastSection = -1L
            try {
                installer.download { report ->
                    val total = report.total ?: return@download
                    // Progress is only reported when it moves into another quarter of the total
                    val section = if (total > 0) report.done * 4 / total else 0L
                    if (section != lastSection) {
                        lastSection = section
                        lines.trySend("${report.done / 1_000} of ${total / 1_000} KB")
                    }
                }
            } catch (failure: DownloadError) {
                lines.close()
                throw InstallFailure(failure.code, failure.message)
            } catch (anyOther: Throwable) {
                lines.close()
                throw anyOther
            }
            // Closing ends the relay loop after the buffered lines, and join keeps the final line
            // after every progress line.
            lines.close()
            relay.join()
            emit("Checked and installed: ${installer.version}")
        }
    }
}
