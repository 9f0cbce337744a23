package app.install

import java.math.BigInteger

/**
 * Best-effort "is candidate a newer version than current" for the update check. Leading numeric
 * components compare numerically (via BigInteger, so arbitrarily long segments are safe);
 * pre-release versions sort before their release ("1.9.0-rc1" < "1.9.0"), while a trailing
 * build-metadata suffix ("1.0+build3") is ignored. Both sides must parse: an unparseable current
 * version suppresses the prompt (we cannot prove an update exists).
 */
object VersionComparator {
    /** True iff [candidate] is strictly newer than [current]; false when either is unparseable. */
    fun isNewerVersion(
        current: String?,
        candidate: String?,
    ): Boolean {
        val cur = parseVersion(current ?: return false) ?: return false
        val cand = parseVersion(candidate ?: return false) ?: return false
        val len = maxOf(cur.first.size, cand.first.size)
        for (i in 0 until len) {
            // Missing components count as zero, so "1.2" and "1.2.0" compare equal here.
            val cmp = (cur.first.getOrNull(i) ?: BigInteger.ZERO).compareTo(cand.first.getOrNull(i) ?: BigInteger.ZERO)
            if (cmp != 0) return cmp < 0
        }
        // Equal numeric prefix: a pre-release current is older than the matching release
        // candidate, and two pre-releases of one version are indistinguishable here.
        return cur.second && !cand.second
    }

    /** @return the numeric components plus whether the first segment after them starts with a
     *  letter, or null when the string leads with no numeric component. */
    private fun parseVersion(raw: String): Pair<List<BigInteger>, Boolean>? {
        val body = raw.trim().removePrefix("v").substringBefore('+')
        val segments = body.split('.', '_', '-')
        val numbers =
            segments
                .map { seg -> seg.toBigIntegerOrNull()?.takeIf { seg.all(Char::isDigit) } }
                .takeWhile { it != null }
                .filterNotNull()
        // A string such as "latest" has no leading number and is unparseable.
        if (numbers.isEmpty()) return null
        // "1.9.0-rc1" splits to [1, 9, 0, rc1], so it is a pre-release; "1.9.0-1" is all numeric
        // and is not.
        val preRelease = segments.getOrNull(numbers.size)?.firstOrNull()?.isLetter() == true
        return numbers to preRelease
    }
}
