/*
 * Drives each ToolManager job on the real catalog: listing, installing, updating, checking for
 * updates and finding a missing tool. Scripted commands sit on PATH, and the temporary folder
 * serves as every data location. RecordedProgress keeps each task's begin and end so the exact
 * messages can be asserted. brewWithZls sets up a Homebrew-style zls at 0.1.0, with a brew that
 * logs its subcommands and can upgrade it.
 */
package app.install

import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test a job, through ToolManager on the real catalog. */
class ToolManagerTest {
    @TempDir
    lateinit var data: Path

    private val progress = RecordedProgress()
    private lateinit var manager: ToolManager

    @BeforeEach
    fun setUp() {
        clearFakes()
        manager = ToolManager(LanguageCatalog({ data }, data, AppInfo(data), ProcessRunner()), progress)
    }

    /** A brew that notes each call in brew-calls, upgrades zls to 0.2.0 under [data] and reports 0.2.0 as its stable version. */
    private fun brewWithZls() {
        cellarCopy(data, "zls", "0.1.0")
        val zls = "$data/Cellar/zls"
        // Upgrade copies the 0.1.0 tree to 0.2.0 and repoints the testBin link, so the copy then
        // reads as 0.2.0; exit 0 stops a false final test from failing the script.
        fake(
            "brew",
            """echo "$1" >> "$data/brew-calls"
            [ "$1" = info ] && echo '{"formulae":[{"versions":{"stable":"0.2.0"}}]}'
            [ "$1" = upgrade ] && echo upgraded && cp -r "$zls/0.1.0" "$zls/0.2.0" && ln -sfn "$zls/0.2.0/bin/zls" "$testBin/zls"
            exit 0""",
        )
    }

    @Test
    fun `list shows installed, built-in and missing tools`() = runBlocking {
        val marksman = fake("marksman", "exit 0")
        val languages = manager.loadLanguages()
        assertEquals("installed", languages.tool("marksman").status)
        // The path is where the script was found on PATH.
        assertEquals(marksman.toString(), languages.tool("marksman").path)
        assertEquals("built-in", languages.tool("eclipse-formatter").status)
        val nixd = languages.tool("nixd")
        // No script is written for nixd, so the catalog's install command and hint show instead.
        assertEquals("missing", nixd.status)
        assertEquals("brew install nixd", nixd.install)
        assertEquals("Homebrew (brew.sh)", nixd.installHint)
    }

    @Test
    fun `install runs the command, streams its lines and ends its task`() = runBlocking {
        // The script writes an executable named after its second argument, so marksman is on PATH
        // once the install ends.
        fake("brew", """echo "brewing $2"; printf '#!/bin/sh\n' > "$testBin/$2"; chmod +x "$testBin/$2"""")
        val lines = mutableListOf<String>()
        val languages = manager.install("marksman") { lines += it }
        // The command itself comes first, prefixed with "$ ".
        assertEquals(listOf("$ brew install marksman", "brewing marksman"), lines)
        assertEquals(listOf("begin Installing Marksman", "succeed Marksman is installed."), progress.events)
        assertEquals("installed", languages.tool("marksman").status)
    }

    @Test
    fun `update goes through the owning manager and refreshes the version check`() = runBlocking {
        brewWithZls()
        val lines = mutableListOf<String>()
        val zls = manager.update("zls") { lines += it }.tool("zls")
        assertEquals(listOf("$ brew upgrade zls", "upgraded"), lines)
        assertEquals("Homebrew", zls.manager)
        // The version is read again after the upgrade, and info's 0.2.0 now matches it, so no
        // update is left.
        assertEquals("0.2.0", zls.version)
        assertEquals("0.2.0", zls.latestVersion)
        assertFalse(zls.updateAvailable)
    }

    @Test
    fun `check for updates counts the tools with an update`() = runBlocking {
        brewWithZls()
        // The machine's own npm and rustup tools report no latest version here.
        fake("npm", "exit 1")
        fake("rustup", "exit 1")
        val languages = manager.checkForUpdates()
        // The count is 1 because only zls has an update here.
        assertEquals(listOf("begin Checking for tool updates", "succeed 1 tool has an update."), progress.events)
        assertNotNull(languages.checkedAt)
        // brew update runs before info, and each runs just once.
        assertEquals(listOf("update", "info"), data.resolve("brew-calls").toFile().readLines())
        assertTrue(languages.tool("zls").updateAvailable)
        assertEquals("brew upgrade zls", languages.tool("zls").updateCommand)
    }

    @Test
    fun `find names the missing tool for a command, and none once it is found`() {
        assertEquals("ruff", manager.findTool("ruff")?.id)
        fake("ruff", "exit 0")
        // Once ruff is on PATH, findTool has nothing to name.
        assertNull(manager.findTool("ruff"))
    }
}
