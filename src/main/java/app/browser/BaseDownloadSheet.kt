/*
 * Supplies a bottom sheet base that builds its dependency component lazily and routes context and
 * inflation through a ViewComponentManager.FragmentContextWrapper. d() creates the
 * FragmentComponentManager once under componentLock. getContext and both onAttach overloads call
 * initComponentManager to build the wrapper, and onGetLayoutInflater clones the inflater around a
 * fresh wrapper. Each onAttach runs the component lookup only the first time, guarded by
 * injectedFlag.
 */
package app.browser

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.c_2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import kotlin.jvm.internal.k_2

abstract class BaseDownloadSheet : BottomSheetDialogFragment(), b7.b_2 {

    @JvmField var componentManager: ViewComponentManager.FragmentContextWrapper? = null
    @JvmField var injected = false
    /**
     * Volatile so that the unlocked null check in d() sees a manager published by another thread.
     */
    @JvmField @Volatile var generatedComponent: FragmentComponentManager? = null
    @JvmField val componentLock = Any()
    @JvmField var injectedFlag = false

    /**
     * Double-checked creation: the outer null check skips the lock once the manager exists, and
     * the inner one inside componentLock stops two threads from each building a manager.
     */
    final override fun d(): Any {
        if (generatedComponent == null) {
            synchronized(componentLock) { if (generatedComponent == null) generatedComponent = FragmentComponentManager(this) }
        }
        return generatedComponent!!.generatedComponent()
    }

    fun initComponentManager() {
        if (componentManager == null) {
            componentManager = ViewComponentManager.FragmentContextWrapper(super.getContext(), this)
            injected = k_2.O(super.getContext())
        }
    }

    final override fun getContext(): Context? {
        // Returns null only when there is no base context and injected is false; otherwise the
        // wrapper is built on demand and returned.
        if (super.getContext() == null && !injected) return null
        initComponentManager()
        return componentManager
    }

    final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        c_2.j0(this, super.getDefaultViewModelProviderFactory())

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentManager()
        if (!injectedFlag) {
            injectedFlag = true
            // The component is only looked up and checked; there is nothing to inject.
            val injector = d() as DownloadBottomSheetInjector
            this as DownloadBottomSheet
            injector.javaClass
        }
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        super.onGetLayoutInflater(savedInstanceState).let { it.cloneInContext(ViewComponentManager.FragmentContextWrapper(it, this)) }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val manager = componentManager
        // The condition holds on a first attach, when there is no wrapper yet, or when the
        // wrapper's activity is the same one being attached.
        k_2.q(manager == null || FragmentComponentManager.findActivity(manager) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        initComponentManager()
        if (!injectedFlag) {
            injectedFlag = true
            val injector = d() as DownloadBottomSheetInjector
            this as DownloadBottomSheet
            injector.javaClass
        }
    }
}
