/*
 * Resolves a view model through Koin's getViewModel, scoped to the given fragment. Indexes 0 to 2
 * yield BrowserViewModel and any other index yields NativeBannerViewModel.
 */
package app.handlers

import androidx.lifecycle.ViewModel
import app.brasatro.BrowserViewModel
import ads.nativebanner.NativeBannerViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ActivityViewModelLazy(private val owner: androidx.fragment.app.Fragment, private val index: Int) : () -> Any {

    private fun getViewModel(): ViewModel {

        return when (index){
            0 -> owner.getViewModel<BrowserViewModel>()
            1 -> owner.getViewModel<BrowserViewModel>()
            2 -> owner.getViewModel<BrowserViewModel>()
            else -> owner.getViewModel<NativeBannerViewModel>()
        }
    }

    override fun invoke(): Any {
      // Every branch calls getViewModel, so the index only has an effect inside that method.
      return when(index) {
            1 -> getViewModel()
            2 -> getViewModel()
            3 -> getViewModel()
            else -> getViewModel()
        }

    }

}
