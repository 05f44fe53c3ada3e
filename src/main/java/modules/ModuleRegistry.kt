/*
 * Registers modules into a BrowserRunnable: each definition of every module goes to
 * registry.container.registrar.c, and only then are extensions checked, so a module with an
 * extension still leaves all definitions registered before the NullPointerException. Loading the
 * class constructs a RegistryInitializer.
 */
package modules

import descriptors.ModuleDescriptor

class ModuleRegistry {

    val registry = BrowserRunnable()

    fun registerModules(modules: Iterable<ModuleDescriptor>) {
        modules.forEach { moduleDescriptor ->
            moduleDescriptor.definitions.forEach { registry.container.registrar.c(it) }
        }

        registerServicesForAssert(modules)
    }

    // Fails on the first extension entry of any module
    private fun registerServicesForAssert(modules: Iterable<ModuleDescriptor>) {
        modules.forEach { moduleDescriptor ->
            val iterator = moduleDescriptor.extensions.iterator()
            if (iterator.hasNext()) {
                com.ironsource.adapters.ironsource.a_2.n(iterator.next())
                throw NullPointerException()
            }
        }
    }

    companion object {
        init {
            unnamed.RegistryInitializer()
        }
    }
}
