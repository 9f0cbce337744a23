package com.altatix.notification

/** A piece of work shown as a progress task: its kind and the title of its row. */
data class Work(val kind: String, val title: String)
