package app.install

import com.altatix.client.response.LanguageResponse
import com.altatix.client.response.LanguageToolResponse
import com.altatix.client.response.LanguagesResponse
import com.altatix.notification.Work
import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Installs and updates the tools listed in Settings → Languages, and reports their state,
 * all read through the injected [languages] catalog.
 *
 * [keyLocks] keeps the same tool from being installed or updated twice at once, and makes
 * installs that share a lane wait for each other.
 */
class ToolManager(
    private val languages: LanguageCatalog,
    private val progress: TaskProgress,
) {
    /**
     * Entries are never removed, so one key maps to the same Mutex for the life of this manager.
     */
    private val keyLocks = ConcurrentHashMap<String, Mutex>()

    /** The last version check of each tool, keyed by tool id. */
    private val versionChecks = ConcurrentHashMap<String, VersionCheck>()

    /** When [checkForUpdates] last ran; [loadLanguages] reports it. */
    private val lastChecked = AtomicReference<Long?>()

    internal fun checksOf() = versionChecks

    internal fun toResponseFor(spec: ToolSpec) = spec.toResponse()

    /**
     * Finds the installable tool that accepts [name] and returns it when it isn't found
     * yet, null when it is found or when no such tool is known.
     */
    fun findTool(name: String): ToolSpec? =
        languages.buildLanguages()
            .flatMap { it.tools }
            .distinctBy { it.id }
            .firstOrNull { it.installStep != null && it.accepts(name) }
            ?.takeIf { it.locate() !is ToolLocation.Found }

    suspend fun loadLanguages(): LanguagesResponse = coroutineScope {
        // Building the languages may block, so it runs on the IO dispatcher.
        val built = runInterruptible(Dispatchers.IO) { languages.buildLanguages() }
        // Caps how many tools are probed at once.
        val probeGate = Semaphore(permits = 16)
        // Distinct tools only: one tool can be listed under several languages.
        val uniqueTools = built.flatMap { it.tools }.distinctBy { it.id }
        // map is eager, so every probe starts before the first await; at most 16 run at once
        // because of probeGate.
        val toolResponses = uniqueTools
            .map { tool -> tool.id to async(Dispatchers.IO) { fetchResponse(probeGate, this@ToolManager, tool) } }
            .associate { (id, deferred) -> id to deferred.await() }
        // getValue cannot miss: every tool here came from built, and uniqueTools holds one entry
        // per id.
        val response = built.map { language ->
            LanguageResponse(
                id = language.name,
                title = language.displayName,
                extensions = language.fileExtensions,
                tools = language.tools.map { toolResponses.getValue(it.id) },
            )
        }
        // checkedAt stays null until checkForUpdates has finished once.
        LanguagesResponse(languages = response, checkedAt = lastChecked.get())
    }

    suspend fun install(id: String, onStep: suspend (String) -> Unit): LanguagesResponse {
        val tool = fetchTool(id)
        val step = tool.installStep
            ?: throw InstallFailure(409, "${tool.name} comes with another tool or with the app: there is nothing to install.")

        withToolLock(tool, step.detail, "Installing ${tool.name}", "${tool.name} is installed.", onStep) {
            collectStatus(step, onStep)
        }

        return loadLanguages()
    }

    suspend fun update(id: String, onStep: suspend (String) -> Unit): LanguagesResponse {
        val tool = fetchTool(id)
        val (binary, service) = locateUpdate(tool)
            ?: throw InstallFailure(409, "${tool.name} was not installed by a package manager the app knows: update it the way it was installed.")

        withToolLock(tool, service.feed.detail, "Updating ${tool.name}", "${tool.name} is updated.", onStep) {
            collectFeed(service, onStep)
        }

        // The old check no longer holds after an update. Best-effort: the page moves on
        // whether or not the lookup worked.
        versionChecks.remove(id)
        try {
            service.checkVersion(binary)?.let { versionChecks[id] = it }
        } catch (e: Throwable) {
            // Catching Throwable also catches CancellationException. ensureActive rethrows when
            // this coroutine was cancelled, so a real cancellation still ends the call. One raised
            // inside the lookup while the caller is still active is treated like any other failed
            // lookup.
            if (e is CancellationException) coroutineContext.ensureActive()
            // A failed lookup only leaves the tool without a version check; the update itself succeeded.
        }

        return loadLanguages()
    }

    /**
     * "Check for updates": looks up the latest version of every installed tool in
     * parallel, then reports how many of them have an update.
     */
    suspend fun checkForUpdates(): LanguagesResponse {
        val installed = runInterruptible(Dispatchers.IO) { listInstalled() }
        val task = progress.begin(Work("toolchain", "Checking for tool updates"))
        try {
            // runChecks returns only after every check ends. A check that fails is logged and
            // leaves no entry; the others go on.
            withContext(Dispatchers.IO) { runChecks(installed, this@ToolManager) }
            // Set only after all checks are stored, so checkedAt never predates the results it
            // reports.
            lastChecked.set(System.currentTimeMillis())
            // toResponse reads versionChecks, so this count reflects the checks stored just above.
            val pending = runInterruptible(Dispatchers.IO) { countUpdates() }
            task.succeed(
                if (pending == 0) "Every installed tool is up to date."
                else "$pending ${if (pending == 1) "tool has an update" else "tools have updates"}.",
            )
        } catch (e: CancellationException) {
            // Ends the progress row so nothing is left spinning.
            task.cancel()
            throw e
        }

        return loadLanguages()
    }

    private suspend fun fetchTool(id: String): ToolSpec =
        runInterruptible(Dispatchers.IO) { findToolById(id) }
            ?: throw InstallFailure(404, "No tool called $id is listed in Settings › Languages.")

    private suspend fun withToolLock(
        tool: ToolSpec,
        serializeOn: String?,
        startMessage: String,
        successMessage: String,
        onStep: suspend (String) -> Unit,
        block: suspend () -> Unit,
    ) {
        val mine = lockFor("tool:${tool.id}")
        // tryLock fails fast rather than waiting, so a second request for the same tool gets a 409
        // at once instead of queueing behind the first.
        if (!mine.tryLock()) {
            throw InstallFailure(409, "${tool.name} is already being installed or updated.")
        }
        try {
            if (serializeOn == null) {
                runTask(startMessage, successMessage, block)
            } else {
                // Installs that share a lane run one at a time.
                val gate = lockFor("lane:$serializeOn")
                // This is only a snapshot for the message: the lane can free up or be taken right
                // after, so the wait message may be shown needlessly or not at all.
                if (gate.isLocked) {
                    onStep("Waiting for the other $serializeOn install to finish…")
                }
                // The tool lock is always taken before the lane lock and released after it, so the
                // two are always acquired in the same order.
                gate.withLock {
                    runTask(startMessage, successMessage, block)
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike, so a failed install never leaves
            // the tool marked busy.
            mine.unlock()
        }
    }

    /**
     * Runs [block] as one progress task. A cancellation ends the row, so nothing is left
     * spinning, and is rethrown; an [InstallFailure] marks the row failed and is rethrown.
     */
    private suspend fun runTask(
        startMessage: String,
        successMessage: String,
        block: suspend () -> Unit,
    ) {
        val task = progress.begin(Work("toolchain", startMessage))
        try {
            block()
            task.succeed(successMessage)
        } catch (e: CancellationException) {
            task.cancel()
            throw e
        } catch (e: InstallFailure) {
            task.fail(e.message)
            throw e
        }
    }

    /**
     * computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers with the same key
     * share one Mutex.
     */
    private fun lockFor(key: String): Mutex =
        keyLocks.computeIfAbsent(key) { Mutex() }

    /**
     * The binary an update would act on, and the service that owns it; null unless the
     * tool was found and a known service owns that copy.
     */
    private fun locateUpdate(tool: ToolSpec): Pair<Path, UpdateService>? {
        // Built-in and missing tools have no path to update, so they give null.
        val found = (tool.locate() as? ToolLocation.Found)?.path ?: return null
        val serviceOwner = tool.findOwner(found) ?: return null
        return found to serviceOwner.first
    }

    /** Every install with a known owning service, together with that service. */
    private fun listInstalled(): List<Triple<ToolSpec, Path, UpdateService>> {
        val built = languages.buildLanguages()
        return built.flatMap { it.tools }
            .distinctBy { it.id }
            .mapNotNull { tool -> locateUpdate(tool)?.let { Triple(tool, it.first, it.second) } }
    }

    /** How many of the listed tools have an update available. */
    private fun countUpdates(): Int {
        val built = languages.buildLanguages()
        return built.flatMap { it.tools }.distinctBy { it.id }.count { it.toResponse().updateAvailable }
    }

    /**
     * Unlike findTool, this matches tools without an install step too, so install can answer 409
     * rather than 404 for them.
     */
    private fun findToolById(id: String): ToolSpec? =
        languages.buildLanguages()
            .flatMap { it.tools }
            .firstOrNull { it.id == id }

    private fun ToolSpec.toResponse(): LanguageToolResponse {
        val location = locate()
        val path = (location as? ToolLocation.Found)?.path
        val owned = path?.let { findOwner(it) }
        val check = versionChecks[id]
        // The version the owning service reports wins; otherwise the last check's.
        val serviceVersion = owned?.second?.version
        val current = serviceVersion ?: check?.current
        // An update is reported only when a known service owns the copy, even if a newer latest
        // version is known.
        val updateAvailable = owned != null && VersionComparator.isNewerVersion(current, check?.latest)
        val owner = owned?.first
        return LanguageToolResponse(
            id = id,
            name = name,
            roles = roles.map { it.label },
            status = when (location) {
                is ToolLocation.Found -> "installed"
                ToolLocation.BuiltIn -> "built-in"
                ToolLocation.Missing -> "missing"
            },
            path = path?.toString(),
            install = installStep?.shown,
            installHint = installStep?.message.takeIf { location == ToolLocation.Missing }
                ?: owner?.feed?.message.takeIf { updateAvailable },
            note = note,
            version = current,
            manager = owner?.manager,
            latestVersion = check?.latest,
            updateAvailable = updateAvailable,
            updateCommand = owner?.feed?.shown.takeIf { updateAvailable },
            installedAt = (this as? ToolSpecImpl)?.home,
        )
    }
}
