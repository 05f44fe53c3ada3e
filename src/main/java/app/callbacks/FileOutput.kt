/*
 * Delegates each write overload and flush straight to the wrapped FileOutputStream; since close is
 * empty, whoever owns the file stream must close it.
 */
package app.callbacks

import java.io.FileOutputStream
import java.io.OutputStream

class FileOutput(val fileOutputStream:FileOutputStream):OutputStream() {
    override fun write(oneByte: Int) {
        fileOutputStream.write(oneByte)
    }

    override fun write(b: ByteArray) {
        fileOutputStream.write(b)
    }

    override fun write(bytes: ByteArray, offset: Int, count: Int) {
        fileOutputStream.write(bytes,offset,count)
    }


    // Leaves the wrapped stream open.
    override fun close() {
    }

    override fun flush() {
        fileOutputStream.flush()
    }

}
