package com.altatix.process

/**
 * What to run; [environment] is laid over the app's own, and the child keeps the app's ANDROID_*
 * variables only with [inheritAndroidEnvironment].
 */
data class ProcessSpec(
    val command: List<String>,
    val environment: Map<String, String> = emptyMap(),
    val mergeStderr: Boolean = false,
    val discardOutput: Boolean = false,
    val inheritAndroidEnvironment: Boolean = false,
)
