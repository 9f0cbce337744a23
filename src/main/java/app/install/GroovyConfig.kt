/*
 * Installs the groovy-language-server jar by fetching the groovy-guru .vsix from Open VSX. The
 * .vsix is checked against the SHA-256 text served beside it, and one jar is copied out of it into
 * [folder]. The jar is extracted to a temporary file and then moved into place, so installedFile,
 * which only needs a regular file at the jar's path, never sees a partial copy.
 */
package app.install

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

/**
 * The groovy-language-server jar out of the groovy-guru extension on Open VSX. No SHA-256 is
 * pinned for it, so the .vsix is checked against the SHA-256 file that Open VSX serves beside it.
 */
class GroovyConfig(private val folder: Path) : Config {
    val extensionVersion = "0.6.0"

    override val label = "groovy-language-server"

    override suspend fun install(progress: (DownloadProgress) -> Unit) {
        val base = "https://open-vsx.org/api/DontShaveTheYak/groovy-guru/$extensionVersion/file/" +
            "DontShaveTheYak.groovy-guru-$extensionVersion"
        // Takes the first space-separated token, so a "<hash>  <name>" line and a bare hash both
        // yield the hash.
        val sha256 = downloadText("$base.sha256").trim().substringBefore(' ')
        // No size is passed, so the progress total is only what Content-Length says, or null. This
        // call also creates [folder] as the .vsix's parent.
        val vsix = verifiedDownload("$base.vsix", sha256, folder.resolve("groovy-guru-$extensionVersion.vsix"), progress = progress)
        // The temporary file sits in the same folder as the jar, so the move below can be atomic.
        val part = Files.createTempFile(folder, ".groovy-language-server", ".part")
        try {
            ZipFile(vsix.toFile()).use { archive ->
                val entry = archive.getEntry("extension/bin/groovy-language-server-all.jar")
                    ?: throw DownloadError(502, "The groovy-guru $extensionVersion extension holds no groovy-language-server.")
                archive.getInputStream(entry).use { Files.copy(it, part, StandardCopyOption.REPLACE_EXISTING) }
            }
            Files.move(part, file(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } finally {
            Files.deleteIfExists(part)
            // The .vsix is removed whether extraction worked or not, and only the jar is kept.
            Files.deleteIfExists(vsix)
        }
    }

    override fun installedFile(): Path? = file().takeIf { Files.isRegularFile(it) }

    private fun file() = folder.resolve("groovy-language-server-all.jar")
}
