package app.install

import java.nio.file.Path

/** A tool the app fetches into its own folder: what ToolDownloadStep runs and ConfiguredTool locates. */
interface Downloader {
    val label: String

    val version: String

    /** The commands the download needs. */
    fun sources(): List<String>

    suspend fun download(progress: (DownloadProgress) -> Unit)

    /** Where the tool lands. */
    fun targetPath(): Path

    /** Whether the download has finished. */
    fun isReady(): Boolean
}
