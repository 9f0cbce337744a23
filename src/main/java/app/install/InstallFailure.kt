/*
 * Carries a numeric failure code alongside the message of an unchecked exception.
 */
package app.install

class InstallFailure(
    val code: Int,
    override val message: String,
) : RuntimeException(message)
