package rx;

import javax.annotation.ParametersAreNonnullByDefault;

import q6.case__2;
import q6.continue__2;
import q6.default__2;
import q6.e_2;
import q6.else__2;
import q6.f_2;
import q6.finally__2;
import q6.instanceof__2;
import q6.interface__2;
import q6.protected__2;
import q6.super__2;
import q6.this__2;
import q6.throw__2;
import q6.throws__2;
import q6.volatile__2;

/**
 * Applies one lifecycle observable to each supported stream type. Equality and hash code depend
 * only on that observable, so two transformers over the same observable are equal.
 */
@ParametersAreNonnullByDefault
public final class LifecycleTransformer<T> implements interface__2<T, T>, super__2<T, T>, f_2<T, T>,
        default__2<T, T>, else__2 {
    public final finally__2<?> observable;

    public LifecycleTransformer(finally__2<?> observable) {
        z5.while__2.while__5(observable, "observable == null");
        this.observable = observable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class match rather than instanceof; the class is final either way.
        if (o == null || LifecycleTransformer.class != o.getClass()) return false;
        LifecycleTransformer that = (LifecycleTransformer) o;
        return observable.equals(that.observable);
    }

    @Override
    public e_2<T> continue__4(instanceof__2<T> upstream) {
        return upstream.u0(observable.x1());
    }

    @Override
    public throws__2<T> do__4(throw__2<T> upstream) {
        return upstream.K0(observable.w1());
    }

    @Override
    public int hashCode() {
        return observable.hashCode();
    }

    @Override
    public volatile__2<T> if__4(finally__2<T> upstream) {
        return upstream.z5(observable);
    }

    @Override
    public gc.protected__2<T> protected__4(this__2<T> upstream) {
        return upstream.h6(observable.j6(continue__2.LATEST));
    }

    @Override
    public String toString() {
        return "LifecycleTransformer{observable=" + observable + '}';
    }

    @Override
    public case__2 while__5(protected__2 upstream) {
        // CANCELLATION_ERROR_MAPPER turns every emission of the observable into protected__2.d
        // with a new CancellationException.
        return protected__2.for__4(upstream, observable.K1(Functions.CANCELLATION_ERROR_MAPPER));
    }
}
