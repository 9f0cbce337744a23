/*
 * Builds the list of languages the app supports and, for each one, the tools it needs (language
 * servers, formatters, compilers, build tools, debuggers and indexers), each with how to find it,
 * install it and update it. Private helpers named after the types they build take the short
 * arguments and add the shared ToolLocator and ProcessRunner. A call whose arguments don't fit a
 * helper resolves to the type's constructor instead. buildLanguages first creates the tools that
 * several languages list, then appends one Language per section in a fixed order. Downloaded and
 * npm-locked tools go under installRoot/languageservers/<name>.
 */
package app.install

import com.altatix.languagehost.install.NpmLockedInstall
import com.altatix.languagehost.scip.ScipJavaInstall
import com.altatix.projectmodel.rust.RustupRelease
import com.altatix.toolchain.Language
import com.altatix.toolchain.ToolRole
import java.nio.file.Path

/** LanguageInstaller under the name the catalog's helpers shadow. */
private typealias ToolCommandInstall = LanguageInstaller

/**
 * The toolchain inventory, grouped by language.
 */
class LanguageCatalog(
    private val homeDir: () -> Path?,
    private val installRoot: Path,
    private val ktfmt: AppInfo,
    private val processRunner: ProcessRunner,
    private val locator: ToolLocator = ToolLocator(),
    private val extras: ExtraSource? = null,
) {
    /**
     * Kotlin prefers a member over a same-named constructor when it resolves a call, so inside
     * this class a bare ToolCommandInstall(listOf(...)) lands here and picks up the shared
     * locator and processRunner. The call below names locator and runner, which this
     * helper does not take. It therefore resolves to the class's own constructor instead of
     * recursing into itself.
     */
    private fun ToolCommandInstall(vararg commands: List<String>) =
        ToolCommandInstall(commands = commands.toList(), locator = locator, runner = processRunner)

    /**
     * This is the named variant: each vararg is one command line, and name is the install's command,
     * the lane it waits in. The
     * call below passes a list of command lines plus the two shared services by position, which
     * fits neither helper, so it also reaches the constructor. For example,
     * ToolCommandInstall("rustup", listOf("sh", "-c", cmd)) gives one command named "rustup".
     */
    private fun ToolCommandInstall(
        name: String,
        vararg commands: List<String>,
    ) = ToolCommandInstall(commands.toList(), locator, processRunner, detail = name)

    /**
     * This builds a ToolDefinition with the shared locator.
     * installStep has no default, so every tool must pass one. Null means no install step, as
     * for gofmt, buck2, and cargo when rustup has no install command. updatePaths defaults to an
     * empty list.
     */
    private fun ConfiguredTool(
        identifier: String,
        displayName: String,
        roles: List<ToolRole>,
        commands: List<String>,
        installStep: StatusFeed?,
        note: String? = null,
        updatePaths: List<UpdateService> = emptyList(),
    ): ToolDefinition =
        ToolDefinition(
            identifier, displayName, roles, commands,
            locator = locator,
            installStep = installStep,
            note = note,
            packages = updatePaths,
        )

    /**
     * Every language server built here shares one workDir, installRoot/toolchain. This is separate
     * from the per-tool languageservers/<name> directories. homeSupplier instead follows the user's
     * home directory.
     */
    private fun LanguageServerTool(
        identifier: String,
        displayName: String,
        language: String,
        installStep: StatusFeed?,
        note: String? = null,
        updatePaths: List<UpdateService> = emptyList(),
        config: Config? = null,
    ): ToolSpecImpl {
        // first throws NoSuchElementException when no catalog entry has this id. So every language
        // string passed in, such as "typescript", "cpp" or "sql", must match an id in
        // ToolCatalog.entries(), or buildLanguages fails at that tool. entries() is called again
        // for each language server built, so the lookup runs once per LanguageServerTool call.
        val entry = ToolCatalog.entries().first { it.id == language }
        // homeSupplier is a lambda, so homeDir() is read whenever the tool asks for the home, not
        // once at construction. A home directory that becomes known later is therefore picked up.
        return ToolSpecImpl(
            id = identifier,
            name = displayName,
            host = entry,
            homeSupplier = { resolveHome() },
            workDir = installRoot.resolve("toolchain"),
            searcher = locator,
            installStep = installStep,
            note = note,
            packages = updatePaths,
            config = config,
        )
    }

    /**
     * homeDir is asked first on every call. Only when it returns null does the home come from the
     * JVM's user.home system property. Because homeSupplier calls this each time, a non-null value
     * that homeDir returns later replaces the fallback from then on, with nothing cached in
     * between.
     */
    private fun resolveHome(): Path = homeDir() ?: Path.of(System.getProperty("user.home"))
    /**
     * Takes only the formula name and adds the shared locator and processRunner. The inner call
     * passes three arguments, which this one-parameter helper cannot accept, so it reaches the
     * HomebrewManager type's constructor and not itself. A tap-qualified name such as
     * "clojure/tools/clojure" is passed through unchanged, so install and update must spell it the
     * same way.
     */
    private fun HomebrewManager(name: String): HomebrewManager =
        HomebrewManager(name, locator, processRunner)

    private fun NpmUpdater(name: String): NpmUpdater = NpmUpdater(name, locator, processRunner)
    // One instance shared by the Rust tools' update paths.
    private val rustup: RustupUpdater by lazy { RustupUpdater(locator, processRunner) }

    /**
     * Gives each downloaded or npm-locked tool its own folder: languageDirectory("scip-java")
     * gives installRoot/languageservers/scip-java. The name is used as a single path segment, and
     * two tools given the same name would resolve to the same folder. The names used below
     * (eslint, tailwind, angular, web, vue, svelte, astro, scip-typescript, scip-python,
     * scip-java, scip-clang, postgres-language-server, groovy-language-server) are all distinct.
     */
    private fun languageDirectory(name: String): Path = installRoot.resolve("languageservers").resolve(name)

    /**
     * npmServer is both the tool's downloader and the download step's installer. Because they are one
     * object, the tool's location and what the step fetches come from the same install under
     * languageservers/eslint.
     */
    private fun eslintLanguageServer(): ConfiguredTool {
        val npmServer = EslintServer.install(languageDirectory("eslint"))
        // The named arguments id, name, downloader and source match none of the private
        // ConfiguredTool helper's parameters (identifier, displayName, commands, installStep). So
        // this call can only resolve to the ConfiguredTool type's own constructor, and it returns
        // that type rather than a ToolDefinition. The text shown to the user reads
        // npmServer.info().version when the catalog is built, so it names the version of that same
        // install.
        return ConfiguredTool(
            id = "eslint-language-server",
            name = "ESLint language server",
            roles = listOf(ToolRole.LINTER),
            downloader = npmServer,
            source = ToolDownloadStep(
                installer = npmServer,
                shown = "Download vscode-langservers-extracted " +
                    "${npmServer.info().version} from registry.npmjs.org, checked by its SHA-512",
                searcher = locator,
            ),
            note = "Problems and fixes from the project's own ESLint, as you type, where the " +
                "project configures ESLint.",
        )
    }

    /**
     * Built the same way as the ESLint entry, from its own folder languageservers/tailwind, but
     * with the SERVER role where ESLint has LINTER. The same constructor resolution applies, and
     * the shown text again takes its version from npmServer.info() at build time.
     */
    private fun tailwindLanguageServer(): ConfiguredTool {
        val npmServer = TailwindServer.install(languageDirectory("tailwind"))
        return ConfiguredTool(
            id = "tailwind-language-server",
            name = "Tailwind CSS language server",
            roles = listOf(ToolRole.SERVER),
            downloader = npmServer,
            source = ToolDownloadStep(
                installer = npmServer,
                shown = "Download @tailwindcss/language-server " +
                    "${npmServer.info().version} from registry.npmjs.org, checked by its " +
                    "SHA-512",
                searcher = locator,
            ),
            note = "Class names completed, their CSS on hover and conflicts reported, from the " +
                "project's own Tailwind, where the project uses it.",
        )
    }

    /** A language server installed with npm ci from the app's lock. */
    private fun npmLockedTool(
        identifier: String,
        displayName: String,
        source: NpmLockedInstall,
        packageNames: String,
        note: String,
    ): ConfiguredTool =
        ConfiguredTool(
            id = identifier,
            name = displayName,
            roles = listOf(ToolRole.SERVER),
            downloader = source,
            source = ToolDownloadStep(
                installer = source,
                shown = "Install $packageNames and the packages it needs from " +
                    "registry.npmjs.org with npm ci, each checked by the SHA-512 in the app's " +
                    "lock, no install scripts run",
                searcher = locator,
            ),
            note = note,
        )

    /** A scip indexer installed the same npm ci way. */
    private fun scipIndexerTool(
        identifier: String,
        displayName: String,
        source: NpmLockedInstall,
        packageNames: String,
    ): ConfiguredTool =
        ConfiguredTool(
            id = identifier,
            name = displayName,
            roles = listOf(ToolRole.INDEXER),
            downloader = source,
            source = ToolDownloadStep(
                installer = source,
                shown = "Install $packageNames and the packages it needs from " +
                    "registry.npmjs.org with npm ci, each checked by the SHA-512 in the app's " +
                    "lock, no install scripts run",
                searcher = locator,
            ),
            note = "Links calls by the compiler instead of by name: run it from the unresolved " +
                "count in the status bar.",
        )

    /**
     * Each call builds new tool and Language objects. The exception is the lazy rustup updater,
     * which is created on first use and then reused by every later call. Tools that several
     * languages list (node, gradle, scipJava, npmPrettier, brewLldbDap and commandLineTools) are
     * built once before the sections, so those languages hold one shared instance, not equal
     * copies. The result keeps the order of the add calls, from typescript to bazel, and each
     * language keeps its tools in the order listed.
     */
    fun buildLanguages(): List<Language> {
        // Grows only by the add calls below and is returned as built. Its declared return type is
        // the read-only List interface.
        val languages = mutableListOf<Language>()

        // Shared between several language sections below.
        val node = ConfiguredTool(
            identifier = "node",
            displayName = "Node.js",
            roles = listOf(ToolRole.RUNTIME),
            commands = listOf("node"),
            installStep = ToolCommandInstall(listOf("brew", "install", "node")),
            note = "Brings npm, which installs the TypeScript and Python servers.",
            updatePaths = listOf(HomebrewManager("node")),
        )
        // Listed under kotlin, java and groovy, so all three point at this one definition. It
        // installs and updates through the brew formula "gradle". The wrapper note tells the user
        // that a project with ./gradlew can skip it.
        val gradle = ConfiguredTool(
            identifier = "gradle",
            displayName = "Gradle",
            roles = listOf(ToolRole.BUILD),
            commands = listOf("gradle"),
            installStep = ToolCommandInstall(listOf("brew", "install", "gradle")),
            note = "A project with a Gradle wrapper (./gradlew) needs nothing installed.",
            updatePaths = listOf(HomebrewManager("gradle")),
        )
        // Listed under both kotlin and java. The install lives under languageservers/scip-java and
        // is passed straight to ScipJavaTool, not through scipIndexerTool, which takes only an
        // NpmLockedInstall.
        val scipJava = ScipJavaTool(ScipJavaInstall(languageDirectory("scip-java")))
        // Only the cpp section lists this indexer. Its config points at
        // languageservers/scip-clang.
        val scipClang = ScipClangTool(
            ScipClangConfig(languageDirectory("scip-clang")),
        )
        // The Go toolchain entry, listed last in the go section. gopls and dlv install with the go
        // command, so their install steps depend on this tool being present. It installs and
        // updates through the brew formula "go".
        val go = ConfiguredTool(
            identifier = "go",
            displayName = "Go",
            roles = listOf(ToolRole.COMPILER),
            commands = listOf("go"),
            installStep = ToolCommandInstall(listOf("brew", "install", "go")),
            updatePaths = listOf(HomebrewManager("go")),
        )
        // Built once because the sql section uses it twice: as the source of its InstallTask,
        // whose version property fills the download text, and as the server's config. Both
        // therefore refer to the same install under languageservers/postgres-language-server.
        val postgres = PostgresConfig(languageDirectory("postgres-language-server"))
        // Same pattern as postgres for the groovy section. extensionVersion fills the download
        // text, and the same object is passed as the server's config, with files under
        // languageservers/groovy-language-server.
        val groovy = GroovyConfig(languageDirectory("groovy-language-server"))

        // Without a rustup install command there is no install step for the Rust toolchain.
        val rustupPin = RustupRelease.installCommand()
        // When installCommand returns null, let is skipped and rustupInstall stays null, and that
        // null becomes cargo's installStep. Otherwise the string plus list arguments match only
        // the named helper. For a command string c it builds one command line ["sh", "-c", c] with
        // detail "rustup", so the whole pinned command runs through one shell.
        val rustupInstall = rustupPin?.let { ToolCommandInstall("rustup", listOf("sh", "-c", it)) }
        // A single install object shared by every tool that comes with Xcode's command line tools:
        // lldb-dap, sourcekit-lsp, swift, clangd, clang and make. All six point at this instance,
        // and none of them gets a separate install step of its own.
        val commandLineTools = ToolCommandInstall(listOf("xcode-select", "--install"))
        // Listed under both rust and cpp. commands holds the bare name followed by three absolute
        // paths: inside Xcode, inside the standalone command line tools, and inside Homebrew's
        // llvm. Its install step is the command line tools one, while its only update path is
        // brew's llvm formula.
        val brewLldbDap = ConfiguredTool(
            identifier = "lldb-dap",
            displayName = "LLDB",
            roles = listOf(ToolRole.DEBUGGER),
            commands = listOf(
                "lldb-dap",
                "/Applications/Xcode.app/Contents/Developer/usr/bin/lldb-dap",
                "/Library/Developer/CommandLineTools/usr/bin/lldb-dap",
                "/opt/homebrew/opt/llvm/bin/lldb-dap",
            ),
            installStep = commandLineTools,
            note = "Requires an LLVM or Xcode build with lldb-dap for local native debugging.",
            updatePaths = listOf(HomebrewManager("llvm")),
        )
        // Shared by the typescript and web sections. The install step uses npm only, while the
        // update paths list npm's global prettier first and the brew formula second, so an install
        // from either source has an update route.
        val npmPrettier = ConfiguredTool(
            identifier = "prettier",
            displayName = "Prettier",
            roles = listOf(ToolRole.FORMATTER),
            commands = listOf("prettier"),
            installStep = ToolCommandInstall(listOf("npm", "install", "-g", "prettier")),
            note = "A project's own Prettier is used first.",
            updatePaths = listOf(NpmUpdater("prettier"), HomebrewManager("prettier")),
        )

        // TypeScript and JavaScript mix several install routes. The language server, prettier and
        // tsc use npm install -g, ESLint and Tailwind are downloaded into their own folders, and
        // Angular and scip-typescript use npm ci from the app's lock. The NpmUpdater for
        // "typescript" appears under both the language server and tsc. node comes last and is the
        // same instance that vue, svelte, astro, prisma and mdx list.
        languages.add(
            Language(
                name = "typescript",
                displayName = "TypeScript and JavaScript",
                fileExtensions = listOf("ts", "tsx", "js", "jsx", "mjs", "cjs"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "typescript-language-server",
                        displayName = "TypeScript language server",
                        language = "typescript",
                        installStep = ToolCommandInstall(
                            listOf("npm", "install", "-g", "typescript-language-server", "typescript"),
                        ),
                        note = "A project's own TypeScript in node_modules is used first.",
                        updatePaths = listOf(
                            NpmUpdater("typescript-language-server"),
                            NpmUpdater("typescript"),
                        ),
                    ),
                    npmPrettier,
                    eslintLanguageServer(),
                    tailwindLanguageServer(),
                    npmLockedTool(
                        identifier = "angular-language-server",
                        displayName = "Angular language server",
                        source = AngularSource.install(languageDirectory("angular")),
                        packageNames = "@angular/language-server",
                        note = "Templates completed, hovered and checked in projects with " +
                            "@angular/core, with the project's own Angular.",
                    ),
                    ConfiguredTool(
                        identifier = "tsc",
                        displayName = "TypeScript compiler (tsc)",
                        roles = listOf(ToolRole.COMPILER),
                        commands = listOf("tsc"),
                        installStep = ToolCommandInstall(listOf("npm", "install", "-g", "typescript")),
                        note = "A project's own TypeScript is used first.",
                        updatePaths = listOf(NpmUpdater("typescript"), HomebrewManager("typescript")),
                    ),
                    scipIndexerTool(
                        identifier = "scip-typescript",
                        displayName = "scip-typescript",
                        source = ScipTypescriptSource.install(languageDirectory("scip-typescript")),
                        packageNames = "@sourcegraph/scip-typescript",
                    ),
                    node,
                ),
            ),
        )

        // All five extensions (html, css, scss, less and json) share one npm-locked entry that
        // installs into languageservers/web, followed by the shared npmPrettier. The ESLint
        // entry's text names the same npm package, but it installs into its own folder,
        // languageservers/eslint.
        languages.add(
            Language(
                name = "web",
                displayName = "HTML, CSS and JSON",
                fileExtensions = listOf("html", "css", "scss", "less", "json"),
                tools = listOf(
                    npmLockedTool(
                        identifier = "web-language-servers",
                        displayName = "HTML, CSS and JSON language servers",
                        source = WebSource.install(languageDirectory("web")),
                        packageNames = "vscode-langservers-extracted",
                        note = "VS Code's own servers: completion, hover, problems and formatting. " +
                            "A JSON file's schema is read only from a file.",
                    ),
                    npmPrettier,
                ),
            ),
        )

        // Vue lists its npm-locked server from languageservers/vue, then the shared npmPrettier
        // and node instances. The server installs from the app's lock rather than globally, so it
        // has no NpmUpdater update path.
        languages.add(
            Language(
                name = "vue",
                displayName = "Vue",
                fileExtensions = listOf("vue"),
                tools = listOf(
                    npmLockedTool(
                        identifier = "vue-language-server",
                        displayName = "Vue language servers",
                        source = VueSource.install(languageDirectory("vue")),
                        packageNames = "@vue/language-server",
                        note = "Vue's server for templates, with TypeScript and Vue's plugin " +
                            "for the script.",
                    ),
                    npmPrettier,
                    node,
                ),
            ),
        )

        // Svelte has just two entries: the npm-locked server from languageservers/svelte and the
        // shared node. There is no formatter here, so npmPrettier is not listed for .svelte files.
        languages.add(
            Language(
                name = "svelte",
                displayName = "Svelte",
                fileExtensions = listOf("svelte"),
                tools = listOf(
                    npmLockedTool(
                        identifier = "svelte-language-server",
                        displayName = "Svelte language server",
                        source = SvelteSource.install(languageDirectory("svelte")),
                        packageNames = "svelte-language-server",
                        note = "Markup, script and styles, with the project's own Svelte.",
                    ),
                    node,
                ),
            ),
        )

        // Astro follows the Svelte layout: an npm-locked server from languageservers/astro plus
        // the shared node, and no formatter entry.
        languages.add(
            Language(
                name = "astro",
                displayName = "Astro",
                fileExtensions = listOf("astro"),
                tools = listOf(
                    npmLockedTool(
                        identifier = "astro-language-server",
                        displayName = "Astro language server",
                        source = AstroSource.install(languageDirectory("astro")),
                        packageNames = "@astrojs/language-server",
                        note = "Frontmatter, components and styles, with the project's own " +
                            "TypeScript.",
                    ),
                    node,
                ),
            ),
        )

        // ktfmt reaches the catalog only through KtfmtTool here. The brew name in the
        // kotlin-lsp install and update is tap-qualified, with the same spelling in both.
        languages.add(
            Language(
                name = "kotlin",
                displayName = "Kotlin",
                fileExtensions = listOf("kt", "kts"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "kotlin-lsp",
                        displayName = "Kotlin LSP",
                        language = "kotlin",
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "JetBrains/utils/kotlin-lsp"),
                        ),
                        updatePaths = listOf(HomebrewManager("JetBrains/utils/kotlin-lsp")),
                    ),
                    KtfmtTool(ktfmt),
                    scipJava,
                    gradle,
                ),
            ),
        )

        // Java has jdtls from brew and the built-in Eclipse formatter, made by BuiltInTool with no
        // install or update arguments. google-java-format is a second formatter that the user
        // picks in Settings. scipJava and gradle are the same instances the kotlin section lists.
        languages.add(
            Language(
                name = "java",
                displayName = "Java",
                fileExtensions = listOf("java"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "jdtls",
                        displayName = "Eclipse JDT language server",
                        language = "java",
                        installStep = ToolCommandInstall(listOf("brew", "install", "jdtls")),
                        updatePaths = listOf(HomebrewManager("jdtls")),
                    ),
                    BuiltInTool("eclipse-formatter", "Eclipse formatter", listOf(ToolRole.FORMATTER), "Part of the app."),
                    ConfiguredTool(
                        identifier = "google-java-format",
                        displayName = "google-java-format",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("google-java-format"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "google-java-format"),
                        ),
                        note = "Optional: choose it in Settings › Formatter.",
                        updatePaths = listOf(HomebrewManager("google-java-format")),
                    ),
                    scipJava,
                    gradle,
                ),
            ),
        )

        // Built before the python Language, like the tools after it. It is a LanguageServerTool,
        // so it shares the toolchain workDir. Its update paths name three package sources (npm
        // pyright, brew pyright and npm basedpyright), matching its note that basedpyright works
        // too.
        val pyright = LanguageServerTool(
            identifier = "pyright",
            displayName = "Pyright",
            language = "python",
            installStep = ToolCommandInstall(listOf("npm", "install", "-g", "pyright")),
            note = "Also the Build's type checker. basedpyright works too.",
            updatePaths = listOf(
                NpmUpdater("pyright"),
                HomebrewManager("pyright"),
                NpmUpdater("basedpyright"),
            ),
        )
        // Ruff has only the FORMATTER role here, and it installs and updates through the brew
        // formula "ruff".
        val ruff = ConfiguredTool(
            identifier = "ruff",
            displayName = "Ruff",
            roles = listOf(ToolRole.FORMATTER),
            commands = listOf("ruff"),
            installStep = ToolCommandInstall(listOf("brew", "install", "ruff")),
            updatePaths = listOf(HomebrewManager("ruff")),
        )
        // The command looked up is python3, but the brew formula installed is "python". No update
        // paths are given, so this entry has no update route of its own.
        val python3 = ConfiguredTool(
            identifier = "python3",
            displayName = "Python",
            roles = listOf(ToolRole.RUNTIME),
            commands = listOf("python3"),
            installStep = ToolCommandInstall(listOf("brew", "install", "python")),
        )
        // uv has the BUILD role. Its note ties its use to a project that has uv.lock, and it
        // installs and updates through the brew formula "uv".
        val uv = ConfiguredTool(
            identifier = "uv",
            displayName = "uv",
            roles = listOf(ToolRole.BUILD),
            commands = listOf("uv"),
            installStep = ToolCommandInstall(listOf("brew", "install", "uv")),
            note = "Installs a project's dependencies when it has uv.lock.",
            updatePaths = listOf(HomebrewManager("uv")),
        )
        // The second npm-locked indexer, built through scipIndexerTool like scip-typescript, with
        // its own folder languageservers/scip-python and the INDEXER role.
        val scipPython = scipIndexerTool(
            identifier = "scip-python",
            displayName = "scip-python",
            source = ScipPythonSource.install(languageDirectory("scip-python")),
            packageNames = "@sourcegraph/scip-python",
        )
        // When extras is null, listOfNotNull receives a null and adds nothing, so python has five
        // tools. Otherwise a DebugpyTool built from extras is appended as the sixth and last. The
        // plus makes a new list, leaving the five-element listOf unchanged.
        languages.add(
            Language(
                name = "python",
                displayName = "Python",
                fileExtensions = listOf("py", "pyi"),
                tools = listOf(
                    pyright,
                    ruff,
                    python3,
                    uv,
                    scipPython,
                ) + listOfNotNull(extras?.let { DebugpyTool(it) }),
            ),
        )

        // gopls and dlv are fetched @latest, and their updates go through GoManager first, then
        // brew. gofmt has a null installStep, so it has no install step of its own.
        languages.add(
            Language(
                name = "go",
                displayName = "Go",
                fileExtensions = listOf("go"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "gopls",
                        displayName = "gopls",
                        language = "go",
                        installStep = ToolCommandInstall(
                            listOf("go", "install", "golang.org/x/tools/gopls@latest"),
                        ),
                        updatePaths = listOf(
                            GoManager("golang.org/x/tools/gopls", locator, processRunner),
                            HomebrewManager("gopls"),
                        ),
                    ),
                    ConfiguredTool(
                        identifier = "gofmt",
                        displayName = "gofmt",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("gofmt"),
                        installStep = null,
                        note = "Comes with Go, and updates with it.",
                    ),
                    ConfiguredTool(
                        identifier = "dlv",
                        displayName = "Delve",
                        roles = listOf(ToolRole.DEBUGGER),
                        commands = listOf("dlv"),
                        installStep = ToolCommandInstall(
                            listOf("go", "install", "github.com/go-delve/delve/cmd/dlv@latest"),
                        ),
                        note = "Debug starts a `go run` runner under it.",
                        updatePaths = listOf(
                            GoManager("github.com/go-delve/delve/cmd/dlv", locator, processRunner),
                            HomebrewManager("delve"),
                        ),
                    ),
                    go,
                ),
            ),
        )

        // All three Rust tools share the one lazy rustup updater, so the first Rust tool built
        // here creates it. rust-analyzer and rustfmt install with rustup component add, so they
        // depend on rustup being present. cargo's installStep is rustupInstall, which is null when
        // no pinned rustup command exists. brewLldbDap is the same instance the cpp section lists.
        languages.add(
            Language(
                name = "rust",
                displayName = "Rust",
                fileExtensions = listOf("rs"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "rust-analyzer",
                        displayName = "rust-analyzer",
                        language = "rust",
                        installStep = ToolCommandInstall(
                            listOf("rustup", "component", "add", "rust-analyzer"),
                        ),
                        updatePaths = listOf(rustup, HomebrewManager("rust-analyzer")),
                    ),
                    ConfiguredTool(
                        identifier = "rustfmt",
                        displayName = "rustfmt",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("rustfmt"),
                        installStep = ToolCommandInstall(listOf("rustup", "component", "add", "rustfmt")),
                        updatePaths = listOf(rustup),
                    ),
                    ConfiguredTool(
                        identifier = "cargo",
                        displayName = "Rust toolchain (rustup, cargo)",
                        roles = listOf(ToolRole.COMPILER),
                        commands = listOf("cargo"),
                        installStep = rustupInstall,
                        note = "rustup-init from static.rust-lang.org, run only when its SHA-256 " +
                            "is the pinned one.",
                        updatePaths = listOf(rustup, HomebrewManager("rust")),
                    ),
                    brewLldbDap,
                ),
            ),
        )

        // sourcekit-lsp and the swift compiler both use the shared commandLineTools step and have
        // no update paths, matching their notes that they update with the command line tools.
        // swift-format and xcode-build-server install and update through their brew formulas.
        languages.add(
            Language(
                name = "swift",
                displayName = "Swift",
                fileExtensions = listOf("swift"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "sourcekit-lsp",
                        displayName = "SourceKit-LSP",
                        language = "swift",
                        installStep = commandLineTools,
                        note = "Comes with Xcode's command line tools, and updates with them.",
                    ),
                    ConfiguredTool(
                        identifier = "swift-format",
                        displayName = "swift-format",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("swift-format"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "swift-format")),
                        updatePaths = listOf(HomebrewManager("swift-format")),
                    ),
                    ConfiguredTool(
                        identifier = "swift",
                        displayName = "Swift compiler",
                        roles = listOf(ToolRole.COMPILER),
                        commands = listOf("swift"),
                        installStep = commandLineTools,
                        note = "Comes with Xcode's command line tools, and updates with them.",
                    ),
                    ConfiguredTool(
                        identifier = "xcode-build-server",
                        displayName = "xcode-build-server",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("xcode-build-server"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "xcode-build-server"),
                        ),
                        note = "Lets SourceKit-LSP follow references across an Xcode project's " +
                            "files: run xcode-build-server config -project <App>.xcodeproj " +
                            "-scheme <Scheme> in its folder, then build once. A Swift package " +
                            "needs nothing.",
                        updatePaths = listOf(HomebrewManager("xcode-build-server")),
                    ),
                ),
            ),
        )

        // clang accepts either "clang" or "gcc" as its command. buck2 has a null installStep,
        // so it has no install step. clangd, clang-format and lldb-dap all list brew's llvm among
        // their updates.
        languages.add(
            Language(
                name = "cpp",
                displayName = "C and C++",
                fileExtensions = listOf("c", "h", "cc", "cpp", "cxx", "hpp", "hh", "hxx"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "clangd",
                        displayName = "clangd",
                        language = "cpp",
                        installStep = commandLineTools,
                        note = "Comes with Xcode's command line tools; Homebrew's llvm brings a " +
                            "newer one. Reads compile_commands.json.",
                        updatePaths = listOf(HomebrewManager("llvm")),
                    ),
                    ConfiguredTool(
                        identifier = "clang-format",
                        displayName = "clang-format",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("clang-format"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "clang-format"),
                        ),
                        updatePaths = listOf(HomebrewManager("clang-format"), HomebrewManager("llvm")),
                    ),
                    ConfiguredTool(
                        identifier = "clang",
                        displayName = "Clang",
                        roles = listOf(ToolRole.COMPILER),
                        commands = listOf("clang", "gcc"),
                        installStep = commandLineTools,
                        note = "Comes with Xcode's command line tools, and updates with them.",
                    ),
                    scipClang,
                    ConfiguredTool(
                        identifier = "cmake",
                        displayName = "CMake",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("cmake"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "cmake")),
                        note = "Writes compile_commands.json for clangd with -DCMAKE_EXPORT_COMPILE_COMMANDS=ON.",
                        updatePaths = listOf(HomebrewManager("cmake")),
                    ),
                    ConfiguredTool(
                        identifier = "make",
                        displayName = "Make",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("make"),
                        installStep = commandLineTools,
                        note = "Apple's Command Line Tools include GNU Make.",
                    ),
                    ConfiguredTool(
                        identifier = "ninja",
                        displayName = "Ninja",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("ninja"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "ninja")),
                        updatePaths = listOf(HomebrewManager("ninja")),
                    ),
                    brewLldbDap,
                    ConfiguredTool(
                        identifier = "bear",
                        displayName = "Bear",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("bear"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "bear")),
                        note = "Writes compile_commands.json for clangd from a make build: " +
                            "bear -- make.",
                        updatePaths = listOf(HomebrewManager("bear")),
                    ),
                    ConfiguredTool(
                        identifier = "meson",
                        displayName = "Meson",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("meson"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "meson")),
                        note = "Builds with Ninja and writes compile_commands.json in its build " +
                            "directory.",
                        updatePaths = listOf(HomebrewManager("meson")),
                    ),
                    ConfiguredTool(
                        identifier = "autotools",
                        displayName = "Autotools",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("autoreconf"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "autoconf", "automake", "libtool"),
                        ),
                        note = "Only a checkout without a configure script needs it, to bootstrap " +
                            "one; a release archive ships configure.",
                        updatePaths = listOf(
                            HomebrewManager("autoconf"),
                            HomebrewManager("automake"),
                            HomebrewManager("libtool"),
                        ),
                    ),
                    ConfiguredTool(
                        identifier = "gmake",
                        displayName = "GNU Make 4",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("gmake"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "make")),
                        note = "Used for a GNUmakefile; macOS's own make is GNU Make 3.81.",
                        updatePaths = listOf(HomebrewManager("make")),
                    ),
                    ConfiguredTool(
                        identifier = "bmake",
                        displayName = "BSD Make",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("bmake"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "bmake")),
                        note = "Used for a BSDmakefile.",
                        updatePaths = listOf(HomebrewManager("bmake")),
                    ),
                    ConfiguredTool(
                        identifier = "xmake",
                        displayName = "Xmake",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("xmake"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "xmake")),
                        note = "Writes compile_commands.json with xmake project -k compile_commands.",
                        updatePaths = listOf(HomebrewManager("xmake")),
                    ),
                    ConfiguredTool(
                        identifier = "buck2",
                        displayName = "Buck2",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("buck2"),
                        installStep = null,
                        note = "Install the release for this machine from " +
                            "github.com/facebook/buck2/releases and put buck2 on the PATH.",
                    ),
                    ConfiguredTool(
                        identifier = "conan",
                        displayName = "Conan",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("conan"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "conan")),
                        note = "Restores a conanfile's dependencies and writes the CMake " +
                            "toolchain the CMake panel configures with.",
                        updatePaths = listOf(HomebrewManager("conan")),
                    ),
                    ConfiguredTool(
                        identifier = "vcpkg",
                        displayName = "vcpkg",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("vcpkg"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "vcpkg")),
                        note = "Restores a vcpkg.json's dependencies during CMake's configure; " +
                            "set VCPKG_ROOT to its checkout.",
                        updatePaths = listOf(HomebrewManager("vcpkg")),
                    ),
                    ConfiguredTool(
                        identifier = "scons",
                        displayName = "SCons",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("scons"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "scons")),
                        updatePaths = listOf(HomebrewManager("scons")),
                    ),
                ),
            ),
        )

        // PHP pairs phpactor with PHPStan, which has the TYPE_CHECKER role, plus the PHP runtime
        // and Composer. All four install and update through brew formulas of the same names.
        languages.add(
            Language(
                name = "php",
                displayName = "PHP",
                fileExtensions = listOf("php"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "phpactor",
                        displayName = "phpactor",
                        language = "php",
                        installStep = ToolCommandInstall(listOf("brew", "install", "phpactor")),
                        note = "Reads the project's Composer autoloader, so install its packages " +
                            "first. Intelephense works too.",
                        updatePaths = listOf(HomebrewManager("phpactor")),
                    ),
                    ConfiguredTool(
                        identifier = "phpstan",
                        displayName = "PHPStan",
                        roles = listOf(ToolRole.TYPE_CHECKER),
                        commands = listOf("phpstan"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "phpstan")),
                        note = "The Build's checker for a project with a phpstan.neon; a " +
                            "project's own in vendor/bin is used first. Without it, the Build " +
                            "checks syntax with php -l.",
                        updatePaths = listOf(HomebrewManager("phpstan")),
                    ),
                    ConfiguredTool(
                        identifier = "php",
                        displayName = "PHP",
                        roles = listOf(ToolRole.RUNTIME),
                        commands = listOf("php"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "php")),
                        updatePaths = listOf(HomebrewManager("php")),
                    ),
                    ConfiguredTool(
                        identifier = "composer",
                        displayName = "Composer",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("composer"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "composer")),
                        note = "Installs a project's packages into vendor/.",
                        updatePaths = listOf(HomebrewManager("composer")),
                    ),
                ),
            ),
        )

        // Ruby's language server and Bundler install with gem and have no update paths. Only the
        // ruby runtime installs and updates through brew. The bundler entry's command is "bundle",
        // not its identifier.
        languages.add(
            Language(
                name = "ruby",
                displayName = "Ruby",
                fileExtensions = listOf("rb", "rake", "gemspec"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "ruby-lsp",
                        displayName = "Ruby LSP",
                        language = "ruby",
                        installStep = ToolCommandInstall(listOf("gem", "install", "ruby-lsp")),
                        note = "Reads the project's Gemfile.lock for the gems it indexes, so run " +
                            "bundle install first.",
                    ),
                    ConfiguredTool(
                        identifier = "ruby",
                        displayName = "Ruby",
                        roles = listOf(ToolRole.RUNTIME),
                        commands = listOf("ruby"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "ruby")),
                        note = "The Build checks each file with ruby -wc.",
                        updatePaths = listOf(HomebrewManager("ruby")),
                    ),
                    ConfiguredTool(
                        identifier = "bundler",
                        displayName = "Bundler",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("bundle"),
                        installStep = ToolCommandInstall(listOf("gem", "install", "bundler")),
                        note = "Installs a project's gems and runs its Rake tasks.",
                    ),
                ),
            ),
        )

        // Scala's Metals installs with cs, which the coursier entry provides. That entry accepts
        // either "cs" or "coursier" as its command and installs from a tap-qualified brew name
        // without an update path. sbt and mill install and update through brew.
        languages.add(
            Language(
                name = "scala",
                displayName = "Scala",
                fileExtensions = listOf("scala", "sc", "sbt", "mill"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "metals",
                        displayName = "Metals",
                        language = "scala",
                        installStep = ToolCommandInstall(listOf("cs", "install", "metals")),
                        note = "Imports the sbt or Mill build on its first start, which compiles " +
                            "it once.",
                    ),
                    ConfiguredTool(
                        identifier = "sbt",
                        displayName = "sbt",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("sbt"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "sbt")),
                        note = "Builds, tests and runs a build.sbt; the Build's check compiles " +
                            "with it.",
                        updatePaths = listOf(HomebrewManager("sbt")),
                    ),
                    ConfiguredTool(
                        identifier = "mill",
                        displayName = "Mill",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("mill"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "mill")),
                        note = "Builds a build.mill; a build's own ./mill launcher is used first.",
                        updatePaths = listOf(HomebrewManager("mill")),
                    ),
                    ConfiguredTool(
                        identifier = "coursier",
                        displayName = "Coursier",
                        roles = listOf(ToolRole.RUNTIME),
                        commands = listOf("cs", "coursier"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "coursier/formulas/coursier"),
                        ),
                        note = "Installs Metals and Scala's tools.",
                    ),
                ),
            ),
        )

        // Three entries. csharp-ls and CSharpier install as dotnet global tools, so they depend on
        // the .NET SDK entry, and none of the three has update paths. The SDK itself is a brew
        // cask and carries BUILD, COMPILER and RUNTIME roles. CSharpier accepts either of two
        // command names.
        languages.add(
            Language(
                name = "csharp",
                displayName = "C#",
                fileExtensions = listOf("cs", "csx", "csproj", "sln"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "csharp-ls",
                        displayName = "csharp-ls",
                        language = "csharp",
                        installStep = ToolCommandInstall(
                            listOf("dotnet", "tool", "install", "--global", "csharp-ls"),
                        ),
                        note = "Loads the solution (or project) with MSBuild, so restore its " +
                            "packages first. A .NET global tool, in ~/.dotnet/tools.",
                    ),
                    ConfiguredTool(
                        identifier = "dotnet",
                        displayName = ".NET SDK",
                        roles = listOf(
                            ToolRole.BUILD,
                            ToolRole.COMPILER,
                            ToolRole.RUNTIME,
                        ),
                        commands = listOf("dotnet"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "--cask", "dotnet-sdk"),
                        ),
                        note = "Builds, tests and runs a project or solution; the Build's check " +
                            "is dotnet build. A global.json pins the SDK version.",
                    ),
                    ConfiguredTool(
                        identifier = "csharpier",
                        displayName = "CSharpier",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("csharpier", "dotnet-csharpier"),
                        installStep = ToolCommandInstall(
                            listOf("dotnet", "tool", "install", "--global", "csharpier"),
                        ),
                        note = "A .NET global tool.",
                    ),
                ),
            ),
        )

        // Lua has five entries. luacheck installs with luarocks rather than brew, so it depends on
        // the luarocks entry, and it has no update path. The lua runtime accepts either "lua" or
        // "luajit" as its command.
        languages.add(
            Language(
                name = "lua",
                displayName = "Lua",
                fileExtensions = listOf("lua", "rockspec"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "lua-language-server",
                        displayName = "LuaLS",
                        language = "lua",
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "lua-language-server"),
                        ),
                        note = "Reads a .luarc.json for the Lua version and globals.",
                        updatePaths = listOf(HomebrewManager("lua-language-server")),
                    ),
                    ConfiguredTool(
                        identifier = "lua",
                        displayName = "Lua",
                        roles = listOf(ToolRole.RUNTIME),
                        commands = listOf("lua", "luajit"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "lua")),
                        note = "The Build checks each file with luac -p when luacheck is not there.",
                        updatePaths = listOf(HomebrewManager("lua")),
                    ),
                    ConfiguredTool(
                        identifier = "luarocks",
                        displayName = "LuaRocks",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("luarocks"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "luarocks")),
                        note = "Installs a rockspec's rocks and builds it.",
                        updatePaths = listOf(HomebrewManager("luarocks")),
                    ),
                    ConfiguredTool(
                        identifier = "luacheck",
                        displayName = "luacheck",
                        roles = listOf(ToolRole.TYPE_CHECKER),
                        commands = listOf("luacheck"),
                        installStep = ToolCommandInstall(listOf("luarocks", "install", "luacheck")),
                        note = "The Build's checker: unused and undefined names, and syntax.",
                    ),
                    ConfiguredTool(
                        identifier = "stylua",
                        displayName = "StyLua",
                        roles = listOf(ToolRole.FORMATTER),
                        commands = listOf("stylua"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "stylua")),
                        updatePaths = listOf(HomebrewManager("stylua")),
                    ),
                ),
            ),
        )

        // The extension list holds both "r" and "R" as separate entries, along with "Rmd". The
        // language server installs as an R package through Rscript -e with a CRAN repository, and
        // it has no update path. The R runtime is a brew cask and accepts either "Rscript" or "R".
        languages.add(
            Language(
                name = "r",
                displayName = "R",
                fileExtensions = listOf("r", "R", "Rmd"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "languageserver",
                        displayName = "languageserver",
                        language = "r",
                        installStep = ToolCommandInstall(
                            listOf(
                                "Rscript", "-e",
                                "install.packages('languageserver', repos = 'https://cloud.r-project.org')",
                            ),
                        ),
                        note = "An R package, run by R itself: installed from CRAN into your R library.",
                    ),
                    ConfiguredTool(
                        identifier = "r",
                        displayName = "R",
                        roles = listOf(ToolRole.RUNTIME),
                        commands = listOf("Rscript", "R"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "--cask", "r")),
                        note = "Runs scripts, Shiny apps and tests; the Build parses each file " +
                            "with it. renv restores a project's packages.",
                    ),
                ),
            ),
        )

        // The julia entry's install step gets two command lines, so the call matches the unnamed
        // helper and both lines go into one list in the order written. That order matters because
        // the juliaup add line uses the juliaup that the brew line installs. LanguageServer.jl
        // installs into the shared @languageserver environment through julia.
        languages.add(
            Language(
                name = "julia",
                displayName = "Julia",
                fileExtensions = listOf("jl"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "languageserver-jl",
                        displayName = "LanguageServer.jl",
                        language = "julia",
                        installStep = ToolCommandInstall(
                            listOf("julia", "--project=@languageserver", "-e",
                                "using Pkg; Pkg.add(\"LanguageServer\")"),
                        ),
                        note = "A Julia package in its own shared environment (@languageserver). " +
                            "Its first start compiles it, which takes minutes.",
                    ),
                    ConfiguredTool(
                        identifier = "julia",
                        displayName = "Julia",
                        roles = listOf(ToolRole.RUNTIME, ToolRole.COMPILER),
                        commands = listOf("julia"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "juliaup"),
                            listOf("juliaup", "add", "release"),
                        ),
                        note = "Runs scripts and Pkg's tasks; the Build parses each file with it.",
                        updatePaths = listOf(
                            HomebrewManager("juliaup"),
                        ),
                    ),
                ),
            ),
        )

        // Both entries install the same brew formula "dart-sdk" and update through it, since the
        // language server comes with that SDK. The two entries are separate objects that happen to
        // hold identical commands.
        languages.add(
            Language(
                name = "dart",
                displayName = "Dart and Flutter",
                fileExtensions = listOf("dart"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "dart-language-server",
                        displayName = "Dart language server",
                        language = "dart",
                        installStep = ToolCommandInstall(listOf("brew", "install", "dart-sdk")),
                        note = "Ships with both the Dart SDK and Flutter SDK (`dart language-server --protocol=lsp`).",
                        updatePaths = listOf(HomebrewManager("dart-sdk")),
                    ),
                    ConfiguredTool(
                        identifier = "dart",
                        displayName = "Dart SDK",
                        roles = listOf(ToolRole.COMPILER, ToolRole.RUNTIME, ToolRole.BUILD),
                        commands = listOf("dart"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "dart-sdk")),
                        updatePaths = listOf(HomebrewManager("dart-sdk")),
                    ),
                ),
            ),
        )

        // The Bash language server lists brew before npm among its update paths, while its install
        // step uses brew only. ShellCheck has the LINTER role and uses brew for both.
        languages.add(
            Language(
                name = "bash",
                displayName = "Shell",
                fileExtensions = listOf("sh", "bash", "zsh"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "bash-language-server",
                        displayName = "Bash language server",
                        language = "bash",
                        installStep = ToolCommandInstall(listOf("brew", "install", "bash-language-server")),
                        note = "Follows shell functions, variables and sourced scripts across sh, bash and zsh.",
                        updatePaths = listOf(
                            HomebrewManager("bash-language-server"),
                            NpmUpdater("bash-language-server"),
                        ),
                    ),
                    ConfiguredTool(
                        identifier = "shellcheck",
                        displayName = "ShellCheck",
                        roles = listOf(ToolRole.LINTER),
                        commands = listOf("shellcheck"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "shellcheck")),
                        updatePaths = listOf(HomebrewManager("shellcheck")),
                    ),
                ),
            ),
        )

        // Elixir pairs ElixirLS with the elixir compiler and runtime. Both install and update
        // through brew formulas of the same names.
        languages.add(
            Language(
                name = "elixir",
                displayName = "Elixir",
                fileExtensions = listOf("ex", "exs"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "elixir-ls",
                        displayName = "ElixirLS",
                        language = "elixir",
                        installStep = ToolCommandInstall(listOf("brew", "install", "elixir-ls")),
                        note = "Expert and Lexical are also used automatically when installed on PATH.",
                        updatePaths = listOf(HomebrewManager("elixir-ls")),
                    ),
                    ConfiguredTool(
                        identifier = "elixir",
                        displayName = "Elixir",
                        roles = listOf(ToolRole.COMPILER, ToolRole.RUNTIME),
                        commands = listOf("elixir"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "elixir")),
                        updatePaths = listOf(HomebrewManager("elixir")),
                    ),
                ),
            ),
        )

        // Zig covers both .zig and .zon files. ZLS and the zig compiler install and update through
        // brew formulas of the same names, and zig carries both COMPILER and BUILD roles.
        languages.add(
            Language(
                name = "zig",
                displayName = "Zig",
                fileExtensions = listOf("zig", "zon"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "zls",
                        displayName = "ZLS",
                        language = "zig",
                        installStep = ToolCommandInstall(listOf("brew", "install", "zls")),
                        note = "Zig Language Server for build.zig and .zig files.",
                        updatePaths = listOf(HomebrewManager("zls")),
                    ),
                    ConfiguredTool(
                        identifier = "zig",
                        displayName = "Zig",
                        roles = listOf(ToolRole.COMPILER, ToolRole.BUILD),
                        commands = listOf("zig"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "zig")),
                        updatePaths = listOf(HomebrewManager("zig")),
                    ),
                ),
            ),
        )

        // The only sql tool is installed by an InstallTask built from the shared postgres config,
        // not by a command, and its update list is explicitly empty. The same postgres object is
        // passed again as config, so the server's settings and its install refer to one download.
        languages.add(
            Language(
                name = "sql",
                displayName = "SQL",
                fileExtensions = listOf("sql"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "postgres-language-server",
                        displayName = "SQL language server",
                        language = "sql",
                        installStep = InstallTask(
                            postgres,
                            "Download postgres-language-server ${postgres.version} " +
                                "from github.com/supabase-community, checked by its SHA-256",
                        ),
                        note = "Schema-aware SQL completion and diagnostics. The project's own " +
                            "build: Homebrew's misreads valid SQL, so the editor does not use " +
                            "it. Go to Definition and Find Usages across .sql files also work " +
                            "with nothing installed.",
                        updatePaths = emptyList(),
                        config = postgres,
                    ),
                ),
            ),
        )

        // Like sql, the Groovy server installs through an InstallTask built from the groovy config
        // and passes the same object as config, with no update paths. The gradle extension belongs
        // to this language, and gradle is the same instance listed under kotlin and java.
        languages.add(
            Language(
                name = "groovy",
                displayName = "Groovy",
                fileExtensions = listOf("groovy", "gvy", "gradle"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "groovy-language-server",
                        displayName = "Groovy language server",
                        language = "groovy",
                        installStep = InstallTask(
                            groovy,
                            "Download groovy-language-server (from the groovy-guru " +
                                "${groovy.extensionVersion} extension) from open-vsx.org, " +
                                "checked by its SHA-256",
                        ),
                        note = "Follows Groovy classes, methods and Gradle build scripts. " +
                            "Groovy itself is not enough: this is a separate server, run on " +
                            "the app's own Java.",
                        updatePaths = emptyList(),
                        config = groovy,
                    ),
                    gradle,
                ),
            ),
        )

        // Both Clojure entries use tap-qualified brew names, and each one's install and update
        // spell the name identically. The CLI entry carries RUNTIME and BUILD roles.
        languages.add(
            Language(
                name = "clojure",
                displayName = "Clojure",
                fileExtensions = listOf("clj", "cljs", "cljc", "edn"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "clojure-lsp",
                        displayName = "clojure-lsp",
                        language = "clojure",
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "clojure-lsp/brew/clojure-lsp-native"),
                        ),
                        note = "Follows namespaces, vars and keywords across deps.edn, " +
                            "Leiningen and shadow-cljs projects.",
                        updatePaths = listOf(HomebrewManager("clojure-lsp/brew/clojure-lsp-native")),
                    ),
                    ConfiguredTool(
                        identifier = "clojure",
                        displayName = "Clojure CLI",
                        roles = listOf(ToolRole.RUNTIME, ToolRole.BUILD),
                        commands = listOf("clojure"),
                        installStep = ToolCommandInstall(
                            listOf("brew", "install", "clojure/tools/clojure"),
                        ),
                        updatePaths = listOf(HomebrewManager("clojure/tools/clojure")),
                    ),
                ),
            ),
        )

        // This dotnet entry is a separate object from the C# one, with the same identifier and
        // cask but only COMPILER and BUILD roles and no note. FsAutoComplete installs as a dotnet
        // global tool and has no update path.
        languages.add(
            Language(
                name = "fsharp",
                displayName = "F#",
                fileExtensions = listOf("fs", "fsi", "fsx"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "fsautocomplete",
                        displayName = "FsAutoComplete",
                        language = "fsharp",
                        installStep = ToolCommandInstall(
                            listOf("dotnet", "tool", "install", "--global", "fsautocomplete"),
                        ),
                        note = "F# language server for .sln and .fsproj workspaces.",
                    ),
                    ConfiguredTool(
                        identifier = "dotnet",
                        displayName = ".NET SDK",
                        roles = listOf(ToolRole.COMPILER, ToolRole.BUILD),
                        commands = listOf("dotnet"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "--cask", "dotnet-sdk")),
                    ),
                ),
            ),
        )

        // Both OCaml tools install through opam with -y, so they depend on opam being present, and
        // neither has an update path. The extension list also covers the Reason files re and rei.
        languages.add(
            Language(
                name = "ocaml",
                displayName = "OCaml",
                fileExtensions = listOf("ml", "mli", "re", "rei"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "ocamllsp",
                        displayName = "OCaml LSP",
                        language = "ocaml",
                        installStep = ToolCommandInstall(listOf("opam", "install", "-y", "ocaml-lsp-server")),
                        note = "Follows OCaml and Reason modules in Dune projects.",
                    ),
                    ConfiguredTool(
                        identifier = "dune",
                        displayName = "Dune",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("dune"),
                        installStep = ToolCommandInstall(listOf("opam", "install", "-y", "dune")),
                    ),
                ),
            ),
        )

        // Haskell pairs haskell-language-server with GHC. Both install and update through brew
        // formulas of the same names.
        languages.add(
            Language(
                name = "haskell",
                displayName = "Haskell",
                fileExtensions = listOf("hs", "lhs"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "haskell-language-server",
                        displayName = "Haskell Language Server",
                        language = "haskell",
                        installStep = ToolCommandInstall(listOf("brew", "install", "haskell-language-server")),
                        note = "Follows modules and definitions across Cabal and Stack projects.",
                        updatePaths = listOf(HomebrewManager("haskell-language-server")),
                    ),
                    ConfiguredTool(
                        identifier = "ghc",
                        displayName = "GHC",
                        roles = listOf(ToolRole.COMPILER),
                        commands = listOf("ghc"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "ghc")),
                        updatePaths = listOf(HomebrewManager("ghc")),
                    ),
                ),
            ),
        )

        // The brew formula is spelled "erlang_ls" with an underscore in both install and update,
        // while the identifier uses a hyphen. The runtime's command is erl, installed from the
        // "erlang" formula.
        languages.add(
            Language(
                name = "erlang",
                displayName = "Erlang",
                fileExtensions = listOf("erl", "hrl", "escript"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "erlang-ls",
                        displayName = "Erlang language server",
                        language = "erlang",
                        installStep = ToolCommandInstall(listOf("brew", "install", "erlang_ls")),
                        note = "Uses ELP (`elp server`) automatically when installed, else erlang_ls.",
                        updatePaths = listOf(HomebrewManager("erlang_ls")),
                    ),
                    ConfiguredTool(
                        identifier = "erl",
                        displayName = "Erlang/OTP",
                        roles = listOf(ToolRole.COMPILER, ToolRole.RUNTIME),
                        commands = listOf("erl"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "erlang")),
                        updatePaths = listOf(HomebrewManager("erlang")),
                    ),
                ),
            ),
        )

        // Both entries install and update through the single brew formula "gleam", so installing
        // either one brings the other.
        languages.add(
            Language(
                name = "gleam",
                displayName = "Gleam",
                fileExtensions = listOf("gleam"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "gleam-lsp",
                        displayName = "Gleam LSP",
                        language = "gleam",
                        installStep = ToolCommandInstall(listOf("brew", "install", "gleam")),
                        note = "Ships built in with the Gleam toolchain (`gleam lsp`).",
                        updatePaths = listOf(HomebrewManager("gleam")),
                    ),
                    ConfiguredTool(
                        identifier = "gleam",
                        displayName = "Gleam",
                        roles = listOf(ToolRole.COMPILER, ToolRole.BUILD),
                        commands = listOf("gleam"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "gleam")),
                        updatePaths = listOf(HomebrewManager("gleam")),
                    ),
                ),
            ),
        )

        // Nix has only a language server. It installs nixd from brew but lists update paths for
        // both nixd and nil.
        languages.add(
            Language(
                name = "nix",
                displayName = "Nix",
                fileExtensions = listOf("nix"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "nixd",
                        displayName = "Nix language server",
                        language = "nix",
                        installStep = ToolCommandInstall(listOf("brew", "install", "nixd")),
                        note = "Uses nixd or nil automatically for flakes and Nix expressions.",
                        updatePaths = listOf(HomebrewManager("nixd"), HomebrewManager("nil")),
                    ),
                ),
            ),
        )

        // The Prisma server installs with npm install -g and updates through the same npm package,
        // and it lists the shared node instance it runs with.
        languages.add(
            Language(
                name = "prisma",
                displayName = "Prisma",
                fileExtensions = listOf("prisma"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "prisma-language-server",
                        displayName = "Prisma language server",
                        language = "prisma",
                        installStep = ToolCommandInstall(listOf("npm", "install", "-g", "@prisma/language-server")),
                        note = "Follows models, enums and relations in schema.prisma.",
                        updatePaths = listOf(NpmUpdater("@prisma/language-server")),
                    ),
                    node,
                ),
            ),
        )

        // Markdown has a single tool, Marksman, installed and updated through brew. The extension
        // list includes md, markdown and mkd.
        languages.add(
            Language(
                name = "markdown",
                displayName = "Markdown",
                fileExtensions = listOf("md", "markdown", "mkd"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "marksman",
                        displayName = "Marksman",
                        language = "markdown",
                        installStep = ToolCommandInstall(listOf("brew", "install", "marksman")),
                        note = "Follows headings, wiki-links and relative links across Markdown docs.",
                        updatePaths = listOf(HomebrewManager("marksman")),
                    ),
                ),
            ),
        )

        // Built like the Prisma section: a global npm install, an NpmUpdater for the same scoped
        // package, and the shared node instance.
        languages.add(
            Language(
                name = "mdx",
                displayName = "MDX",
                fileExtensions = listOf("mdx"),
                tools = listOf(
                    LanguageServerTool(
                        identifier = "mdx-language-server",
                        displayName = "MDX language server",
                        language = "mdx",
                        installStep = ToolCommandInstall(listOf("npm", "install", "-g", "@mdx-js/language-server")),
                        note = "Follows JSX component imports and exports in .mdx files.",
                        updatePaths = listOf(NpmUpdater("@mdx-js/language-server")),
                    ),
                    node,
                ),
            ),
        )

        // The only section without a language server. Bazelisk accepts either "bazelisk" or
        // "bazel" as its command. It installs from brew, with update paths for the brew formula
        // and then the npm package @bazel/bazelisk.
        languages.add(
            Language(
                name = "bazel",
                displayName = "Bazel",
                fileExtensions = listOf("bzl", "bazel"),
                tools = listOf(
                    ConfiguredTool(
                        identifier = "bazelisk",
                        displayName = "Bazelisk",
                        roles = listOf(ToolRole.BUILD),
                        commands = listOf("bazelisk", "bazel"),
                        installStep = ToolCommandInstall(listOf("brew", "install", "bazelisk")),
                        note = "Runs the Bazel version a project pins in .bazelversion.",
                        updatePaths = listOf(
                            HomebrewManager("bazelisk"),
                            NpmUpdater("@bazel/bazelisk"),
                        ),
                    ),
                ),
            ),
        )

        // Holds every section in the order added, with the languages sharing the instances built
        // at the top of the method.
        return languages
    }
}
