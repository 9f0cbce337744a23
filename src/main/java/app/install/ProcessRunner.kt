package app.install

import com.altatix.process.ProcessSpec
import java.io.IOException
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

/** A command that could not start or did not finish in time. */
class ProcessException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** Runs the commands behind installs, updates and version checks. */
class ProcessRunner {
    /** One line of a command's output. */
    data class Line(val text: String)

    /** A finished command's whole output; ok when it finished in time with exit code 0. */
    data class Result(val output: String, val ok: Boolean)

    /**
     * Runs [spec], handing each output line to [onLine], and returns the exit code. A command that
     * cannot start or runs past [timeout] is a [ProcessException]; it is ended then, or on cancel.
     */
    suspend fun run(spec: ProcessSpec, timeout: Duration, onLine: suspend (Line) -> Unit): Int {
        val process = start(spec)
        val code = withTimeoutOrNull(timeout) {
            coroutineScope {
                val lines = Channel<String>(Channel.UNLIMITED)
                launch(Dispatchers.IO) {
                    // Ending the process closes its output, which ends this reader.
                    runCatching { process.inputStream.bufferedReader().forEachLine { lines.trySend(it) } }
                    lines.close()
                }
                try {
                    for (line in lines) onLine(Line(line))
                    runInterruptible(Dispatchers.IO) { process.waitFor() }
                } finally {
                    end(process)
                }
            }
        }
        return code ?: throw ProcessException("${spec.command.first()} did not finish within $timeout.")
    }

    /** Runs [spec] and returns its whole output; a failed or timed-out command is not ok. */
    suspend fun execute(spec: ProcessSpec, timeout: Duration): Result {
        val output = StringBuilder()
        val code = try {
            run(spec, timeout) { output.appendLine(it.text) }
        } catch (failed: ProcessException) {
            null
        }
        return Result(output.toString(), code == 0)
    }

    private fun start(spec: ProcessSpec): Process {
        val builder = ProcessBuilder(spec.command).redirectErrorStream(spec.mergeStderr)
        val environment = builder.environment()
        if (!spec.inheritAndroidEnvironment) environment.keys.removeIf { it.startsWith("ANDROID_") }
        environment.putAll(spec.environment)
        if (!spec.mergeStderr) builder.redirectError(ProcessBuilder.Redirect.DISCARD)
        if (spec.discardOutput) builder.redirectOutput(ProcessBuilder.Redirect.DISCARD)
        return try {
            builder.start()
        } catch (failed: IOException) {
            throw ProcessException("${spec.command.first()} could not start: ${failed.message}", failed)
        }
    }

    /** Ends the process and whatever it started, which may still hold its output open. */
    private fun end(process: Process) {
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
    }
}
