package com.altatix.toolchain

/** What a tool is for, with a label to show. */
enum class ToolRole(val label: String) {
  /**
   * Labels are display text only; compare roles by constant, not by label.
   */
  SERVER("Language server"),
  FORMATTER("Formatter"),
  COMPILER("Compiler"),
  TYPE_CHECKER("Type checker"),
  LINTER("Linter"),
  BUILD("Build tool"),
  DEBUGGER("Debugger"),
  RUNTIME("Runtime"),
  INDEXER("Compiler index"),
}
