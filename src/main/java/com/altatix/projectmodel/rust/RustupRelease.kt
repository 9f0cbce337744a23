package com.altatix.projectmodel.rust

/** The rustup-init the app pins for each machine it installs Rust on. */
object RustupRelease {
    private const val VERSION = "1.28.2"

    private val PINNED = mapOf(
        "aarch64-darwin" to ("aarch64-apple-darwin" to "20ef5516c31b1ac2290084199ba77dbbcaa1406c45c1d978ca68558ef5964ef5"),
        "x86_64-darwin" to ("x86_64-apple-darwin" to "9c331076f62b4d0edeae63d9d1c9442d5fe39b37b05025ec8d41c5ed35486496"),
        "x86_64-linux" to ("x86_64-unknown-linux-gnu" to "20a06e644b0d9bd2fbdbfd52d42540bdde820ea7df86e92e533c073da0cdd43c"),
        "aarch64-linux" to ("aarch64-unknown-linux-gnu" to "e3853c5a252fca15252d07cb23a1bdd9377a8c6f3efa01531109281ae47f841c"),
    )

    /**
     * One `sh -c` command line that downloads rustup-init, refuses it unless its SHA-256 is the
     * pinned one and runs it with -y; null where this machine has no pinned rustup-init.
     */
    fun installCommand(): String? {
        val (target, sha256) = PINNED[app.install.machine] ?: return null
        val url = "https://static.rust-lang.org/rustup/archive/$VERSION/$target/rustup-init"
        return "set -e; f=\$(mktemp); trap 'rm -f \"\$f\"' EXIT; " +
            "curl --proto '=https' --tlsv1.2 -sSfL -o \"\$f\" $url; " +
            "if command -v sha256sum >/dev/null; then sum=\$(sha256sum \"\$f\"); else sum=\$(shasum -a 256 \"\$f\"); fi; " +
            "if [ \"\${sum%% *}\" != $sha256 ]; then echo 'rustup-init is not the pinned one, so it was not run.' >&2; exit 1; fi; " +
            "chmod +x \"\$f\"; \"\$f\" -y"
    }
}
