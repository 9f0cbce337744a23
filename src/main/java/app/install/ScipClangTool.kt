package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

/**
 * Describes scip-clang as an indexer tool: its id, name, roles, install step, note and where the
 * installed binary is found.
 */
class ScipClangTool
  constructor(
    private val config: ScipClangConfig,
  ) : ToolSpec {
    override val id = "scip-clang"
    override val name = "scip-clang"
    override val roles = listOf(ToolRole.INDEXER)
    // Built from the same config as locate(), so the path the installer reports and the binary
    // located later agree.
    override val installStep: StatusFeed = ScipClangInstaller(config)
    override val note =
      "Links calls by the compiler instead of by name: run it from the unresolved count " +
        "in the status bar. It reads compile_commands.json; for a CMake project without " +
        "one, CMake writes it into the app's data."

    override fun locate(): ToolLocation =
      if (config.isInstalled()) ToolLocation.Found(config.binaryPath()) else ToolLocation.Missing
  }
