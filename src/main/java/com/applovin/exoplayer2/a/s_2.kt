/*
 * Holds an integer selector c and three untyped arguments d, e and f, and implements several
 * callback interfaces so one instance can be registered with billing, transport scheduling,
 * consent, task and click APIs. Each callback casts d, e and f to the types it needs and forwards
 * them. c only chooses between two targets in onClick and then. The arguments given at
 * construction must match the interface through which the instance is used, or a cast fails.
 */
package com.applovin.exoplayer2.a

import android.app.Activity
import ads.common.GdprConsentListener
import app.billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applovin.exoplayer2.h.ad
import com.applovin.exoplayer2.l.p_2
import com.applovin.impl.sdk.o_2
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import consent.ConsentCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class s_2(
    @JvmField val c: Int,
    @JvmField val d: Any,
    @JvmField val e: Any,
    @JvmField val f: Any) : p_2.a_2,
    com.applovin.impl.mediation.debugger.ui.d.d_2.a_2, SynchronizationGuard.CriticalSection<Any?>, Continuation<Any?, Any?>,
    ConsentInformation.OnConsentInfoUpdateSuccessListener {

    fun a(billingResult: BillingResult) {
        val oldPurchase = d as Purchase
        val billingManager = e as BillingManager
        val substitutePurchase = f as Purchase

        val responseCode = billingResult.responseCode
        // Success is taken only when the response code is 0 and the old purchase d is PURCHASED.
        // Any other code, or a pending state, sends the substitute purchase f to
        // handlePurchaseFailure.
        if (responseCode == 0 && oldPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Each branch launches on a new CoroutineScope on Dispatchers.IO, so this method
            // returns before the handler runs and no job is kept.
            CoroutineScope(Dispatchers.IO).launch {
                billingManager.handlePurchaseSuccess(substitutePurchase)
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                billingManager.handlePurchaseFailure(substitutePurchase)
            }
        }
    }

    override fun execute(): Any? {
        val self = d as DefaultScheduler
        val transportContext = e as TransportContext
        val eventInternal = f as EventInternal

        // The two scheduler calls run in this order inside the critical section. The result is
        // always null.
        self.d.c0(transportContext, eventInternal)
        self.a.a(transportContext, 1)
        return null
    }

    override fun onConsentInfoUpdateSuccess() {
        val activity = d as Activity
        val consentInformation = e as ConsentInformation
        val callBack = f as ConsentCallback
        val listener = GdprConsentListener(consentInformation, callBack)

        // Whether ads can be requested is read freshly from the activity, while e is only passed
        // into the listener. If no form is needed, the listener resolves at once. Otherwise the
        // listener also receives the form's outcome.
        if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            listener.onConsentResolved()
        } else {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener)
        }
    }

    override fun invoke(o: Any) {
        // c is not consulted here; the received o is cast to b_2 and passed last.
        a_2.N(
            d as b_2.a_2,
            e as ad,
            f as com.applovin.exoplayer2.j.h_2,
            o as b_2
        )
    }

    override fun onClick(
        clickInfo: com.applovin.impl.mediation.debugger.ui.d.a_2,
        target: com.applovin.impl.mediation.debugger.ui.d.c_2
    ) {
        // When c is 1, e supplies the o_2 and f a debugger item. Any other c uses e as a List and
        // f as the o_2. Click info and target pass through unchanged.
        when(c) {
            1 -> {
                com.applovin.impl.mediation.debugger.ui.a.c_2.a(
                    d as com.applovin.impl.mediation.debugger.ui.a.c_2,
                    e as o_2,
                    f as com.applovin.impl.mediation.debugger.b.a.a_2,
                    clickInfo,
                    target
                )
            }

            else -> {
                com.applovin.impl.mediation.debugger.ui.a.d_2.c(
                    d as com.applovin.impl.mediation.debugger.ui.a.d_2,
                    e as List<*>,
                    f as o_2,
                    clickInfo,
                    target
                )
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // When c is 5, the call goes to FirebaseRemoteConfig; any other value goes to
        // ConfigRealtimeHttpClient. In both cases d is the receiver, e and f are two earlier
        // tasks, and the completed task comes last. The forwarded call's return value becomes the
        // continuation's result.
        return when(c) {
            5 -> {
                FirebaseRemoteConfig.g(
                    d as FirebaseRemoteConfig,
                    e as Task<*>,
                    f as Task<*>,
                    task
                )
            }

            else -> {
                ConfigRealtimeHttpClient.b(
                    d as ConfigRealtimeHttpClient,
                    e as Task<*>,
                    f as Task<*>,
                    task
                )
            }
        }
    }
}
