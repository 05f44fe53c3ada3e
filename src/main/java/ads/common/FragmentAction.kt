package ads.common

/**
 * Step DashboardTask 5 runs while the dashboard is attached (first run, premium icon shown).
 * Its body is not known, so DEFAULT does nothing.
 */
enum class FragmentAction : (Any?) -> Any? {
    DEFAULT;

    override fun invoke(activity: Any?): Any? = Unit
}
