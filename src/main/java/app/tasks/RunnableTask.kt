/*
 * Runs one job picked by kind, casting target, arg1 and arg2 to whatever that branch needs, so a
 * mismatched argument fails its cast only when run. Several jobs chain: kind 2 computes a value
 * and posts a kind 1 task to deliver it, while kinds 13 to 15 and every unlisted kind just wrap
 * this task in a DeferredTask with a new code and pass it on. Kinds 5 and 6 call Future.get and so
 * block the running thread until their future finishes. Kind 7 always ends with onWorkFinished,
 * whatever happens before it.
 */
package app.tasks

import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.l_2
import androidx.fragment.app.m_2
import androidx.fragment.app.z1_2
import androidx.work.impl.WorkDatabase
import androidx.work.s_2
import androidx.work.t
import com.google.common.util.concurrent.ListenableFuture
import common.StateTable
import common.TypefaceRequest
import consumers.ResultConsumer
import dispatch.TaskRunner
import futures.SettableResult
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import listeners.SignalCallback
import org.json.JSONObject
import playback.EventInfo
import playback.EventRelay
import playback.LoadInfo
import playback.MediaInfo
import queues.TaskQueue
import signals.SignalResult
import tracking.WorkTracker
import work.CompletionListener
import work.DeferredTask
import work.WorkRuntime
import work.WorkerRunner

class RunnableTask(
    val kind: Int,
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
) : Runnable {
    /**
     * Argument order differs from the primary constructor: the third argument becomes target, and
     * kind comes last.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, kind: Int) : this(kind, arg3, arg1, arg2)

    override fun run() {
        when (kind) {
            0 -> {
                val request = arg1 as TypefaceRequest
                val typeface = arg2 as Typeface
                // A null callback makes this branch do nothing.
                val callback = request.callback as kotlin.jvm.internal.k_2?
                callback?.W(typeface)
            }

            1 -> (arg1 as ResultConsumer).accept(arg2)

            // The posted kind 1 task has the consumer as arg1 and the result as arg2, so accept
            // runs on the Handler's thread rather than the one that ran call.
            2 -> {
                // A failing call delivers null to the consumer.
                val result: Any? = try {
                    (arg1 as Callable<*>).call()
                } catch (e: Exception) {
                    null
                }

                (target as Handler).post(
                    RunnableTask(
                        1, this, arg2 as ResultConsumer, result
                    )
                )
            }

            3 -> {
                val operations = arg1 as MutableList<Any?>
                val operation = arg2 as z1_2
                // The contains check makes a repeat run after removal do nothing, so m_2.j is not
                // reached again for that operation.
                if (operations.contains(operation)) {
                    operations.remove(operation)
                    m_2.j(operation)
                }
            }

            4 -> {
                (arg1 as l_2).a()
                // Level 2 is Log.VERBOSE, matching the Log.v call.
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v(
                        "FragmentManager", "Transition for operation " + (arg2 as z1_2) + "has completed"
                    )
                }
            }

            // Only InterruptedException and ExecutionException are caught; a CancellationException
            // from get escapes run and onExecuted is skipped.
            5 -> {
                // An interrupted or failed future counts as true.
                val futureResult: Boolean = try {
                    (target as ListenableFuture<*>).get() as Boolean
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }

                (arg1 as CompletionListener).onExecuted(arg2 as String, futureResult)
            }

            6 -> {
                val future = arg2 as SettableResult<s_2>
                val runner = target as WorkerRunner
                // Waits for the prerequisite future; if get throws, the catch hands that throwable
                // to future and work is never started.
                try {
                    (arg1 as ListenableFuture<*>).get()
                    t.v().s(
                        WorkerRunner.TAG,
                        String.format("Starting work for %s", runner.spec.workerClassName)
                    )
                    runner.innerFuture = runner.worker.startWork()
                    future.setFuture(runner.innerFuture)
                } catch (throwable: Throwable) {
                    future.setException(throwable)
                }
            }

            7 -> {
                val runner = target as WorkerRunner
                try {
                    // Each catch below leaves runner.result unset and builds its message from the
                    // id in arg2.
                    try {
                        // On a null result the branch returns without setting runner.result; the
                        // outer finally still calls onWorkFinished.
                        val result = (arg1 as SettableResult<*>).get() as s_2? ?: run {
                            t.v().u(
                                WorkerRunner.TAG,
                                String.format(
                                    "%s returned a null result. Treating it as a failure.",
                                    runner.spec.workerClassName
                                )
                            )
                            return
                        }

                        t.v().s(
                            WorkerRunner.TAG,
                            String.format(
                                "%s returned a %s result.", runner.spec.workerClassName, result
                            )
                        )
                        runner.result = result
                    } catch (e: CancellationException) {
                        t.v().x(
                            WorkerRunner.TAG, String.format("%s was cancelled", arg2 as String), e
                        )
                    } catch (e: InterruptedException) {
                        t.v().u(
                            WorkerRunner.TAG,
                            String.format("%s failed because it threw an exception/error", arg2 as String),
                            e
                        )
                    } catch (e: ExecutionException) {
                        t.v().u(
                            WorkerRunner.TAG,
                            String.format("%s failed because it threw an exception/error", arg2 as String),
                            e
                        )
                    }
                } finally {
                    // Runs on every exit path, including the early return and uncaught exceptions,
                    // so onWorkFinished is called once per run.
                    runner.onWorkFinished()
                }
            }

            8 -> {
                val spec = (arg1 as WorkDatabase).v()
                    .m(arg2 as String)
                // Ids with no spec, or specs without constraints, are skipped and never tracked.
                if (spec == null || !spec.hasConstraints()) {
                    return
                }
                val tracker = target as WorkTracker
                // The lock keeps the map insert, the collection add and the controller update
                // together for other holders of tracker.lock; replace receives the whole
                // collection, not only the new spec.
                synchronized(tracker.lock) {
                    tracker.specsById.put(arg2, spec)
                    tracker.trackedSpecs.add(spec)
                    tracker.controller.replace(tracker.trackedSpecs)
                }
            }

            9 -> {
                val runtime = arg1 as WorkRuntime
                val workSpecId = arg2 as String
                runtime.processor.startWork(workSpecId, target as StateTable)
            }

            10 -> {
                (arg1 as EventRelay).onLoad(arg2 as LoadInfo, target as MediaInfo)
            }

            11 -> {
                (arg1 as EventRelay).onEvent(arg2 as EventInfo, target as com.applovin.exoplayer2.a.s_2)
            }

            12 -> {
                val signalResult = arg2 as SignalResult
                val signals = signalResult.signals as Map<*, *>
                // Example: one entry a=1 sends the JSON text {"a":1}; an empty map with a null
                // error sends an empty string; an empty map with an error calls the failure
                // callback.
                if (signals.size > 0) {
                    val json = JSONObject(signals).toString()
                    (arg1 as SignalCallback).onSignalsCollected(json)
                } else {
                    val error = signalResult.error as String?
                    if (error == null) {
                        (arg1 as SignalCallback).onSignalsCollected("")
                    } else {
                        (arg1 as SignalCallback).onSignalsCollectionFailed(error)
                    }
                }
            }

            // Does no work itself: wraps this same task in a DeferredTask with code 18 and
            // enqueues it.
            13 -> {
                (arg1 as TaskQueue).enqueue(DeferredTask(this, 18))
            }

            // Same as kind 13 but with code 19.
            14 -> {
                (arg1 as TaskQueue).enqueue(DeferredTask(this, 19))
            }

            // Submits to a TaskRunner instead of a TaskQueue, with code 21; every kind not listed
            // falls through to the last branch, which submits with code 22.
            15 -> {
                (arg1 as TaskRunner).submit(DeferredTask(this, 21))
            }

            else -> {
                (arg1 as TaskRunner).submit(DeferredTask(this, 22))
            }
        }
    }
}
