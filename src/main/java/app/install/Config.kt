package app.install

import java.nio.file.Path

/** A language server the app downloads itself: what InstallTask installs and the server's locator reads. */
interface Config {
    val label: String

    suspend fun install(progress: (DownloadProgress) -> Unit)

    /** The installed server's file, or null while it is not installed. */
    fun installedFile(): Path?
}
