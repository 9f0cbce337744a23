package app.install

import com.altatix.client.Json
import com.altatix.process.ProcessSpec
import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Path
import kotlin.time.Duration.Companion.minutes

// Homebrew formula install. Owns a binary whose real path lies in this formula's Cellar, upgrades it with
// `brew upgrade`, and reads the latest stable version from `brew info`.
class HomebrewManager(
    private val formula: String,
    private val locator: ToolLocator,
    private val executor: ProcessRunner,
) : UpdateService {
    override val manager = "Homebrew"

    private val updater: StatusFeed = LanguageInstaller(
        commands = listOf(listOf("brew", "upgrade", formula)),
        locator = locator,
        runner = executor,
    )

    // A Cellar-resident CLI is Homebrew-owned; the installed version is the Cellar subdirectory.
    override fun resolveOwned(path: Path): Owned? {
        // Resolving symlinks is needed because the CLI on PATH is usually a link into the Cellar.
        // A missing file or broken link throws here, and the binary is then treated as not owned.
        val real = runCatching { path.toRealPath().toString() }.getOrNull() ?: return null
        // Match the resolved target inside this formula's Cellar (/Cellar/<name>/<version>/...), using the
        // last segment of the formula name.
        val leaf = formula.substringAfterLast('/')
        // The version capture stops at the next slash. A tapped name like "owner/tap/tool" still
        // matches /Cellar/tool/.
        val match = Regex("""/Cellar/${Regex.escape(leaf)}/([^/]+)/""").find(real) ?: return null
        return Owned(match.groupValues[1].substringBefore('_')) // "1.2.3_1" -> "1.2.3" (drops the revision)
    }

    override suspend fun checkVersion(binaryPath: Path): VersionCheck? {
        val brew = locator.find("brew") ?: return null
        // HOMEBREW_NO_AUTO_UPDATE stops `info` from refreshing taps first, which keeps the
        // read-only check within its timeout.
        val r = executor.execute(
            spec = ProcessSpec(
                command = listOf(brew.toString(), "info", "--json=v2", formula),
                environment = mapOf("PATH" to locator.searchPath(), "HOMEBREW_NO_AUTO_UPDATE" to "1"),
            ),
            timeout = 2.minutes,
        )
        // If `brew info` fails, no check is reported at all, rather than a check with an unknown
        // latest.
        if (!r.ok) return null
        // A missing key yields a null latest, and malformed output is swallowed the same way.
        val latest = runCatching {
            Json.mapper.readTree(r.output).path("formulae").path(0)
                .path("versions").path("stable").asString(null)
        }.getOrNull()
        // The current version comes from the Cellar path, not from brew. It is null when the
        // binary lies outside this formula's Cellar.
        return VersionCheck(current = resolveOwned(binaryPath)?.version, latest = latest)
    }

    /**
     * This only refreshes formula metadata, and its result is ignored. The actual upgrade runs
     * through feed.
     */
    override suspend fun runUpdate() {
        val brew = locator.find("brew") ?: return
        executor.execute(
            spec = ProcessSpec(
                command = listOf(brew.toString(), "update", "--quiet"),
                environment = mapOf("PATH" to locator.searchPath()),
                discardOutput = true,
            ),
            timeout = 3.minutes,
        )
    }

    override val feed: StatusFeed get() = updater
}
