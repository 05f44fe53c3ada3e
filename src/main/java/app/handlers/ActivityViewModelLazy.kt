package app.handlers

import androidx.lifecycle.ViewModel
import app.brasatro.BrowserViewModel
import ads.nativebanner.NativeBannerViewModel
import viewmodels.ViewModelResolver

class ActivityViewModelLazy(private val owner: androidx.lifecycle.c0_2, private val index: Int) : () -> Any {

    /**
     * Indices 0 to 2 resolve BrowserViewModel; every other index, e.g. 3 or -1, resolves
     * NativeBannerViewModel.
     */
    private fun getViewModel(): ViewModel {

        return when (index){
            0 -> ViewModelResolver.getViewModel(owner, BrowserViewModel::class)
            1 -> ViewModelResolver.getViewModel(owner, BrowserViewModel::class)
            2 -> ViewModelResolver.getViewModel(owner, BrowserViewModel::class)
            else -> ViewModelResolver.getViewModel(owner, NativeBannerViewModel::class)
        }
    }

    override fun invoke(): Any {
      // Every branch calls getViewModel, so only getViewModel's mapping of the index matters.
      return when(index) {
            1 -> getViewModel()
            2 -> getViewModel()
            3 -> getViewModel()
            else -> getViewModel()
        }

    }

}
