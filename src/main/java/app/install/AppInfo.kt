package app.install

import java.nio.file.Files
import java.nio.file.Path

/**
 * The ktfmt the app keeps in its data, from Maven Central. Copies sit at <root>/<version>/<file>;
 * a copy of an older version is still found, so it shows with an update.
 */
class AppInfo(dataDir: Path) {
    private val root = dataDir.resolve("ktfmt")
    private val pinned = root.resolve(VERSION).resolve(fileName(VERSION))

    fun entry() = Release(VERSION, BYTES)

    /** Downloads the pinned copy, reporting (received, total) bytes. */
    suspend fun fetch(tick: (Long, Long) -> Unit) {
        verifiedDownload(
            "https://repo1.maven.org/maven2/com/facebook/ktfmt/$VERSION/${fileName(VERSION)}",
            SHA256, pinned, BYTES,
        ) { tick(it.done, it.total ?: BYTES) }
    }

    /** The newest copy there is, or where the pinned one goes when there is none. */
    fun installedPath(): Path =
        copies().reduceOrNull { a, b -> if (VersionComparator.isNewerVersion(versionOf(a), versionOf(b))) b else a }
            ?: pinned

    fun isInstalled(): Boolean = copies().isNotEmpty()

    private fun copies(): List<Path> {
        if (!Files.isDirectory(root)) return emptyList()
        return Files.list(root).use { folders ->
            folders.map { it.resolve(fileName(it.fileName.toString())) }.filter { Files.isRegularFile(it) }.toList()
        }
    }

    private fun versionOf(copy: Path) = copy.parent.fileName.toString()

    private companion object {
        const val VERSION = "0.64"
        const val BYTES = 71_428_314L
        const val SHA256 = "5b3d5286fd2defcc7dc8e28c21ddf156cc6b2d8682bdcd929ce4333e7a6201f2"

        fun fileName(version: String) = "ktfmt-$version-with-dependencies.jar"
    }
}
