/*
 * Returns the ViewModelStore of a lazily resolved owner. The first invoke resolves the Lazy, and
 * later calls reuse the same owner.
 */
package app.browser

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

internal class OwnerViewModelStoreLambda(
    private val kind: Int,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    private fun getViewModelStore2(): ViewModelStore {
        val viewModelStore = owner.value.viewModelStore
        return viewModelStore
    }

    override fun invoke(): ViewModelStore = getViewModelStore2()
}
