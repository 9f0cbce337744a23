package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

/**
 * debugpy, the Python debugger, offered as a download from PyPI.
 */
class DebugpyTool(
    /** The debugpy downloader behind the install step and [locate]. */
    private val installer: ExtraSource,
) : ToolSpec {

    override val id = "debugpy"
    override val name = "debugpy"
    override val roles = listOf(ToolRole.DEBUGGER)

    /**
     * Built once around the same downloader that locate reads.
     */
    override val installStep: StatusFeed = DebugpyDownload(installer)

    override val note = "Debug puts it on a Python program's path; " +
        "nothing is installed into your Python. A project's own debugpy works too."

    /** Found once debugpy is installed. */
    override fun locate(): ToolLocation {
        // Only the downloader is consulted, so a project's own debugpy is not reported here.
        return if (installer.isInstalled()) ToolLocation.Found(installer.installedPath()) else ToolLocation.Missing
    }

}
