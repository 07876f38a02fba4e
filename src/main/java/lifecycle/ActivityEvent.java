/*
 * Activity lifecycle events, declared in the order an activity passes through them.
 */
package lifecycle;

public enum ActivityEvent {
    CREATE,

    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY

}
