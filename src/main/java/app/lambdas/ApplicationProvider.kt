/*
 * A two-argument function that ignores both arguments and returns the application it was built
 * with. Kind 0 returns it as a Context, and any other kind casts the same object to Application.
 * The arity 2 given to Lambda matches the two parameters of invoke.
 */
package app.lambdas

import android.app.Application
import android.content.Context
import events.EventArgs
import functions.BinaryFunction
import kotlin.jvm.internal.Lambda
import scope.ScopeContext
import video.downloader.save.video.social.media.FacebookApplication

internal class ApplicationProvider(application: FacebookApplication, private val kind: Int) : Lambda<Any?>(2), BinaryFunction<ScopeContext, EventArgs, Any?> {
   private val context: Context = application

   override fun invoke(receiver: ScopeContext, params: EventArgs): Any? {
      when (kind) {
         0 -> return context
         else -> return context as Application
      }
   }
}
