/*
 * Describes a tool and how to locate it, and maps a path to the first update service that owns it.
 */
package app.install

import com.altatix.toolchain.ToolLocation
import com.altatix.toolchain.ToolRole
import com.altatix.toolchain.update.Owned
import java.nio.file.Path

interface ToolSpec {
    val id: String
    val name: String
    val roles: List<ToolRole>
    val installStep: StatusFeed?
    val note: String?

    fun locate(): ToolLocation

    fun accepts(candidate: String): Boolean = false

    val packages: List<UpdateService>
        get() = emptyList()

    /**
     * Services are tried in list order; the first non-null result wins, and an empty list gives
     * null.
     */
    fun findOwner(entry: Path): Pair<UpdateService, Owned>? {
        for (item in packages) {
            val found = item.resolveOwned(entry) ?: continue
            return item to found
        }
        return null
    }
}
