package com.altatix.toolchain

import java.nio.file.Path

/**
 * Where a tool lives, if anywhere. A sealed type keeps the three states exclusive and
 * exhaustive: found, built-in, or missing.
 */
sealed interface ToolLocation {
  /** Installed at a path. */
  data class Found(val path: Path) : ToolLocation

  /** Nothing to install, so there is no path. */
  data object BuiltIn : ToolLocation

  /** Not installed. */
  data object Missing : ToolLocation
}
