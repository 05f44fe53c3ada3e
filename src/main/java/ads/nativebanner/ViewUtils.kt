/*
 * Collects static helpers used around the native banner views. The focus geometry helpers take the
 * View focus constants FOCUS_LEFT (17), FOCUS_UP (33), FOCUS_RIGHT (66) and FOCUS_DOWN (130),
 * throw on any other value, and build on one another: isBetterCandidate combines isCandidate with
 * getEdgeGap. The SavedStateHandle helpers need enableSavedStateHandles to run on an owner before
 * createSavedStateHandle, which keeps its handles in the view model from
 * getSavedStateHandlesViewModel. The rest covers cancellable resolver queries, TextView text
 * params and baseline padding, status bar icons, hex digits, action-mode callback wrapping, and
 * shimmer placeholders, where showShimmer hands off to inflateShimmerLayout.
 */
package ads.nativebanner

import android.content.ContentResolver
import android.database.Cursor
import android.graphics.Color
import android.graphics.Rect
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.PrecomputedTextCompat.Params
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.SavedStateHandleAttacher
import androidx.lifecycle.SavedStateHandlesProvider
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import androidx.savedstate.SavedStateRegistryOwner
import app.actions.ActionContext
import app.actions.ActionState
import app.actions.ActiveAction
import app.actions.ChannelFlowLambda
import app.actions.PendingAction
import cancellation.CancellationHolder
import cancellation.CancellationUtils
import cancellation.CancelledException
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.MediaView
import content.ResolverQueries
import flows.SuspendBlockFlow
import focus.FocusSpec
import items.ViewItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import ads.common.FacebookUtils.logTest
import transition.TranslationProvider
import video.downloader.save.video.social.media.R
import views.ViewChildIterator
import widget.BrowserPageLoader
import window.WindowCompatApi30
import window.WindowCompatLegacy
import java.util.ArrayList
import kotlin.math.abs

/**
 * Implements TranslationProvider by echoing each view's own current translation and ignoring the
 * group; all other members are static helpers in the companion.
 */
abstract class ViewUtils() : TranslationProvider {

    /**
     * Accepts and drops an argument so callers holding one can still construct through the no-arg
     * constructor.
     */
    constructor(ignored: Any?) : this()

    override fun getTranslationY(group: ViewGroup, view: View): Float {
        return view.translationY
    }

    override fun getTranslationX(group: ViewGroup, view: View): Float {
        return view.translationX
    }

    companion object {
        /**
         * Each key is its own anonymous object, so CreationExtras lookups in
         * createSavedStateHandle match only values stored under these same instances.
         */
        @JvmField
        val VIEW_MODEL_STORE_OWNER_KEY: CreationExtras.Key<ViewModelStoreOwner> = object : CreationExtras.Key<ViewModelStoreOwner> {}

        @JvmField
        val SAVED_STATE_REGISTRY_OWNER_KEY: CreationExtras.Key<SavedStateRegistryOwner> = object : CreationExtras.Key<SavedStateRegistryOwner> {}

        /**
         * Optional: createSavedStateHandle passes a null Bundle through when this key is absent.
         */
        @JvmField
        val DEFAULT_ARGS_KEY = object : CreationExtras.Key<Bundle> {}

        /**
         * Returns true when dest lies in the given direction from source, despite the name. For
         * left, source must reach past dest's right edge (source.right > dest.right or source.left
         * >= dest.right) and source.left > dest.left. Example: source x 100..200 and dest 0..50
         * give 200 > 50 and 100 > 0, so true. Dest 150..300 gives 200 <= 300 and 100 < 300, so
         * false. The other directions mirror this on their own edges.
         */
        @JvmStatic
        fun isNotInDirection(direction: Int, source: Rect, dest: Rect): Boolean {
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                        } else {
                            val top1 = source.top
                            val top2 = dest.top
                            if (top1 >= top2 && source.bottom > top2) {
                                return false
                            }
                            return source.bottom < dest.bottom
                        }
                    } else {
                        val left1 = source.left
                        val left2 = dest.left
                        if (left1 >= left2 && source.right > left2) {
                            return false
                        }
                        return source.right < dest.right
                    }
                } else {
                    val bottom1 = source.bottom
                    val bottom2 = dest.bottom
                    if (bottom1 <= bottom2 && source.top < bottom2) {
                        return false
                    }
                    return source.top > dest.top
                }
            } else {
                val right1 = source.right
                val right2 = dest.right
                if (right1 <= right2 && source.left < right2) {
                    return false
                }
                return source.left > dest.left
            }
        }

        /**
         * Measures how far apart the centers sit on the axis across the move: vertical centers for
         * left and right, horizontal centers for up and down. Halving is integer, so a
         * 101-pixel-high rect at top 0 has center 50. Example: source top 0, height 100 (center
         * 50) against target top 80, height 40 (center 100) gives 50 for a left move.
         */
        @JvmStatic
        fun getCenterDistance(direction: Int, source: Rect, target: Rect): Int {
            if (direction != 17) {
                return if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                        }
                        val sourceCenter = source.left + source.width() / 2
                        val targetCenter = target.left + target.width() / 2
                        abs(sourceCenter - targetCenter)
                    } else {
                        val sourceCenter = source.top + source.height() / 2
                        val targetCenter = target.top + target.height() / 2
                        abs(sourceCenter - targetCenter)
                    }
                } else {
                    val sourceCenter = source.left + source.width() / 2
                    val targetCenter = target.left + target.width() / 2
                    abs(sourceCenter - targetCenter)
                }
            } else {
                val sourceCenter = source.top + source.height() / 2
                val targetCenter = target.top + target.height() / 2
                return abs(sourceCenter - targetCenter)
            }
        }

        /**
         * Runs a resolver query that the holder can abort. A null holder queries with a null
         * signal. An OperationCanceledException surfaces as CancelledException, and any other
         * exception is rethrown unchanged.
         */
        @JvmStatic
        fun queryWithCancellation(
            resolver: ContentResolver,
            uri: Uri,
            projection: Array<String?>?,
            selection: String?,
            selectionArgs: Array<String?>?,
            sortOrder: String?,
            cancellation: CancellationHolder?
        ): Cursor? {
            try {
                var signal = null as CancellationSignal?
                if (cancellation != null) {
                    // Creates the signal lazily under the holder's lock, so concurrent queries
                    // share a single signal. If the holder was marked canceled before any signal
                    // existed, the new one is canceled at once and the query aborts.
                    synchronized(cancellation) {
                        if (cancellation.signal == null) {
                            val created = CancellationUtils.createSignal()
                            cancellation.signal = created
                            if (cancellation.canceled) {
                                CancellationUtils.cancel(created)
                            }
                        }
                        signal = cancellation.signal
                    }
                }

                return ResolverQueries.query(resolver, uri, projection, selection, selectionArgs, sortOrder, signal)
            } catch (e: Exception) {
                if (e is OperationCanceledException) {
                    throw CancelledException()
                } else {
                    throw e
                }
            }
        }

        /**
         * Synchronized on the companion, like inflateShimmerLayout. With enabled false, or when
         * inflation returns null, the frame is left untouched. Each enabled call adds another
         * shimmer child without removing earlier ones.
         */
        @JvmStatic
        @Synchronized
        fun showShimmer(view: FrameLayout, enabled: Boolean, shimmerLayout: Int) {
            if (enabled) {
                logTest("NativeBannerModel requestShimmerToInflate isMediaShimmer false")
                inflateShimmerLayout(view, shimmerLayout)?.let { layout ->
                    view.addView(layout)
                    view.visibility = View.VISIBLE
                }
            }
        }

        @JvmStatic
        fun setViewTreeOnBackPressedDispatcherOwner(view: View, onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
            // Stores the owner as a view tag keyed by that resource id from the mediation
            // library's R class.
            view.setTag(
                com.google.ads.mediation.unity.R.id.view_tree_on_back_pressed_dispatcher_owner,
                onBackPressedDispatcherOwner
            )
        }

        // Whether the rect overlaps the source on the axis perpendicular to the direction.
        @JvmStatic
        fun isCandidate(direction: Int, source: Rect, rect: Rect): Boolean {
            // The comparisons are strict, so touching edges still count. Example: for a left move,
            // source y 0..100 and rect y 100..150 give rect.top > source.bottom as 100 > 100,
            // false, so rect is a candidate.
            if (direction != 17) {
                return if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                        } else if (rect.right < source.left || rect.left > source.right) {
                            false
                        } else {
                            true
                        }
                    } else if (rect.bottom < source.top || rect.top > source.bottom) {
                        false
                    } else {
                        true
                    }
                } else if (rect.right < source.left || rect.left > source.right) {
                    false
                } else {
                    true
                }
            } else if (rect.bottom < source.top || rect.top > source.bottom) {
                return false
            } else {
                return true
            }
        }

        /**
         * Returns true only when rect1 overlaps source across the move and rect2 does not;
         * otherwise false straight away.
         */
        @JvmStatic
        fun isBetterCandidate(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
            if (!isCandidate(direction, source, rect1) || isCandidate(direction, source, rect2)) {
                return false
            }
            var isBetter: Boolean

            // isBetter is true unless rect2 lies wholly on the far side of source in the move
            // direction. For up, that is source.top >= rect2.bottom. When true, rect1 wins at
            // once.
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                        } else if (source.bottom <= rect2.top) {
                            isBetter = false
                        } else {
                            isBetter = true
                        }
                    } else if (source.right <= rect2.left) {
                        isBetter = false
                    } else {
                        isBetter = true
                    }
                } else if (source.top >= rect2.bottom) {
                    isBetter = false
                } else {
                    isBetter = true
                }
            } else if (source.left >= rect2.right) {
                isBetter = false
            } else {
                isBetter = true
            }

            if (isBetter) {
                return true
            }

            // Left and right moves skip this and return true. Up and down moves let rect1 win only
            // if its gap is below rect2's far-edge distance, floored at 1. Example: up, source top
            // 500, rect1 bottom 450 (gap 50), rect2 top 300 (far distance 200): 50 < 200, so true.
            // The inner left and right branches are never taken under this guard.
            if (direction != 17 && direction != 66) {
                val majorDistance = getEdgeGap(direction, source, rect1)
                val farEdgeDistance = if (direction != 17) {
                    if (direction != 33) {
                        if (direction != 66) {
                            if (direction != 130) {
                                throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                            }
                            rect2.bottom - source.bottom
                        } else {
                            rect2.right - source.right
                        }
                    } else {
                        source.top - rect2.top
                    }
                } else {
                    source.left - rect2.left
                }
                return majorDistance < maxOf(1, farEdgeDistance)
            }

            return true
        }

        /**
         * Gives the space between source's leading edge and target's facing edge. Overlap is
         * clamped to 0. Example: right, source.right 200, target.left 260 gives 60; target.left
         * 150 gives -50, which becomes 0.
         */
        @JvmStatic
        fun getEdgeGap(direction: Int, source: Rect, target: Rect): Int {
            val gap = when (direction) {
                17 -> source.left - target.right
                33 -> source.top - target.bottom
                66 -> target.left - source.right
                130 -> target.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return maxOf(0, gap)
        }

        /**
         * Needs the registry owner, store owner and view model key in the extras, or throws
         * IllegalArgumentException; default args are optional. Handles are cached per key, so
         * later calls for the same key return the same handle and never reread saved state.
         */
        @JvmStatic
        fun createSavedStateHandle(extras: CreationExtras): SavedStateHandle {
            val registryOwner = extras[SAVED_STATE_REGISTRY_OWNER_KEY] ?: throw IllegalArgumentException("CreationExtras must have a value by `SAVED_STATE_REGISTRY_OWNER_KEY`")
            val storeOwner = extras[VIEW_MODEL_STORE_OWNER_KEY] ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_STORE_OWNER_KEY`")
            val bundle = extras[DEFAULT_ARGS_KEY]
            val key = extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] ?: throw IllegalArgumentException("CreationExtras must have a value by `VIEW_MODEL_KEY`")
            // Throws IllegalStateException unless the registry's b() result is a
            // SavedStateHandlesProvider, which the message ties to calling enableSavedStateHandles
            // first.
            val provider = registryOwner.savedStateRegistry.b() as? SavedStateHandlesProvider ?: throw IllegalStateException("enableSavedStateHandles() wasn't called prior to createSavedStateHandle() call")
            val handles = getSavedStateHandlesViewModel(storeOwner).d
            var handle = handles[key]
            if (handle == null) {
                // The provider's restored state is read once, then handed out per key.
                if (!provider.b) {
                    provider.c = provider.a.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
                    provider.b = true
                    provider.d.value
                }
                // Removes this key's entry from the restored bundle and drops the bundle once it
                // is empty, so each key's saved state seeds a single new handle.
                val restored = provider.c?.getBundle(key)
                provider.c?.remove(key)
                if (provider.c?.isEmpty == true) {
                    provider.c = null
                }
                // By SavedStateHandle.createHandle, restored state takes precedence over the
                // default args when both exist.
                handle = SavedStateHandle.createHandle(restored, bundle)
                handles[key] = handle
            }
            return handle
        }

        /**
         * Allowed only while the lifecycle is INITIALIZED or CREATED, otherwise it throws. The
         * provider and its lifecycle observer are added only when registry.b() is null, so repeat
         * calls do not register twice. The owner must also be a ViewModelStoreOwner, or the cast
         * throws ClassCastException.
         */
        @JvmStatic
        fun enableSavedStateHandles(owner: SavedStateRegistryOwner) {
            val state = owner.lifecycle.currentState
            if (state != Lifecycle.State.INITIALIZED && state != Lifecycle.State.CREATED) {
                throw IllegalArgumentException("Failed requirement.")
            }
            if (owner.savedStateRegistry.b() == null) {
                val provider = SavedStateHandlesProvider(owner.savedStateRegistry, owner as ViewModelStoreOwner)
                owner.savedStateRegistry.registerSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", provider)
                owner.lifecycle.addObserver(SavedStateHandleAttacher(provider))
            }
        }

        /**
         * A new factory is built on each call, but ViewModelProvider returns the view model
         * already stored under the fixed key. So one owner keeps one handle map across calls.
         */
        @JvmStatic
        fun getSavedStateHandlesViewModel(owner: ViewModelStoreOwner): SavedStateHandlesVM {
            val initializers = ArrayList<ViewModelInitializer<*>>()
            initializers.add(ViewModelInitializer(SavedStateHandlesVM::class.java))
            val factory = InitializerViewModelFactory(*initializers.toTypedArray())
            return ViewModelProvider(owner, factory).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
        }

        /**
         * Password fields are always LTR. Phone-number input on API 28+ follows the directionality
         * of the locale's first digit string. Otherwise textDirection picks the heuristic, and
         * unmatched values fall back to first-strong with the view's layout direction as the
         * default.
         */
        @JvmStatic
        private fun getTextDirectionHeuristic(view: TextView): TextDirectionHeuristic {
            if (view.transformationMethod is PasswordTransformationMethod) {
                return TextDirectionHeuristics.LTR
            }

            if (Build.VERSION.SDK_INT >= 28 && (view.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
                val digits = DecimalFormatSymbols.getInstance(view.textLocale).digitStrings
                val directionality = Character.getDirectionality(digits[0].codePointAt(0))
                return when (directionality) {
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT, Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> TextDirectionHeuristics.RTL
                    else -> TextDirectionHeuristics.LTR
                }
            }

            val defaultIsRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val heuristic = when (view.textDirection) {
                View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
                View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                else -> if (defaultIsRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
            }
            return heuristic
        }

        /**
         * On API 28+ it copies the view's own metrics params. Below that it assembles them from a
         * copy of the paint, the heuristic above, the break strategy and the hyphenation
         * frequency.
         */
        @JvmStatic
        fun createTextParams(view: TextView): Params {
            return if (Build.VERSION.SDK_INT >= 28) {
                Params(view.textMetricsParams)
            } else {
                val params = Params(
                    TextPaint(view.paint),
                    getTextDirectionHeuristic(view),
                    view.breakStrategy,
                    view.hyphenationFrequency
                )
                params
            }
        }

        /**
         * Before API 28 it emulates the setter with top padding. Font top is used when font
         * padding is included and ascent otherwise; both are negative. Example: ascent -20 and a
         * wanted height of 32 give top padding 12. If the wanted height does not exceed the font's
         * own top, padding is left as it was.
         */
        @JvmStatic
        fun setFirstBaselineToTopHeight(view: TextView, firstBaselineToTopHeight: Int) {
            val paint = view.paint
            com.bumptech.glide.e_2.i(firstBaselineToTopHeight)
            if (Build.VERSION.SDK_INT >= 28) {
                view.firstBaselineToTopHeight = firstBaselineToTopHeight
            } else {
                val metrics = paint.getFontMetricsInt()
                val top = if (view.includeFontPadding) metrics.top else metrics.ascent
                val fontMetricsTop = top
                if (firstBaselineToTopHeight > abs(fontMetricsTop)) {
                    view.setPadding(
                        view.paddingLeft,
                        firstBaselineToTopHeight + fontMetricsTop,
                        view.paddingRight,
                        view.paddingBottom
                    )
                }
            }
        }

        /**
         * Has no API branch and always works through bottom padding: wanted height minus descent,
         * or minus bottom when font padding is included. Example: descent 6 and wanted 20 give
         * padding 14. Wanted values at or below the descent leave padding unchanged.
         */
        @JvmStatic
        fun setLastBaselineToBottomHeight(view: TextView, lastBaselineToBottomHeight: Int) {
            val paint = view.paint
            com.bumptech.glide.e_2.i(lastBaselineToBottomHeight)
            val metrics = paint.getFontMetricsInt()
            val bottom = if (view.includeFontPadding) metrics.bottom else metrics.descent
            val fontMetricsBottom = bottom
            if (lastBaselineToBottomHeight > abs(fontMetricsBottom)) {
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    lastBaselineToBottomHeight - fontMetricsBottom
                )
            }
        }

        @JvmStatic
        fun setLightStatusBarIcons(window: Window, value: Boolean) {
            // API 30+ goes through WindowCompatApi30; older versions go through
            // WindowCompatLegacy.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowCompatApi30.setLightStatusBars(window, value)
            } else {
                WindowCompatLegacy.setLightStatusBars(window, value)
            }
        }

        /**
         * Lowercase digits, with each digit's value equal to its index, so
         * HEX_DIGITS[hexDigitToInt(c)] gives c in lowercase.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f'
        )

        /**
         * Accepts either case and throws on anything else. Example: 'B' gives 'B' - 'A' + 10 = 11.
         */
        @JvmStatic
        fun hexDigitToInt(c: Char): Int {
            return when (c) {
                in '0'..'9' -> c - '0'
                in 'a'..'f' -> c - 'a' + 10
                in 'A'..'F' -> c - 'A' + 10
                else -> throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }

        @JvmField
        val EMPTY_ITEMS = emptyArray<ViewItem>()

        @JvmField
        val FIRST_SPEC = FocusSpec(1)

        @JvmField
        val SECOND_SPEC = FocusSpec(2)

        /**
         * Missing previous state, or pending turning active, always needs replacement; active
         * turning pending never does. Otherwise it is replaced when either offset moved or the
         * count for the context shrank. Example: same offsets with counts 5 then 3 give true, and
         * 3 then 5 give false.
         */
        @JvmStatic
        fun needsReplacement(
            current: ActionState,
            previous: ActionState?,
            context: ActionContext
        ): Boolean {
            if (previous == null ||
                previous is PendingAction && current is ActiveAction) return true

            if (current is PendingAction && previous is ActiveAction) return false
            return (current.firstOffset != previous.firstOffset || current.lastOffset != previous.lastOffset || previous.countFor(context) > current.countFor(context))
        }

        @JvmStatic
        fun asBufferedFlow(block: Function2<Any?, Any?, Any?>): Flow<Any?> {
            // -2 requests the default buffered capacity
            val capacity: Int = -2
            // The block is wrapped into a flow first, and buffer then lets its emitter run ahead
            // of a slow collector.
            val lambda = ChannelFlowLambda(block, null)
            return SuspendBlockFlow(lambda).buffer(capacity)
        }

        /**
         * On API 26+ it strips a BrowserPageLoader wrapper and returns the callback it holds; any
         * other callback, or any callback on older versions, comes back as is.
         */
        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            val actionMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            if (callback is BrowserPageLoader && actionMode) {
                return callback.wrapped
            } else {
                return callback
            }
        }

        @JvmStatic
        fun wrapActionModeCallback(
            callback: ActionMode.Callback?,
            view: TextView
        ): ActionMode.Callback? {
            // Wraps only on API 26 and 27, and only non-null callbacks not already wrapped, so a
            // callback is never wrapped twice.
            val isAndroid = Build.VERSION.SDK_INT in 26..27

            if (isAndroid && callback !is BrowserPageLoader && callback != null) {
                return BrowserPageLoader(callback, view)
            }

            return callback
        }

        /**
         * Builds a placeholder copy of a layout for shimmering. Inflating with a null parent
         * ignores the root's layout params. Background colors are resolved from the application
         * context.
         */
        @JvmStatic
        @Synchronized
        fun inflateShimmerLayout(view: FrameLayout, shimmerLayout: Int): ShimmerFrameLayout? {
            val inflater = LayoutInflater.from(view.context.applicationContext)
            if (inflater == null) {
                return null
            }
            val inflated = inflater.inflate(shimmerLayout, null)
            if (inflated == null) {
                return null
            }

            if (inflated is CardView) {
                inflated.setCardBackgroundColor(ContextCompat.getColor(inflated.context.applicationContext, android.R.color.transparent))
            } else {
                inflated.setBackgroundColor(ContextCompat.getColor(inflated.context.applicationContext, android.R.color.transparent))
            }

            // Non-ViewGroup roots yield no children, so only the root background is changed.
            var iterator: Iterator<View> = emptyList<View>().iterator()
            if (inflated is ViewGroup) {
                iterator = ViewChildIterator(inflated)
            }

            // Containers become transparent, leaf views become grey placeholders.
            while (iterator.hasNext()) {
                val nextElement = iterator.next()
                if (nextElement is LinearLayout) {
                    nextElement.run { setBackgroundColor(ContextCompat.getColor(nextElement.context.applicationContext, android.R.color.transparent)) }
                } else if (nextElement is ConstraintLayout) {
                    nextElement.run { setBackgroundColor(ContextCompat.getColor(nextElement.context.applicationContext, android.R.color.transparent)) }
                } else if (nextElement is CardView) {
                    nextElement.run { setCardBackgroundColor(ContextCompat.getColor(nextElement.context.applicationContext, android.R.color.transparent)) }
                } else if (nextElement is ViewGroup) {
                    if (nextElement is MediaView) {
                        nextElement.run { setBackgroundColor(Color.GRAY) }
                    }
                } else {
                    nextElement.run { setBackgroundColor(Color.GRAY) }
                    if (nextElement is ImageView) {
                        nextElement.run { setImageDrawable(null) }
                    } else if (nextElement is TextView) {
                        nextElement.run { text = "" }
                    }
                }
            }

            // Each flag is 0 or 1. admobFlag is 0 only for the AdMob layout, and customLayoutFlag
            // is 1 for any layout other than the plain shimmer one; both go into the shimmer
            // builder.
            val admobFlag = if (shimmerLayout == R.layout.layout_nativead_admob) 0 else 1
            val customLayoutFlag = if (shimmerLayout != R.layout.native_ad_shimmer) 1 else 0
            // The mask-and-or below turns any value into its top byte plus 0x888888, for example
            // 0xFF123456 into 0xFF888888.
            val builder = Shimmer.ColorHighlightBuilder()
            val baseShimmer = builder.d
            // Keep the alpha byte of the base color and replace its RGB part.
            baseShimmer.e = baseShimmer.e and 0xffffff.inv() or 0x888888
            baseShimmer.n = true
            val configured = builder.o(1500L).l(customLayoutFlag)
            configured.d.f = admobFlag
            val shimmer = configured.n(20.0f).build()

            // The caller, such as showShimmer, still has to add this wrapper to its frame.
            return ShimmerFrameLayout(view.context.applicationContext).apply {
                addView(inflated)
                setShimmer(shimmer)
            }
        }
    }
}
