/*
 * Wraps a fixed StackTraceElement as a coroutine stack frame, linked to an optional caller frame
 * so frames can form a chain.
 */
package coroutine.trace

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * @Description Hold the StackTraceElement for a coroutine
 *
 */
class CallerStackFrame(
    override val callerFrame: CoroutineStackFrame?,
    private val stackTraceElement: StackTraceElement
) : CoroutineStackFrame {
    override fun getStackTraceElement(): StackTraceElement = stackTraceElement
}
