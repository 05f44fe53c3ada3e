/*
 * Bundles many small one-argument callbacks into one class, where the constructor's kind picks the
 * behaviour. invoke casts its argument to the type that kind expects. It then either answers
 * directly or hands off to formatEntry, isFacebook, buildJsonElementDescriptor or image, which
 * branch on the same kind again. The branches cover formatting map entries for preferences and
 * JSON, casting coroutine-context elements, looking up serializers, filling JSON descriptor
 * builders and registering definitions into a module's list. Apart from kind, no state is kept.
 */
package app.preferences

import android.app.Activity
import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.g1_2
import androidx.lifecycle.viewmodel.CreationExtras
import app.ads.AdManager
import app.brasatro.BrowserViewModel
import ads.common.FacebookUtils
import ads.nativebanner.NativeBannerViewModel
import com.google.android.ump.ConsentInformation
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonElement
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FilesManager
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

/**
 * The kind is fixed for the instance's life and selects the branch in invoke and in every helper
 * below. Lambda's arity of 1 matches the single-argument invoke.
 */
class DispatchFunction(
    private val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Each field holds one shared instance for a kind number. Only that number decides the
     * behaviour, so renaming a field changes nothing at runtime.
     */
    companion object {
        @JvmField
        val contextInitializer: DispatchFunction = DispatchFunction(0)
        @JvmField
        val mapEntryFormatter: DispatchFunction = DispatchFunction(1)
        @JvmField
        val lifecycleInitializer: DispatchFunction = DispatchFunction(2)
        @JvmField
        val actionRunner: DispatchFunction = DispatchFunction(3)
        @JvmField
        val lineIdentity: DispatchFunction = DispatchFunction(13)
        @JvmField
        val dispatcherCast: DispatchFunction = DispatchFunction(14)
        @JvmField
        val executorDispatcherCast: DispatchFunction = DispatchFunction(15)
        @JvmField
        val identityFunction: DispatchFunction = DispatchFunction(16)
        @JvmField
        val throwableIgnorer: DispatchFunction = DispatchFunction(17)
        @JvmField
        val serializerLookup: DispatchFunction = DispatchFunction(18)
        @JvmField
        val serializerLookupNullable: DispatchFunction = DispatchFunction(19)
        @JvmField
        val emptyDescriptorBuilder: DispatchFunction = DispatchFunction(20)
        @JvmField
        val jsonDescriptorBuilder: DispatchFunction = DispatchFunction(21)
        @JvmField
        val jsonEntryFormatter: DispatchFunction = DispatchFunction(22)
        @JvmField
        val kClassMapper: DispatchFunction = DispatchFunction(23)
        @JvmField
        val servicesModuleBuilder: DispatchFunction = DispatchFunction(24)
        @JvmField
        val booleanIgnorer: DispatchFunction = DispatchFunction(25)
        @JvmField
        val booleanConsumer: DispatchFunction = DispatchFunction(26)
        @JvmField
        val booleanSink: DispatchFunction = DispatchFunction(27)
        @JvmField
        val emptyFileNameHandler: DispatchFunction = DispatchFunction(28)
        @JvmField
        val emptyLimitHandler: DispatchFunction = DispatchFunction(29)
    }

    /**
     * Kind 1 renders a preference key by its name with two leading spaces, so a key named volume
     * with value 5 gives "  volume = 5". Every other kind treats the key as a String and the value
     * as a nullable JsonElement.
     */
    fun formatEntry(map: Map.Entry<*, *>): String {
        when (kind) {
            1 -> {
                val result = map.key as Preferences.Key<*>
                return "  ${result.name} = ${map.value}"
            }

            else -> {
                val cacheKey: String = map.key as String
                val jsonValue: JsonElement? = map.value as JsonElement?
                val sb = StringBuilder()
                // The key is written through p8.c0_2.a before the colon. The value follows with no
                // space, and a null JsonElement appends the text null.
                p8.c0_2.a(sb, cacheKey)
                sb.append(':')
                sb.append(jsonValue)
                return sb.toString()
            }
        }
    }

    /**
     * Both kinds try b8.z_2.S first and fall back to the n8.i1_2.a map indexed by the class,
     * giving null when neither has it. Kind 18 returns the hit as it is, while other kinds pass it
     * through com.bumptech.glide.d_2.r.
     */
    fun isFacebook(key: KClass<*>): KSerializer<*>? {
        when (kind) {
            18 -> {
                val descriptor = b8.z_2.S(key)
                return descriptor ?: n8.i1_2.a[key] as KSerializer<*>?
            }

            else -> {
                var descriptor = b8.z_2.S(key)
                if (descriptor == null) {
                    descriptor = n8.i1_2.a[key] as KSerializer<*>?
                }
                // The null check keeps r from being called when no serializer was found.
                return if (descriptor != null) com.bumptech.glide.d_2.r(descriptor) else null
            }
        }
    }

    /**
     * Kind 20 leaves the builder empty. Other kinds add five elements, and the builder numbers
     * them in the order they are added, so reordering these calls changes each element's index.
     */
    fun buildJsonElementDescriptor(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            20 -> return

            else -> {
                builder.element("JsonPrimitive", o8.l_2(u6.c_2.A))

                builder.element("JsonNull", o8.l_2(u6.c_2.B))

                builder.element("JsonLiteral", o8.l_2(u6.c_2.C))

                builder.element("JsonObject", o8.l_2(u6.c_2.D))

                builder.element("JsonArray", o8.l_2(u6.c_2.E))
            }
        }
    }

    /**
     * Every branch starts with a cast, so a wrong argument type fails with ClassCastException
     * before any work is done. A null argument fails for every kind whose cast target is non-null,
     * which is all kinds except 14, 15, 16 and 17.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // The context is only type-checked and a fresh empty list comes back, matching the
                // (Context) -> List<Any?> shape SessionSettingsDelegate takes for
                // produceMigrations.
                p1 as Context
                return emptyList<Any?>()
            }

            1 -> {
                return formatEntry(p1 as Map.Entry<*, *>)
            }

            2 -> {
                p1 as CreationExtras
                // A new g1_2 is created on every call, and the extras are never read.
                return g1_2()
            }

            3 -> {
                (p1 as Function0<*>).invoke()
                return Unit
            }

            4 -> {
                val state = p1 as j1.b_2
                val blockStates = state.a
                // Slots 2 and 1 of state.a are both set to 3, and the other slots keep their
                // values.
                blockStates[2] = 3
                blockStates[1] = 3
                return Unit
            }

            5 -> {
                val state = p1 as j1.b_2
                // REFRESH is never null, so any pending entry ends in a NullPointerException
                for (request in state.b) {
                    request as j1.a_2
                    if (j1.e0_2.REFRESH != null) {
                        throw NullPointerException()
                    }
                }
                return null
            }

            6 -> {
                val state = p1 as j1.b_2
                state.b.firstOrNull { request ->
                    request as j1.a_2
                    j1.e0_2.REFRESH == null
                }
                return null
            }

            7 -> {
                // Kinds 7, 8, 9, 11 and 12 each forward to one method on the argument and return
                // its result unchanged. Kind 10 only checks the type and returns null.
                return (p1 as y1.b_2).D()
            }

            8 -> {
                return (p1 as y1.b_2).e0()
            }

            9 -> {
                return (p1 as y1.b_2).z()
            }

            10 -> {
                p1 as y1.b_2
                return null
            }

            11 -> {
                return (p1 as y1.h_2).P()
            }

            12 -> {
                return (p1 as y1.h_2).F()
            }

            13 -> {
                return p1 as String
            }

            14 -> {
                // A null element, or one that is not a CoroutineDispatcher, yields null instead of
                // failing, because as? follows the nullable cast.
                val element = p1 as CoroutineContext.Element?
                return element as? CoroutineDispatcher
            }

            15 -> {
                // Works like kind 14 but is narrower: a CoroutineDispatcher that is not an
                // ExecutorCoroutineDispatcher also yields null.
                val element = p1 as CoroutineContext.Element?
                return element as? ExecutorCoroutineDispatcher
            }

            16 -> {
                return p1
            }

            17 -> {
                // Any throwable, including null, is accepted and discarded.
                p1 as Throwable?
                return null
            }

            18 -> {
                return isFacebook(p1 as KClass<*>)
            }

            19 -> {
                // Kinds 18 and 19 differ only inside isFacebook, in whether the found serializer
                // is passed through d_2.r.
                return isFacebook(p1 as KClass<*>)
            }

            20 -> {
                buildJsonElementDescriptor(p1 as ClassSerialDescriptorBuilder)
                return Unit
            }

            21 -> {
                buildJsonElementDescriptor(p1 as ClassSerialDescriptorBuilder)
                return Unit
            }

            22 -> {
                return formatEntry(p1 as Map.Entry<*, *>)
            }

            23 -> {
                val key = p1 as KClass<*>
                return r9.a_2.a(key)
            }

            24 -> {
                // Adds eleven definitions to module.a in a fixed order. Each one copies module.c
                // and module.d into its own d.a and d.b, so all eleven share the module's two
                // flags as read at this moment.
                val module = p1 as o9.a_2
                val createdAtStart = module.c
                val eager = module.d
                val definitions = module.a
                definitions.add(
                    k9.a_2(SharedPreferencesManager::class).apply {
                        // Each definition takes its c from its own field of u0.t. f is 1 for the
                        // nine types from SharedPreferencesManager through FilesManager.
                        c = u0.t.s
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(TinyDB::class).apply {
                        this.c = u0.t.t
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(DownloadDao::class).apply {
                        this.c = u0.t.u
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(FirebaseAnalytics::class).apply {
                        this.c = u0.t.v
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(FirebaseRemoteConfig::class).apply {
                        this.c = u0.t.w
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(ConsentInformation::class).apply {
                        this.c = u0.t.x
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(AdManager::class).apply {
                        this.c = u0.t.y
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(FirebaseCrashlytics::class).apply {
                        this.c = u0.t.z
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                definitions.add(
                    k9.a_2(FilesManager::class).apply {
                        this.c = u0.t.A
                        f = 1
                        d.a = createdAtStart
                        d.b = eager
                    }
                )
                // The two view-model definitions use f = 2. Unlike the nine before them, each is
                // also passed to g9.b_2.a0 after being added to the list.
                val nativeBannerDefinition = k9.a_2(NativeBannerViewModel::class).apply {
                    this.c = u0.t.q
                    f = 2
                    d.a = createdAtStart
                    d.b = eager
                }
                definitions.add(nativeBannerDefinition)
                g9.b_2.a0(nativeBannerDefinition)
                val browserDefinition = k9.a_2(BrowserViewModel::class).apply {
                    this.c = u0.t.r
                    f = 2
                    d.a = createdAtStart
                    d.b = eager
                }
                definitions.add(browserDefinition)
                g9.b_2.a0(browserDefinition)
                return Unit
            }

            25 -> {
                // Kinds 25 to 27 only check that the argument is a Boolean and return Unit, so a
                // null argument throws.
                p1 as Boolean
                return Unit
            }

            26 -> {
                p1 as Boolean
                return Unit
            }

            27 -> {
                p1 as Boolean
                return Unit
            }

            28 -> {
                // Kind 28 and every kind not matched above go through image, which branches on
                // kind again.
                image(p1 as Activity)
                return Unit
            }

            else -> {
                image(p1 as Activity)
                return Unit
            }
        }
    }

    // Resolves the message only; nothing is displayed here.
    fun image(activity: Activity) {
        when (kind) {
            28 -> {
                // Kind 28 looks up the empty-file-name string and every other kind the empty-limit
                // string. The string, applicationContext and FacebookUtils.permissions are all
                // read but not kept.
                activity.applicationContext
                activity.getString(R.string.error_empty_file_name)
                val permissions = FacebookUtils.permissions
            }
            else -> {
                activity.applicationContext
                activity.getString(R.string.error_empty_limit)
                val permissions = FacebookUtils.permissions
            }
        }
    }
}
