package app.install

import com.altatix.process.ProcessSpec
import kotlin.time.Duration.Companion.minutes

/** Installs a tool by running its steps in order and streaming their output. */
class LanguageInstaller(
  /** Each install step as an argument vector; the first element is the command. */
  private val commands: List<List<String>>,
  private val locator: ToolLocator,
  private val runner: ProcessRunner,
  /** Labels for missing commands, keyed by command; unlisted ones show as typed. */
  private val labels: Map<String, String> = LanguageInstaller.defaultLabels,
  /** The command of the first step unless given. */
  override val detail: String? = commands.firstOrNull()?.firstOrNull(),
) : StatusFeed {
  /** All steps as one command line, joined with " && ". */
  override val shown: String = commands.joinToString(" && ") { it.joinToString(" ") }

  /**
   * The label of the first step whose command can't be found, or null when every command is
   * present.
   */
  override val message: String?
    get() = commands.firstNotNullOfOrNull { args ->
      args.first().takeIf { locator.find(it) == null }?.let { labels[it] ?: it }
    }

  override suspend fun collect(onLine: suspend (String) -> Unit) {
    // Every step's command is checked before any step runs, so a missing tool fails with 409
    // before earlier steps change anything.
    message?.let { throw InstallFailure(409, "Install $it first, then try again.") }
    for (args in commands) {
      val command = args.first()
      // Runs the resolved path when found; otherwise the command is passed as typed.
      val tool = locator.find(command)?.toString() ?: command
      onLine("$ ${args.joinToString(" ")}")
      // These variables keep Homebrew and similar installers from prompting or updating themselves
      // first.
      val spec =
        ProcessSpec(
          command = listOf(tool) + args.drop(1),
          environment =
            mapOf(
              "PATH" to locator.searchPath(),
              "HOMEBREW_NO_AUTO_UPDATE" to "1",
              "NONINTERACTIVE" to "1",
            ),
          mergeStderr = true,
        )
      val result =
        try {
          runner.run(
            spec = spec,
            timeout = timeout,
            onLine = { onLine(it.text) },
          )
        } catch (failure: ProcessException) {
          // The full cause goes to stderr; the user gets a short message plus the streamed log.
          System.err.println("Languages: install step failed: ${failure.message}")
          throw InstallFailure(502, "$command did not finish. See the log above, then try again.")
        }
      // Any nonzero exit stops the loop, so later steps never run after a failed one.
      if (result != 0) {
        throw InstallFailure(
          502,
          "$command stopped with an error (exit code $result). See the log above.",
        )
      }
    }
  }

  companion object {
    private val timeout = 30.minutes

    private val defaultLabels =
      mapOf(
        "brew" to "Homebrew (brew.sh)",
        "npm" to "Node.js (Languages › TypeScript › Node.js)",
        "go" to "Go (Languages › Go › Go)",
        "rustup" to "Rust (Languages › Rust › Rust toolchain)",
        "xcode-select" to "Xcode's command line tools",
        "curl" to "curl",
      )
  }
}
