/*
 * Supplies the CreationExtras used to build ViewModels for a lazily resolved ViewModelStoreOwner,
 * and resolves that owner only when invoked.
 */
package app.browser

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Empty
import kotlin.Lazy

internal class OwnerCreationExtrasLambda(
    private val kind: Int,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    private fun getCreationExtras(): CreationExtras {
        val owner = owner.value
        // An owner without a default provider factory has no default extras, so Empty is returned.
        val defaultViewModelCreationExtras = (owner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: Empty
        return defaultViewModelCreationExtras
    }

    override fun invoke(): CreationExtras = getCreationExtras()
}
