package app.install

import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import java.nio.file.Path

interface UpdateService {
    val manager: String

    suspend fun checkVersion(target: Path): VersionCheck?

    val feed: StatusFeed

    fun resolveOwned(target: Path): Owned?

    /**
     * Implementations with nothing to update can skip overriding this: the default completes at
     * once.
     */
    suspend fun runUpdate() {}
}
