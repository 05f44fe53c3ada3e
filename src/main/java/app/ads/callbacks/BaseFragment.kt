package app.ads.callbacks

import androidx.fragment.app.Fragment

/**
 * Base of the dashboard and its tabs (variant 0 dashboard, 1 home, 2 downloads list, 3 menu). It took the
 * place of Hilt's generated base (ComponentFragment); the app injects through Koin, so it adds nothing.
 */
open class BaseFragment(val variant: Int) : Fragment()
