/*
 * Marks all downloads as paused through the download DAO's prepared statement, logging a line at
 * the start and at the end.
 */
package app.handlers

import android.util.Log
import video.downloader.save.video.social.media.view.activities.MainActivity

class PauseDownloadsCoroutine(private val activity: MainActivity) {
    fun run() {
        Log.e(
            "CHECK_INTERNET",
            "pauseDownloads - Starting"
        )

        // Runs the DAO's prepared pause statement inside a database transaction
        val dao = activity.mviViewModel.adManager.downloadDao
        val database = dao.database
        // Room throws here if the thread is already in a suspending transaction, because the
        // blocking transaction below must not nest inside one.
        database.assertNotSuspendingTransaction()
        val pauseStatement = dao.pauseAllStatement
        val statement = pauseStatement.acquire()
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            // If executeUpdateDelete throws, the transaction ends without being marked successful
            // and is rolled back. In every case the statement is returned to the DAO.
            database.endTransaction()
            pauseStatement.release(statement)
        }

        Log.e(
            "CHECK_INTERNET",
            "pauseDownloads - Completed"
        )
    }
}
