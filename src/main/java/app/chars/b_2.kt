/*
 * Iterates chars from first toward last in step increments, stopping after it returns last; 'a' to
 * 'c' by 2 yields a, then c. For an empty range, next() throws NoSuchElementException.
 */
package app.chars

class b_2(first: Char, last: Char, private val step: Int) : Iterator<Char> {
    private val d = last.code
    private var e = if (step > 0) first.compareTo(last) <= 0 else first.compareTo(last) >= 0
    private var f: Int = if (e) first.code else last.code
    override fun hasNext(): Boolean {
        return e
    }
 
    fun a(): Char {
        val value = f
        if (value == d) {
            if (!e) throw kotlin.NoSuchElementException()
            e = false
        } else {
            f += step
        }
        return value.toChar()
    }
 
    override fun next(): Char {
        return a()
    }
}
