package app.install

import com.altatix.client.Json
import com.altatix.process.ProcessSpec
import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Updates an npm global package by reinstalling it so npm pulls the latest release. Detection is
 * path-based: any `node_modules/<scope>/<pkg>` directory whose real path contains the target
 * package's segments belongs to it, wherever that npm prefix lives. The installed version is read
 * from the package's own `package.json`; the latest version comes from `npm view <pkg> version`.
 */
class NpmUpdater(
    private val packageName: String,
    private val locator: ToolLocator,
    private val runner: ProcessRunner,
) : UpdateService {
    override val manager = "npm"
    override val feed: StatusFeed =
        LanguageInstaller(
            commands = listOf(listOf("npm", "install", "-g", "$packageName@latest")),
            locator = locator,
            runner = runner,
        )

    override fun resolveOwned(path: Path): Owned? {
        // Resolving links maps a global bin shim onto the file inside node_modules; a path that
        // cannot be resolved is not owned.
        val real = runCatching { path.toRealPath() }.getOrNull() ?: return null
        val segments = real.map { it.toString() }
        val marker = listOf("node_modules") + packageName.split('/')
        // Scans from the end so the innermost match wins; a path shorter than the marker gives an
        // empty range and null.
        val start =
            (segments.size - marker.size downTo 0)
                .firstOrNull { segments.subList(it, it + marker.size) == marker }
                ?: return null
        val packageRoot =
            real.subpath(0, start + marker.size).let { sub ->
                real.root?.resolve(sub) ?: sub
            }
        // A missing or unreadable package.json still counts as owned, only with a null version.
        val version =
            runCatching { Json.mapper.readTree(Files.readString(packageRoot.resolve("package.json"))).path("version").asString(null) }
                .getOrNull()
        return Owned(version = version)
    }

    override suspend fun checkVersion(path: Path): VersionCheck? {
        val npm = locator.find("npm") ?: return null
        val outcome =
            runner.execute(
                ProcessSpec(
                    command = listOf(npm.toString(), "view", packageName, "version"),
                    environment = mapOf("PATH" to locator.searchPath()),
                ),
                timeout = 2.toDuration(DurationUnit.MINUTES),
            )
        val current = resolveOwned(path)?.version
        // The last stdout line is the version; anything else is npm environment noise.
        val latest =
            outcome.output
                .trim()
                .lines()
                .lastOrNull()
                ?.trim()
                ?.takeIf { outcome.ok && it.isNotEmpty() }
        return VersionCheck(current = current, latest = latest)
    }
}
