/*
 * Runs one command-line job against a ToolManager. The data folder comes from TOOLCHAIN_DATA, else
 * ~/.toolchain. The job is picked from the arguments, and its step messages and task progress go
 * to stderr. The job's response is printed on stdout as pretty JSON. A usage error exits with 2
 * and an InstallFailure exits with 1, printed with its code.
 */
package app.install

import com.altatix.client.Json
import com.altatix.notification.Work
import java.nio.file.Path
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/** What the app does with this module, one job per call; TOOLCHAIN_DATA names its data folder. */
fun main(args: Array<String>) = runBlocking {
    val home = Path.of(System.getProperty("user.home"))
    val data = System.getenv("TOOLCHAIN_DATA")?.let { Path.of(it) } ?: home.resolve(".toolchain")
    val catalog = LanguageCatalog({ home }, data, AppInfo(data), ProcessRunner(), extras = ExtraSource(data))
    val manager = ToolManager(catalog, PrintedProgress)
    val step: suspend (String) -> Unit = { System.err.println(it) }
    val response = try {
        // Two arguments become "<first> ID", so each command that takes an argument matches one
        // pattern, and one argument is matched as it is. For example, ["install", "kotlin"] gives
        // "install ID", while three arguments make singleOrNull null and fall to usage.
        when (if (args.size == 2) "${args[0]} ID" else args.singleOrNull()) {
            "list" -> manager.loadLanguages()
            "install ID" -> manager.install(args[1], step)
            "update ID" -> manager.update(args[1], step)
            "check" -> manager.checkForUpdates()
            "find ID" -> return@runBlocking println(manager.findTool(args[1])?.id ?: "No missing tool runs ${args[1]}.")
            else -> {
                // exitProcess returns Nothing, so this branch still fits the when's result type.
                System.err.println("Usage: list | install ID | update ID | check | find NAME")
                exitProcess(2)
            }
        }
    } catch (failure: InstallFailure) {
        System.err.println("${failure.code} ${failure.message}")
        exitProcess(1)
    }
    // Only reached for list, install, update and check, because find returns early with plain
    // text.
    println(Json.mapper.writerWithDefaultPrettyPrinter().writeValueAsString(response))
}

/** Prints each task's start and how it ended. */
private object PrintedProgress : TaskProgress {
    /**
     * The returned task prefixes each outcome with the same work.kind as the start line, so
     * interleaved tasks can be told apart.
     */
    override fun begin(work: Work): TaskProgress.Task {
        System.err.println("[${work.kind}] ${work.title}…")
        return object : TaskProgress.Task {
            override fun succeed(message: String) = System.err.println("[${work.kind}] $message")
            override fun fail(message: String) = System.err.println("[${work.kind}] failed: $message")
            override fun cancel() = System.err.println("[${work.kind}] cancelled")
        }
    }
}
