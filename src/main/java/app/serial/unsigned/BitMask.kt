package app.serial.unsigned

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Keeps one bit per element of [descriptor]. The first 64 elements live in [bits],
 * any further ones in [extraBits]; bits past the element count start out set.
 */
class BitMask(val descriptor: SerialDescriptor, callback: p8.k_2) {
    val callback: r7.p_2 = callback
    var bits: Long
    val extraBits: LongArray

    init {
        val count = descriptor.elementsCount
        if (count <= 64) {
            // Bits past the element count start set: for 3 elements, -1 shl 3 leaves bits 3..63
            // on. Long shifts use only the low 6 bits, so shl 64 would give -1, and 64 needs 0.
            bits = if (count != 64) -1L shl count else 0L
            extraBits = NO_EXTRA_BITS
        } else {
            bits = 0L
            // Elements from 64 upward need one Long per 64; for 100 elements (99 ushr 6) gives one
            // slot, covering 64..127.
            var slots = (count - 1) ushr 6
            val marks = LongArray(slots)
            // Only a partial last slot gets marked: for 100 elements, -1 shl 100 acts as shl 36,
            // setting bits for 100..127.
            if ((count and 0x3f) != 0) {
                slots--
                marks[slots] = -1L shl count
            }
            extraBits = marks
        }
    }

    companion object {
        val NO_EXTRA_BITS = LongArray(0)
    }
}
