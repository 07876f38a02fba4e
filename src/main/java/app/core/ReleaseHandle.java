/*
 * Tracks whether an owner has been released, and makes checkReleased throw IllegalStateException
 * once it has. The create factory picks the variant from the DEBUG constant. The flag variant
 * keeps only a volatile boolean. The exception variant stores a RuntimeException built at the
 * moment setReleased(true) runs, and attaches it as the cause, so the thrown error's trace also
 * shows where the release happened. In both variants, setReleased(false) clears the state, so
 * checkReleased passes again.
 */
package app.core;

import androidx.annotation.NonNull;

public abstract class ReleaseHandle {
    public static final boolean DEBUG = false;

    @NonNull
    public static ReleaseHandle create() {
        if (DEBUG) {
            return new ExceptionReleaseHandle();
        }
        return new FlagReleaseHandle();
    }

    public abstract void setReleased(boolean released);

    public abstract void checkReleased();

    /**
     * A private constructor limits subclasses to the two nested variants below.
     */
    private ReleaseHandle() {
    }

    public static class FlagReleaseHandle extends ReleaseHandle {
        public volatile boolean released;

        public FlagReleaseHandle() {
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void checkReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public static class ExceptionReleaseHandle extends ReleaseHandle {
        public volatile RuntimeException releaseFailure;

        public ExceptionReleaseHandle() {
        }

        @Override
        public void setReleased(boolean released) {
            if (released) {
                releaseFailure = new RuntimeException("Released");
            } else {
                releaseFailure = null;
            }
        }

        @Override
        public void checkReleased() {
            if (releaseFailure != null) {
                throw new IllegalStateException("Already released", releaseFailure);
            }
        }
    }
}
