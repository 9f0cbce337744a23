/*
 * Describes scip-java as an indexer tool: locate reports the installed path or Missing from the
 * install's own state, and installStep hands out the downloader that fetches it.
 */
package app.install

import com.altatix.languagehost.scip.ScipJavaInstall
import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

class ScipJavaTool(private val install: ScipJavaInstall) : ToolSpec {
    override val id = "scip-java"
    override val name = "scip-java"
    override val roles = listOf(ToolRole.INDEXER)
    /**
     * Created once, so each read of installStep returns this same feed.
     */
    private val installer: StatusFeed = ScipJavaDownloader(install)
    override val installStep: StatusFeed get() = installer
    override val note =
        "Links calls by the compiler instead of by name: run it from the unresolved count in the status bar. It builds the Gradle project into the app's data, never its own build folders."

    override fun locate(): ToolLocation =
        if (install.isInstalled()) {
            ToolLocation.Found(install.installedPath())
        } else {
            ToolLocation.Missing
        }
}
