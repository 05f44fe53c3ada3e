package app.sorting

import app.models.MediaLink

/**
 * Orders resolution rows by the number in their quality, highest first ("720p" before "360p");
 * rows without a number (SD, HD, Audio) go last.
 */
class SortComparator(private val kind: Int) : Comparator<MediaLink> {
    override fun compare(a: MediaLink, b: MediaLink): Int =
        height(b).compareTo(height(a))

    private fun height(link: MediaLink): Int = link.quality.filter { it.isDigit() }.toIntOrNull() ?: -1
}
