package app.install

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The install step for a tool: reports the download's progress as status lines, throttled to
 * about one line per quarter of the download. [DownloadError] is mapped to [InstallFailure].
 */
class InstallTask(
    private val tool: Config,
    private val label: String,
) : StatusFeed {
    override val shown: String
        get() = label

    override val message: String? get() = null

    override val detail: String? get() = null

    /** Installs the tool, passing each status line to [onStatus]. */
    override suspend fun collect(onStatus: suspend (String) -> Unit) = coroutineScope {
        onStatus("Downloading the ${tool.label}…")

        // Progress lines go through this buffered channel and a sibling coroutine plays them out
        // as status, so the progress callback only calls trySend and never waits on onStatus.
        val lines = Channel<String>(Channel.UNLIMITED)
        val forwarder = launch { for (line in lines) onStatus(line) }
        var lastBucket = -1L

        try {
            tool.install { progress ->
                progress.total?.let { total ->
                    // Roughly one line per quarter of the download.
                    val bucket = if (total > 0) progress.done * 4 / total else 0L
                    // lastBucket starts at -1, so the first report with a known total always sends
                    // a line; with a 200 MB total, 50 MB done is bucket 1.
                    if (bucket != lastBucket) {
                        lastBucket = bucket
                        // Integer division by 1,000,000 truncates, so 1.9 MB shows as 1.
                        lines.trySend("${progress.done / 1_000_000} of ${total / 1_000_000} MB")
                    }
                }
            }
        } catch (e: DownloadError) {
            lines.close()
            throw InstallFailure(e.code, e.message)
        } catch (e: Throwable) {
            // Close the channel on any other failure too, so the forwarder ends.
            lines.close()
            throw e
        }
        lines.close()
        // Closing ends the forwarder's loop after it drains the buffer; joining makes every
        // progress line appear before the final status line.
        forwarder.join()
        onStatus("Checked and installed: ${tool.label}")
    }
}
