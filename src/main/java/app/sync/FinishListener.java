package app.sync;

/**
 * Single no-argument callback, onFinish, used for completion notifications.
 */
public interface FinishListener {
    void onFinish();
}
