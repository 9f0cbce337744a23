package app.install

import com.altatix.languagehost.install.NpmLockedInstall
import java.nio.file.Path

// The servers the catalog installs with npm ci from the app's locks, each into its own folder.

/** The ESLint language server, from vscode-langservers-extracted. */
object EslintServer {
    fun install(folder: Path) = NpmLockedInstall(folder, "eslint", "vscode-langservers-extracted",
        "node_modules/vscode-langservers-extracted/bin/vscode-eslint-language-server")
}

object TailwindServer {
    fun install(folder: Path) = NpmLockedInstall(folder, "tailwind", "@tailwindcss/language-server",
        "node_modules/@tailwindcss/language-server/bin/tailwindcss-language-server")
}

object AngularSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "angular", "@angular/language-server",
        "node_modules/@angular/language-server/index.js")
}

/** The HTML, CSS and JSON servers, from vscode-langservers-extracted. */
object WebSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "web", "vscode-langservers-extracted",
        "node_modules/vscode-langservers-extracted/bin/vscode-html-language-server")
}

/** Vue's server, with TypeScript and Vue's plugin for the script. */
object VueSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "vue", "@vue/language-server",
        "node_modules/@vue/language-server/bin/vue-language-server.js")
}

object SvelteSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "svelte", "svelte-language-server",
        "node_modules/svelte-language-server/bin/server.js")
}

object AstroSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "astro", "@astrojs/language-server",
        "node_modules/@astrojs/language-server/bin/nodeServer.js")
}

object ScipTypescriptSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "scip-typescript", "@sourcegraph/scip-typescript",
        "node_modules/@sourcegraph/scip-typescript/dist/src/main.js")
}

object ScipPythonSource {
    fun install(folder: Path) = NpmLockedInstall(folder, "scip-python", "@sourcegraph/scip-python",
        "node_modules/@sourcegraph/scip-python/index.js")
}
