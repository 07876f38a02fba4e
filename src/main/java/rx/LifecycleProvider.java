/*
 * Contract for exposing lifecycle events as an Observable and for transformers that end streams at
 * a given event or by lifecycle.
 */
package rx;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

import io.reactivex.Observable;

public interface LifecycleProvider<E> {
    @Nonnull
    @CheckReturnValue
    Observable<E> asObservable();

    @Nonnull
    @CheckReturnValue
    <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull E event);

    @Nonnull
    @CheckReturnValue
    <T> LifecycleTransformer<T> bindToLifecycle();
}
