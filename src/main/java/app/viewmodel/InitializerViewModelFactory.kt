/*
 * Builds a ViewModel by scanning the initializers for one whose clazz equals the requested class
 * exactly, then calling it with the extras. With duplicates the last match wins. No match, or a
 * result that is not a ViewModel, throws IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactory(
    vararg val initializers: LifecycleCallback
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var answer: ViewModel? = null
        for(initializer in initializers) {
            if(initializer.clazz == modelClass) {
                val viewModel = initializer.initializer(extras) as? ViewModel
                answer = viewModel
            }
        }

        if(answer == null)
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")

        @Suppress("UNCHECKED_CAST")
        return answer as T
    }
}
