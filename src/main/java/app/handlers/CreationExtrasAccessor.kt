/*
 * Returns the activity's default view-model creation extras when invoked, and every index,
 * out-of-range ones included, gets that same value.
 */
package app.handlers

import androidx.activity.ComponentActivity

class CreationExtrasAccessor(private val activity: ComponentActivity, private val index: Int) : () -> Any {

    override fun invoke(): Any {

        return when(index) {
            0 -> activity.defaultViewModelCreationExtras
            1 -> activity.defaultViewModelCreationExtras

            else -> {activity.defaultViewModelCreationExtras}
        }
    }
}
