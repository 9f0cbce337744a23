package com.altatix.client.response

/** Every language, and when updates were last checked. */
data class LanguagesResponse(
    val languages: List<LanguageResponse>,
    val checkedAt: Long?,
)

/** One language with its tools. */
data class LanguageResponse(
    val id: String,
    val title: String,
    val extensions: List<String>,
    val tools: List<LanguageToolResponse>,
)

/** One tool's row. */
data class LanguageToolResponse(
    val id: String,
    val name: String,
    val roles: List<String>,
    val status: String,
    val path: String?,
    val install: String?,
    val installHint: String?,
    val note: String?,
    val version: String?,
    val manager: String?,
    val latestVersion: String?,
    val updateAvailable: Boolean,
    val updateCommand: String?,
    val installedAt: String?,
)
