package app.install

import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Run one update per distinct manager, then check every tool's version, storing results into ToolManager.checksOf().
 */
internal suspend fun CoroutineScope.runChecks(
    triples: List<Triple<ToolSpec, Path, UpdateService>>,
    manager: ToolManager
): List<Unit?> {
    // One update per distinct manager; failures are ignored.
    triples.map { it.third }.distinctBy { it.manager }
        .map { svc -> async { runCatching { svc.runUpdate() } } }
        .awaitAll()

    // At most four version checks run at the same time.
    val semaphore = Semaphore(permits = 4)

    return triples.map { (spec, path, svc) ->
        async {
            // Acquired before the try, so a permit is released only after one was taken.
            semaphore.acquire()
            try {
                // runCatching also catches CancellationException, so it is rethrown to keep
                // cancellation working; other failures are only logged and leave no entry in
                // checksOf().
                runCatching { svc.checkVersion(path) }
                    .onFailure { ex ->
                        if (ex is CancellationException) throw ex
                        System.err.println("Languages: checking ${spec.id} failed: $ex")
                    }
                    .getOrNull()?.let { manager.checksOf()[spec.id] = it }
            } finally {
                semaphore.release()
            }
        }
    }.awaitAll()
}
