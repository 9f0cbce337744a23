package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole
import java.nio.file.Files

/**
 * A [ToolSpec] built from a configured tool: id, display name, roles, a [Downloader],
 * the install step and an optional note.
 */
class ConfiguredTool(
    override val id: String,
    override val name: String,
    override val roles: List<ToolRole>,
    /** The downloader, read for whether it is ready and where the tool lands. */
    private val downloader: Downloader,
    /** The install step. */
    private val source: StatusFeed,
    override val note: String?,
) : ToolSpec {

    override val installStep: StatusFeed get() = source

    /** Found when the downloader is ready and its target is a regular file. */
    override fun locate(): ToolLocation {
        val dest = downloader.targetPath()
        // Both checks are needed: a ready downloader whose file is gone, or a directory at the
        // target, counts as Missing.
        return if (downloader.isReady() && Files.isRegularFile(dest)) ToolLocation.Found(dest)
        else ToolLocation.Missing
    }
}
