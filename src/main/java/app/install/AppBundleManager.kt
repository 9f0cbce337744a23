package app.install

import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Path

// Direct-download app bundle; updating goes through DownloadStep.
class AppBundleManager(private val app: AppInfo) : UpdateService {
    override val manager = "the app"

    private val updater: StatusFeed = DownloadStep(app)

    // Owns a binary at <root>/<version>/<exe>, where <root> is two levels above the installed copy's
    // path; the directory name is the installed version.
    override fun resolveOwned(path: Path): Owned? {
        // With installedPath /opt/app/1.4.0/App, the root is /opt/app, so /opt/app/2.0.0/tool gives
        // "2.0.0".
        val contents = app.installedPath().parent?.parent?.toAbsolutePath()?.normalize() ?: return null
        val exeDir = path.toAbsolutePath().normalize().parent ?: return null
        // The binary must sit exactly one directory below the root; deeper paths are not owned.
        if (exeDir.parent != contents) return null
        return Owned(exeDir.fileName.toString())
    }

    override suspend fun checkVersion(binaryPath: Path): VersionCheck {
        // The installed version is the name of the binary's directory.
        val current = resolveOwned(binaryPath)?.version
        return VersionCheck(current = current, latest = app.entry().version)
    }

    override val feed: StatusFeed get() = updater
}
