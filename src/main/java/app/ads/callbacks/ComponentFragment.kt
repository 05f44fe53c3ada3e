/*
 * Attaches a lazily built component manager and a context wrapper to a fragment, then runs a
 * one-time injector type check on attach. Both onAttach overloads call super, then an ensure
 * method that builds componentContext from the base context once, then injectOnce. injectOnce
 * reaches the manager through generatedComponent() and componentManager(), which creates it under
 * double-checked locking. getContext, onGetLayoutInflater and the view model factory all route
 * through the wrapper or the manager. Every variant branch runs the same steps except injectOnce,
 * whose casts name the fragment and injector type for that variant.
 */
package app.ads.callbacks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.components.GeneratedComponent
import dagger.hilt.android.internal.managers.g_2
import dagger.hilt.android.internal.managers.i_2
import kotlin.jvm.internal.k_2
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

// Shared Hilt base for several fragments; variant selects which fragment is being injected.
abstract class ComponentFragment(val variant: Int) :GeneratedComponent<Any>,Fragment(){
    /**
     * Assigned only inside componentManager() under lock. Volatile, so a thread doing the unlocked
     * first null check sees a fully published reference.
     */
    @Volatile
    var componentManager: g_2? = null

    /**
     * Monitor that serialises creation of componentManager.
     */
    val lock= Object()
        /**
         * Set before the casts in injectOnce so they run at most once per instance. AndroidX
         * Fragment.onAttach(Context) also calls onAttach(Activity) when hosted by an activity, so
         * both overrides here can run in one attach.
         */
        var injected=false

    /**
     * Returns d() of the single manager from componentManager(); injectOnce casts this result to
     * the variant's injector type.
     */
    final override fun generatedComponent(): Any {
        return  componentManager().d()
    }

    /**
     * First null check skips locking once the manager exists. The second check inside the lock
     * stops two threads that both saw null from creating two managers.
     */
    fun componentManager():g_2 {
        when(variant){
            0->{
                if (componentManager == null) {
                    synchronized(lock) {
                        if (componentManager == null) {
                            componentManager = this.createComponentManager()
                        }
                    }

                }

                return componentManager!!
            }
            1->{
                if (componentManager == null) {
                    synchronized(lock) {
                        if (componentManager == null) {
                            componentManager = this.createComponentManager()
                        }
                    }

                }

                return componentManager!!
            }
            2->{
                if (componentManager == null) {
                    synchronized(lock) {
                        if (componentManager == null) {
                            componentManager = this.createComponentManager()
                        }
                    }

                }

                return componentManager!!
            }
            else->{
                if (componentManager == null) {
                    synchronized(lock) {
                        if (componentManager == null) {
                            componentManager = this.createComponentManager()
                        }
                    }

                }

                return componentManager!!
            }

        }

    }

    /**
     * Every variant builds a new g_2 around this fragment, so each call yields a fresh instance.
     * Callers must go through componentManager() to keep one per fragment.
     */
    fun createComponentManager():g_2{
        when(variant){
            0->{
                return g_2(this)
            }
            1->{
                return g_2(this)
            }
            2->{
                return g_2(this)
            }
            else->{
                return g_2(this)
            }
        }

    }

    /**
     * Returns null only while the base context is null and contextInitialized is false. Otherwise
     * it builds the wrapper if needed and returns it, so once contextInitialized is true the
     * wrapper is still returned after the base context goes null.
     */
    final override fun getContext(): Context ?{
        when(variant){
            0->{
                if (super.getContext() == null && !contextInitialized) {
                    return null
                } else {
                    this.ensureComponentManagerA()
                    return  componentContext
                }
            }
            1->{
                if (super.getContext() == null && !contextInitialized) {
                    return null
                } else {
                    this.ensureComponentManagerB()
                    return  componentContext
                }
            }

            2->{
                if (super.getContext() == null && !contextInitialized) {
                    return null
                } else {
                    this.ensureComponentManagerC()
                    return  componentContext
                }
            }
            else->{
                if (super.getContext() == null && !contextInitialized) {
                    return null
                } else {
                    this.ensureComponentManager()
                    return  componentContext
                }
            }

        }

    }

    /**
     * Context wrapper built once from the base context, returned by getContext and compared
     * against the attaching activity in onAttach(Activity).
     */
    var componentContext: i_2?=null
    /**
     * Holds k_2.O of the base context as taken when the wrapper was built; getContext reads it.
     */
    var contextInitialized=false


    /**
     * Each variant passes this fragment and the base factory to c_2.j0 and returns the result.
     */
    final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        when(variant){
            0->{
                return com.bumptech.glide.c_2.j0(this, super.getDefaultViewModelProviderFactory())
            }
            1->{
                return com.bumptech.glide.c_2.j0(this, super.getDefaultViewModelProviderFactory())
            }
            2->{
                return com.bumptech.glide.c_2.j0(this, super.getDefaultViewModelProviderFactory())
            }
            else->{
                return com.bumptech.glide.c_2.j0(this, super.getDefaultViewModelProviderFactory())
            }

        }

    }

    /**
     * Builds componentContext, not the manager. The null check makes repeated calls from onAttach
     * and getContext no-ops, so the first base context seen is the one kept.
     */
    fun ensureComponentManager(){
        if(componentContext==null) {
            componentContext =
                i_2(super.getContext(), this)
            contextInitialized = k_2.O(super.getContext())
        }
    }

    /**
     * The cast results are discarded, so the only effect is a ClassCastException on mismatch. The
     * flag is set first, so a failed check is not retried. For example, variant 0 requires a
     * DashboardFragment, and any variant outside 0 to 2, such as 3 or -1, requires a MenuFragment.
     */
    fun injectOnce() {
        when (variant) {
            0 -> {
                if (!injected) {
                    injected = true
                    // Checks that the component and this fragment have the expected types.
                    generatedComponent() as DashboardFragmentInjector
                    this as DashboardFragment
                }
            }
            1 -> {
                if (!injected) {
                    injected = true
                    generatedComponent() as VariantOneFragmentInjector
                    this as VariantOneFragment
                }
            }
            2 -> {
                if (!injected) {
                    injected = true
                    generatedComponent() as VariantTwoFragmentInjector
                    this as VariantTwoFragment
                }
            }
            else -> {
                if (!injected) {
                    injected = true
                    generatedComponent() as MenuFragmentInjector
                    this as MenuFragment
                }
            }
        }
    }

    /**
     * Clones the base inflater into one bound to a new i_2 built from that inflater and this
     * fragment, so views inflated through it see that context.
     */
    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        when(variant){
            0->{
                val inflaterA=super.onGetLayoutInflater(savedInstanceState)
                return  inflaterA.cloneInContext(i_2(inflaterA, this))
            }
            1->{
                val inflaterA=super.onGetLayoutInflater(savedInstanceState)
                return  inflaterA.cloneInContext(i_2(inflaterA, this))
            }
            2->{
                val inflaterA=super.onGetLayoutInflater(savedInstanceState)
                return  inflaterA.cloneInContext(i_2(inflaterA, this))
            }
            else->{
                val inflaterA=super.onGetLayoutInflater(savedInstanceState)
                return  inflaterA.cloneInContext(i_2(inflaterA, this))
            }

        }

    }

    /**
     * The check runs before the ensure call. On a first attach componentContext is still null, so
     * it passes. On a later attach, g_2.b of the existing wrapper must be the identical (===)
     * activity object, or k_2.q gets false with the message.
     */
    final override fun onAttach(activity: Activity) {
        when(variant){
            0->{
                super.onAttach(activity)
                val contextWrapper = componentContext
                k_2.q(
                    contextWrapper == null || g_2.b(
                        contextWrapper
                    ) === activity,  "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
                )
                ensureComponentManagerA()
                injectOnce()
            }
            1->{
                super.onAttach(activity)
                val contextWrapper = componentContext
                k_2.q(
                    contextWrapper == null || g_2.b(
                        contextWrapper
                    ) === activity,  "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
                )
                ensureComponentManagerB()
                injectOnce()

            }
            2->{
                super.onAttach(activity)
                val contextWrapper = componentContext
                k_2.q(
                    contextWrapper == null || g_2.b(
                        contextWrapper
                    ) === activity,  "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
                )
                ensureComponentManagerC()
                injectOnce()
            }
            else->{
                super.onAttach(activity)
                val contextWrapper = componentContext
                k_2.q(
                    contextWrapper == null || g_2.b(
                        contextWrapper
                    ) === activity,  "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
                )
                ensureComponentManager()
                injectOnce()
            }

        }

    }

    /**
     * Same flow as the Activity overload but without the context identity check; the ensure and
     * injectOnce calls are idempotent when both overloads run.
     */
    override fun onAttach(context: Context) {
        when(variant){
            0->{
                super.onAttach(context)
                ensureComponentManagerA()
                injectOnce()
            }
            1->{
                super.onAttach(context)
                ensureComponentManagerB()
                injectOnce()
            }
            2->{
                super.onAttach(context)
                ensureComponentManagerC()
                injectOnce()
            }
            else->{
                super.onAttach(context)
                ensureComponentManager()
                injectOnce()
            }

        }

    }

    /**
     * A, B and C match ensureComponentManager line for line and write the same fields, so
     * whichever runs first fixes the wrapper for the whole instance.
     */
    private fun ensureComponentManagerA(){
        if(componentContext==null) {
            componentContext =
                i_2(super.getContext(), this)
            contextInitialized = k_2.O(super.getContext())
        }
    }

    private fun ensureComponentManagerB(){
        if(componentContext==null) {
            componentContext =
                i_2(super.getContext(), this)
            contextInitialized = k_2.O(super.getContext())
        }
    }

    private fun ensureComponentManagerC(){
        if(componentContext==null) {
            componentContext =
                i_2(super.getContext(), this)
            contextInitialized = k_2.O(super.getContext())
        }
    }


}
