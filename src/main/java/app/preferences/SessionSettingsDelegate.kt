/*
 * Lazily builds one x0.c_2 per delegate the first time any Context reads the property, then
 * returns that same object on every later read.
 */
package app.preferences

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SessionSettingsDelegate(
    private val corruptionHandler: v0.b_2?,
    private val produceMigrations: (Context) -> List<Any?>,
    private val scope: CoroutineScope,
) : ReadOnlyProperty<Context, x0.c_2> {
    val name: String = "firebase_session_settings"

    private val lock = Any()

    @Volatile
    private var instance: x0.c_2? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): x0.c_2 {
        // Double-checked locking: the volatile instance is read first without the lock, and the
        // inner null check stops two threads that both saw null from building twice. Building uses
        // the application context, and later reads ignore thisRef.
        return instance ?: synchronized(lock) {
            if (instance == null) {
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                val produceFile = StoreFactory(0, applicationContext, this)
                val serializer = v0.a_2.c
                val fileProducer = x0.d_2(0, produceFile)
                val handler: u0.b_2 = corruptionHandler ?: v0.a_2()
                val initTasks = listOf(u0.e_2(migrations, null))
                instance = x0.c_2(u0.m0_2(fileProducer, serializer, initTasks, handler, scope))
            }
            instance
        }!!
    }
}
