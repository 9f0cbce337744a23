package com.altatix.toolchain.update

/** A tool's current version and the latest one; either side may be null. */
data class VersionCheck(val current: String?, val latest: String?)
