package app.install

import com.altatix.notification.Work

/** Shows work as progress tasks; the caller of [ToolManager] hands one in. */
interface TaskProgress {
    fun begin(work: Work): Task

    /** A running task, ended by one of its three calls. */
    interface Task {
        fun succeed(message: String)

        fun fail(message: String)

        fun cancel()
    }
}
