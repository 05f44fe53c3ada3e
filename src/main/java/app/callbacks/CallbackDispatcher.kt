/*
 * Routes one-argument callbacks to unrelated handlers chosen by the integer kind, and most
 * handlers cast the captured target to the type their kind expects. invoke(Any?) is the entry
 * point. Completion kinds forward to invoke(Throwable?), serialization kinds go to buildDescriptor
 * or describeElement, ad kinds go to attachAdView, and the rest are handled inline. Only the two
 * constructor values are kept, so a target whose type does not fit its kind fails with
 * ClassCastException when that branch runs.
 */
package app.callbacks

import ads.AdContainer
import ads.common.FacebookUtils
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import banner.BannerHolder
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.common.util.concurrent.ListenableFuture
import di.appModule
import app.actions.d3_2
import kotlin.jvm.internal.Lambda
import app.serial.unsigned.d1_2
import app.serial.unsigned.p1_2
import app.callbacks.j_2
import app.callbacks.m0_2
import video.downloader.save.video.social.media.FacebookApplication
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadRecord
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Single-argument function whose behaviour is chosen by [kind]; [target] is the captured value.
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Handles completion, where a null cause means normal completion and a non-null one means
     * failure or cancellation. Kinds 0, 2, 4, 5 and 10 have their own branches. Every other kind,
     * 11 included, cancels the CancellationTokenSource held in target.
     */
    fun invoke(cause: Throwable?) {
        when (kind) {
            0 -> {
                // The failure is passed on first, and the removal below runs whether or not there
                // was a cause.
                if (cause != null) {
                    val downloadTask = this.target as m0_2
                    downloadTask.g.j(j_2(cause))
                }
                val lock = m0_2.k
                val dataStore = this.target as m0_2
                // The entry is keyed by the absolute path of c() and is removed while holding the
                // shared lock m0_2.k.
                synchronized(lock) {
                    m0_2.j.remove(dataStore.c().absolutePath)
                }
            }
            2 -> {
                val cancellable = this.target as d3_2
                // It is called with null whatever the cause, so success and failure lead to the
                // same call.
                cancellable.o(null)
            }
            // cancel(false) asks for cancellation without interrupting a thread that is already
            // running the future, and it has no effect on a future that has already finished.
            5 -> {
                (this.target as ListenableFuture<*>).cancel(false)
            }
            4 -> {
                val operation = this.target as androidx.work.o_2
                if (cause != null) {
                    // Cancellation is passed on with interruption allowed. Other failures are
                    // unwrapped one level, so an exception wrapping X is passed on as X, and an
                    // exception with no inner cause is passed on as itself.
                    if (cause is CancellationException) {
                        operation.c.cancel(true)
                    } else {
                        operation.c.i(cause.cause ?: cause)
                    }
                } else {
                    // On success, c must already be done, or require throws
                    // IllegalArgumentException.
                    require(operation.c.isDone)
                }
            }
            10 -> (this.target as i8.g_2).b()
            else -> (this.target as CancellationTokenSource).cancel()
        }
    }

    /**
     * The argument type depends on kind: a Throwable? for completion kinds, a String for 7, an
     * index Number for 14 and 16, and an AdView? for 24 and for any unlisted kind such as 3. Kinds
     * that produce nothing return Unit.
     */
    override fun invoke(task: Any?): Any? {
        when (this.kind) {
            0 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            1 -> {
                // Ignores the argument and reports only whether target is null.
                return this.target == null
            }

            2 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            4 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            5 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            10 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            11 -> {
                this.invoke(task as Throwable?)
                return Unit
            }

            6 -> {
                // Formats one element of a collection's string form. The identity check prints a
                // marker instead of calling toString on the collection itself, which would recurse
                // without end.
                return if (task === this.target) "(this Collection)" else task.toString()
            }

            // Appends each received String to the list held in target, in call order.
            7 -> {
                (this.target as ArrayList<String>).add(task as String)
                return Unit
            }

            8 -> {
                val typeProjection = task as x7.s_2
                val kVarianceOrdinal: Int = typeProjection.a
                // An ordinal of 0 yields the star projection with no type text. Otherwise s.h_2.a
                // picks the prefix: for a type whose text is kotlin.String, 0 gives
                // "kotlin.String", 1 gives "in kotlin.String" and 2 gives "out kotlin.String", and
                // any other result throws.
                if (kVarianceOrdinal == 0) {
                    return "*"
                }
                val type: Any? = typeProjection.b
                val typeName = (type as? kotlin.jvm.internal.c0_2)?.a(true) ?: type.toString()
                return when (s.h_2.a(kVarianceOrdinal)) {
                    0 -> typeName
                    1 -> "in $typeName"
                    2 -> "out $typeName"
                    else -> throw androidx.fragment.app.z_2(0)
                }
            }

            9 -> {
                return z7.i_2.D1(this.target as CharSequence, task as w7.f_2)
            }

            12, 13, 15, 17 -> {
                // Kinds 12, 13, 15 and 17 fill a descriptor builder, and buildDescriptor shows
                // which target type each expects.
                buildDescriptor(task as l8.a_2)
                return Unit
            }

            14, 16 -> {
                // The Number must be a valid element index of the target descriptor.
                return describeElement((task as Number).toInt())
            }

            18 -> {
                val node = task as o8.j_2
                val encoder = this.target as p8.c_2
                // The key passed to O is the result of h7.n_2.G0 on encoder.a cast to String, so
                // any other result fails with ClassCastException.
                encoder.O(h7.n_2.G0(encoder.a) as String, node)
                return Unit
            }

            19 -> {
                // Acts as a constant function: it returns the captured target and ignores the
                // argument.
                return this.target
            }

            // Ignores the argument and only sets the o flag on the target to true.
            20 -> {
                // reading the field makes sure s8.b_2 is initialized
                val emptyBytes = s8.b_2.a
                (this.target as t8.j_2).o = true
                return Unit
            }

            21 -> {
                val koinApplication = task as i9.b_2
                val application = this.target as FacebookApplication
                // log level check that never passes
                if (3 - 2 <= 0) {
                    unnamed.a_2.t("[init] declare Android Context")
                }
                val koin = koinApplication.a
                val contextRegistry = koin.b.a
                // Context and Application are both registered from the same application instance.
                // Each definition gets its factory in c and f set to 1 before c(...) adds it to
                // the registry.
                val contextFactory = h9.a_2(application, 0)
                val contextDefinition = k9.a_2(kotlin.jvm.internal.a0_2.a(Context::class.java))
                contextDefinition.c = contextFactory
                contextDefinition.f = 1
                contextRegistry.c(contextDefinition)
                val scopeRegistry = koin.b
                val applicationRegistry = scopeRegistry.a
                val applicationFactory = h9.a_2(application, 1)
                val applicationDefinition = k9.a_2(kotlin.jvm.internal.a0_2.a(Application::class.java))
                applicationDefinition.c = applicationFactory
                applicationDefinition.f = 1
                applicationRegistry.c(applicationDefinition)
                val modules = kotlin.jvm.internal.k_2.Q(appModule)
                if (3 - 2 <= 0) {
                    val loadModules = w0.b_2(3, koinApplication, modules)
                    val nanoTime = System.nanoTime()
                    loadModules.invoke()
                    val duration = (System.nanoTime() - nanoTime) / 1E06
                    val size = (scopeRegistry.a.c as HashSet<*>).size
                    val definitions = (koin.a.c as ConcurrentHashMap<*, *>).values
                    val counts = ArrayList<Number>(h7.j_2.w0(definitions, 10))
                    val iterator = definitions.iterator()
                    if (iterator.hasNext()) {
                        com.ironsource.adapters.ironsource.a_2.n(iterator.next())
                        throw NullPointerException()
                    }
                    var total = 0
                    for (number in counts) {
                        total += number.toInt()
                    }
                    unnamed.a_2.t("total " + (size + total) + " registered definitions")
                    unnamed.a_2.t("load modules in $duration ms")
                } else {
                    // This is the path the modules take at run time: they are loaded in a single
                    // call, with no timing or counts.
                    koinApplication.a(modules)
                }
                return Unit
            }

            22 -> {
                // A null record, an empty ongoing list or no matching entry all end with Unit, and
                // nothing is changed beyond reading preferences.
                val downloadHistoryItem = task as DownloadRecord?
                if (downloadHistoryItem != null) {
                    val it = this.target as ForegroundService
                    val ongoingDownloadsList = it.preferencesManager.readOngoingDownloadsList()
                    if (ongoingDownloadsList.isNotEmpty()) {
                        // Only the first entry that has a record and matches in id and downloadId
                        // is handled. The method returns right after it.
                        for (next in ongoingDownloadsList) {
                            val record = next.record
                            // entries without a record, or differing in either key, are skipped
                            if (record == null ||
                                !(record.id == downloadHistoryItem.id && record.downloadId == downloadHistoryItem.downloadId)
                            ) {
                                continue
                            }
                            next.interrupted = true
                            Log.e("CHECK_INTERNET", "202 - $ongoingDownloadsList")
                            val preferencesManager: SharedPreferencesManager = it.preferencesManager
                            // The list is saved after the match is marked interrupted, so the
                            // stored copy carries the flag.
                            preferencesManager.saveOngoingDownloadsList(ongoingDownloadsList)
                            val notificationManager: NotificationManager? = it.notificationManager
                            // A missing notification id falls back to 0 for cancel.
                            notificationManager?.cancel(next.notificationId ?: 0)
                            try {
                                // Exceptions from stopForeground(true) are swallowed, so the event
                                // and the idle check below still run.
                                it.stopForeground(true)
                            } catch (ignored: Exception) {
                            }
                            it.state.event.i(null)
                            // When the service reports idle, the stored list is replaced with an
                            // empty one before shutdown, which drops the flag saved just above.
                            if (it.isIdle()) {
                                Log.e("CHECK_INTERNET", "203")
                                preferencesManager.saveOngoingDownloadsList(ArrayList())
                                it.shutdown()
                            }
                            return Unit
                        }
                    }
                }
                return Unit
            }

            23 -> {
                val context = this.target as Context
                val appContext = context.applicationContext
                val message = context.getString(R.string.text_err_video)
                val permissions = FacebookUtils.permissions
                return Unit
            }

            24 -> {
                // Kind 24 attaches the view to a banner holder, and every other unlisted kind uses
                // the AdContainer branch of attachAdView.
                attachAdView(task as AdView?)
                return Unit
            }

            else -> {
                attachAdView(task as AdView?)
                return Unit
            }
        }
    }

    /**
     * Builds "name: text" for one element, where name is taken from the target's names at index
     * and text from h() of the element at that index. Kind 14 reads the element from g[index], and
     * any other kind from g(index).
     */
    fun describeElement(index: Int): String {
        return when (this.kind) {
            14 -> {
                val nullableSerialDescriptor = this.target as l8.h_2
                nullableSerialDescriptor.f[index] + ": " + nullableSerialDescriptor.g[index].h()
            }
            else -> {
                val serialDescriptor = this.target as d1_2
                serialDescriptor.e[index] + ": " + serialDescriptor.g(index).h()
            }
        }
    }

    fun attachAdView(adView: AdView?) {
        when (this.kind) {
            24 -> {
                // A null container skips the add.
                val mainLayout: ViewGroup? = (target as BannerHolder).adContainer as FrameLayout?
                mainLayout?.addView(adView)
            }
            else -> {
                val appOpenAdContainerBinding = this.target as AdContainer
                // A loaded ad hides the shimmer with INVISIBLE (4), which keeps its space, and
                // fills frameHolder. A null ad sets both shimmer and frame to GONE (8), so neither
                // takes space. The null branch uses !!, so both views must be present there.
                if (adView != null) {
                    val shimmerContainerNative = appOpenAdContainerBinding.shimmerLayout
                    shimmerContainerNative?.visibility = 4
                    val frameHolder = appOpenAdContainerBinding.frameHolder
                    frameHolder?.addView(adView)
                    val permissions = FacebookUtils.permissions
                } else {
                    val shimmerContainerNative = appOpenAdContainerBinding.shimmerLayout
                    shimmerContainerNative!!.visibility = 8
                    appOpenAdContainerBinding.frameHolder!!.visibility = 8
                }
            }
        }
    }

    /**
     * Fills a descriptor builder by kind, setting builder.a and adding elements through l8.a_2.a.
     */
    fun buildDescriptor(builder: l8.a_2) {
        when (this.kind) {
            12 -> {
                val serialDescriptorWithAnnotations = this.target as k8.a_2
                val entityClassDescriptor: l8.g_2? = serialDescriptorWithAnnotations.b?.getDescriptor()
                val annotations = entityClassDescriptor?.getAnnotations()
                // Falls back to an empty list when b, its descriptor or the annotations are null.
                builder.a = annotations ?: emptyList()
            }
            13 -> {
                val polymorphicDescriptorWithAnnotations = this.target as k8.f_2
                val elementName = "type"
                val serialDescriptor = p1_2.b
                // The "type" element is added before the "value" element.
                l8.a_2.a(builder, elementName, serialDescriptor)
                val elementNameValue = "value"
                // The value element's serial name embeds b() of the captured class: if b() returns
                // "Foo", the name is "kotlinx.serialization.Polymorphic<Foo>".
                val serialDescriptor1 = g9.b_2.i(
                    "kotlinx.serialization.Polymorphic<" +
                        (polymorphicDescriptorWithAnnotations.a as kotlin.jvm.internal.e_2).b() + ">",
                    l8.k_2.a,
                    arrayOf<l8.g_2>(),
                    w0.a_2.p
                )
                l8.a_2.a(builder, elementNameValue, serialDescriptor1)
                builder.a = polymorphicDescriptorWithAnnotations.b
            }
            15 -> {
                val serialDescriptorCopy = this.target as n8.c0_2
                builder.a = serialDescriptorCopy.d
            }
            else -> {
                // Reached for kind 17. It adds first, second and third in that order from the
                // component serializers b, d and e, and d and e must be k8.c_2.
                val tripleSerializer = this.target as k8.a_2
                l8.a_2.a(builder, "first", tripleSerializer.b.getDescriptor())
                l8.a_2.a(builder, "second", (tripleSerializer.d as k8.c_2).getDescriptor())
                l8.a_2.a(builder, "third", (tripleSerializer.e as k8.c_2).getDescriptor())
            }
        }
    }
}
