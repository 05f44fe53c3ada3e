/*
 * Starts with a copy of another CreationExtras' entries, defaulting to Empty.
 */
package app.viewmodel

class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
): CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }
}
