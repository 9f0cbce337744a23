package com.altatix.toolchain

import app.install.ToolSpec

/** A language with its file extensions and the tools it uses. */
data class Language(
  val name: String,
  val displayName: String,
  val fileExtensions: List<String>,
  val tools: List<ToolSpec>,
)
