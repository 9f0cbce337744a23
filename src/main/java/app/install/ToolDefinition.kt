package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

/**
 * Declares one tool: its [id], its display [name] and [roles], the executable names its [locator]
 * looks for, an optional [installStep] and one-line [note], and the [packages] behind it.
 */
class ToolDefinition(
    override val id: String,
    override val name: String,
    override val roles: List<ToolRole>,
    private val executableNames: List<String>,
    private val locator: ToolLocator,
    override val installStep: StatusFeed?,
    override val note: String?,
    override val packages: List<UpdateService>,
) : ToolSpec {

    /** This tool's executable as found by the locator, or [ToolLocation.Missing] when none is found. */
    override fun locate(): ToolLocation =
        when (val path = locator.find(*executableNames.toTypedArray())) {
            // A null from the locator means none of the executable names was found. Names are
            // passed in their declared order, and an empty list passes no names at all.
            null -> ToolLocation.Missing
            else -> ToolLocation.Found(path)
        }

    /** Whether [name] is one of this tool's executable names. */
    override fun accepts(name: String): Boolean = executableNames.contains(name)
}
