package com.altatix.process

/**
 * What to run: the command line, variables laid over the app's own environment (a PATH given here
 * replaces the app's), whether stderr joins stdout, whether the output is thrown away, and whether
 * the child keeps the app's ANDROID_* variables.
 */
data class ProcessSpec(
    val command: List<String>,
    val environment: Map<String, String> = emptyMap(),
    val mergeStderr: Boolean = false,
    val discardOutput: Boolean = false,
    val inheritAndroidEnvironment: Boolean = false,
)
