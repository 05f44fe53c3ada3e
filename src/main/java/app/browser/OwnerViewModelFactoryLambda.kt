/*
 * Chooses the ViewModel factory for a lazily resolved owner and falls back to the fragment's own
 * default factory.
 */
package app.browser

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

internal class OwnerViewModelFactoryLambda(
    private val kind: Int,
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    private fun getViewModelFactory(): ViewModelProvider.Factory {
        val owner = owner.value
        // An owner that implements HasDefaultViewModelProviderFactory supplies its own factory.
        // For example, an owner that only provides a store gets the fragment's default factory
        // instead.
        val defaultViewModelProviderFactory = (owner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
        return defaultViewModelProviderFactory
    }

    override fun invoke(): ViewModelProvider.Factory = getViewModelFactory()
}
