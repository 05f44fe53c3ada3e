/*
 * A zero-argument function object that resolves a dependency when called. Kinds 0 to 15 come from
 * the fragment constructor and call d_2.s with the fragment, a view model class, the producer and
 * the qualifier. The class is NativeBannerViewModel for kinds 6 and 8 and BrowserViewModel
 * otherwise. The scope constructor fixes kind 16, which gets the scope's instanceFactory for the
 * qualifier and builds the instance through a ResolutionContext.
 */
package app.browser

import androidx.fragment.app.Fragment
import androidx.fragment.app.w1_2
import androidx.lifecycle.ViewModel
import app.di.ScopeContext
import ads.nativebanner.NativeBannerViewModel
import app.qualifier.Qualifier
import app.resolution.ResolutionContext
import app.brasatro.BrowserViewModel
import com.bumptech.glide.d_2
import kotlin.jvm.internal.Lambda

internal class ViewModelLambda private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val producer: Function0<*>,
    private val qualifier: Any?,
) : Lambda<Any?>(0), Function0<Any?> {
  /** Resolves a view model for the given fragment. */
  public constructor(
    fragment: Fragment,
    producer: w1_2,
    kind: Int,
  ) : this(kind, fragment, producer, null)

  /** Resolves an instance from the given scope. */
  public constructor(
    producer: Function0<*>,
    qualifier: Qualifier,
    scope: ScopeContext,
  ) : this(16, scope, producer, qualifier)

  public fun createViewModel(): ViewModel {
    // Calling this on a scope-built instance throws ClassCastException, since owner is then a
    // ScopeContext.
    val owner = owner as Fragment
    return when (kind) {
      6 -> d_2.s(owner, NativeBannerViewModel::class, producer, qualifier as Function0<*>?)
      8 -> d_2.s(owner, NativeBannerViewModel::class, producer, qualifier as Function0<*>?)
      else ->
          d_2.s(owner, BrowserViewModel::class, producer, qualifier as Function0<*>?)
    }
  }

  @Suppress("IMPLICIT_CAST_TO_ANY")
  public override operator fun invoke(): Any? = when (kind) {
    in 0..15 -> createViewModel()
    else -> {
      val scope = owner as ScopeContext
      scope.instanceFactory(qualifier as Qualifier).get(ResolutionContext(scope.environment, scope, producer));
    }
  }
}
