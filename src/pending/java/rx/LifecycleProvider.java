package rx;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

import q6.finally__2;

/**
 * E is the lifecycle event type taken by bindUntilEvent.
 */
public interface LifecycleProvider<E> {
    @Nonnull
    @CheckReturnValue
    finally__2<E> asObservable();

    @Nonnull
    @CheckReturnValue
    <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull E event);

    @Nonnull
    @CheckReturnValue
    <T> LifecycleTransformer<T> bindToLifecycle();
}
