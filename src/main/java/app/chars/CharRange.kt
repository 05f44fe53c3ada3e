/*
 * Represents a closed char range over the bounds c and d inherited from a_2, empty when c exceeds
 * d; all empty ranges are equal and hash to -1.
 */
package app.chars

class CharRange(first: Char, last: Char) : a_2(first, last) {
    fun isEmpty(): Boolean = c > d
 
    override fun equals(other: Any?): Boolean =
        other is CharRange && (isEmpty() && other.isEmpty() ||
                c == other.c && d == other.d)
 
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * c.code + d.code
 
    override fun toString(): String = "$c..$d"
 
    companion object {
        val EMPTY: CharRange = CharRange('\u0001', '\u0000')
    }
 
    operator fun contains(value: Char): Boolean = c <= value && value <= d
 
 
}
