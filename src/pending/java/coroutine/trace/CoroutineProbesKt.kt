/*
 * Top-level hooks that pass coroutine resume, suspend and completion-wrapping events straight to
 * the probes object held by MainModel.
 */
package coroutine.trace

import kotlin.coroutines.Continuation

fun onCoroutineResumed(completion: Continuation<*>) = MainModel.probes.probeCoroutineResumed(completion)
fun onCoroutineSuspended(completion: Continuation<*>) = MainModel.probes.probeCoroutineSuspended(completion)
fun <T> wrapCompletion(completion: Continuation<T>): Continuation<T> = MainModel.probes.createWrapper(completion)
