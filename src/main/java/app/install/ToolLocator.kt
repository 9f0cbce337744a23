package app.install

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Finds commands on the search path that installers and checks are given. */
class ToolLocator {
    /**
     * The first of [names] found, in order: an absolute name when that file is executable, a bare
     * name in the folders of [searchPath].
     */
    fun find(vararg names: String): Path? {
        val folders = searchPath().split(File.pathSeparatorChar)
        return names.firstNotNullOfOrNull { name ->
            (if (Path.of(name).isAbsolute) listOf(Path.of(name)) else folders.map { Path.of(it, name) })
                .firstOrNull { Files.isRegularFile(it) && Files.isExecutable(it) }
        }
    }

    /**
     * The app's PATH, then the folders where the catalog's installers put commands and that a
     * desktop app's PATH often lacks, no folder twice.
     */
    fun searchPath(): String {
        val home = System.getProperty("user.home")
        val extra = listOf(
            "/opt/homebrew/bin",
            "/usr/local/bin",
            "/home/linuxbrew/.linuxbrew/bin",
            "$home/go/bin",
            "$home/.cargo/bin",
            "$home/.dotnet/tools",
        )
        val app = System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).filter { it.isNotBlank() }
        return (app + extra).distinct().joinToString(File.pathSeparator)
    }
}
