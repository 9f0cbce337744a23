package app.install

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Install step for scip-clang: downloads it, reports download progress in MB and finally the
 * path it was installed to.
 */
class ScipClangInstaller(
  private val host: ScipClangConfig,
) : StatusFeed {
  override val shown: String
    get() =
      "Download scip-clang ${host.version()} from github.com/sourcegraph/scip-clang, " +
        "checked by its SHA-256"

  override val message: String? get() = null

  override val detail: String? get() = null

  override suspend fun collect(report: suspend (String) -> Unit) =
    coroutineScope {
      report("Downloading scip-clang ${host.version()} from github.com…")
      // Report progress only when the download moves into a new quarter of its total size.
      val progress = Channel<String>(Channel.UNLIMITED)
      val reporter = launch { for (line in progress) report(line) }
      // Starts at -1 so the first update with a known total is always reported.
      var bucket = -1L
      try {
        host.install { p ->
          val total = p.total
          if (total != null) {
            // Quarter index, e.g. 30 MB done of 100 MB gives 30 * 4 / 100 = 1; a zero total stays
            // 0 rather than dividing by zero.
            val b = if (total > 0) p.done * 4 / total else 0L
            if (b != bucket) {
              bucket = b
              progress.trySend("${p.done / 1_000_000} of ${total / 1_000_000} MB")
            }
          }
        }
      } catch (t: DownloadError) {
        throw InstallFailure(t.code, t.message)
      } finally {
        progress.close()
      }
      // Drains queued progress lines so the final line is reported last.
      reporter.join()
      report("Checked and installed: ${host.binaryPath()}")
    }
}
