/*
 * Shared RxJava function constants used by the lifecycle binding classes. Among them is the mapper
 * that turns a lifecycle event into a CancellationException error for Completables.
 */
package rx;

import java.util.concurrent.CancellationException;

import io.reactivex.Completable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public final class Functions {

    public Functions() {
        // Calling the public constructor always throws, so no instance can exist.
        throw new AssertionError("No instances!");
    }

    public static final Function<Throwable, Boolean> IS_OUTSIDE_LIFECYCLE = new Function<Throwable, Boolean>() {
        @Override
        public Boolean apply(Throwable throwable) throws Exception {
            // Only OutsideLifecycleException yields true; any other throwable is passed to
            // Exceptions.propagate, then false is returned.
            if (throwable instanceof OutsideLifecycleException) {
                return true;
            }
            // Exceptions.propagate always throws: runtime exceptions and errors unchanged, checked
            // ones wrapped in RuntimeException. So for non-lifecycle throwables the function
            // throws rather than returning.
            Exceptions.propagate(throwable);
            return false;
        }
    };

    public static final Predicate<Boolean> IS_TRUE = new Predicate<Boolean>() {
        @Override
        public boolean test(Boolean result) throws Exception {
            // Unboxing means a null Boolean throws NullPointerException.
            return result;
        }
    };

    public static final Function<Object, Completable> CANCELLATION_ERROR_MAPPER = new Function<Object, Completable>() {
        @Override
        public Completable apply(Object userLambdaResult) throws Exception {
            // The input is ignored; every call yields a fresh error Completable.
            return Completable.error(new CancellationException());
        }
    };
}
