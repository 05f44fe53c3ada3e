/*
 * Represents one byte string spread across several arrays without copying them. Size, byte lookup,
 * comparison, hashing and buffer output all walk those arrays through `directory`. For n segments,
 * directory[i] is the running byte total through segment i, and directory[n + i] is where segment
 * i's bytes begin inside its array. ViewUtils.segment finds the segment holding a logical
 * position. Operations needing contiguous bytes (base64, lowercase, toString, toByteArray) first
 * copy everything into one array with joinSegments.
 */
package app.bytestring

import app.segments.ViewUtils
import app.util.arrayRangeEquals
import app.util.checkOffsetAndCount
import java.security.MessageDigest

// `directory` holds the cumulative limit of each segment, followed by each segment's start position.
class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray,
): ByteString(ByteString.EMPTY.data) {

    /**
     * Size is the last running total.
     */
    override fun getSize() = directory[segments.size - 1]

    override fun getByte(pos: Int): Byte {
        // Throws for any pos outside 0 until size.
        checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val s = ViewUtils.segment(this, pos)
        // Example: segment 0 gives 3 bytes starting at index 2 and segment 1 gives 4 bytes
        // starting at 0, so directory = [3, 7, 2, 0]. Then pos 5 falls in segment 1 and reads
        // segments[1][5 - 3 + 0], which is segments[1][2].
        val segmentOffset = if (s == 0) 0 else directory[s - 1]
        val segmentPos = directory[segments.size + s]
        return segments[s][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int):
            Boolean {
        var offset = offset
        var otherOffset = otherOffset
        // An out-of-range request on either side returns false rather than throwing.
        if (offset < 0 || offset > getSize() - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount
        ) {
            return false
        }

        var s = ViewUtils.segment(this, offset)
        var index = offset
        val limit = offset + byteCount
        while (index < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            // Each pass compares only up to the end of segment s or the request end, whichever is
            // first, then moves to the next segment.
            val end = minOf(limit, segmentOffset + segmentSize)
            val arrayRangeEquals = arrayRangeEquals(
                segments[s], index - segmentOffset + segmentPos,
                other, otherOffset, end - index
            )

            if (!arrayRangeEquals) {
                return false
            }

            otherOffset += end - index
            index = end
            s++
        }

        return true
    }

    override fun rangeEquals(other: ByteString, byteCount: Int): Boolean {
        // Fewer than byteCount bytes cannot match.
        if (getSize() - byteCount < 0) {
            return false
        }

        val limit = byteCount
        var s = ViewUtils.segment(this, 0)
        var index = 0
        var otherOffset = 0
        while (index < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val count = minOf(limit, segmentOffset + segmentSize) - index
            // The comparison is delegated to `other`, passing this segment's slice as the array
            // argument.
            if (!other.rangeEquals(otherOffset, segments[s], index - segmentOffset + segmentPos, count)) {
                return false
            }

            otherOffset += count
            index += count
            s++
        }

        return true
    }

    override fun hash(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var s = 0
        for (i in segments.indices) {
            val segmentPos = directory[segments.size + i]
            val segmentLimit = directory[i]
            // segmentLimit - s is this segment's length, because s holds the previous running
            // total.
            messageDigest.update(segments[i], segmentPos, segmentLimit - s)
            s = segmentLimit
        }

        val bs = messageDigest.digest()
        return ByteString(bs)
    }

    override fun base64(): String {
        return ByteString(joinSegments()).base64()
    }

    override fun utf8(): String {
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        // Matching sizes make the full-length rangeEquals a complete equality test.
        return other is ByteString && other.getSize() == getSize() && rangeEquals(other, getSize())
    }

    override fun hashCode(): Int {
        // 0 marks the hash as not yet computed, so a string whose real hash is 0 recomputes it on
        // each call.
        var result = cachedHashCode
        if (result == 0) {
            // Equivalent to Arrays.hashCode(joinSegments())
            result = 1
            var s = 0
            for (i in segments.indices) {
                val segmentPos = directory[segments.size + i]
                val segmentLimit = directory[i]
                val segmentSize = segmentLimit - s
                var j = segmentPos
                while (j < segmentPos + segmentSize) {
                    // Bytes are signed, so values above 127 add negative numbers, exactly as
                    // Arrays.hashCode does.
                    result = 31 * result + segments[i][j]
                    j++
                }
                s = segmentLimit
            }
            cachedHashCode = result
        }
        return result
    }

    override fun write(buffer: Buffer, byteCount: Int) {
        // Output always starts at position 0 and covers the first byteCount bytes.
        val offset = 0

        var s = ViewUtils.segment(this, offset)
        var index = offset
        val limit = offset + byteCount
        while (index < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val partLimit = minOf(limit, segmentOffset + segmentSize)
            val partPos = segmentPos + (index - segmentOffset)
            // The segment points into the existing array instead of copying it, and is marked
            // shared.
            val segment = Segment(
                data = segments[s],
                pos = partPos,
                limit = partPos + (partLimit - index),
                shared = true
            )

            // An empty buffer gets a one-element circular list. Otherwise the segment is pushed
            // after the tail (head.prev), which appends it.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                buffer.head!!.prev!!.push(segment)
            }
            index += segment.limit - segment.pos
            s++
        }

        // The buffer size grows once, by the full count, after all segments are linked.
        buffer.size += byteCount.toLong()
    }

    override fun toAsciiLowercase(): ByteString {
        return ByteString(joinSegments()).toAsciiLowercase()
    }

    /**
     * Copies each segment's slice in order into a fresh array of getSize() bytes.
     */
    fun joinSegments(): ByteArray {
        val result = ByteArray(getSize())
        var resultPos = 0
        var s = 0
        for (i in segments.indices) {
            val segmentPos = directory[segments.size + i]
            val segmentLimit = directory[i]
            val segmentSize = segmentLimit - s
            segments[i].copyInto(
                result, resultPos, segmentPos,
                segmentPos + segmentSize
            )
            resultPos += segmentSize
            s = segmentLimit
        }
        return result
    }

    override fun toByteArray(): ByteArray {
        return joinSegments()
    }

    override fun toString(): String {
        // Equivalent to joinSegments().toByteString().toString()
        return ByteString(joinSegments()).toString()
    }
}
