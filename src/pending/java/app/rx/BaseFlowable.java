/*
 * Abstract Flowable base that builds buffering and prefetch stages by wrapping this source in
 * operator classes and passing each through the RxPlugins assembly hooks. Every buffer variant
 * ends in bufferTimed or bufferAll. Both of those first call unwrapFuse, so a FuseableSource is
 * replaced by a JustSupplier of its scalar value. prefetch and prefetchOne go through
 * prefetchWith.
 */
package app.rx;

import helpers.Functions;
import helpers.ObjectHelper;

import operators.BufferFlowable;
import operators.FuseableSource;
import operators.JustSupplier;
import operators.PrefetchFlowable;

import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.SchedulerSupport;

import java.util.concurrent.TimeUnit;

import blocking.BlockingSubscriber;

import reactive.Flowable;
import reactive.Scheduler;

import plugins.RxPlugins;

import subscriptions.Subscription;

import schedulers.Schedulers;

import subscribers.Subscriber;

public abstract class BaseFlowable<T> extends Flowable<T> {

    public abstract void subscribeActual(@NonNull Subscriber<? super Subscription> s);


    /**
     * The scalar value is read once, when the stage is assembled, not when a subscriber arrives. A
     * source that is not fuseable is returned unchanged.
     */
    public final BaseFlowable<T> unwrapFuse() {
        if (this instanceof FuseableSource) {
            @SuppressWarnings("unchecked")
            FuseableSource<T> fs = (FuseableSource<T>) this;
            T value = fs.scalarValue();
            return RxPlugins.onBaseAssembly(new JustSupplier<T>(value));
        }
        return this;
    }

    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.CUSTOM)
    public final Flowable<T> bufferTimed(int subscriberCount, long timeout, TimeUnit unit, Scheduler scheduler) {
        // subscriberCount must be positive, and unit and scheduler must be non-null. The timeout
        // value is not checked.
        ObjectHelper.verifyPositive(subscriberCount, "subscriberCount");
        ObjectHelper.requireNonNull(unit, "unit is null");
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        return RxPlugins.onAssembly(new BufferFlowable<T>(unwrapFuse(), subscriberCount, timeout, unit, scheduler));
    }


    @NonNull
    public Flowable<T> prefetchWith(int count, @NonNull Subscriber<? super Subscription> attachedObserver) {
        // A count of zero or less subscribes the observer right away through subscribeActual and
        // returns this through the base hook. A positive count defers subscription to a
        // PrefetchFlowable.
        if (count <= 0) {
            subscribeActual(attachedObserver);
            return RxPlugins.onBaseAssembly(this);
        }
        return RxPlugins.onAssembly(new PrefetchFlowable<>(this, count, attachedObserver));
    }

    public final Subscription blockingGet() {
        BlockingSubscriber observer = new BlockingSubscriber();
        // Subscribes synchronously and returns whatever the subscriber's subscription field holds
        // once subscribeActual returns.
        subscribeActual(observer);
        return observer.subscription;
    }

    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.NONE)
    @NonNull
    public Flowable<T> bufferAll() {
        return RxPlugins.onAssembly(new BufferFlowable<T>(unwrapFuse()));
    }


    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.NONE)
    public final Flowable<T> bufferCount(int count) {
        // A zero timeout on the trampoline scheduler leaves the count as the only real parameter;
        // the count must be positive, as checked in bufferTimed.
        return bufferTimed(count, 0, TimeUnit.NANOSECONDS, Schedulers.trampoline());
    }


    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.COMPUTATION)
    public final Flowable<T> bufferTimedCompute(int count, long timeout, TimeUnit timeunit) {
        return bufferTimed(count, timeout, timeunit, Schedulers.computation());
    }


    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.COMPUTATION)
    public final Flowable<T> bufferTimespan(long timeout, TimeUnit timeunit) {
        // The count is fixed at 1, so only the timespan varies; the computation scheduler is used.
        return bufferTimed(1, timeout, timeunit, Schedulers.computation());
    }


    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.CUSTOM)
    public final Flowable<T> bufferTimespanOn(long timeout, TimeUnit timeunit, Scheduler scheduler) {
        return bufferTimed(1, timeout, timeunit, scheduler);
    }

    @NonNull
    public Flowable<T> prefetchOne() {
        // This expands to prefetchWith(1, identity), which builds a PrefetchFlowable because the
        // count is positive.
        return prefetch(1);
    }

    @NonNull
    public Flowable<T> prefetch(int count) {
        return prefetchWith(count, Functions.identity());
    }

}
