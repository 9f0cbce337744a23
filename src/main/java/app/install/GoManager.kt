/*
 * GoManager claims a binary for `go install` when its absolute path lies under $GOBIN, the bin
 * folder of any $GOPATH entry, or <home>/go/bin, without assigning a version. At check time it
 * asks the located go tool for the installed version (the binary's build info) and the latest
 * version (module metadata), both with PATH set to the locator's search path. Updating is
 * delegated to LanguageInstaller.
 */
package app.install

import com.altatix.client.Json
import com.altatix.process.ProcessSpec
import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.io.File
import java.nio.file.Path
import kotlin.time.Duration.Companion.minutes

// go install binary. Owns a binary resolving under $GOBIN, $GOPATH/bin, or <home>/go/bin; updating runs
// `go install <module>@latest`.
class GoManager(
    private val module: String,
    private val locator: ToolLocator,
    private val executor: ProcessRunner,
    private val home: Path = Path.of(System.getProperty("user.home")),
) : UpdateService {
    override val manager = "go install"

    private val updater: StatusFeed =
        LanguageInstaller(listOf(listOf("go", "install", "$module@latest")), locator, executor)

    override fun resolveOwned(path: Path): Owned? {
        val abs = path.toAbsolutePath().normalize()
        // GOPATH can list several roots, so "/a:/b" on Unix yields /a/bin and /b/bin; blank
        // entries are dropped.
        val gopathBins = System.getenv("GOPATH")?.split(File.pathSeparatorChar)
            ?.filter { it.isNotBlank() }?.map { Path.of(it, "bin").toString() } ?: emptyList()
        val dirs = listOfNotNull(System.getenv("GOBIN")?.takeIf { it.isNotBlank() }) +
            gopathBins + home.resolve("go/bin").toString()
        // Path.startsWith compares whole name segments, so /home/u/go/binx does not match
        // /home/u/go/bin.
        val owned = dirs.any { abs.startsWith(Path.of(it).toAbsolutePath().normalize()) }
        return if (owned) Owned(null) else null // version is read from the binary at check time
    }

    override suspend fun checkVersion(binaryPath: Path): VersionCheck? {
        val go = locator.find("go") ?: return null
        val env = mapOf("PATH" to locator.searchPath())
        // Current version from the binary's embedded build info ("mod <module> <version>").
        val build = executor.execute(
            spec = ProcessSpec(listOf(go.toString(), "version", "-m", binaryPath.toString()), environment = env),
            timeout = 1.minutes,
        )
        // From "mod example.com/x v1.2.3 h1:abc" this takes "v1.2.3"; with no mod line, current is
        // null.
        val current = build.output.lines().map { it.trim().split(Regex("\\s+")) }
            .firstOrNull { it.size >= 3 && it[0] == "mod" }?.get(2)
        // Latest from the resolved module metadata.
        val list = executor.execute(
            spec = ProcessSpec(listOf(go.toString(), "list", "-m", "-json", "$module@latest"), environment = env),
            timeout = 2.minutes,
        )
        // A failed list or unreadable JSON leaves latest null, while current can still be set.
        val latest = if (list.ok) {
            runCatching { Json.mapper.readTree(list.output).path("Version").asString(null) }.getOrNull()
        } else null
        return VersionCheck(current = current, latest = latest)
    }

    override val feed: StatusFeed get() = updater
}
