package app.install

import com.altatix.languagehost.scip.ScipJavaInstall
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The scip-java installer, as a tool step that reports through [StatusFeed].
 */
class ScipJavaDownloader(
    private val install: ScipJavaInstall,
    private val locator: ToolLocator = ToolLocator(),
) : StatusFeed {
    /**
     * One line naming where the download comes from.
     */
    override val shown: String
        get() = "Download scip-java ${install.version()} from github.com/scip-code/scip-java, checked by its SHA-256"

    override val message: String?
        get() =
            // Names the missing prerequisite when no `java` is found.
            if (locator.find("java") == null) "A JDK (17 or newer)" else null

    override suspend fun collect(report: suspend (String) -> Unit) =
        coroutineScope {
            report("Downloading scip-java ${install.version()} from github.com…")
            // Bytes per reported MB, so 2_500_000 of 10_000_000 bytes shows as "2 of 10 MB";
            // integer division drops the fraction.
            val whole = 1_000_000L
            // Progress lines are relayed to the reporter in order by a
            // separate coroutine.
            val progress = Channel<String>(capacity = Channel.UNLIMITED)
            val relay =
                launch {
                    for (line in progress) {
                        report(line)
                    }
                }
            // Starts below any step, so the first callback with a known total always reports.
            var lastStep = -1L
            try {
                install.download { byteProgress ->
                    val total = byteProgress.total ?: return@download
                    // Reports only when the quarter of the download
                    // changes; a zero total counts as step 0.
                    val step =
                        if (total > 0) byteProgress.done *
                            4 / total else 0L
                    if (step != lastStep) {
                        lastStep = step
                        // trySend never suspends, and with an unlimited buffer it only fails once
                        // the channel is closed.
                        progress.trySend(
                            "${byteProgress.done / whole} of ${total / whole} MB",
                        )
                    }
                }
            } catch (e: DownloadError) {
                throw InstallFailure(e.code, e.message)
            } finally {
                // Close either way so the relay ends.
                progress.close()
            }
            // Waits for queued lines so the final line comes after all progress.
            relay.join()
            report("Checked and installed: ${install.installedPath()}")
        }
}
