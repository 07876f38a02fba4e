/*
 * Single no-argument callback, onUpdate, used for update notifications.
 */
package app.sync;

public interface UpdateListener {
    void onUpdate();
}
