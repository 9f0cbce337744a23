/*
 * Checks the install layer's rules using shell scripts written to the first PATH folder, a
 * temporary data folder and a local HTTP server. It covers version ordering, how each manager
 * recognizes and checks its copies, the codes InstallFailure carries, the busy-tool guard,
 * cancellation and hash-checked downloads. setUp clears the scripts and builds a fresh ToolManager
 * before each test.
 */
package app.install

import com.altatix.toolchain.update.Owned
import com.altatix.toolchain.update.VersionCheck
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.HexFormat
import org.junit.jupiter.api.assertThrows
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules and error paths the jobs rest on. */
class RulesTest {
    @TempDir
    lateinit var data: Path

    private val locator = ToolLocator()
    private val runner = ProcessRunner()
    private lateinit var manager: ToolManager

    @BeforeEach
    fun setUp() {
        clearFakes()
        manager = ToolManager(LanguageCatalog({ data }, data, AppInfo(data), runner), RecordedProgress())
    }

    @Test
    fun `versions compare by number, pre-release before release, build ignored, unparseable never newer`() {
        val newer = VersionComparator::isNewerVersion
        // Parts compare as numbers, so 1.9.0 is older than 1.10.0 although string order would say
        // otherwise, and 1.9.0-rc1 is older than 1.9.0.
        assertTrue(newer("1.9.0", "1.10.0") && newer("1.9.0-rc1", "1.9.0"))
        assertFalse(newer("1.10.0", "1.9.0") || newer("1.2", "1.2.0") || newer("1.9.0", "1.9.0-rc1"))
        // Build metadata after + is ignored, so build4 is not newer than build3, and an
        // unparseable version on either side never counts as newer.
        assertFalse(newer("1.0+build3", "1.0+build4") || newer("latest", "2.0") || newer("1.0", "nightly"))
    }

    @Test
    fun `Homebrew, npm and the app own their copies by their own layouts`() = runBlocking {
        // Homebrew: the Cellar folder names the version; the revision is dropped.
        val link = cellarCopy(data, "ruff", "1.2.3_1")
        // resolveOwned follows the testBin link into the Cellar, and the formula named with its
        // owner/tap prefix still matches the ruff folder.
        assertEquals(Owned("1.2.3"), HomebrewManager("owner/tap/ruff", locator, runner).resolveOwned(link))
        assertNull(HomebrewManager("ruff", locator, runner).resolveOwned(fake("plain", "exit 0", data)))

        // npm: the innermost node_modules match of a scoped package gives its package.json.
        val outer = data.resolve("lib/node_modules/@mdx-js/language-server")
        val inner = Files.createDirectories(outer.resolve("node_modules/@mdx-js/language-server"))
        Files.writeString(outer.resolve("package.json"), """{"version":"1.0.0"}""")
        // The outer package.json at 1.0.0 must be passed over for this one.
        Files.writeString(inner.resolve("package.json"), """{"version":"2.0.0"}""")
        val cli = fake("cli.js", "exit 0", inner.resolve("bin"))
        assertEquals(Owned("2.0.0"), NpmUpdater("@mdx-js/language-server", locator, runner).resolveOwned(cli))

        // The app: a copy exactly one folder below its root, an older one with an update.
        val copy = fake("ktfmt-0.60-with-dependencies.jar", "exit 0", data.resolve("ktfmt/0.60"))
        val app = AppBundleManager(AppInfo(data))
        assertEquals(Owned("0.60"), app.resolveOwned(copy))
        assertNull(app.resolveOwned(data.resolve("ktfmt/0.60/lib/other.jar")))
        assertEquals(VersionCheck("0.60", "0.64"), app.checkVersion(copy))
    }

    @Test
    fun `go reads the mod line and rustup the stable line of its check`() = runBlocking {
        // The script answers `go version` with a tab-separated mod line holding the installed
        // v0.16.0, and answers any other call with JSON whose Version is the latest.
        fake("go", """[ "$1" = version ] && printf '\tmod\tgolang.org/x/tools/gopls\tv0.16.0\th1:a=\n' || echo '{"Version":"v0.17.0"}'""")
        val go = GoManager("golang.org/x/tools/gopls", locator, runner, data)
        assertEquals(VersionCheck("v0.16.0", "v0.17.0"), go.checkVersion(data.resolve("gopls")))
        fake("rustup", "echo 'rustup - Up to date : 1.28.2'; echo 'stable-x86_64 - Update available : 1.76.0 (a) -> 1.77.0 (b)'")
        // Only the stable line counts, so the rustup self-update line with 1.28.2 is skipped;
        // "1.76.0 (a) -> 1.77.0 (b)" yields current and latest without the parenthesized parts.
        assertEquals(VersionCheck("1.76.0", "1.77.0"), RustupUpdater(locator, runner, data).checkVersion(data))
    }

    @Test
    fun `install answers 404, 409 and 502 before or instead of later steps`() = runBlocking {
        suspend fun install(id: String) = assertThrows<InstallFailure> { manager.install(id) {} }
        assertEquals(404, install("no-such-tool").code)
        // eclipse-formatter is built in (ToolManagerTest lists it so), so installing it conflicts.
        assertEquals(409, install("eclipse-formatter").code)

        // julia installs with brew, then juliaup: a missing juliaup stops it before brew runs.
        val ran = data.resolve("ran")
        // The marker file shows whether brew ran, and exit 3 makes its step fail once it does.
        fake("brew", "touch '$ran'; exit 3")
        val missing = install("julia")
        assertEquals(409, missing.code)
        assertEquals("Install juliaup first, then try again.", missing.message)
        assertFalse(Files.exists(ran))

        // A failing step ends the install; the next one never runs.
        val next = data.resolve("next")
        fake("juliaup", "touch '$next'")
        // Now that juliaup is on PATH, brew runs and its exit 3 becomes a 502.
        assertEquals(502, install("julia").code)
        assertTrue(Files.exists(ran))
        assertFalse(Files.exists(next))
    }

    @Test
    fun `a tool being installed answers 409, and cancelling ends its command`() = runBlocking {
        // exec replaces the shell with sleep, so the process the runner started is the one
        // cancelling must end.
        fake("brew", "echo started; exec sleep 60")
        val started = CompletableDeferred<Unit>()
        val first = async { manager.install("marksman") { if (it == "started") started.complete(Unit) } }
        withTimeout(10.seconds) { started.await() }
        assertEquals(409, assertThrows<InstallFailure> { manager.install("marksman") {} }.code)
        // The 10-second limit is far below sleep's 60, so cancelling has to end the command rather
        // than wait for it.
        withTimeout(10.seconds) { first.cancelAndJoin() }
    }

    @Test
    fun `a verified download lands only with its pinned SHA-256`() = runBlocking {
        val bytes = ByteArray(200_000) { it.toByte() }
        // Port 0 lets the system pick a free port, which is read back below; backlog 0 takes the
        // default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/tool") { exchange ->
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/tool"
            val target = data.resolve("tools/tool")
            assertEquals(502, assertThrows<DownloadError> { verifiedDownload(url, "00".repeat(32), target) {} }.code)
            // A refused download leaves nothing in the target's folder, not even a partial file.
            assertEquals(0, Files.list(target.parent).use { it.count() })

            val progress = mutableListOf<DownloadProgress>()
            val sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes))
            verifiedDownload(url, sha256, target) { progress += it }
            assertArrayEquals(bytes, Files.readAllBytes(target))
            // The total comes from the Content-Length the handler sends, and the events run from 0
            // up to all 200,000 bytes.
            assertEquals(DownloadProgress(0, 200_000), progress.first())
            assertEquals(DownloadProgress(200_000, 200_000), progress.last())
        } finally {
            server.stop(0)
        }
    }
}
