/*
 * Fragment lifecycle events from attach to detach; each ordinal follows the declared order.
 */
package lifecycle;

public enum  FragmentEvent {

    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH

}
