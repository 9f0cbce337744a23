package app.install

import com.altatix.client.response.LanguageToolResponse
import com.altatix.client.response.LanguagesResponse
import com.altatix.notification.Work
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** The folder the build puts first on the tests' PATH, for fake commands. */
val testBin: Path = Path.of(System.getenv("PATH").substringBefore(File.pathSeparator))

fun clearFakes() {
    testBin.toFile().deleteRecursively()
    Files.createDirectories(testBin)
}

/** Writes an executable shell script called [name] into [folder]. */
fun fake(name: String, body: String, folder: Path = testBin): Path {
    Files.createDirectories(folder)
    val file = folder.resolve(name)
    Files.writeString(file, "#!/bin/sh\n$body\n")
    file.toFile().setExecutable(true)
    return file
}

/** Puts a Homebrew-style copy of [formula] at [version] under [cellar] and links it into testBin. */
fun cellarCopy(cellar: Path, formula: String, version: String): Path {
    val copy = fake(formula, "echo $version", cellar.resolve("Cellar/$formula/$version/bin"))
    Files.deleteIfExists(testBin.resolve(formula))
    return Files.createSymbolicLink(testBin.resolve(formula), copy)
}

fun LanguagesResponse.tool(id: String): LanguageToolResponse = languages.flatMap { it.tools }.first { it.id == id }

/** Records each task's start and end. */
class RecordedProgress : TaskProgress {
    val events = mutableListOf<String>()

    override fun begin(work: Work): TaskProgress.Task {
        events += "begin ${work.title}"
        return object : TaskProgress.Task {
            override fun succeed(message: String) = Unit.also { events += "succeed $message" }
            override fun fail(message: String) = Unit.also { events += "fail $message" }
            override fun cancel() = Unit.also { events += "cancel" }
        }
    }
}
