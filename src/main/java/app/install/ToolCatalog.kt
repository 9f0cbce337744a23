package app.install

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** What ToolSpecImpl hands each locator: the user's home, the language host's folder, the search, the download. */
class LocateContext(val home: Path, val workDir: Path, val searcher: ToolLocator, val config: Config?)

/** One language's server in the registry: where it is kept and how it is found. */
class CatalogEntry(val id: String, private val locate: (LocateContext) -> List<String>?) {
    /** The server's own folder under the language host's, unique to the entry. */
    fun homePath(): String = "toolchain/$id"

    /** The paths where the server is found, first best; null or empty when it is not. */
    fun locator(): (LocateContext) -> List<String>? = locate
}

/** The language servers, one entry for each language id the catalog names. */
object ToolCatalog {
    fun entries(): List<CatalogEntry> = entries

    private val entries = listOf(
        command("typescript", "typescript-language-server"),
        command("kotlin", "kotlin-lsp"),
        command("java", "jdtls"),
        command("python", "pyright-langserver", "basedpyright-langserver"),
        command("go", "gopls"),
        command("rust", "rust-analyzer"),
        command("swift", "sourcekit-lsp"),
        command("cpp", "clangd"),
        command("php", "phpactor", "intelephense"),
        command("ruby", "ruby-lsp"),
        command("scala", "metals") { ctx ->
            listOf("Library/Application Support/Coursier/bin/metals", ".local/share/coursier/bin/metals")
                .map { ctx.home.resolve(it) }
        },
        command("csharp", "csharp-ls") { ctx -> listOf(ctx.home.resolve(".dotnet/tools/csharp-ls")) },
        command("lua", "lua-language-server"),
        CatalogEntry("r") { ctx ->
            rLibraries(ctx.home).map { it.resolve("languageserver") }
                .filter { Files.isRegularFile(it.resolve("DESCRIPTION")) }.map { it.toString() }
        },
        CatalogEntry("julia") { ctx ->
            val depot = System.getenv("JULIA_DEPOT_PATH")?.split(File.pathSeparatorChar)?.firstOrNull { it.isNotBlank() }
                ?.let { Path.of(it) } ?: ctx.home.resolve(".julia")
            val environment = depot.resolve("environments/languageserver")
            val project = environment.resolve("Project.toml")
            listOfNotNull(environment.toString().takeIf { Files.isRegularFile(project) && "LanguageServer" in Files.readString(project) })
        },
        command("dart", "dart"),
        command("bash", "bash-language-server"),
        command("elixir", "elixir-ls", "expert", "lexical"),
        command("zig", "zls"),
        CatalogEntry("sql") { ctx -> listOfNotNull(ctx.config?.installedFile()?.toString()) },
        CatalogEntry("groovy") { ctx -> listOfNotNull(ctx.config?.installedFile()?.toString()) },
        command("clojure", "clojure-lsp"),
        command("fsharp", "fsautocomplete") { ctx -> listOf(ctx.home.resolve(".dotnet/tools/fsautocomplete")) },
        command("ocaml", "ocamllsp"),
        command("haskell", "haskell-language-server-wrapper", "haskell-language-server"),
        command("erlang", "elp", "erlang_ls"),
        command("gleam", "gleam"),
        command("nix", "nixd", "nil"),
        command("prisma", "prisma-language-server"),
        command("markdown", "marksman"),
        command("mdx", "mdx-language-server"),
    )

    /** A server found by its command on the search path, else in one of [elsewhere]'s files. */
    private fun command(
        id: String,
        vararg names: String,
        elsewhere: (LocateContext) -> List<Path> = { emptyList() },
    ) = CatalogEntry(id) { ctx ->
        val found = ctx.searcher.find(*names)
            ?: elsewhere(ctx).firstOrNull { Files.isRegularFile(it) && Files.isExecutable(it) }
        listOfNotNull(found?.toString())
    }

    /** R's library folders: those R_LIBS_USER and R_LIBS name, the user's and the system's. */
    private fun rLibraries(home: Path): List<Path> =
        listOf("R_LIBS_USER", "R_LIBS").flatMap { System.getenv(it)?.split(File.pathSeparatorChar).orEmpty() }
            .filter { it.isNotBlank() }.map { Path.of(it) } +
            // ~/R/<platform>-library/<version> on Linux, ~/Library/R/<arch>/<version>/library on macOS.
            children(home.resolve("R")).flatMap { children(it) } +
            children(home.resolve("Library/R")).flatMap { children(it) }.map { it.resolve("library") } +
            listOf("/Library/Frameworks/R.framework/Resources/library", "/opt/homebrew/lib/R/site-library",
                "/usr/local/lib/R/site-library", "/usr/lib/R/site-library", "/usr/lib/R/library").map { Path.of(it) }

    private fun children(folder: Path): List<Path> =
        if (Files.isDirectory(folder)) Files.list(folder).use { it.toList() } else emptyList()
}
