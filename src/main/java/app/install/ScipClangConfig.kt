/*
 * Installs scip-clang as an executable from its GitHub release, choosing the file and pinned
 * SHA-256 by this machine. Only aarch64-darwin and x86_64-linux are offered.
 */
package app.install

import java.nio.file.Files
import java.nio.file.Path

/** scip-clang from its GitHub release, for the machines it is offered on. */
class ScipClangConfig(private val folder: Path) {
    fun version() = VERSION

    suspend fun install(progress: (DownloadProgress) -> Unit) {
        val (file, sha256) = FILES[machine] ?: throw notOffered("scip-clang $VERSION")
        // No size is given, so progress has a total only when the server sends Content-Length.
        verifiedDownload(
            "https://github.com/sourcegraph/scip-clang/releases/download/v$VERSION/$file",
            sha256, binaryPath(), executable = true, progress = progress,
        )
    }

    fun binaryPath(): Path = folder.resolve("scip-clang")

    /**
     * A file that lost its executable bit counts as not installed.
     */
    fun isInstalled(): Boolean = Files.isRegularFile(binaryPath()) && Files.isExecutable(binaryPath())

    private companion object {
        const val VERSION = "0.4.0"
        val FILES = mapOf(
            "aarch64-darwin" to ("scip-clang-arm64-darwin" to
                "ff042fbc8a029f09f4b69fc7692e290e21c52923593207ee52d4e7439473ec64"),
            "x86_64-linux" to ("scip-clang-x86_64-linux" to
                "06fd18c576f979a726c651594644ec4a35db4f471f2160b3f72eb89fa6001784"),
        )
    }
}
