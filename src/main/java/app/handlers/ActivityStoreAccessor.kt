/*
 * Works as a no-argument supplier for the activity: index 0 or 2 returns its default view-model
 * factory, and any other index, negatives included, returns its view-model store.
 */
package app.handlers

import androidx.activity.ComponentActivity

class ActivityStoreAccessor(private val activity: ComponentActivity, private val index: Int) : () -> Any {

    override fun invoke(): Any {

        return when(index){
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            2 -> activity.defaultViewModelProviderFactory
            else -> {
                activity.viewModelStore
            }
        }
    }
}
