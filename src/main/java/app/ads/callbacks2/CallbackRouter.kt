/*
 * Routes several unrelated library callbacks through one class: each instance keeps a kind code
 * and two captured values, and the called interface method casts those values to the types its
 * kind expects and forwards them, with the callback's own arguments, to code elsewhere. The
 * two-argument invoke and d ignore kind. Values of the wrong types for a kind throw
 * ClassCastException when the callback fires.
 */
package app.ads.callbacks2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.work.x_2

import ads.common.FacebookUtils

import ads.loader.NativeAdHolder
import ads.loader.NativeAdLauncher

import b8.i0_2
import b8.v0_2

import com.applovin.exoplayer2.a.b_2
import com.applovin.exoplayer2.ac
import com.applovin.exoplayer2.ak
import com.applovin.exoplayer2.am
import com.applovin.exoplayer2.an
import com.applovin.exoplayer2.h.m_2
import com.applovin.exoplayer2.l.p_2
import com.applovin.exoplayer2.m.o_2
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient

import ads.nativebanner.ScrollChangeListener

import java.util.Date

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class CallbackRouter : p_2.a_2<Any?>, p_2.b_2<Any?>, SynchronizationGuard.CriticalSection<Any?>, Continuation<Any?, Any?>, NativeAd.OnNativeAdLoadedListener, TabLayoutMediator.TabConfigurationStrategy {
    // kind selects which of the shared callbacks this instance serves
    private val kind: Int
    /**
     * Types depend on kind; casts to nullable types accept null, the others throw on null.
     */
    private val first: Any?
    private val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Critical section that always returns null. Kind 9 hands the iterable to uploader.c; any
     * other kind reads second as a map of keys to Int counts.
     */
    public override fun execute(): Any? {
        when (this.kind) {
            9 -> {
                val uploader = this.first as Uploader
                val iterable = this.second as Iterable<*>
                uploader.c.C(iterable)
            }
            else -> {
                val uploader = this.first as Uploader
                val map = this.second as Map<*, *>
                for ((key, value) in map) {
                    // Each count is widened to Long and reported with reason INVALID_PAYLOD and
                    // the key; a null value throws on the Int cast, while a null key passes
                    // through.
                    uploader.i.f(
                        (value as Int).toLong(),
                        LogEventDropped.Reason.INVALID_PAYLOD,
                        key as String?,
                    )
                }
            }
        }
        return null
    }

    /**
     * Kinds 1 and 3 to 7 pick distinct a_2 methods and types for second; every other kind takes
     * the last branch. First is always cast to b_2.a_2.
     */
    public override fun invoke(o: Any?) {
        when (this.kind) {
            1 -> {
                com.applovin.exoplayer2.a.a_2.g0(this.first as b_2.a_2, this.second as ak?, o as b_2)
            }
            3 -> {
                com.applovin.exoplayer2.a.a_2.V(this.first as b_2.a_2, this.second as ac?, o as b_2)
            }
            4 -> {
                com.applovin.exoplayer2.a.a_2.d0(this.first as b_2.a_2, this.second as com.applovin.exoplayer2.g.a_2?, o as b_2)
            }
            5 -> {
                com.applovin.exoplayer2.a.a_2.k(this.first as b_2.a_2, this.second as am?, o as b_2)
            }
            6 -> {
                com.applovin.exoplayer2.a.a_2.v(this.first as b_2.a_2, this.second as o_2?, o as b_2)
            }
            7 -> {
                com.applovin.exoplayer2.a.a_2.u(this.first as b_2.a_2, this.second as an.a_2?, o as b_2)
            }
            else -> {
                com.applovin.exoplayer2.a.a_2.h0(this.first as b_2.a_2, this.second as m_2?, o as b_2)
            }
        }
    }

    public override fun invoke(o: Any?, flags: com.applovin.exoplayer2.l.m_2) {
        com.applovin.exoplayer2.a.a_2.M(
            this.first as com.applovin.exoplayer2.a.a_2, this.second as an?, o as b_2, flags
        )
    }

    /**
     * Returns the target's result: kinds 11 and 12 go to ConfigFetchHandler with a Date or a Map,
     * every other kind to ConfigRealtimeHttpClient with a second Task.
     */
    public override fun then(task: Task<Any?>): Any? {
        when (kind) {
            11 -> {
                return ConfigFetchHandler.d(
                    first as ConfigFetchHandler, second as Date, task
                )
            }
            12 -> {
                return ConfigFetchHandler.e(
                    first as ConfigFetchHandler, second as Map<*, *>, task
                )
            }
            else -> {
                return ConfigRealtimeHttpClient.a(
                    first as ConfigRealtimeHttpClient, second as Task<Void?>, task
                )
            }
        }
    }

    /**
     * Kind 14 hands the ad to a NativeAdHolder; any other kind treats first and second as
     * callbacks.
     */
    public override fun onNativeAdLoaded(ad: NativeAd) {
        when (kind) {
            14 -> {
                val holder = first as NativeAdHolder
                val placement = second as String
                FacebookUtils.trackAdRevenue(ad, holder.adUnitId, "Native", placement)
                // Any earlier ad in the holder is destroyed before the listener hears of the new
                // one.
                val previousAd = holder.nativeAd
                previousAd?.destroy()
                val listener = holder.adListener
                listener?.onAdLoaded(ad)
                x_2.G(v0_2.c, i0_2.b, 0, NativeAdLauncher(holder, ad, placement), 2)
            }
            else -> {
                val resultInvoke = first as (NativeAd) -> Unit
                val requestResponse = second as (Boolean, ScrollChangeListener) -> Unit
                FacebookUtils.logTest("NativeBannerExperiment loaded native ads")
                // The ad goes to the first lambda before the second gets false and NativeRefresh.
                resultInvoke(ad)
                requestResponse(false, ScrollChangeListener.NativeRefresh)
            }
        }
    }

    /**
     * Ignores kind. Only position 0 yields isFirstTab true, so the leftmost tab alone is marked
     * first.
     */
    public override fun d(tab: TabLayout.Tab, i: Int) {
        val fragment = this.first as SubscriptionFragment2
        val activity = this.second as Activity?
        val isFirstTab = i == 0
        val inflate = LayoutInflater.from(activity).inflate(R.layout.tab_indicator, null as ViewGroup?)
        val findViewById = inflate.findViewById<View>(R.id.indicator)
        fragment.updateIndicator(findViewById, isFirstTab)
        // The indicator is updated before the view is stored in tab.e, and f on tab.h runs only
        // after that.
        tab.e = inflate
        val tabView = tab.h
        if (tabView != null) {
            tabView.f()
        }
    }
}
