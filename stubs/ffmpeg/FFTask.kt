// Stand-in for mobile-ffmpeg's asynchronous FFmpeg run (FFmpeg.executeAsync, its execution-id
// counter and ExecuteCallback); written for this app. Only stream copy is done, by org.mp4parser.
package ffmpeg

import android.os.AsyncTask
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.AACTrackImpl
import org.mp4parser.muxer.tracks.ClippedTrack

object FFTaskCounter {
    val executionId = AtomicLong(3000)
}

fun interface ExecuteCallback {
    /** returnCode 0 means success. */
    fun apply(executionId: Long, returnCode: Int)
}

/**
 * Runs `-i <in> … [-c copy] [-map <input>:<v|a>:<n> …] [-shortest] <out>`: the mapped tracks (every
 * track when nothing is mapped) are copied into one MP4, cut to the shortest with -shortest.
 * Inputs are MP4 files or raw AAC (ADTS). Any other option fails with return code 1.
 */
class FFTask(
    private val executionId: Long,
    private val command: Array<String?>,
    private val callback: ExecuteCallback,
) : AsyncTask<Unit, Unit, Int>() {

    override fun doInBackground(vararg params: Unit): Int {
        val tracks = ArrayList<Track>()
        return try {
            val inputs = ArrayList<List<Track>>()
            val maps = ArrayList<String>()
            var shortest = false
            var i = 0
            while (i < command.size - 1) {
                when (val option = command[i]) {
                    "-i" -> inputs.add(open(command[++i]!!).also { tracks.addAll(it) })
                    "-map" -> maps.add(command[++i]!!)
                    "-c", "-codec" -> require(command[++i] == "copy") { "only stream copy is done" }
                    "-shortest" -> shortest = true
                    else -> throw IllegalArgumentException("unknown option $option")
                }
                i++
            }
            val output = command.last()!!
            var chosen = if (maps.isEmpty()) inputs.flatten() else maps.map { select(inputs, it) }
            if (shortest) {
                val seconds = chosen.minOf { track -> track.sampleDurations.sum().toDouble() / track.trackMetaData.timescale }
                chosen = chosen.map { track ->
                    val count = samplesStartingBefore(track, seconds)
                    if (count == track.sampleDurations.size) track else ClippedTrack(track, 0, count.toLong())
                }
            }
            // Tracks from different inputs may carry the same id; each output track needs its own.
            chosen.forEachIndexed { index, track -> track.trackMetaData.trackId = index + 1L }
            val builder = DefaultMp4Builder()
            // Edit lists are written in the movie's time scale, which must be the one the builder
            // gives the file (Movie's own does not fit tracks of different scales).
            val movie = object : Movie(chosen) {
                override fun getTimescale(): Long = builder.getTimescale(this)
            }
            FileOutputStream(output).use { builder.build(movie).writeContainer(it.channel) }
            0
        } catch (e: Exception) {
            Log.e("FFTask", "execution $executionId failed", e)
            1
        } finally {
            tracks.forEach { it.close() }
        }
    }

    override fun onPostExecute(result: Int) {
        callback.apply(executionId, result)
    }

    private fun open(path: String): List<Track> {
        val header = ByteArray(2)
        RandomAccessFile(path, "r").use { it.readFully(header) }
        val adts = header[0] == 0xFF.toByte() && (header[1].toInt() and 0xF0) == 0xF0
        return if (adts) listOf(AACTrackImpl(FileDataSourceImpl(File(path)))) else MovieCreator.build(path).tracks
    }

    /** "1:a:0" is the first audio track of the second input. */
    private fun select(inputs: List<List<Track>>, spec: String): Track {
        val (input, type, index) = spec.split(":")
        val handler = if (type == "v") "vide" else "soun"
        return inputs[input.toInt()].filter { it.handler == handler }[index.toInt()]
    }

    private fun samplesStartingBefore(track: Track, seconds: Double): Int {
        val limit = seconds * track.trackMetaData.timescale
        var start = 0L
        var count = 0
        for (duration in track.sampleDurations) {
            if (start >= limit) break
            start += duration
            count++
        }
        return count
    }
}
