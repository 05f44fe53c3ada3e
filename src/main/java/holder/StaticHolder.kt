package holder

/**
 * Process-wide reference that MainActivity drops when it is destroyed.
 */
object StaticHolder {
    var instance: Any? = null
}
