/*
 * Installs postgres-language-server as one executable file in [folder]. install looks up this
 * machine's release name, size and SHA-256 and hands them to verifiedDownload, which checks the
 * file and moves it into place. installedFile reports the file once it exists.
 */
package app.install

import java.nio.file.Files
import java.nio.file.Path

/** postgres-language-server from its GitHub release, for the machines it is offered on. */
class PostgresConfig(private val folder: Path) : Config {
    val version = "0.28.2"

    override val label = "postgres-language-server $version"

    override suspend fun install(progress: (DownloadProgress) -> Unit) {
        // A machine missing from FILES, such as any Windows string, fails with a 409 before
        // anything is fetched.
        val (target, bytes, sha256) = FILES[machine] ?: throw notOffered("postgres-language-server $version")
        verifiedDownload(
            "https://github.com/supabase-community/postgres-language-server/releases/download/" +
                "$version/postgres-language-server_$target",
            sha256, file(), bytes, executable = true, progress = progress,
        )
    }

    override fun installedFile(): Path? = file().takeIf { Files.isRegularFile(it) }

    private fun file() = folder.resolve("postgres-language-server")

    private companion object {
        // Keys use the same "<cpu>-<os>" form as machine. Each Triple holds the release file
        // suffix, the size shown when no Content-Length arrives, and the pinned SHA-256.
        val FILES = mapOf(
            "aarch64-darwin" to Triple("aarch64-apple-darwin", 26_489_696L,
                "e6d113284280977265e9d9000a47d9600d0fb58fe6d5d076726328678f5a66ec"),
            "x86_64-darwin" to Triple("x86_64-apple-darwin", 27_181_760L,
                "8c709d766ea9c6715a150dbca7c9c0e07dc0b6e585ba329449b0a22839921eca"),
            "x86_64-linux" to Triple("x86_64-unknown-linux-gnu", 28_907_544L,
                "82ff82e39be65824378afa5d02626a1b42e8d8e48f97cb4938e4d477c8a9be52"),
            "aarch64-linux" to Triple("aarch64-unknown-linux-gnu", 26_839_408L,
                "7be7de3660df047fd712f8fca4d6c42ecf1515daad952715eb02e29053ce256c"),
        )
    }
}
