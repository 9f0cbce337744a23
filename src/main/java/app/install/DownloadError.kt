package app.install

import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.HexFormat
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * A download that failed: 502 when the file could not be fetched or its SHA-256 is not the pinned
 * one, 409 when no file is offered for this machine.
 */
class DownloadError(val code: Int, override val message: String) : Exception(message)

/** Bytes received so far, and the whole size when it is known. */
data class DownloadProgress(val done: Long, val total: Long?)

/** A pinned release: its version and its size in bytes. */
data class Release(val version: String, val bytes: Long)

/** This machine as "x86_64-linux", "aarch64-darwin" and so on. */
internal val machine: String = run {
    val os = System.getProperty("os.name").lowercase()
    val cpu = when (val arch = System.getProperty("os.arch")) {
        "amd64", "x86_64" -> "x86_64"
        "aarch64", "arm64" -> "aarch64"
        else -> arch
    }
    "$cpu-" + if (os.startsWith("mac")) "darwin" else os
}

internal fun notOffered(what: String) = DownloadError(409, "$what is not offered for this machine ($machine).")

private val http: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()

/** Fetches a short text file, such as a published SHA-256. */
internal suspend fun downloadText(url: String): String = runInterruptible(Dispatchers.IO) {
    val response = try {
        http.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())
    } catch (failed: IOException) {
        throw DownloadError(502, "Could not download $url: ${failed.message ?: failed}")
    }
    if (response.statusCode() != 200) {
        throw DownloadError(502, "Could not download $url: the server answered ${response.statusCode()}.")
    }
    response.body()
}

/**
 * Fetches [url] to a temporary file beside [target], reporting bytes as they come, refuses it
 * unless its SHA-256 is [sha256], then moves it into place, so nothing half-written or unchecked
 * is ever at [target]. [bytes] is the size shown when the server does not send one.
 */
internal suspend fun verifiedDownload(
    url: String,
    sha256: String,
    target: Path,
    bytes: Long? = null,
    executable: Boolean = false,
    progress: (DownloadProgress) -> Unit,
): Path = withContext(Dispatchers.IO) {
    Files.createDirectories(target.toAbsolutePath().parent)
    val part = Files.createTempFile(target.toAbsolutePath().parent, ".${target.fileName}", ".part")
    try {
        val response = try {
            runInterruptible { http.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofInputStream()) }
        } catch (failed: IOException) {
            throw DownloadError(502, "Could not download $url: ${failed.message ?: failed}")
        }
        response.body().use { body ->
            if (response.statusCode() != 200) {
                throw DownloadError(502, "Could not download $url: the server answered ${response.statusCode()}.")
            }
            val total = response.headers().firstValueAsLong("Content-Length").orElse(-1).takeIf { it >= 0 } ?: bytes
            val digest = MessageDigest.getInstance("SHA-256")
            Files.newOutputStream(part).use { out ->
                val buffer = ByteArray(64 * 1024)
                var done = 0L
                progress(DownloadProgress(0, total))
                while (true) {
                    // Cancellation stops the download between two reads.
                    ensureActive()
                    val read = try {
                        body.read(buffer)
                    } catch (failed: IOException) {
                        throw DownloadError(502, "The download of $url broke off: ${failed.message ?: failed}")
                    }
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                    out.write(buffer, 0, read)
                    done += read
                    progress(DownloadProgress(done, total))
                }
            }
            val actual = HexFormat.of().formatHex(digest.digest())
            if (!actual.equals(sha256.trim(), ignoreCase = true)) {
                throw DownloadError(502, "The file from $url is not the pinned one (its SHA-256 is $actual), so it was not installed.")
            }
        }
        if (executable) part.toFile().setExecutable(true)
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    } finally {
        Files.deleteIfExists(part)
    }
}

/**
 * Unpacks the entries of [zip] that [keep] names (by the path they get, or null to skip) into a
 * temporary folder beside [target], then moves that folder into place as [target].
 */
internal fun unpack(zip: Path, target: Path, keep: (String) -> String?) {
    val staging = Files.createTempDirectory(target.toAbsolutePath().parent, ".${target.fileName}")
    try {
        ZipFile(zip.toFile()).use { archive ->
            for (entry in archive.entries()) {
                if (entry.isDirectory) continue
                val name = keep(entry.name) ?: continue
                val file = staging.resolve(name).normalize()
                Files.createDirectories(file.parent)
                archive.getInputStream(entry).use { Files.copy(it, file) }
            }
        }
        target.toFile().deleteRecursively()
        Files.move(staging, target, StandardCopyOption.ATOMIC_MOVE)
    } finally {
        staging.toFile().deleteRecursively()
    }
}
