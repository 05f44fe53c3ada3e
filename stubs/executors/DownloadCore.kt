// Stand-in for PRDownloader's Core and its executor supplier; written for this app.
package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DownloadCore private constructor() {
    val executorSupplier = ExecutorSupplier()

    /** Transfers run on downloadExecutor, housekeeping on backgroundExecutor, listeners on the main thread. */
    class ExecutorSupplier {
        val downloadExecutor: ExecutorService =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1)
        val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
        val mainThreadExecutor: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
    }

    companion object {
        private val core by lazy { DownloadCore() }

        @JvmStatic
        fun getInstance(): DownloadCore = core
    }
}
