/*
 * Unchecked exception that IS_OUTSIDE_LIFECYCLE maps to true instead of rethrowing.
 */
package rx;

import javax.annotation.Nullable;

public class OutsideLifecycleException extends IllegalStateException {
    public OutsideLifecycleException(@Nullable String detailMessage) {
        super(detailMessage);
    }
}
