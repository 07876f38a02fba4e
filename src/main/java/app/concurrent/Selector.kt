/*
 * Hook that takes a coroutine select instance and a suspend block consuming Q.
 */
package app.concurrent

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.selects.SelectInstance as SelectTarget

interface Selector<Q> {
    @InternalCoroutinesApi
    fun <R> select(select: SelectTarget<R>, block: suspend (Q) -> R)
}
