package lifecycle;

import android.view.View;

import q6.abstract__2;
import q6.private__2;
import r6.while__2;

public final class ViewAttachOnSubscribe implements abstract__2<Object> {
    /**
     * One shared instance is emitted on every detach, so subscribers can compare it by identity.
     */
    public static final Object DETACH_SIGNAL = new Object();

    public final View view;

    public ViewAttachOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void while__5(private__2<Object> emitter) throws Exception {
        while__2.protected__4();

        AttachDisposable disposable = new AttachDisposable(emitter);
        emitter.do__4(disposable);
        view.addOnAttachStateChangeListener(disposable);
    }

    public class AttachDisposable extends while__2 implements View.OnAttachStateChangeListener {
        public final private__2<Object> emitter;

        public AttachDisposable(private__2<Object> emitter) {
            this.emitter = emitter;
        }

        /**
         * Attaching emits nothing; only detach produces a signal.
         */
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        // Signals the subscriber once the view leaves the window
        @Override
        public void onViewDetachedFromWindow(View v) {
            // Fires on every detach while registered, so reattaching and detaching again emits
            // again.
            emitter.onNext(DETACH_SIGNAL);
        }

        @Override
        public void while__5() {
            // Unregisters the listener so no further signals reach the emitter.
            view.removeOnAttachStateChangeListener(this);
        }
    }
}
