/*
 * An IOException whose message is taken as given, built from a source file with an optional target
 * and text, or suffixed with a status code.
 */
package app.file

import java.io.File
import java.io.IOException

class FileOperationException : IOException {
    constructor(message: String?) : super(message)
    constructor(source: File, target: File?, message: String?) : super(
        buildMessage(
            source,
            target,
            message
        )
    )

    constructor(status: Int, message: String?, cause: IOException?) : super(
        "$message, status code: $status",
        cause
    )

    companion object {
        // Example: source a, target b and message denied give "a -> b: denied"; a null target and
        // null message give just "a".
        private fun buildMessage(source: File, target: File?, message: String?): String =
            StringBuilder(source.toString()).apply {
                if (target != null) {
                    append(" -> $target")
                }
                if (message != null) {
                    append(": $message")
                }
            }.toString()
    }
}
