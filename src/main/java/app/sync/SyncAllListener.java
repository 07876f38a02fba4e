package app.sync;

import io.objectbox.annotation.apihint.Experimental;
import io.objectbox.sync.listener.SyncChangeListener;

/**
 * For listening to all change types.
 */
@Experimental
public interface SyncAllListener extends EntityListener, FinishListener, SyncChangeListener, UpdateListener,IdListener {
}
