/*
 * Callback that receives a new checked state as a boolean.
 */
package app.callback;

public interface BooleanCallback {
    void onStateChanged(boolean isChecked);
}
