/*
 * Installs one npm package from a lock bundled as resources. download copies package.json and
 * package-lock.json from npm/<lock>/ into [folder], finds npm on the extended search path, and
 * runs npm ci there with scripts, audit and fund turned off. A failed run raises a DownloadError
 * carrying the last output lines. isReady checks for the marker file npm ci writes, and targetPath
 * points at the entry file.
 */
package com.altatix.languagehost.install

import app.install.DownloadError
import app.install.DownloadProgress
import app.install.Downloader
import app.install.ProcessRunner
import app.install.ToolLocator
import com.altatix.client.Json
import com.altatix.process.ProcessSpec
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One server in its own folder, installed with npm ci from the app's lock (resources npm/<lock>/), no scripts run. */
class NpmLockedInstall(
    private val folder: Path,
    private val lock: String,
    private val packageName: String,
    /** The server's entry file, inside [folder]. */
    private val entry: String,
) : Downloader {
    /** What the summary shows. */
    data class Info(val version: String)

    private val locator = ToolLocator()
    private val runner = ProcessRunner()

    /**
     * Reads the package's version from the dependencies of the bundled package.json, not from
     * node_modules, so it is known before any install.
     */
    fun info() = Info(Json.mapper.readTree(resource("package.json")).path("dependencies").path(packageName).asString())

    override val label get() = "$packageName package"

    override val version get() = "$packageName@${info().version}"

    override fun sources() = listOf("npm", "node")

    override suspend fun download(progress: (DownloadProgress) -> Unit) {
        withContext(Dispatchers.IO) {
            Files.createDirectories(folder)
            // Overwrites both files each time, so npm ci always installs exactly what the bundled
            // lock pins.
            for (name in listOf("package.json", "package-lock.json")) Files.writeString(folder.resolve(name), resource(name))
        }
        // Missing npm is a 409, the same code used for something not offered on this machine.
        val npm = locator.find("npm") ?: throw DownloadError(409, "Install Node.js first, then try again.")
        // PATH is replaced with the extended search path, so npm can find node in folders such as
        // /opt/homebrew/bin.
        val result = runner.execute(
            ProcessSpec(
                command = listOf(npm.toString(), "ci", "--prefix", folder.toString(), "--ignore-scripts", "--no-audit", "--no-fund"),
                environment = mapOf("PATH" to locator.searchPath()),
                mergeStderr = true,
            ),
            timeout = 15.minutes,
        )
        // ok is false on a nonzero exit, a start failure or a run past 15 minutes.
        if (!result.ok) {
            // For example, 20 lines of output keep only the last 5 in the message.
            throw DownloadError(502, "npm ci did not install $packageName: " + result.output.trim().lines().takeLast(5).joinToString("\n"))
        }
    }

    override fun targetPath(): Path = folder.resolve(entry)

    /** npm ci writes node_modules/.package-lock.json once it has finished. */
    override fun isReady() = Files.isRegularFile(folder.resolve("node_modules/.package-lock.json"))

    /**
     * Throws a NullPointerException when the resource for this lock is absent. The bytes are
     * decoded with the platform's default charset.
     */
    private fun resource(name: String): String =
        javaClass.getResourceAsStream("/npm/$lock/$name")!!.use { String(it.readAllBytes()) }
}
