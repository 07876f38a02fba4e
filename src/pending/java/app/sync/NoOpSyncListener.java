/*
 * Abstract adapter with empty bodies for the SyncAllListener callbacks, so subclasses override
 * only the events they need. Each default ignores its arguments.
 */
package app.sync;

import io.objectbox.annotation.apihint.Experimental;

import syncdata.SyncObject;

@Experimental
public abstract class NoOpSyncListener implements SyncAllListener {

    @Override
    public void onClear() {

    }

    @Override
    public void onPut(long id) {

    }

    @Override
    public void onSyncChanges(SyncObject[] syncObject) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onRemove(long id) {

    }
}
