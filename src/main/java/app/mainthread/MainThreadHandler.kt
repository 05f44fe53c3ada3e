/*
 * Creates asynchronous Handlers, whose messages are not held back by synchronization barriers, for
 * the main looper or any given looper. On API 28 and above it calls Handler.createAsync through
 * reflection. Below that it uses the hidden three-argument constructor with the async flag set to
 * true. If that constructor is absent, it returns a plain Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandler {
    /**
     * Any failure while creating the handler is swallowed by runCatching, leaving handlerWrapper
     * null.
     */
    private val handlerWrapper = runCatching { HandlerWrapper(createHandler(Looper.getMainLooper())) }.getOrNull()

    @Volatile private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val createHandlerMethod = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            createHandlerMethod.invoke(null, looper) as Handler
        } else {
            // Older releases only expose the async flag through a hidden constructor
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    }
}
