package rx;

import java.util.concurrent.CancellationException;

import y6.class__2;
import y6.super__2;

public final class Functions {

    /**
     * Calling this always throws AssertionError, so the class is used only through its static
     * fields.
     */
    public Functions() {
        throw new AssertionError("No instances!");
    }

    public static final class__2<Throwable, Boolean> IS_OUTSIDE_LIFECYCLE = new class__2<Throwable, Boolean>() {
        @Override
        public Boolean apply(Throwable throwable) throws Exception {
            // Only OutsideLifecycleException yields true; any other throwable is passed to the w6
            // call, then false is returned.
            if (throwable instanceof OutsideLifecycleException) {
                return true;
            }
            w6.continue__2.while__5(throwable);
            return false;
        }
    };

    public static final super__2<Boolean> IS_TRUE = new super__2<Boolean>() {
        @Override
        public boolean test(Boolean result) throws Exception {
            // Unboxing a null Boolean here throws NullPointerException.
            return result;
        }
    };

    public static final class__2<Object, q6.protected__2> CANCELLATION_ERROR_MAPPER = new class__2<Object, q6.protected__2>() {
        @Override
        public q6.protected__2 apply(Object userLambdaResult) throws Exception {
            // A new exception is made on each call.
            return q6.protected__2.d(new CancellationException());
        }
    };
}
