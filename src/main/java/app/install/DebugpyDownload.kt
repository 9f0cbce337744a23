package app.install

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The install step for debugpy: downloads it from PyPI, reports the download's progress as log
 * lines and names the installed path once done. A [DownloadError] becomes an [InstallFailure].
 */
class DebugpyDownload(
    /** The debugpy downloader. */
    private val installer: ExtraSource,
) : StatusFeed {

    // Version and size in whole MB.
    override val shown: String
        get() = "Download debugpy ${installer.spec().version} from PyPI " +
            "(${installer.spec().bytes / 1_000_000} MB), checked by its SHA-256"

    override val message: String?
        get() = null

    override val detail: String?
        get() = null

    override suspend fun collect(say: suspend (String) -> Unit) {
        say("Downloading debugpy ${installer.spec().version} from PyPI…")
        // Progress becomes about ten log lines, one per tenth of the total.
        coroutineScope {
            // Unlimited, so trySend from the progress callback, which cannot suspend, never drops
            // a line; the pump relays each one to say.
            val lines = Channel<String>(Channel.UNLIMITED)
            val pump = launch {
                for (tick in lines) say(tick)
            }
            var last = -1L
            try {
                installer.fetch { got, total ->
                    val ten = if (total > 0) got * 10 / total else 0L
                    // Reports only when the tenth changes, e.g. 35 MB of 100 MB gives 3; with no
                    // known total it stays 0, so one line.
                    if (ten != last) {
                        last = ten
                        lines.trySend("${got / 1_000_000} of ${total / 1_000_000} MB")
                    }
                }
            } catch (failure: DownloadError) {
                throw InstallFailure(failure.code, failure.message)
            } finally {
                // Closing ends the pump's loop so join can return.
                lines.close()
            }
            // Joining first keeps every progress line before the closing one.
            pump.join()
        }
        say("Checked and installed: ${installer.installedPath()}")
    }
}
