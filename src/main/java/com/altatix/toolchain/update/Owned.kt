package com.altatix.toolchain.update

/** An owned install and its version; the version is null when unknown. */
data class Owned(val version: String?)
