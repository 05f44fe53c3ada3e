package app.io

import java.io.File

object FileUtils {
    /** Deletes [file]; true when it is gone. */
    fun deleteFile(file: File): Boolean = file.delete()
}
