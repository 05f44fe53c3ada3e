/*
 * Serializes a ULongArray as a primitive array of ULong elements. Each value is written through an
 * inline element encoder as the signed Long with the same 64 bits, and is read back the same way
 * into a ULongArrayBuilder.
 */
package app.serial.unsigned

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

public object ULongArraySerializer : PrimitiveArraySerializer<ULong, ULongArray, ULongArrayBuilder>(ULongSerializer) {
    override fun ULongArray.collectionSize(): Int = size
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: ULongArrayBuilder, checkIndex: Boolean) {
        // toULong undoes the toLong in writeContent, so -1L read here becomes ULong.MAX_VALUE and
        // the bit pattern survives the round trip.
        builder.append(decoder.decodeInlineElement(descriptor, index).decodeLong().toULong())
    }
    override fun ULongArray.toBuilder(): ULongArrayBuilder = ULongArrayBuilder(this)
    override fun empty(): ULongArray = ULongArray(0)
    override fun writeContent(encoder: CompositeEncoder, content: ULongArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeInlineElement(descriptor, i).encodeLong(content[i].toLong())
        }
    }
}
