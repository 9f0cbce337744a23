package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole

/** A tool that has nothing to install; it always locates as built-in. */
class BuiltInTool(
  override val id: String,
  override val name: String,
  override val roles: List<ToolRole>,
  override val note: String?,
) : ToolSpec {
  /**
   * Never reports Found or Missing, so no path is ever checked for this tool.
   */
  override fun locate(): ToolLocation = ToolLocation.BuiltIn

  /** No installer to run. */
  override val installStep: StatusFeed? = null
}
