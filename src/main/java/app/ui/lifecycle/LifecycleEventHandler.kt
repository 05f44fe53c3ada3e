/*
 * Lifecycle observer: kind 0 removes a LinkProvider from a BrowserLinkParser when the owner is
 * destroyed; any other kind compares the owner's state with host.b, toggling a flag on host.c, and
 * tears down on destruction.
 */
package app.ui.lifecycle

import androidx.lifecycle.a0_2
import androidx.lifecycle.c0_2
import androidx.lifecycle.e0_2
import androidx.lifecycle.r_2
import androidx.lifecycle.s_2
import b8.a1_2

class LifecycleEventHandler : a0_2 {
    // kind 0: removes a provider on destroy; any other kind: drives a lifecycle-bound dispatcher
    private val kind: Int
    private val target: Any?
    private val argument: Any?

    constructor(
        kind: Int,
        target: Any?,
        argument: Any?,
    ) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    public override fun onStateChanged(
        owner: c0_2,
        event: r_2,
    ) {
        when (kind) {
            0 -> {
                val parser = target as BrowserLinkParser
                val provider = argument as LinkProvider
                // Only ON_DESTROY acts; every other event is ignored for kind 0.
                if (event === r_2.ON_DESTROY) {
                    parser.removeProvider(provider)
                }
            }

            else -> {
                val host = target as androidx.lifecycle.u_2
                val parentJob = argument as a1_2
                val lifecycle = owner.getLifecycle() as e0_2
                if (lifecycle.d === s_2.DESTROYED) {
                    // On DESTROYED, parentJob.a(null) runs before host.a(), and the comparison
                    // below is skipped.
                    parentJob.a(null)
                    host.a()
                } else {
                    // Enum compareTo uses declaration order, so a current state declared before
                    // host.b gives a negative result and sets the flag; equal or later states try
                    // to clear it.
                    val compareTo = lifecycle.d.compareTo(host.b)
                    val dispatcher = host.c
                    if (compareTo < 0) {
                        dispatcher.a = true
                    } else if (dispatcher.a) {
                        if (!dispatcher.b) {
                            dispatcher.a = false
                            dispatcher.a()
                        } else {
                            // With the flag set but dispatcher.b true, the event throws instead of
                            // calling dispatcher.a().
                            throw IllegalStateException("Cannot resume a finished dispatcher")
                        }
                    }
                }
            }
        }
    }
}
