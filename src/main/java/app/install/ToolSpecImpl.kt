/*
 * Implements a server-role tool spec whose location comes from a catalog entry's locator function,
 * given a context built at call time.
 */
package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole
import java.nio.file.Path

class ToolSpecImpl(
    override val id: String,
    override val name: String,
    private val host: CatalogEntry,
    private val homeSupplier: () -> Path,
    private val workDir: Path,
    private val searcher: ToolLocator,
    override val installStep: StatusFeed?,
    override val note: String?,
    override val packages: List<UpdateService>,
    private val config: Config?,
) : ToolSpec {
    override val roles = listOf(ToolRole.SERVER)

    val home: String
        get() = host.homePath()

    /**
     * homeSupplier is called on each locate, so the context gets the current home; only the first
     * returned path counts, and a null or empty result gives Missing.
     */
    override fun locate(): ToolLocation {
        val paths = host.locator()(LocateContext(homeSupplier(), workDir, searcher, config))
        val found = paths?.firstOrNull() ?: return ToolLocation.Missing
        return ToolLocation.Found(Path.of(found))
    }

}
