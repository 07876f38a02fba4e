/*
 * Observable source that emits DETACH_SIGNAL each time the wrapped view is detached from its
 * window and ignores attach events. Subscribing must happen on the main thread. It registers a
 * listener on the view, and disposing the subscription removes that listener, so emissions stop.
 * The stream never completes or errors on its own.
 */
package lifecycle;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

public final class ViewAttachOnSubscribe implements ObservableOnSubscribe<Object> {
    /**
     * Shared marker object, so subscribers can recognise an emission by identity.
     */
    public static final Object DETACH_SIGNAL = new Object();

    public final View view;

    public ViewAttachOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        MainThreadDisposable.verifyMainThread();

        AttachDisposable disposable = new AttachDisposable(emitter);
        // Set before the listener is added, so a dispose at any point reaches onDispose and
        // removes the listener.
        emitter.setDisposable(disposable);
        view.addOnAttachStateChangeListener(disposable);
    }

    public class AttachDisposable extends MainThreadDisposable implements View.OnAttachStateChangeListener {
        public final ObservableEmitter<Object> emitter;

        public AttachDisposable(ObservableEmitter<Object> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        // Signals the subscriber once the view leaves the window
        @Override
        public void onViewDetachedFromWindow(View v) {
            emitter.onNext(DETACH_SIGNAL);
        }

        @Override
        public void onDispose() {
            view.removeOnAttachStateChangeListener(this);
        }
    }
}
