/*
 * Runs one blocking tool lookup while holding a permit, so callers sharing the semaphore limit how
 * many lookups run at once.
 */
package app.install

import com.altatix.client.response.LanguageToolResponse
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore

/**
 * Fetch a single tool's [LanguageToolResponse] under a semaphore.
 */
internal suspend fun fetchResponse(
    semaphore: Semaphore,
    manager: ToolManager,
    spec: ToolSpec,
): LanguageToolResponse {
    semaphore.acquire()
    try {
        // runInterruptible moves the blocking call to its own thread and interrupts that thread if
        // the coroutine is cancelled.
        return runInterruptible { manager.toResponseFor(spec) }
    } finally {
        // The finally block returns the permit even when the lookup throws or is cancelled.
        semaphore.release()
    }
}
