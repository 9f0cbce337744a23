package app.install

import com.altatix.toolchain.update.Owned
import java.nio.file.Path
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** Updates a language host's server through the [UpdateService] that owns its copy. */
internal class ToolUpdater(private val toolsProvider: () -> List<ToolSpec>) : Updater {

    /**
     * Updates the tool at [entry] by delegating to whatever [UpdateService] owns it.
     * Throws UpdateException on failure, with a user-facing message that names the manager.
     */
    suspend fun update(entry: CatalogEntry, path: Path) {
        val spec = toolsProvider().filterIsInstance<ToolSpecImpl>().find { it.home == entry.homePath() }
            ?: throw UpdateException("Update it the way it was installed: ${entry.installedVia()}")
        
        val updatePair = runInterruptible(Dispatchers.IO) {
            // findOwner runs on the IO dispatcher and is interrupted if the update is cancelled.
            updateVia(spec, path)
        } ?: throw UpdateException("It was not installed with a package manager the app knows, so update it the way it was installed: ${entry.installedVia()}")

        // Only the owning service is used; the Owned value is ignored.
        val (service, _) = updatePair
        try {
            service.runUpdate()
            // The feed is collected only after runUpdate returns, and each message goes to stderr.
            service.feed.collect { message ->
                System.err.println("Language host: updating the ${entry.languageName} language server: $message")
            }
        } catch (cancelled: CancellationException) {
            // Cancellation propagates unchanged instead of being reported as a failed update.
            throw cancelled
        } catch (failed: InstallFailure) {
            System.err.println("Language host: ${service.manager} could not update the ${entry.languageName} language server: ${failed.message}")
            // The message gives the user the manager's own command to run, and the original
            // failure is kept as the cause.
            throw UpdateException("${service.manager} could not update it. Run `${service.feed.shown}` in a terminal to see why.", failed)
        }
    }

    private fun updateVia(spec: ToolSpecImpl, path: Path): Pair<UpdateService, Owned>? {
        return spec.findOwner(path)
    }
}
