package ads.common

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filters of the rename dialogs. Kinds 0 and 2 drop characters a file name may not hold;
 * kinds 1 and 3 drop emoji and other pictographs. Kinds 0/1 serve the all-videos screen and 2/3
 * the downloads menu.
 */
class NameInputFilter(private val kind: Int) : InputFilter {

    private fun rejects(c: Char): Boolean = when (kind) {
        0, 2 -> c in "/\\:*?\"<>|" || c == '\n' || c == '\r'
        else -> Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL.toInt()
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if ((start until end).none { rejects(source[it]) }) return null
        val kept = StringBuilder()
        for (i in start until end) {
            if (!rejects(source[i])) kept.append(source[i])
        }
        return kept
    }
}
