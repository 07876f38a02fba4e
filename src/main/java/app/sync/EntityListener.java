package app.sync;

/**
 * Listener with a no-argument clear hook and a per-id remove hook.
 */
public interface EntityListener {
    void onClear();

    void onRemove(long id);
}
