/*
 * A single class whose integer type code picks one of many roles, with primary and secondary
 * holding that role's two values. Each constructor sets the code and fills the pair. Most methods
 * cast primary and secondary to the types they expect, so a method must only be called on a holder
 * built by the matching constructor. Several roles build on one another: a type 25 bitmap strategy
 * owns a nested type 26 grouped map, and the type 26 map links its entries in a ring around a
 * sentinel entry. The companion supplies a lazily created singleton, a size-key formatter and a
 * JSON quoting routine that returns a type 15 holder.
 */
package app.shared

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsetsAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebMessagePort
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.lifecycle.l0_2
import androidx.viewpager.widget.ViewPager
import androidx.work.a0_2
import androidx.work.b0_2
import androidx.work.y_2
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.internal.play_billing.zzjz
import com.google.android.gms.internal.play_billing.zzkd
import com.google.android.gms.internal.play_billing.zzku
import com.google.android.gms.internal.play_billing.zzlk
import com.google.android.gms.internal.play_billing.zzlq
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import billing.BillingListener
import billing.ProductSpec
import billing.StateFlows
import bitmappool.ChainEntry
import bitmappool.PoolStrategy
import bitmappool.PoolableKey
import bitmappool.SizeKey
import app.bytestring.Buffer
import buffers.ByteChunk
import app.bytestring.ByteString
import callbacks.FailureTask
import checks.Checks
import compat.ContextHelper
import coreutil.ObjectPool
import coreutil.ValuePair
import database.AppDatabase
import diskcache.DigestHolder
import diskcache.HeldLock
import diskcache.HeldLockPool
import emoji.EmojiEditHelper
import engine.SourceLoader
import factories.TaggedFactory
import flow.StateHolder
import flowview.ReadOnlyView
import fonts.DeliverTask
import fonts.FontResult
import futures.SettableResult
import graphics.InsetValues
import insets.InsetsListener
import insets.ViewInsets
import json.JsonEscapes
import keypool.KeyRecycler
import keys.LoadKey
import modelload.FetchData
import pooling.PoolFactory
import res.Styleables
import session.SessionConfig
import signal.CancelListener
import support.BillingLogSink
import support.FontCallback
import tasks.CancellableTask
import tuples.Versioned
import unnamed.EditHelperImpl
import util.SizedCache
import util.Utils

/**
 * Holds two values whose meaning depends on [type].
 */
class TaggedHolder : CancelListener, InsetsListener, b0_2, BillingListener,
    com.bumptech.glide.load.data.d_2<Any>, PoolStrategy {
    /**
     * Only equals, hashCode and toString read this code. Every other method relies on primary and
     * secondary already having the right types.
     */
    var type: Int = 0
    var primary: Any? = null
    var secondary: Any? = null

    constructor(type: Int, host: SessionConfig) {
        this.type = type
    }

    /**
     * Stores both values as given. quoteAll builds its type 15 result this way.
     */
    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    constructor(webMessagePort: WebMessagePort) {
        // The port goes into primary and secondary stays null.
        type = 12
        primary = webMessagePort
    }

    /**
     * The arguments are stored in reverse: the second argument becomes primary and the first
     * becomes secondary.
     */
    constructor(second: Any?, first: Any?, type: Int) {
        this.type = type
        secondary = second
        primary = first
    }

    constructor(handler: InvocationHandler) {
        // Also uses type 12, but fills secondary with the boundary interface and leaves primary
        // null, the opposite of the WebMessagePort constructor.
        type = 12
        secondary = Checks.castToBoundary(WebMessagePortBoundaryInterface::class.java, handler)
                as WebMessagePortBoundaryInterface
    }

    constructor(database: AppDatabase) {
        type = 9
        primary = database
        // An identity-based set compares elements by reference, so two equal but distinct objects
        // are both kept.
        secondary = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    }

    constructor(context: Context, productInfo: zzku) {
        // logEvent, logSubEvent and logStatus attach the product info in primary to every message
        // and send it to the sink in secondary.
        type = 18
        secondary = BillingLogSink(context)
        primary = productInfo
    }

    /**
     * Creates the containers used by the given [type].
     */
    constructor(type: Int, o: Any?) {
        this.type = type
        // Each branch creates the containers that the methods for that code later cast. Any code
        // not listed, including the 0 used by the singleton, gets a ConcurrentHashMap and an
        // AtomicInteger.
        if (type != 13) {
            when (type) {
                // Type 14 leaves both values null. equals, hashCode and toString treat a holder of
                // this type as a pair.
                14 -> {
                }

                23 -> {
                    primary = HashMap<Any, Any>()
                    secondary = HashMap<Any, Any>()
                }

                29 -> {
                    // getSafeKey reads the cache in primary and borrows digest holders from the
                    // thread-safe pool in secondary.
                    primary = SizedCache(1000L)
                    secondary = PoolFactory.threadSafe(10, TaggedFactory(this, 5))
                }

                25 -> {
                    // putBitmap and getBitmap fill recycled keys from primary. The nested type 26
                    // holder stores the bitmaps and evicts them.
                    primary = KeyRecycler(0)
                    secondary = TaggedHolder(26, null)
                }

                26 -> {
                    // The sentinel entry with a null key is the head of a circular chain. Its next
                    // is the entry most recently acquired, and its prev is the entry evict visits
                    // first.
                    secondary = ChainEntry(null)
                    primary = HashMap<Any, Any>()
                }

                27 -> {
                    primary = HashMap<Any, Any>()
                    // releaseLock looks up held locks by key in primary and returns spare ones to
                    // the pool in secondary.
                    secondary = HeldLockPool(0)
                }

                else -> {
                    primary = ConcurrentHashMap<Any, Any>()
                    secondary = AtomicInteger()
                }
            }
        } else {
            primary = l0_2()
            secondary = SettableResult()
            // addListener casts both primary and secondary, so this call has to come after they
            // are assigned.
            addListener(b0_2.T0)
        }
    }

    constructor() : this(null as Any?)

    constructor(o: Any?) {
        type = 8
        // The version starts at Int.MIN_VALUE, so the first updateData call stores Int.MIN_VALUE +
        // 1. The read-only view wraps the same state object, so it sees every update.
        val state = StateFlows.create(Versioned(Int.MIN_VALUE, o))
        primary = state
        secondary = ReadOnlyView(state, 1)
    }

    constructor(editText: EditText) {
        type = 1
        primary = editText
        // wrapKeyListener, readAttributes and createInputConnection all reach the helper through
        // secondary.
        secondary = EmojiEditHelper(editText)
    }

    /**
     * Colors and their stop positions.
     */
    constructor(colors: ArrayList<Int>, stops: ArrayList<Float>) {
        type = 4
        // stops needs at least as many elements as colors, or the copy loop throws
        // IndexOutOfBoundsException. Any extra stops are ignored.
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (index in 0..<size) {
            (primary as IntArray)[index] = colors[index]
            (secondary as FloatArray)[index] = stops[index]
        }
    }

    /**
     * Lower and upper bounds of a window insets animation.
     */
    constructor(bounds: WindowInsetsAnimation.Bounds) {
        type = 6
        // Both bounds are converted to InsetValues, which toString prints for type 6.
        primary = InsetValues.fromPlatform(bounds.lowerBound)
        secondary = InsetValues.fromPlatform(bounds.upperBound)
    }

    constructor(start: Int, end: Int) {
        type = 4
        primary = intArrayOf(start, end)
        // Two colors get stops at 0 and 1. The three-color form below adds a center stop at 0.5.
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    constructor(start: Int, center: Int, end: Int) {
        type = 4
        primary = intArrayOf(start, center, end)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(pager: ViewPager) {
        type = 11
        secondary = pager
        // applyInsets reuses this Rect on every call as scratch space for the per-side minimums.
        primary = Rect()
    }

    constructor(view: CardView) {
        type = 3
        // setContentPadding and preventsCornerOverlap read the card from secondary.
        secondary = view
    }

    companion object {
        @JvmField
        @Volatile
        var sInstance: TaggedHolder? = null

        @JvmStatic
        val instance: TaggedHolder
            get() {
                // Double-checked locking: the volatile field lets a thread skip the lock once
                // another thread has published the instance. The lock ensures that only one
                // instance is ever created.
                if (sInstance == null) {
                    synchronized(TaggedHolder::class.java) {
                        if (sInstance == null) {
                            sInstance = TaggedHolder(0, null)
                        }
                    }
                }
                return sInstance!!
            }

        @JvmStatic
        fun keyFor(width: Int, height: Int, config: Bitmap.Config?): String {
            // For example, 100, 50 and ARGB_8888 give "[100x50], ARGB_8888". A null config prints
            // as "null".
            return "[" + width + "x" + height + "], " + config
        }

        /**
         * Writes each string as a JSON string literal and keeps its bytes without the opening quote.
         */
        @JvmStatic
        fun quoteAll(vararg string: String): TaggedHolder {
            try {
                val quoted: Array<ByteChunk?> = arrayOfNulls(string.size)
                // One Buffer serves every string. Each pass reads back everything it wrote, so the
                // buffer is empty again when the next string starts.
                val buffer = Buffer()
                for (index in string.indices) {
                    val s = string[index]

                    val replacements: Array<String?> = JsonEscapes.replacements

                    buffer.writeByte(34)
                    // lastEscaped marks the first character not yet copied. Unchanged runs are
                    // copied with a single writeRange call just before each replacement, and once
                    // more after the loop.
                    var lastEscaped = 0
                    for (i in 0..<s.length) {
                        val c = s[i]
                        val replacement: String?
                        if (c.code < 128) {
                            replacement = replacements[c.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (c == '\u2028') {
                            replacement = "\\u2028"
                        } else if (c == '\u2029') {
                            replacement = "\\u2029"
                        } else {
                            continue
                        }
                        if (lastEscaped < i) {
                            buffer.writeRange(lastEscaped, i, s)
                        }
                        buffer.writeString(replacement)
                        lastEscaped = i + 1
                    }
                    if (lastEscaped < s.length) {
                        buffer.writeRange(lastEscaped, s.length, s)
                    }
                    buffer.writeByte(34)

                    // Reading one byte drops the opening quote. The stored chunk therefore holds
                    // the escaped text followed by the closing quote.
                    buffer.readByte()
                    quoted[index] = buffer.readByteString()
                }
                // The input array is cloned, so later changes to the caller's array do not reach
                // the holder.
                return TaggedHolder(15, string.clone(), ByteString.of(quoted))
            } catch (e: IOException) {
                // Cannot happen.
                throw AssertionError(e)
            }
        }
    }

    fun logEvent(event: zzjz?) {
        // A null event returns without logging. Any Throwable raised while building or sending the
        // message is caught and logged under the "BillingLogger" tag, so callers never see it.
        if (event == null) {
            return
        }
        try {
            val builder = zzlk.zzc()
            builder.zzo(primary as zzku?)
            builder.zza(event)
            (secondary as BillingLogSink).log(builder.zzf() as zzlk?)
        } catch (e: Throwable) {
            zze.zzm("BillingLogger", "Unable to log.", e)
        }
    }

    fun logSubEvent(event: zzkd?) {
        // Follows the same path as logEvent for the other event type, and also returns early on
        // null.
        if (event == null) {
            return
        }
        try {
            val builder = zzlk.zzc()
            builder.zzo(primary as zzku?)
            builder.zzm(event)
            (secondary as BillingLogSink).log(builder.zzf() as zzlk?)
        } catch (e: Throwable) {
            zze.zzm("BillingLogger", "Unable to log.", e)
        }
    }

    fun logStatus(status: zzlq) {
        // status is non-nullable, so unlike the two methods above there is no early return.
        try {
            val logger = secondary as BillingLogSink
            val builder = zzlk.zzc()
            builder.zzo(primary as zzku?)
            builder.zzp(status)
            logger.log(builder.zzf() as zzlk?)
        } catch (e: Throwable) {
            zze.zzm("BillingLogger", "Unable to log.", e)
        }
    }

    override fun putBitmap(bitmap: Bitmap) {
        val keyPool = primary as KeyRecycler
        val width = bitmap.width
        val height = bitmap.height
        val config = bitmap.config
        // A recycled SizeKey is filled in place. putEntry releases it if an equal key already owns
        // an entry; otherwise it becomes that entry's key.
        val key = keyPool.get() as SizeKey
        key.width = width
        key.height = height
        key.config = config
        (secondary as TaggedHolder).putEntry(key, bitmap)
    }

    override fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        val key = (primary as KeyRecycler).get() as SizeKey
        key.width = width
        key.height = height
        key.config = config
        // Returns null when no bitmap with exactly this width, height and config is stored.
        return (secondary as TaggedHolder).acquireEntry(key) as Bitmap?
    }

    override fun c(e: Exception) {
        val loader = secondary as SourceLoader
        val data = primary as FetchData
        val loading = loader.loadingData
        // The reference check ignores results unless the loader's loadingData is still this exact
        // FetchData. A late failure from a superseded fetch therefore never reaches the callback.
        if (loading != null && loading === data) {
            val currentLoader = secondary as SourceLoader
            val currentData = primary as FetchData
            val originalKey = currentLoader.originalKey
            val fetcher = currentData.fetcher
            val source = fetcher.d()
            currentLoader.callback.onFetcherFailed(originalKey, e, fetcher, source)
        }
    }

    override fun f(resource: Any?) {
        val loader = secondary as SourceLoader
        val data = primary as FetchData
        val loading = loader.loadingData
        // Same stale-result guard as the failure path above.
        if (loading != null && loading === data) {
            val currentLoader = secondary as SourceLoader
            val currentData = primary as FetchData
            val strategy = currentLoader.helper.diskCacheStrategy
            // Non-null data that the disk cache strategy accepts is kept in dataToCache and the
            // work is rescheduled. Null or uncacheable data goes straight to onFetcherReady.
            if (resource != null && strategy.isDataCacheable(currentData.fetcher.d())) {
                currentLoader.dataToCache = resource
                currentLoader.callback.reschedule()
            } else {
                val callback = currentLoader.callback
                val sourceKey = currentData.sourceKey
                val fetcher = currentData.fetcher
                callback.onFetcherReady(sourceKey, resource, fetcher, fetcher.d(), currentLoader.originalKey)
            }
        }
    }

    override fun applyInsets(v: View, insets: ViewInsets): ViewInsets {
        val onApplyWindowInsets: ViewInsets = ViewCompat.onApplyWindowInsets(v, insets)
        // The pager handles the insets first. If it consumes them, the children are never offered
        // any.
        if (onApplyWindowInsets.impl.isConsumed()) {
            return onApplyWindowInsets
        }
        val padding = primary as Rect
        padding.left = onApplyWindowInsets.leftInset()
        padding.top = onApplyWindowInsets.topInset()
        padding.right = onApplyWindowInsets.rightInset()
        padding.bottom = onApplyWindowInsets.bottomInset()
        val childCount = (secondary as ViewPager).childCount
        // Every child receives the same insets, and the Rect keeps the smallest value per side.
        // For example, parent left 20 with children reporting 20 and 0 gives left 0.
        for (i in 0..<childCount) {
            val dispatchApplyWindowInsets: ViewInsets = ViewCompat.dispatchApplyWindowInsets(
                (secondary as ViewPager).getChildAt(i), onApplyWindowInsets
            )
            padding.left = Math.min(dispatchApplyWindowInsets.leftInset(), padding.left)
            padding.top = Math.min(dispatchApplyWindowInsets.topInset(), padding.top)
            padding.right = Math.min(dispatchApplyWindowInsets.rightInset(), padding.right)
            padding.bottom = Math.min(dispatchApplyWindowInsets.bottomInset(), padding.bottom)
        }
        // The returned insets carry the minimums, so each side reflects the child that consumed
        // the most of it.
        return onApplyWindowInsets.withInsets(padding.left, padding.top, padding.right, padding.bottom)
    }

    fun buildProduct(): ProductSpec {
        // The "first_party" check runs before the null checks. A null secondary passes it and then
        // fails the third require.
        if ("first_party" == secondary as String?) {
            throw IllegalArgumentException("Serialized doc id must be provided for first party products.")
        }
        require(primary as String? != null) { "Product id must be provided." }
        require((secondary as String?) != null) { "Product type must be provided." }
        return ProductSpec(this)
    }

    /**
     * Moves the entry for [key] to the head of the chain and removes its newest value.
     */
    fun acquireEntry(key: PoolableKey): Any? {
        // primary maps keys to chain entries, and secondary is the sentinel head of the chain.
        var entry = (primary as MutableMap<PoolableKey, ChainEntry>)[key]
        if (entry == null) {
            entry = ChainEntry(key)
            (primary as MutableMap<PoolableKey, ChainEntry>)[key] = entry
        } else {
            // An equal key already owns this entry, so the caller's key, usually taken from a
            // KeyRecycler, is handed back.
            key.release()
        }
        // The entry is unlinked, then relinked right after the sentinel. This makes it the last
        // entry that evict reaches.
        val prev = entry.prev
        prev.next = entry.next
        entry.next.prev = prev
        entry.prev = secondary as ChainEntry
        entry.next = entry.prev.next
        entry.next.prev = entry
        entry.prev.next = entry
        val values = entry.values
        // A new entry has no values list yet, so its size counts as 0 and the method returns null.
        // Otherwise the most recently added value is removed, so values come out last in, first
        // out.
        var size = values?.size ?: 0
        val newestValue: Any?
        if (size > 0) {
            size--
            newestValue = entry.values.removeAt(size)
        } else {
            newestValue = null
        }
        return newestValue
    }

    /**
     * Adds [value] to the entry for [key], creating the entry at the tail of the chain.
     */
    fun putEntry(key: PoolableKey, value: Any?) {
        var entry = (primary as MutableMap<PoolableKey, ChainEntry>)[key]
        if (entry == null) {
            entry = ChainEntry(key)
            // A new entry is linked just before the sentinel, at the eldest end. A key that is
            // only put and never acquired is therefore the first to lose values in evict.
            val prev = entry.prev
            prev.next = entry.next
            entry.next.prev = prev
            val head = secondary as ChainEntry
            entry.prev = head.prev
            entry.next = head
            head.prev = entry
            entry.prev.next = entry
            (primary as MutableMap<PoolableKey, ChainEntry>)[key] = entry
        } else {
            key.release()
        }
        // The values list is created lazily on the first put for an entry.
        if (entry.values == null) {
            entry.values = ArrayList()
        }
        entry.values.add(value)
    }

    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        // Number key listeners are returned unchanged. Every other listener, including null, is
        // passed to the emoji helper's keyListenerFor.
        return if (listener is NumberKeyListener) {
            listener
        } else {
            ((secondary as EmojiEditHelper).impl as EditHelperImpl).keyListenerFor(listener)
        }
    }

    override fun equals(other: Any?): Boolean {
        when (type) {
            // Null-safe pair equality: the other ValuePair's first is compared with primary and
            // its second with secondary. Every other type keeps identity equality.
            14 -> {
                if (other is ValuePair) {
                    val a: Any? = other.first
                    val d: Any? = primary
                    if (!(a !== d && (a == null || !a.equals(d)))) {
                        val e: Any? = secondary
                        val b: Any? = other.second
                        return !(b !== e && (b == null || !b.equals(e)))
                    }
                }
                return false
            }

            else -> {
                return super.equals(other)
            }
        }
    }

    fun getSafeKey(key: LoadKey): String? {
        var t: String?
        synchronized(primary as SizedCache) {
            t = (primary as SizedCache).get(key) as String?
        }
        if (t == null) {
            // On a cache miss, a DigestHolder is borrowed from the pool. The finally block returns
            // it even if updateDigest or digest throws.
            val poolable: Any? = (secondary as ObjectPool).acquire()
            Checks.checkNotNull(poolable)
            val container = poolable as DigestHolder
            try {
                key.updateDigest(container.messageDigest)
                val bytes = container.messageDigest.digest()
                val safeKey = Utils.hexBuffer
                // Utils.hexBuffer is shared, so it stays locked while it is filled and copied into
                // the String.
                synchronized(safeKey) {
                    for (i in bytes.indices) {
                        // Each byte becomes two digits. For example, byte -85 masks to 171, giving
                        // hexDigits[10] followed by hexDigits[11].
                        val bToHex = bytes[i].toInt() and 0xFF
                        safeKey[i * 2] = Utils.hexDigits[bToHex ushr 4]
                        safeKey[i * 2 + 1] = Utils.hexDigits[bToHex and 0x0F]
                    }
                    t = String(safeKey)
                }
            } finally {
                (secondary as ObjectPool).release(container)
            }
        }
        // The result is stored even on a cache hit, which puts the same value back.
        synchronized(primary as SizedCache) {
            (primary as SizedCache).put(key, t)
        }
        return t
    }

    fun launchUri(context: Context, uri: Uri?) {
        (primary as Intent).data = uri
        // The Intent in primary is changed in place, so it keeps the uri from the most recent
        // call.
        ContextHelper.startActivity(context, primary as Intent, secondary as Bundle?)
    }

    fun readAttributes(attrs: AttributeSet?, defStyleAttrs: Int) {
        val a = (primary as EditText).context.obtainStyledAttributes(
            attrs, Styleables.editTextAttrs, defStyleAttrs,
            0
        )

        val allowed: Boolean
        try {
            // When the attribute at index 14 is absent, it counts as true. The typed array is
            // recycled in the finally block even if a read throws.
            allowed = if (a.hasValue(14)) {
                a.getBoolean(14, true)
            } else true
        } finally {
            a.recycle()
        }
        val allowedProxy = (secondary as EmojiEditHelper).impl
        val proxy = allowedProxy as EditHelperImpl
        proxy.setEmojiEnabled(allowed)
    }

    fun createInputConnection(connection: InputConnection?, info: EditorInfo): InputConnection? {
        val helper = secondary as EmojiEditHelper
        val wrapped: InputConnection?
        if (connection == null) {
            wrapped = null
        } else {
            wrapped = (helper.impl as EditHelperImpl).wrapInputConnection(connection, info)
        }
        return wrapped
    }

    fun parseSuccess(result: FontResult) {
        val code = result.resultCode
        // Result code 0 posts the typeface for delivery. Any other code is posted as a failure
        // carrying that code. Both paths run on the thread of the Handler in secondary.
        if (code == 0) {
            val callback = primary as FontCallback
            (secondary as Handler).post(DeliverTask(0, this, callback, result.typeface))
        } else {
            val callback = primary as FontCallback
            (secondary as Handler).post(FailureTask(this, callback, code))
        }
    }

    override fun toString(): String {
        when (type) {
            6 -> return "Bounds{lower=" + (primary as InsetValues?) + " upper=" + (secondary as InsetValues?) + "}"
            14 -> return "Pair{" + primary + " " + secondary + "}"
            // Prints the nested type 26 map below the heading, which calls that holder's own
            // toString.
            25 -> return "AttributeStrategy:\n  " + (secondary as TaggedHolder?)
            26 -> {
                val builder = StringBuilder("GroupedLinkedMap( ")
                var current = (secondary as ChainEntry).next
                var hadEntries = false
                // Walks from the sentinel's next entry until it arrives back at the sentinel,
                // printing each key with its count of values. Two entries might print as
                // "GroupedLinkedMap( {k1:2}, {k2:0} )".
                while (!current.equals(secondary as ChainEntry)) {
                    builder.append('{')
                    builder.append(current.key)
                    builder.append(':')
                    val values = current.values
                    builder.append(if (values != null) values.size else 0)
                    builder.append("}, ")
                    current = current.next
                    hadEntries = true
                }
                if (hadEntries) {
                    // Drops the trailing ", " after the last entry. An empty chain prints
                    // "GroupedLinkedMap(  )".
                    builder.delete(builder.length - 2, builder.length)
                }
                return builder.append(" )").toString()
            }

            else -> return super.toString()
        }
    }

    override fun hashCode(): Int {
        when (type) {
            14 -> {
                val first = primary
                // Null halves hash as 0. For example, hashes 5 and 3 combine to 5 xor 3 = 6, and
                // swapping the halves gives the same result.
                val firstHash = first?.hashCode() ?: 0
                val second = secondary
                return firstHash xor (second?.hashCode() ?: 0)
            }

            else -> {
                return super.hashCode()
            }
        }
    }

    fun releaseLock(safeKey: String) {
        val writeLock: HeldLock
        // All bookkeeping happens under this holder's monitor. The underlying lock is unlocked
        // only after the monitor is left.
        synchronized(this) {
            val held: Any? = (primary as MutableMap<String, Any?>)[safeKey]
            Checks.checkNotNull(held)
            writeLock = held as HeldLock
            val interestedThreads = writeLock.interestedThreads
            // Releasing more times than the lock was acquired throws before any count changes.
            if (interestedThreads < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: " + safeKey
                            + ", interestedThreads: " + writeLock.interestedThreads
                )
            }
            writeLock.interestedThreads = interestedThreads - 1
            // When no thread remains interested, the mapping is removed. The removed lock must be
            // the same one that was just decremented.
            if (writeLock.interestedThreads == 0) {
                val previousLock = (primary as MutableMap<String, Any?>).remove(safeKey) as HeldLock
                if (!previousLock.equals(writeLock)) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: " + writeLock
                                + ", but actually removed: " + previousLock + ", safeKey: " + safeKey
                    )
                }
                val pool = secondary as HeldLockPool
                synchronized(pool.locks) {
                    // At most 10 locks are kept for reuse, and any extra ones are dropped.
                    if (pool.locks.size < 10) {
                        pool.locks.offer(previousLock)
                    }
                }
            }
        }

        writeLock.lock.unlock()
    }

    /**
     * Removes a value starting from the least recently used entry, dropping entries left empty.
     */
    fun evict(): Any? {
        // Starts at the eldest end, which is the sentinel's prev, and returns null once it reaches
        // the sentinel.
        var eldest = (secondary as ChainEntry).prev
        while (true) {
            if (eldest.equals(secondary as ChainEntry)) {
                return null
            }
            val values = eldest.values
            var size = values?.size ?: 0
            var removed: Any? = null
            if (size > 0) {
                size--
                removed = eldest.values.removeAt(size)
            }
            // An entry that yields a non-null value stops the walk. An entry with no values, or
            // whose last value is null, is unlinked, removed from the map and has its key
            // released.
            if (removed != null) {
                return removed
            }
            val prev = eldest.prev
            prev.next = eldest.next
            eldest.next.prev = prev
            val key = eldest.key
            (primary as MutableMap<Any?, Any?>).remove(key)
            (key as PoolableKey).release()
            // Unlinking only changes the neighbors' pointers, so eldest.prev still leads to the
            // next older entry.
            eldest = eldest.prev
        }
    }

    fun updateData(data: Boolean) {
        val state = primary as StateHolder
        // Reads the current version and stores the new data one version higher.
        val version: Int = ((state.current() as Versioned).version as Number).toInt() + 1
        state.update(Versioned(version, data))
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        (secondary as CardView).f.set(left, top, right, bottom)
        val cardView = secondary as CardView
        CardView.b(
            cardView,
            left + cardView.e.left,
            top + cardView.e.top,
            right + cardView.e.right,
            bottom + cardView.e.bottom
        )
    }

    fun addListener(state: com.bumptech.glide.e_2) {
        (primary as l0_2).i(state)
        if (state is a0_2) {
            (secondary as SettableResult).set(state)
        } else if (state is y_2) {
            (secondary as SettableResult).setException(state.o)
        }
    }

    override fun describeBitmap(bitmap: Bitmap): String {
        // Formats the same way as describeSize, so a stored bitmap and a request for the same size
        // and config give equal strings.
        return keyFor(bitmap.width, bitmap.height, bitmap.config)
    }

    override fun describeSize(width: Int, height: Int, config: Bitmap.Config): String {
        return keyFor(width, height, config)
    }

    override fun getSizeInBytes(bitmap: Bitmap): Int {
        return Utils.bitmapByteSize(bitmap)
    }

    fun preventsCornerOverlap(): Boolean {
        return (secondary as CardView).preventCornerOverlap
    }

    override fun onCancel() {
        (primary as CancellableTask).cancel()
    }

    override fun removeLast(): Bitmap? {
        // Evicts from the nested grouped map and returns null once that map is empty.
        return (secondary as TaggedHolder).evict() as Bitmap?
    }
}
