package app.rx;

import io.reactivex.annotations.Nullable;

import io.reactivex.Flowable;

/**
 * Abstract Flowable that also holds one fixed, possibly null value of a type separate from its
 * emitted items.
 */
public abstract class ScalarFlowable<K,T> extends Flowable<T> {

    public final K value;

    public ScalarFlowable(@Nullable K value) {
        super();
        this.value = value;
    }

    @Nullable
    public K getValue() {
        return value;
    }

}
