package com.altatix.toolchain

import app.install.ToolSpec

/** A language with its file extensions and the tools it uses. */
data class Language(
  val id: String,
  val title: String,
  val extensions: List<String>,
  val tools: List<ToolSpec>,
)
