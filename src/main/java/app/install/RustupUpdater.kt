package app.install

import com.altatix.process.ProcessSpec
import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Path
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Updates a rustup-managed toolchain by running `rustup update`. The binary must live under the
 * Cargo bin directory or inside a `.rustup/toolchains` tree — anything else is not rustup's to
 * update. Ownership detection is offline; the version check parses the output of `rustup check`.
 */
class RustupUpdater(
    private val locator: ToolLocator,
    private val runner: ProcessRunner,
    private val home: Path = Path.of(System.getProperty("user.home")),
) : UpdateService {
    override val manager = "rustup"

    override val feed: StatusFeed =
        LanguageInstaller(
            commands = listOf(listOf("rustup", "update")),
            locator = locator,
            runner = runner,
        )

    override fun resolveOwned(path: Path): Owned? {
        val real = runCatching { path.toRealPath() }.getOrNull() ?: return null
        // CARGO_HOME, when set, replaces ~/.cargo as the base of the bin directory.
        val cargoHome = System.getenv("CARGO_HOME")
        val cargoBin =
            (if (cargoHome != null) Path.of(cargoHome) else home.resolve(".cargo"))
                .resolve("bin")
                .toAbsolutePath()
                .normalize()
        val inToolchains = real.map { it.toString() }.windowed(2).any { it == listOf(".rustup", "toolchains") }
        // Uses the path as given, not the real path, so a link sitting in the Cargo bin directory
        // counts even when it points elsewhere.
        val inCargoBin = path.toAbsolutePath().normalize().startsWith(cargoBin)
        // Ownership is decided offline; the version comes only from checkVersion.
        return if (inCargoBin || inToolchains) Owned(version = null) else null
    }

    /**
     * The result ignores path; it reflects only what rustup reports.
     */
    override suspend fun checkVersion(path: Path): VersionCheck? {
        val rustup = locator.find("rustup") ?: return null
        val outcome =
            runner.execute(
                ProcessSpec(
                    command = listOf(rustup.toString(), "check"),
                    environment = mapOf("PATH" to locator.searchPath()),
                    inheritAndroidEnvironment = true,
                ),
                timeout = 2.toDuration(DurationUnit.MINUTES),
            )
        // Prefer the stable channel line, else the first `name - status : version` line.
        val line =
            outcome.output.lines().firstOrNull { it.startsWith("stable") }
                ?: outcome.output.lines().firstOrNull { it.contains(" - ") && it.contains(":") }
                ?: return null
        val versions =
            Regex("""(\d+\.\d+\.\d+)""")
                .findAll(line)
                .map { it.value }
                .toList()
        return when {
            // "stable - Update available : 1.76.0 -> 1.77.0" gives current 1.76.0 and latest
            // 1.77.0.
            line.contains("update available", ignoreCase = true) && versions.size >= 2 ->
                VersionCheck(current = versions[0], latest = versions[1])

            // Any other line with a version reports current equal to latest, so no update is
            // signalled.
            versions.isNotEmpty() -> VersionCheck(current = versions[0], latest = versions[0])
            else -> null
        }
    }
}
