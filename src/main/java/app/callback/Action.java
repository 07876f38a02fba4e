/*
 * A no-argument callback whose perform method runs the implementor's work.
 */
package app.callback;

public interface Action {
    void perform();
}
