package app.install

import com.altatix.languagehost.install.NpmLockedInstall
import java.nio.file.Path

// The servers the catalog installs with npm ci from the app's locks, each into its own folder.

private fun locked(folder: Path, lock: String, packageName: String, entry: String) =
    NpmLockedInstall(folder, lock, packageName, "node_modules/$packageName/$entry")

/** The ESLint server, out of vscode-langservers-extracted. */
object EslintServer {
    fun install(folder: Path) = locked(folder, "eslint", "vscode-langservers-extracted", "bin/vscode-eslint-language-server")
}

object TailwindServer {
    fun install(folder: Path) = locked(folder, "tailwind", "@tailwindcss/language-server", "bin/tailwindcss-language-server")
}

object AngularSource {
    fun install(folder: Path) = locked(folder, "angular", "@angular/language-server", "index.js")
}

/** The HTML, CSS and JSON servers, out of vscode-langservers-extracted. */
object WebSource {
    fun install(folder: Path) = locked(folder, "web", "vscode-langservers-extracted", "bin/vscode-html-language-server")
}

/** Vue's server, with TypeScript and Vue's plugin for the script. */
object VueSource {
    fun install(folder: Path) = locked(folder, "vue", "@vue/language-server", "bin/vue-language-server.js")
}

object SvelteSource {
    fun install(folder: Path) = locked(folder, "svelte", "svelte-language-server", "bin/server.js")
}

object AstroSource {
    fun install(folder: Path) = locked(folder, "astro", "@astrojs/language-server", "bin/nodeServer.js")
}

object ScipTypescriptSource {
    fun install(folder: Path) = locked(folder, "scip-typescript", "@sourcegraph/scip-typescript", "dist/src/main.js")
}

object ScipPythonSource {
    fun install(folder: Path) = locked(folder, "scip-python", "@sourcegraph/scip-python", "index.js")
}
