package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

/**
 * The ktfmt this app installs into its own data and runs itself. It is downloaded from
 * Maven Central and checked by its SHA-256; the details come from [AppInfo].
 */
internal class KtfmtTool(private val environment: AppInfo) : ToolSpec {
    override val id = "ktfmt"
    override val name = "ktfmt"
    override val roles = listOf(ToolRole.FORMATTER)

    /**
     * The download step and the update service share the same AppInfo, so both act on the same
     * installed copy.
     */
    override val installStep: StatusFeed = DownloadStep(environment)

    /**
     * The installed state is asked of AppInfo on every call and is never cached.
     */
    override fun locate() = if (environment.isInstalled()) {
        ToolLocation.Found(environment.installedPath())
    } else {
        ToolLocation.Missing
    }

    override val packages: List<UpdateService> = listOf(AppBundleManager(environment))

    override val note = "Kept in the app's data and run by the app; nothing goes on PATH."
}
