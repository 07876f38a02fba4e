package coroutine.trace

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * @Description Hold the StackTraceElement for a coroutine
 *
 */
class CallerStackFrame(
    override val callerFrame: CoroutineStackFrame?,
    override val stackTraceElement: StackTraceElement
) : CoroutineStackFrame
