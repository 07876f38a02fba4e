package exceptions

import java.util.concurrent.CancellationException

/**
 * Creates a [CancellationException] whose message is this throwable's text and whose cause is this throwable.
 */
fun Throwable?.toCancellationException(): CancellationException {
    // A null receiver gives a null message and cause; an IOException("x") gives
    // "java.io.IOException: x".
    val exception = CancellationException(this?.toString())
    // Works because the message-only constructor leaves the cause unset.
    exception.initCause(this)
    return exception
}

fun noOp() {}

/**
 * Creates a [CancellationException] with the given [message] and [cause].
 */
fun createCancellationException(message: String?, cause: Throwable?): CancellationException {
    val exception = CancellationException(message)
    exception.initCause(cause)
    return exception
}
