package app.install

import java.nio.file.Files
import java.nio.file.Path

/**
 * debugpy from PyPI, kept in the app's data: the wheel is checked by its SHA-256 and unpacked into
 * a folder that goes on a Python program's path.
 */
class ExtraSource(dataDir: Path) {
    private val root = dataDir.resolve("debugpy")

    /** Version and size; PyPI gives the size only as about 5.3 MB. */
    fun spec() = Release(VERSION, 5_300_000L)

    /** Downloads and unpacks the wheel, reporting (received, total) bytes. */
    suspend fun fetch(tick: (Long, Long) -> Unit) {
        val wheel = verifiedDownload(URL, SHA256, root.resolve("debugpy-$VERSION.whl"), spec().bytes) {
            tick(it.done, it.total ?: spec().bytes)
        }
        try {
            unpack(wheel, installedPath()) { it }
        } finally {
            Files.deleteIfExists(wheel)
        }
    }

    /** The folder that holds debugpy/. */
    fun installedPath(): Path = root.resolve(VERSION)

    fun isInstalled(): Boolean = Files.isDirectory(installedPath().resolve("debugpy"))

    private companion object {
        const val VERSION = "1.8.19"
        const val URL = "https://files.pythonhosted.org/packages/25/3e/" +
            "e27078370414ef35fafad2c06d182110073daaeb5d3bf734b0b1eeefe452/debugpy-1.8.19-py2.py3-none-any.whl"
        const val SHA256 = "360ffd231a780abbc414ba0f005dad409e71c78637efe8f2bd75837132a41d38"
    }
}
