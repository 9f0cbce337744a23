/*
 * Pins one scip-java launcher release by version and SHA-256. It fetches that release through
 * verifiedDownload into the given folder as an executable file named scip-java, and reports
 * whether that file is already in place.
 */
package com.altatix.languagehost.scip

import app.install.DownloadProgress
import app.install.verifiedDownload
import java.nio.file.Files
import java.nio.file.Path

/** scip-java's standalone launcher (it runs on `java`), from its GitHub release. */
class ScipJavaInstall(private val folder: Path) {
    fun version() = VERSION

    suspend fun download(progress: (DownloadProgress) -> Unit) {
        verifiedDownload(
            "https://github.com/scip-code/scip-java/releases/download/v$VERSION/scip-java-v$VERSION",
            SHA256, installedPath(), executable = true, progress = progress,
        )
    }

    fun installedPath(): Path = folder.resolve("scip-java")

    /**
     * A file that exists but lacks the execute bit counts as not installed.
     */
    fun isInstalled(): Boolean = Files.isRegularFile(installedPath()) && Files.isExecutable(installedPath())

    private companion object {
        const val VERSION = "0.13.2"
        const val SHA256 = "5248136592d19ea2c468f64ebd18587d32de7c961536ff19346f8a025af1d13c"
    }
}
