/*
 * Cuts any RxJava stream type short when the lifecycle observable emits. Each apply overload
 * adapts that observable to the upstream's type: first element for Maybe, first element or error
 * for Single, a LATEST-buffered Flowable for Flowable, and an error race for Completable. equals
 * and hashCode depend only on the observable, so transformers over the same event source compare
 * equal.
 */
package rx;

import javax.annotation.ParametersAreNonnullByDefault;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

@ParametersAreNonnullByDefault
public final class LifecycleTransformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>, SingleTransformer<T, T>,
        MaybeTransformer<T, T>, CompletableTransformer {
    /**
     * Emission from this observable is what terminates each transformed stream.
     */
    public final Observable<?> observable;

    public LifecycleTransformer(Observable<?> observable) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(observable, "observable == null");
        this.observable = observable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LifecycleTransformer.class != o.getClass()) return false;
        LifecycleTransformer that = (LifecycleTransformer) o;
        return observable.equals(that.observable);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(observable.firstElement());
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // Single.takeUntil signals CancellationException when the other emits. If the observable
        // completes empty, firstOrError fails with NoSuchElementException instead.
        return upstream.takeUntil(observable.firstOrError());
    }

    @Override
    public int hashCode() {
        return observable.hashCode();
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // The upstream completes as soon as the observable emits anything.
        return upstream.takeUntil(observable);
    }

    @Override
    public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
        // LATEST keeps only the newest lifecycle event if the Flowable's consumer is not
        // requesting.
        return upstream.takeUntil(observable.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public String toString() {
        return "LifecycleTransformer{observable=" + observable + '}';
    }

    /**
     * ambArray lets whichever source signals first win. A lifecycle emission before upstream
     * finishes therefore ends the Completable with CancellationException.
     */
    @Override
    public CompletableSource apply(Completable upstream) {
        // CANCELLATION_ERROR_MAPPER turns every emission of the observable into Completable.error
        // with a new CancellationException.
        return Completable.ambArray(upstream, observable.flatMapCompletable(Functions.CANCELLATION_ERROR_MAPPER));
    }
}
